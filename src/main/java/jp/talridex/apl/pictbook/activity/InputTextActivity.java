/*
 * Edits one piece of text for the caller and returns it as EXTRA_RESULT_INPUT_TEXT with RESULT_OK.
 * The setting type decides the title image, length limit and single-line mode. The back key asks
 * for confirmation only when the text is non-empty and differs from the text that was passed in.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * 文字入力画面クラス
 */
public class InputTextActivity extends Activity implements View.OnClickListener {
	
	private EditText editText = null;
	private ImageButton okButton = null;
	private ImageButton cancelButton = null;
	/**
	 * Holds the text passed in, which showAlert compares against to detect changes; it stays null
	 * when nothing was passed.
	 */
	private String beforeText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.activity_input_text);
		ImageView titleImage = (ImageView)this.findViewById(R.id.InputTextActivity_titleImage);
		
		editText = (EditText)this.findViewById(R.id.inputText_EditText);
		okButton = (ImageButton)this.findViewById(R.id.inputText_OK);
		cancelButton = (ImageButton)this.findViewById(R.id.inputText_cancel);
		
		// インテント情報を取得
		Intent intent = getIntent();
		
		// NULLセーフ
		if(intent == null)
		{
			// キャンセルで返す
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		
		// Pre-fills the editor with any existing text and remembers it as the baseline for change
		// detection.
		String text = intent.getStringExtra(ActivityConstant.EXTRA_ALREADY_TEXT_INPUT);
		if(text != null) {
			editText.setText(text);
			beforeText = text;
		} else {
			editText.setTag("");
		}
		
		// A title gets the title image, a 25-character limit and a single line. A text shows the
		// text title image. A genre is single line with the layout's default title image.
		int category = intent.getIntExtra(ActivityConstant.EXTRA_SETTING_TYPE, -1);
		LogManager.d("","Setting Type = " + category);
		
		if(category == ActivityConstant.EXTRA_SETTING_TYPE_TITLE){
			
			titleImage.setImageResource(R.drawable.title_input_title);
			
			InputFilter[] filterArray = new InputFilter[1];
			// タイトルの場合の最大文字以上の入力はできなくする
			int maxLength = 25;
			// LengthFilter rejects typed or pasted input beyond 25 characters for titles.
			filterArray[0] = new InputFilter.LengthFilter(maxLength);
			this.editText.setFilters(filterArray);
			
			// 一行入力にする
			this.editText.setSingleLine();
			
		} else if(category == ActivityConstant.EXTRA_SETTING_TYPE_TEXT){
			
			titleImage.setImageResource(R.drawable.title_input_text);
			
		} else if(category == ActivityConstant.EXTRA_SETTING_TYPE_GENRE) {
			
			// 一行入力にする
			this.editText.setSingleLine();
			
		} else {
			
			LogManager.d("","Setting Type = Not Found");
			
		}
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Any view other than OK is the cancel button here, which clears the field instead of
		// finishing.
		if(view.getId() == R.id.inputText_OK)
		{
			Intent intent = new Intent();
			String inputText = editText.getText().toString();
			
			// 出力情報設定
			intent.putExtra(ActivityConstant.EXTRA_RESULT_INPUT_TEXT, inputText);
			
			// activityの結果をセットし、自分を終了
			this.setResult(RESULT_OK, intent);
			this.finish();
		}else{
			editText.setText("");
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = false;
		
        // Back with unsaved changes shows the confirm dialog and returns false; otherwise the
        // normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 確認ダイアログを表示
			if(showAlert(editText.getText().toString())) {
				MpbConfilmDialog mpbConfilmDialog = new MpbConfilmDialog(
						this,
						3,
						new DialogPressListener(){

							@Override
							public void onClick(int requestNo, int buttonType) {
								
				    			// 「はい」が押された場合は終了する
								if (buttonType == BUTTON_POSITIVE) {
									// Finishing here sets no result, so the caller receives
									// Activity's default RESULT_CANCELED.
									InputTextActivity.this.finish();
								}
								
							}	
									
							@Override
							public void onDismiss(int requestNo) {
								
							}
						});
				
				// MpbConfilmDialog：タイトル
		        mpbConfilmDialog.setTitle(R.string.Dialog_Title_Alert);
				// MpbConfilmDialog：メッセージ
		        mpbConfilmDialog.setMessage(R.string.Dialog_Message_noSave);
		        // ダイアログを表示
		        mpbConfilmDialog.show();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
        }
        return ret;
	}

	/**
	 * Returns true only for non-empty text that differs from beforeText. Example: beforeText "cat"
	 * with the field still at "cat" returns false; with no passed text, any non-empty input
	 * returns true.
	 */
	private boolean showAlert(String inputText) {
		boolean result = true;
		
		// 入力テキストがないもしくは空の場合
		if(editText.getText() == null || editText.getText().length() <= 0) {
			result = false;
		// 直前の文字が同じ（変更がない）場合
		} else if(beforeText != null && beforeText.equals(inputText)) {
			result = false;
		}
		
		return result;
	}
}
