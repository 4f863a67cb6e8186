/*
 * Shows an error dialog whenever FolderManager.checkSdCardMounted returns false, both when the
 * activity is created and each time it resumes. Tapping the dialog's OK button calls disms, which
 * sends the whole task to the background instead of finishing.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FolderManager;

/**
 * 外部ストレージチェック
 */
public class SdCheckActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 外部ストレージチェック
		if(FolderManager.checkSdCardMounted()==false) {
			// エラーダイアログ表示
			String title = getString(R.string.Dialog_Title_Error);
			String message = getString(R.string.Dialog_Message_SDCardError);
			String ok = getString(R.string.Dialog_OK);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setTitle(title)
		    	.setMessage(message)
		        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogManager.d("Alert", "Positive Button");
						// The activity is kept alive rather than finished, so when the user brings
						// the task back, onResume runs the check again.
						disms();
					}
				});
		    // Nothing is shown when storage is mounted; the dialog only appears on a failed check.
		    alert.create().show();
		}
	}
	
	/**
	 * 外部ストレージ接続のエラー受信時に行う処理
	 */
	protected void disms(){
		// アプリを継続状態にする。終了してもよい
		moveTaskToBack(true);
	}
	
	@Override
	protected void onResume() {
		// onResume runs after onCreate and again every time the activity returns to the
		// foreground, so a card removed in the meantime is caught here too.
		super.onResume();
		// 外部ストレージチェック
		if(FolderManager.checkSdCardMounted()==false) {
			// エラーダイアログ表示
			String title = getString(R.string.Dialog_Title_Error);
			String message = getString(R.string.Dialog_Message_SDCardError);
			String ok = getString(R.string.Dialog_OK);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setTitle(title)
		    	.setMessage(message)
		        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogManager.d("Alert", "Positive Button");
						disms();
					}
				});
		    alert.create().show();
		}
	}
}
