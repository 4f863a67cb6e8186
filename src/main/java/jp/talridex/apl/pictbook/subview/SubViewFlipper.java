package jp.talridex.apl.pictbook.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper the reading screen turns its three page slots with.
 */
public class SubViewFlipper extends ViewFlipper {

	public SubViewFlipper(Context context) {
		super(context);
	}

	public SubViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
