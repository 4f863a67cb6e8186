/*
 * Shows a save prompt (yes, no or cancel) built from a custom layout and reports the choice to a
 * DialogPressListener, tagged with the request number given at construction. The constructor
 * inflates the layout and prepares the builder. The title and message setters only store values,
 * so they must be called before show(). show() creates and displays the dialog, then looks up its
 * views and wires the buttons. A button press reports one of three button constants and then
 * dismisses the dialog; any dismissal, including one not caused by a button, reports onDismiss
 * with the same request number.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.talridex.apl.pictbook.R;

public class SaveAlertDialog  implements View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Used only to resolve string resource ids in the setTitle and setMessage overloads.
	 */
	private Context context = null;

	private DialogPressListener listener = null;

	private AlertDialog.Builder builder = null;

	/**
	 * Stays null until show() builds it, which is why dismiss() checks it.
	 */
	private Dialog dialog = null;

	private String title = null;
	private String message = null;

	private Button yesBtn = null;
	private Button noBtn = null;
	private Button cancelBtn = null;

	public static final int ALERT_ICON = android.R.drawable.ic_dialog_alert;

	// リクエスト元識別用
	private int requestNo = -1;
	private Drawable icon = null;

	/**
	 * The listener must not be null, because onClick and onDismiss call it without a check.
	 */
	public SaveAlertDialog(Context context, int requestNo, DialogPressListener listener){
		this.listener = listener;
		this.requestNo = requestNo;

		// カスタムアラートダイアログの設定
		View v = View.inflate(context, R.layout.dialog_save_alert, null);

		// 初期設定
		this.context = context;
		builder = new AlertDialog.Builder(context);
		builder.setView(v);
		builder.setInverseBackgroundForced(true);
		setBuilder(builder);
	}

	/**
	 * タイトル設定
	 */
	public SaveAlertDialog setTitle(int titleId){
		String title = context.getResources().getString(titleId);
		return this.setTitle(title);
	}
	public SaveAlertDialog setTitle(String title){
		this.title = title;
		return this;
	}

	/**
	 * メッセージ設定
	 */
	public SaveAlertDialog setMessage(int messageId){
		String mess = context.getResources().getString(messageId);
		return setMessage(mess);
	}

	public SaveAlertDialog setMessage(int messageId, String str){
		// The resource string is used as a format with str as its argument, so a resource such as
		// "Save %1$s?" with str "Book" yields "Save Book?".
		String mess = context.getResources().getString(messageId, str);
		return setMessage(mess);
	}

	public SaveAlertDialog setMessage(String message){
		this.message = message;
		return this;
	}

	/**
	 * ビルダー設定
	 */
	private void setBuilder(AlertDialog.Builder builder){
		this.builder = builder;
	}

	/**
	 * ダイアログを表示
	 */
	public void show(){
		// 各種設定
		builder.setTitle(title);
		builder.setIcon(icon);
		// An AlertDialog sets up its content when it is first shown, so the findViewById lookups
		// below must run after dialog.show() or they would not find the layout's views.
		dialog = builder.create();

		// Registered before showing, so every dismissal, such as the back key, reaches onDismiss
		// and not only a button press.
		dialog.setOnDismissListener(this);
		dialog.show();

		// メッセージ設定
		TextView msgView = (TextView)dialog.findViewById(R.id.saveAlertDialog_txt_msg);
		// When no message was set, the text view keeps whatever the layout defines.
		if(message != null) msgView.setText(message);

		// YESのボタンのイベントセット
		yesBtn = (Button)dialog.findViewById(R.id.saveAlertDialog_btn_yes);
		yesBtn.setOnClickListener(this);

		// NOのボタンのイベントセット
		noBtn = (Button)dialog.findViewById(R.id.saveAlertDialog_btn_no);
		noBtn.setOnClickListener(this);

		// CANCELのボタンのイベントセット
		cancelBtn = (Button)dialog.findViewById(R.id.saveAlertDialog_btn_cancel);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View btnView){
		// After these two listeners are cleared, further taps on the yes or cancel button no
		// longer reach this method.
		yesBtn.setOnClickListener(null);
		cancelBtn.setOnClickListener(null);

		// The three checks are independent; with distinct ids exactly one matches and reports its
		// constant.
		if(btnView.getId() == yesBtn.getId()){
			 listener.onClick(requestNo, DialogPressListener.BUTTON_SAVE_YES);
		 }
		if(btnView.getId() == noBtn.getId()){
			 listener.onClick(requestNo, DialogPressListener.BUTTON_SAVE_NO);
		 }
		if(btnView.getId() == cancelBtn.getId()){
			listener.onClick(requestNo, DialogPressListener.BUTTON_SAVE_CANCEL);
		}

		// Dismissing after the report means the listener gets onClick first and onDismiss
		// afterwards.
		dismiss();
	}

	/**
	 * ダイアログ非表示
	 */
	private void dismiss(){
		if(dialog != null) dialog.dismiss();
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		listener.onDismiss(requestNo);
	}
}
