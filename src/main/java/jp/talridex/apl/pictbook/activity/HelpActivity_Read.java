/*
 * Shows a fixed help screen from the activity_help_read layout; it keeps no state and handles no
 * input.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.os.Bundle;

import jp.talridex.apl.pictbook.R;

public class HelpActivity_Read extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// レイアウトxmlを割り当てる
		setContentView(R.layout.activity_help_read);		
}

}
