/*
 * Shows a modal wait dialog from the dialog_progress layout, with an optional title and message,
 * for work whose end the caller signals through dismiss(). The setters only store values. show()
 * builds the dialog, makes it non-cancelable and consumes the search key, so back presses and
 * outside touches do not close it. No listener is involved, so closing it is left to whoever holds
 * this object.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.talridex.apl.pictbook.R;

/**
 * プログレスダイアログの処理を行う
 *
 */
public class MpbProgressDialog{

	/**
	 * Used only to resolve resource IDs in the int overloads of the setters.
	 */
	private Context context = null;

	private AlertDialog.Builder builder = null;
	
	private Dialog dialog = null;

	// アイコン
	public static final int INFO_ICON = android.R.drawable.ic_dialog_info;
	private Drawable icon;

	private String title;
	private String message;


	/**
	 * プログレスダイアログのオブジェクトを生成する。<br>
	 * システム共通のダイアログアイコン表示を無効にし、プログレス(ぐるぐる)を表示する
	 * @param context
	 */
	public MpbProgressDialog(final Context context){
		final View view = View.inflate(context, R.layout.dialog_progress, null);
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
	 * @return
	 */
	public MpbProgressDialog setTitle(final String title) {
		this.title = title;
		return this;
	}


	/**
	 * リソースIDを指定してダイアログのタイトルを指定する
	 * @param titleId
	 * @return
	 */
	public MpbProgressDialog setTitle(final int titleId) {
		return setTitle(this.context.getResources().getString(titleId));
	}


	/**
	 * ダイアログに表示するメッセージを指定する
	 * @param message
	 * @return
	 */
	public MpbProgressDialog setMessage(final String message) {
		this.message = message;
		return this;
	}


	/**
	 * リソースIDを指定してダイアログに表示するメッセージを指定する
	 * @param messageId
	 * @return
	 */
	public MpbProgressDialog setMessage(final int messageId){
		return setMessage(this.context.getResources().getString(messageId));
	}


	/**
	 * ダイアログをユーザに表示する
	 */
	public void show(){
		this.builder.setTitle(this.title);
		this.builder.setIcon(this.icon);

		this.dialog = this.builder.create();
		// Keeps the back key and touches outside the dialog from cancelling it.
		this.dialog.setCancelable(false);
		// 検索キーを無効にする
		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(
                    final DialogInterface dialog,
                    final int keyCode,
                    final KeyEvent event) {
                // Returning true consumes the first press of the search key. Its repeats and every
                // other key return false and get the default handling.
                return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
            }
		});

		this.dialog.show();
		// The message view exists only after show(). A null message leaves the layout's own text.
		if (this.message != null){
			final TextView messageView = (TextView) this.dialog.findViewById(R.id.progressDialog_text);
			messageView.setText(this.message);
		}
	}


	/**
	 * ユーザに表示されているダイアログを非表示にする
	 */
	public void dismiss() {
		// Does nothing until show() has created the dialog.
		if (this.dialog != null){
			this.dialog.dismiss();
		}
	}

}
