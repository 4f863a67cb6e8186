/*
 * Shows a dialog with one text field, from the dialog_input layout, whose OK and Cancel buttons
 * report to a DialogPressListener along with the caller's request number. The setters store the
 * title, preset text and an optional length limit, and show() creates the dialog and applies them
 * to the looked-up views. Once the listener learns which button was pressed, the caller reads the
 * entry with getText(), which needs show() to have run. Closing the dialog for any reason reports
 * onDismiss with the same number.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.talridex.apl.pictbook.R;

public class MpbInputTitleDialog implements View.OnClickListener, DialogInterface.OnDismissListener{
	
	// ダイアログ制御リスナ
	private Context context = null;
	private DialogPressListener listener = null;
	private AlertDialog.Builder builder = null;
	private int requestNo = -1;
	private Dialog dialog = null;
	
	// テキスト
	private String title = null;
	private String text = null;
	
	private Button okBtn = null;
	private Button cancelBtn = null;
	
	// アイコン
	public static final int ALERT_ICON = android.R.drawable.ic_dialog_alert;
	private Drawable icon = null;
	
	// ボタンスタイル
	public static final int STYLE_OK_CANCEL = 0;
	public static final int STYLE_YES_NO = 1;
	
	private EditText editText = null;
	/**
	 * -1 means no limit; any other value is handed to a LengthFilter in show().
	 */
	private int maxLength = -1;
	

	public MpbInputTitleDialog(final Context context, final int requestNo, final DialogPressListener listener){
		this.listener = listener;
		this.requestNo = requestNo;

		final View view = View.inflate(context, R.layout.dialog_input, null);
		this.context = context;
		this.builder = new AlertDialog.Builder(context);

		this.builder.setView(view);
		this.builder.setInverseBackgroundForced(true);
		setBuilder(this.builder);
	}
	
	public MpbInputTitleDialog setTitle(final int titleId){
		return setTitle(this.context.getResources().getString(titleId));
	}

	public MpbInputTitleDialog setTitle(final String title){
		this.title = title;
		return this;
	}
	public MpbInputTitleDialog setText(final String text){
		this.text = text;
		return this;
	}
	
	private void setBuilder(final AlertDialog.Builder builder) {
		this.builder = builder;
	}
	
	public MpbInputTitleDialog setMaxLength(final int maxLength){
		this.maxLength = maxLength;
		return this;
	}
	
	
	public void show(){
		// The title is passed through even when null.
		this.builder.setTitle(this.title);
		this.builder.setIcon(this.icon);

		// ボタンテキストを設定、Viewを生成し、表示
		this.dialog = this.builder.create();
		this.dialog.setOnDismissListener(this);
		// The field and buttons exist only once the dialog is shown, so every lookup follows this
		// call.
		this.dialog.show();
		this.editText = (EditText)this.dialog.findViewById(R.id.Inputdialog_txt_contents);
		if (this.text != null){
			this.editText.setText(this.text);
		}
		
        // setFilters replaces any filters the field had. The filter is installed after the preset
        // text, so it caps later typing but does not trim that text: with maxLength 10, a
        // 12-character preset stays 12 characters.
        if (maxLength != -1){
        	// 文字数設定
        	final InputFilter[] FilterArray = new InputFilter[1];
        	FilterArray[0] = new InputFilter.LengthFilter(this.maxLength);
        	this.editText.setFilters(FilterArray);
        }
		this.okBtn = (Button)this.dialog.findViewById(R.id.Inputdialog_btn_ok);
		this.okBtn.setOnClickListener(this);
		this.cancelBtn = (Button)this.dialog.findViewById(R.id.Inputdialog_btn_cancel);
		this.cancelBtn.setOnClickListener(this);
	}
	
    /**
     * Reads the live contents of the field. editText is assigned in show(), and the reference is
     * kept after dismissal, so the value can still be read from the listener's callbacks.
     */
    public String getText(){
	    return editText.getText().toString();
    }
	
	@Override
	public void onClick(final View view) {
        // Cleared first so a second tap cannot report twice.
        okBtn.setOnClickListener(null);
        cancelBtn.setOnClickListener(null);
		if (view.getId() == this.okBtn.getId()){
			listener.onClick(this.requestNo, DialogPressListener.BUTTON_POSITIVE);
		}
		if (view.getId() == this.cancelBtn.getId()){
			listener.onClick(this.requestNo, DialogPressListener.BUTTON_NEGATIVE);
		}
		// The listener receives onClick before onDismiss for this tap.
		dismiss();
	}

	private void dismiss() {
		if (this.dialog != null){
			this.dialog.dismiss();
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		this.listener.onDismiss(this.requestNo);
	}
}
