/*
 * Shows a PIN-style prompt from the dialog_input_password layout: a masked numeric field of at
 * most four characters, with OK and Cancel buttons that report to a DialogPressListener along with
 * the caller's request number. The setters store the title, the message and whether the field is
 * visible, and show() applies them and sets up the field. When the field gains focus, the soft
 * keyboard is requested on a later pass of the message loop. The caller reads the entry with
 * getPassword() once the OK callback arrives.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.talridex.apl.pictbook.R;

/**
 * パスワード入力ダイアログの処理を行う
 *
 */
public class PasswordInputDialog implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnFocusChangeListener{

	// ダイアログ制御リスナ
	private DialogPressListener listener = null;
	
	private Context context;
	private AlertDialog.Builder builder;
	private Dialog dialog;
	private Button okBtn;
	private Button cancelBtn;
	private EditText editText;

	// リクエスト番号
	private int requestNo = -1;

	// アイコン
	public static final int ALERT_ICON = android.R.drawable.ic_dialog_alert;
	public static final int INFO_ICON = android.R.drawable.ic_dialog_info;

	private Drawable icon;
	private String title;
	private String message;
	
	/**
	 * Read only in show(), so setShowEditText must come before show() to take effect. false hides
	 * the field and leaves only the message and the two buttons.
	 */
	private boolean showEditText = true;

	/**
	 * パスワード入力ダイアログのオブジェクトを生成する。<br>
	 * ＯＫボタン、キャンセルボタン共用のリスナを登録する
	 * @param context
	 * @param requestNo
	 * @param listener
	 */
	public PasswordInputDialog(final Context context, final int requestNo, final DialogPressListener listener){
		this.requestNo = requestNo;
		this.listener = listener;

		final View view = View.inflate(context, R.layout.dialog_input_password, null);
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
		this.builder.setView(view);
		this.builder.setInverseBackgroundForced(true);
		setBuilder(this.builder);
	}


	private void setBuilder(final AlertDialog.Builder builder) {
		this.builder = builder;
	}


	/**
	 * ダイアログのタイトルを指定する
	 * @param title
	 */
	public PasswordInputDialog setTitle(final String title){
		this.title = title;
		return this;
	}


	public PasswordInputDialog setTitle(final int titleId){
		return setTitle( this.context.getString(titleId));
	}


	/**
	 * ダイアログに表示するメッセージを指定する
	 * @param message
	 */
	public PasswordInputDialog setMessage(final String message){
		this.message = message;
		return this;
	}
	public PasswordInputDialog setMessage(final int messageId){
		return setMessage( this.context.getString(messageId));
	}
	
	/**
	 * editText is assigned in show(), so this needs show() to have run first.
	 */
	public String getPassword(){
	    return this.editText.getText().toString();
    }
	
	public void setShowEditText(final boolean showEditText){
		this.showEditText = showEditText;
	}
	public boolean isShowEditText(){
		return this.showEditText;
	}

	/**
	 * パスワード入力ダイアログをユーザに表示する
	 */
	public void show() {
		this.builder.setTitle(this.title);
		this.builder.setIcon(this.icon);

		this.dialog = this.builder.create();
		this.dialog.setOnDismissListener(this);
		// The message, buttons and field are looked up after this call because the content view is
		// installed when the dialog is shown.
		this.dialog.show();

		// メッセージ
		final TextView messageView = (TextView) this.dialog.findViewById(R.id.inputPasswordDialog_message);
		if (this.message != null){
			messageView.setText(this.message);
		}
		// ＯＫボタン
		this.okBtn = (Button) this.dialog.findViewById(R.id.inputPasswordDialog_ok);
		this.okBtn.setOnClickListener(this);
		// キャンセルボタン
		this.cancelBtn = (Button) this.dialog.findViewById(R.id.inputPasswordDialog_cancel);
		this.cancelBtn.setOnClickListener(this);
		// EditText
		this.editText = (EditText)this.dialog.findViewById(R.id.inputPasswordDialog_password);
		if (this.showEditText == false){
			this.editText.setVisibility(View.GONE);
		}else{
			this.editText.setVisibility(View.VISIBLE);
		}
        // 文字数設定
		final int maxLength = 4;
        final InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
		this.editText.setFilters(filterArray);
        // Number
		this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Password
		this.editText.setTransformationMethod(new PasswordTransformationMethod());
    	// View確定フォーカスした時のリスナ
    	this.editText.setOnFocusChangeListener(this);
	}



	@Override
	public void onClick(final View v) {
		// Cleared first so a second tap cannot report twice.
		this.okBtn.setOnClickListener(null);
		this.cancelBtn.setOnClickListener(null);
		if (v.getId() == this.okBtn.getId()){
			this.listener.onClick(this.requestNo, DialogPressListener.BUTTON_POSITIVE);
		}
		if (v.getId() == this.cancelBtn.getId()){
			this.listener.onClick(this.requestNo, DialogPressListener.BUTTON_NEGATIVE);
		}
		// The listener gets the button first. Dismissing then leads to onDismiss with the same
		// request number.
		dismiss();
	}


	private void dismiss() {
		if (this.dialog != null){
			this.dialog.dismiss();
		}
	}


	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Checked, so a dialog built with a null listener still closes without failing here.
		if (this.listener != null){
			this.listener.onDismiss(this.requestNo);
		}
	}


	@Override
	public void onFocusChange(final View v,final boolean hasFocus) {
    	// Handler() binds to the looper of the thread running this callback, which for focus
    	// events is the UI thread. Posting the Runnable defers showSoftInput until the current
    	// focus change has been handled.
    	final Handler handler = new Handler();
    	// Losing focus does nothing here; the keyboard is not hidden.
    	if (hasFocus) {
        	final Message msg = Message.obtain(handler, new Runnable() {
                    @Override
                    public void run() {
                    	final InputMethodManager mgr = (InputMethodManager) PasswordInputDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    	mgr.showSoftInput(v, 0);
                    }
                });
	        handler.sendMessage(msg);
    	}
	}

}
