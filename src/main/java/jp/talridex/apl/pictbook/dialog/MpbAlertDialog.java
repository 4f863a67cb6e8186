/*
 * Shows a message-only alert with a single OK button, built from the dialog_confirm layout.
 * setTitle and setMessage store values for show(). show() creates the dialog, fills the message
 * view and hides the cancel button. Pressing OK reports BUTTON_POSITIVE with requestNo, then the
 * dialog closes and onDismiss follows.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.talridex.apl.pictbook.R;

/**
 * アラート表示のダイアログ 
 */
public class MpbAlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	/** android標準のアラートアイコン */
	public static final int ALERT_ICON = android.R.drawable.ic_dialog_alert;

	/** コンテキスト */
	private Context context = null;

	/** コールバック */
	private DialogPressListener listener = null;

	/** AlertDialog.Builder */
	private AlertDialog.Builder builder = null;

	/** Dialog */
	private Dialog dialog = null;

	/** タイトル */
	private String title = null;

	/** メッセージ */
	private String message = null;
	
	/** OKボタン */
	private Button okBtn = null;

	/** キャンセルボタン */
	private Button cancelBtn = null;

	/** 識別番号 */
	private int requestNo = -1;

	/** アイコン */
	private Drawable icon = null;


	/**
	 * コンストラクタ
	 */
	public MpbAlertDialog(Context context, int requestNo, DialogPressListener listener) {
		this.listener = listener;
		this.requestNo = requestNo;
		View view = View.inflate(context, R.layout.dialog_confirm, null);
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
		this.builder.setView(view);
		// 背景を濃くする
		this.builder.setInverseBackgroundForced(true);
		setBuilder(this.builder);
	}

	private void setBuilder(AlertDialog.Builder builder) {
		this.builder = builder;
	}

	/**
	 * タイトルのセット 
	 *
	 * @param 文字列のリソースID
	 * @return このインスタンス
	 */
	public MpbAlertDialog setTitle(int title) {
		// Resolves the resource ID at once and delegates to the String overload, so both paths
		// store into the same field.
		Resources res = this.context.getResources();
		return this.setTitle(res.getString(title));
	}

	/**
	 * タイトルのセット 
	 *
	 * @param 文字列
	 * @return このインスタンス
	 */
	public MpbAlertDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * メッセージのセット 
	 *
	 * @param 文字列のリソースID
	 * @return このインスタンス
	 */
	public MpbAlertDialog setMessage(int text) {
		Resources res = this.context.getResources();
		return this.setMessage(res.getString(text));
	}
    
	/**
	 * メッセージのセット
	 *
	 * @param 文字列
	 * @return このインスタンス
	 */
	public MpbAlertDialog setMessage(String text) {
		this.message = text;
		return this;
	}
    
	/**
	 * ダイアログの表示 
	 */
	public void show() {
		// A title that was never set is passed on as null.
		this.builder.setTitle(title);
		this.builder.setIcon(icon);
		this.dialog = builder.create();
		this.dialog.setOnDismissListener(this);
	    dialog.show();

	    // 処理詳細の取得
	    TextView msgView = (TextView) dialog.findViewById(R.id.Confirmdialog_txt_msg);
	    // Without a message, the text from the layout stays in place.
	    if (message != null )
	    	msgView.setText(message);

		okBtn = (Button) dialog.findViewById(R.id.Confirmdialog_btn_ok);
		okBtn.setOnClickListener(this);
		
		cancelBtn = (Button) dialog.findViewById(R.id.Confirmdialog_btn_cancel);
		// The cancel button is hidden and gets no click listener, so only OK can report a press;
		// closing by any other means yields onDismiss without an onClick.
		cancelBtn.setVisibility(View.GONE);
		
	}

	/**
	 * ダイアログのいずれかのボタンを押したときのアクション
	 * 
	 * @param 押されたボタンのビュー
	 */
	@Override
	public void onClick(View view) {

		// Clearing the listeners first ignores repeated taps that arrive before the dismissal
		// finishes.
		okBtn.setOnClickListener(null);
		cancelBtn.setOnClickListener(null);
		if (view.getId() == okBtn.getId()) {
			listener.onClick(requestNo, DialogPressListener.BUTTON_POSITIVE);
		}
		if (view.getId() == cancelBtn.getId()) {
			listener.onClick(requestNo, DialogPressListener.BUTTON_NEGATIVE);
		}
		dismiss();
	}
	
    /**
     * ダイアログを閉じる
     */
    private void dismiss() {
        if (dialog != null) {
            this.dialog.dismiss();
        }
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Called for every close, including after OK, so a listener can rely on it for cleanup.
		listener.onDismiss(requestNo);
	}
    
}
