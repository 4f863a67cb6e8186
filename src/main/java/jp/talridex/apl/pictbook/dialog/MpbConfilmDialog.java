/*
 * Shows a confirm dialog from the dialog_confirm layout with its own OK and Cancel buttons, and
 * reports the tap to a DialogPressListener along with the caller's request number. The constructor
 * inflates the layout into a builder. The chained setters only store the title, message and button
 * style, and show() applies them after it creates and shows the dialog. A button tap calls the
 * listener's onClick and then closes the dialog, and closing it reports onDismiss with the same
 * number.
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

public class MpbConfilmDialog implements View.OnClickListener, DialogInterface.OnDismissListener{
	
	/**
	 * Used only to resolve string resource IDs in the int overloads of setTitle and setMessage.
	 */
	private Context context = null;
	
	// ダイアログ制御リスナ
	private DialogPressListener listener = null;
	
	// ダイアログビルダ
	private AlertDialog.Builder builder = null;
	
	private Dialog dialog = null;
	
	// メッセージ
	private String title = null;
	private String message = null;
	
	private Button okBtn = null;
	private Button cancelBtn = null;
	
	// リクエスト番号
	private int requestNo = -1;
	
	// アイコン
	public static final int ALERT_ICON = android.R.drawable.ic_dialog_alert;
	private Drawable icon = null;
	
	// ボタンスタイル
	public static final int STYLE_OK_CANCEL = 0;
	public static final int STYLE_YES_NO = 1;
	/**
	 * Stays -1 until setButtonStyle is called. show() relabels the buttons only for
	 * STYLE_OK_CANCEL or STYLE_YES_NO, so any other value keeps the text the layout gives them.
	 */
	private int buttonStyle = -1;

	/**
	 * The layout is inflated here but is reachable only once show() has created the dialog.
	 * onClick and onDismiss call the listener without a null check, so it must be non-null.
	 */
	public MpbConfilmDialog(final Context context, final int requestNo, final DialogPressListener listener){
		this.listener = listener;
		this.requestNo = requestNo;

		final View view = View.inflate(context, R.layout.dialog_confirm, null);
		this.context = context;
		this.builder = new AlertDialog.Builder(context);

		this.builder.setView(view);
		this.builder.setInverseBackgroundForced(true);
		setBuilder(this.builder);
	}
	
	public MpbConfilmDialog setTitle(final int titleId){
		return setTitle(this.context.getResources().getString(titleId));
	}

	public MpbConfilmDialog setTitle(final String title){
		this.title = title;
		return this;
	}
	
	public MpbConfilmDialog setMessage(final int messageId){
		return setMessage(this.context.getResources().getString(messageId));
	}
	/**
	 * Formats the resource string with message as its single argument: a resource holding "Delete
	 * %1$s?" with "cat" becomes "Delete cat?".
	 */
	public MpbConfilmDialog setMessage(final int messageId, final String message){
		final String mess = this.context.getResources().getString(messageId, message);
		return setMessage(mess);
	}

	public MpbConfilmDialog setMessage(final String message){
		this.message = message;
		return this;
	}
	
	public MpbConfilmDialog setButtonStyle(final int buttonStyle){
		this.buttonStyle = buttonStyle;
		return this;
	}

	private void setBuilder(final AlertDialog.Builder builder) {
		this.builder = builder;
	}
	
	/**
	 * Creates a new dialog on each call. The views are looked up only after dialog.show(), because
	 * an AlertDialog installs its content view when it is first shown and findViewById returns
	 * null before that.
	 */
	public void show(){
		if (this.title != null){
			this.builder.setTitle(this.title);
		}
		this.builder.setIcon(this.icon);

		// ボタンテキストを設定、Viewを生成し、表示
		this.dialog = this.builder.create();
		// Registered before showing, so the listener hears onDismiss however the dialog closes,
		// including by the back key.
		this.dialog.setOnDismissListener(this);
		this.dialog.show();
		final TextView msgView = (TextView) this.dialog.findViewById(R.id.Confirmdialog_txt_msg);
		// A null message keeps whatever text the layout defines.
		if (this.message != null){
			msgView.setText(this.message);
		}
		this.okBtn = (Button)this.dialog.findViewById(R.id.Confirmdialog_btn_ok);
		this.okBtn.setOnClickListener(this);
		this.cancelBtn = (Button)this.dialog.findViewById(R.id.Confirmdialog_btn_cancel);
		this.cancelBtn.setOnClickListener(this);
		switch (this.buttonStyle) {
		case STYLE_OK_CANCEL:
			this.okBtn.setText(R.string.Dialog_OK);
			this.cancelBtn.setText(R.string.Dialog_Cancel);
			break;
		case STYLE_YES_NO:
			this.okBtn.setText(R.string.Dialog_Yes);
			this.cancelBtn.setText(R.string.Dialog_No);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(final View view) {
		// Both buttons lose their listener before anything is reported, so a further tap that
		// arrives before the dialog has closed reaches neither branch.
		this.okBtn.setOnClickListener(null);
		this.cancelBtn.setOnClickListener(null);
		if (view.getId() == this.okBtn.getId()){
			this.listener.onClick(this.requestNo, DialogPressListener.BUTTON_POSITIVE);
		}
		if (view.getId() == this.cancelBtn.getId()){
			this.listener.onClick(this.requestNo, DialogPressListener.BUTTON_NEGATIVE);
		}
		// Dismissing after the callback means the listener always sees onClick before onDismiss
		// for the same request number.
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
