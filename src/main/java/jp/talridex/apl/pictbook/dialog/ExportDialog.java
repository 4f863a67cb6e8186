/*
 * Shows the export dialog with a file name field, an optional four-digit numeric password and a
 * rewrite permission checkbox. The constructor only prepares a builder with the inflated layout.
 * show() creates the dialog, looks up its widgets and attaches input filters and listeners. OK and
 * Cancel report BUTTON_POSITIVE or BUTTON_NEGATIVE with requestNo to the DialogPressListener. The
 * caller then reads the entered values through the getters, which need show() to have run.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.util.FileNameFilter;

public class ExportDialog implements View.OnClickListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener {

	/** android標準のアラートアイコン */
	public static final int ALERT_ICON = android.R.drawable.ic_dialog_alert;

	/** コンテキスト */
	private Context context = null;

	/** コールバック */
	private DialogPressListener listener = null;

	/** AlertDialog.Builder */
	private AlertDialog.Builder builder = null;

	/** 識別番号 */
	private int requestNo = -1;

	/** Dialog */
	private Dialog dialog = null;

	/** 保存ボタン */
	private Button okBtn = null;
	
	/** キャンセルボタン */
	private Button cancelBtn = null;

	/** ファイル名入力部 */
	private EditText fileName = null;
	
	/** パスワード有無 */
	private CheckBox isPasswordUse = null;
	
	/** パスワード入力部 */
	private EditText passWord = null;
	
	/** 書き込み許可フラグ */
	private CheckBox isRewritable = null;
	
	/** ソフトキーボード表示管理 */
	private InputMethodManager inputMethodManager = null;
	
	
	/**
	 * コンストラクタ
	 */
	public ExportDialog(Context context, int requestNo, DialogPressListener listener) {
		
		this.listener = listener;
		this.requestNo = requestNo;
		// The layout is set on the builder, but its widgets are looked up only after show(),
		// through the created dialog.
		View view = View.inflate(context, R.layout.dialog_export, null);
		this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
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
	 * ダイアログの表示 
	 */
	public void show() {
		this.builder.setTitle(R.string.Dialog_Title_Export);
		this.builder.setIcon(ALERT_ICON);
		this.dialog = this.builder.create();
		this.dialog.setOnDismissListener(this);
	    // The dialog's content view is reachable through findViewById only once show() has
	    // installed it, so the lookups below must follow this call.
	    dialog.show();


		fileName = (EditText) dialog.findViewById(R.id.exportDialog_fileName);
		isPasswordUse = (CheckBox) dialog.findViewById(R.id.exportDialog_usePassCheck);
		passWord = (EditText) dialog.findViewById(R.id.exportDialog_password);
		isRewritable = (CheckBox) dialog.findViewById(R.id.exportDialog_rewriteFlg);

		// パスワード文字列のセット
		int max = 4;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter( max );
		
		passWord.setFilters( FilterArray );
		// パスワードタイプに設定
		passWord.setInputType(InputType.TYPE_CLASS_NUMBER);
		// パスワード記号に設定
		passWord.setTransformationMethod(new PasswordTransformationMethod());
		// Focusing the password field opens the soft keyboard through onFocusChange.
		passWord.setOnFocusChangeListener(this);
		
		InputFilter[] FilterArray2 = new InputFilter[1];
		FilterArray2[0] = new FileNameFilter();
		fileName.setFilters( FilterArray2 );

		// キー入力イベントの取得
		fileName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// Returning true consumes the event. Only the Enter release is consumed, after the
            	// keyboard is hidden; every other key returns false so the field still handles it.
            	boolean ret = true;

                // イベントを取得するタイミングには、ボタンが離されてなおかつエンターキーだったときを指定
            	if (event.getAction() ==  KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
	            	inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
            	} else {
            		ret = false;
            	}
            	return ret;
            }
        });
		
		this.isPasswordUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The password field can be used only while the checkbox is ticked; its state
				// before the first toggle comes from the layout.
				passWord.setEnabled(isChecked);
			}
		});
		
		okBtn = (Button) dialog.findViewById(R.id.exportDialog_OK);
		okBtn.setOnClickListener(this);
		
		cancelBtn = (Button) dialog.findViewById(R.id.exportDialog_cancel);
		cancelBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {

		// Unhooking both buttons first ignores a second tap that arrives before the dismissal
		// completes.
		okBtn.setOnClickListener(null);
		cancelBtn.setOnClickListener(null);
		if (view.getId() == okBtn.getId()) {
			// The listener runs before dismiss() and the widget fields stay assigned afterwards,
			// so it can read getFileName, getPassword and the flags inside this callback.
			listener.onClick(requestNo, DialogPressListener.BUTTON_POSITIVE);
		}
		if (view.getId() == cancelBtn.getId()) {
			listener.onClick(requestNo, DialogPressListener.BUTTON_NEGATIVE);
		}
		dismiss();
	}
	
	/**
	 * ファイル名出力
	 */
	public String getFileName() {
		// Returns the raw text as typed, with no trimming or empty check here.
		return this.fileName.getText().toString();
	}
	
	/**
	 * パスワード出力
	 */
	public String getPassword() {
		return this.passWord.getText().toString();
	}

	/**
	 * パスワード使用フラグ
	 */
	public boolean isPasswordUse() {
		return this.isPasswordUse.isChecked();
	}
	
	/**
	 * 書き込み不可設定
	 */
	public void setNotRewritable() {
		// Takes effect only after show(), since isRewritable is null before the widgets are looked
		// up; unticking and disabling the box forces isRewritable() to return false.
		if (this.isRewritable != null) {
			this.isRewritable.setChecked(false);
			this.isRewritable.setEnabled(false);
		}
	}
	
	/**
	 * 書き込み許可フラグ
	 */
	public boolean isRewritable() {
		// Like the other getters, this requires show() to have run, because the widget fields are
		// assigned there.
		return this.isRewritable.isChecked();
	}
	
    /**
     * ダイアログを閉じる
     */
    public void dismiss() {
        if (dialog != null) {
            this.dialog.dismiss();
        }
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Posting through a Handler on the current thread delays showSoftInput until the focus
		// change has finished, instead of calling it inside the callback.
		Handler handler = new Handler();
		if (hasFocus) {
			// フォーカス取得時のみ、メッセージ経由でキーボードを表示
			Message msg = Message.obtain(handler, new Runnable() {
				@Override
				public void run() {
					// キーボードを出したい要素
					InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(v, 0);
				}
			});
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reported for every close, after any onClick callback.
		listener.onDismiss(requestNo);
	}
}
