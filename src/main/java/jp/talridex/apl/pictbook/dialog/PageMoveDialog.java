/*
 * Shows a page-jump dialog where the user picks a page from 1 to maxPageNo, by typing into a field
 * or by tapping step buttons, and reports both the starting page and the chosen one. pageNo is the
 * shared state: the text watcher and the step-button handler both update and clamp it, and each
 * writes the clamped value back into the field. The OK and Cancel buttons come from the
 * AlertDialog builder and report through onClick(DialogInterface, int) to a
 * PageMoveDialogPressListener with the request number. The listener also hears onDismiss whenever
 * the dialog closes.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * ページ移動ダイアログの処理を行う
 *
 */
public class PageMoveDialog implements DialogInterface.OnClickListener,View.OnClickListener, DialogInterface.OnDismissListener{

	private Context context = null;
	
	// ダイアログ制御リスナ
	private PageMoveDialogPressListener listener = null;
	
	// ダイアログビルダ
	private AlertDialog.Builder builder = null;
	
	private Dialog dialog = null;
	
	// メッセージ
	private String title = null;
	
	// リクエスト番号
	private int requestNo = -1;
	
	// アイコン
	public static final int ALERT_ICON = android.R.drawable.ic_dialog_alert;
	private Drawable icon = null;
	
	/**
	 * The current choice. The watcher and the button handler keep it within 1..maxPageNo, but the
	 * constructor's value is used unclamped until the first edit or tap.
	 */
	private int pageNo = 0;
	/**
	 * The page at construction. It is never changed afterwards, so both button callbacks can
	 * report where the user started.
	 */
	private int oldPageNo = 0;
	private int maxPageNo = 0;

	private EditText editText = null;
	/**
	 * The step buttons come in three groups, and the last number in each name is its step. Group 1
	 * steps by 1, group 2 by 1 and 10, and group 3 by 1, 10 and 100.
	 */
	private Button btn_add_1_1 = null;
	private Button btn_del_1_1 = null;
	private Button btn_add_2_1 = null;
	private Button btn_add_2_10 = null;
	private Button btn_del_2_1 = null;
	private Button btn_del_2_10 = null;
	private Button btn_add_3_1 = null;
	private Button btn_add_3_10 = null;
	private Button btn_add_3_100 = null;
	private Button btn_del_3_1 = null;
	private Button btn_del_3_10 = null;
	private Button btn_del_3_100 = null;

	/**
	 * ページ移動ダイアログのオブジェクトを生成する。
	 * @param context
	 */
	public PageMoveDialog(final Context context,final int requestNo, final int maxPageNo, final int pageNo, final PageMoveDialogPressListener listener){
		this.listener = listener;
		this.requestNo = requestNo;
		this.maxPageNo = maxPageNo;
		this.pageNo = pageNo;
		this.oldPageNo = pageNo;

		// Inflated now, but the views are looked up through the dialog only after show().
		final View view = View.inflate(context, R.layout.dialog_page_move, null);
		this.context = context;
		this.builder = new AlertDialog.Builder(context);

		this.builder.setView(view);
		this.builder.setInverseBackgroundForced(true);
		setBuilder(this.builder);
	}

	public PageMoveDialog setTitle(final int titleId){
		return setTitle(this.context.getResources().getString(titleId));
	}

	public PageMoveDialog setTitle(final String title){
		this.title = title;
		return this;
	}

	private void setBuilder(final AlertDialog.Builder builder) {
		this.builder = builder;
	}

	public void show(){
        LogManager.d("", "PageMoveDialog.show()");
		this.builder.setTitle(this.title);
		this.builder.setIcon(this.icon);
		// Builder buttons close the dialog by themselves once onClick(DialogInterface, int)
		// returns, so that handler does not dismiss.
		this.builder.setPositiveButton("OK", this);
		this.builder.setNegativeButton("Cancel", this);

		this.dialog = this.builder.create();
		this.dialog.setOnDismissListener(this);
		this.dialog.show();

		this.editText = (EditText)this.dialog.findViewById(R.id.pageMove_text);
		// The starting page is written before the watcher is attached, so it is shown as given and
		// is not clamped.
		this.editText.setText(String.valueOf(this.pageNo));
		this.editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(final Editable s) {
                LogManager.d("", "afterTextChanged");
	            try {
	            	// Empty, non-numeric or int-overflowing text makes parseInt throw. The catch
	            	// below then leaves pageNo at its last value.
	            	int editpageNo = Integer.parseInt(s.toString());
	            	PageMoveDialog.this.pageNo = editpageNo;
	            	// Writing the clamped text back fires this watcher again, and that pass finds
	            	// the value in range and only stores it. With maxPageNo 250, typing 300 gives
	            	// pageNo 250 and the field shows 250; typing 0 gives 1.
	            	if(editpageNo <= 0){
	            		editpageNo = 1;
	            		PageMoveDialog.this.pageNo = editpageNo;
	            		PageMoveDialog.this.editText.setText(String.valueOf(PageMoveDialog.this.pageNo));
	            	}else if(editpageNo > PageMoveDialog.this.maxPageNo){
	            		editpageNo = PageMoveDialog.this.maxPageNo;
	            		PageMoveDialog.this.pageNo = editpageNo;
	            		PageMoveDialog.this.editText.setText(String.valueOf(PageMoveDialog.this.pageNo));
	            	}
	                LogManager.d("", "pageNo=" + PageMoveDialog.this.pageNo);
	            } catch (Exception e) {

	            }
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
		});

		this.btn_add_1_1 = (Button)this.dialog.findViewById(R.id.pageMove_add_1_1);
		this.btn_add_1_1.setOnClickListener(this);
		this.btn_del_1_1 = (Button)this.dialog.findViewById(R.id.pageMove_del_1_1);
		this.btn_del_1_1.setOnClickListener(this);
		this.btn_add_2_1 = (Button)this.dialog.findViewById(R.id.pageMove_add_2_1);
		this.btn_add_2_1.setOnClickListener(this);
		this.btn_add_2_10 = (Button)this.dialog.findViewById(R.id.pageMove_add_2_10);
		this.btn_add_2_10.setOnClickListener(this);
		this.btn_del_2_1 = (Button)this.dialog.findViewById(R.id.pageMove_del_2_1);
		this.btn_del_2_1.setOnClickListener(this);
		this.btn_del_2_10 = (Button)this.dialog.findViewById(R.id.pageMove_del_2_10);
		this.btn_del_2_10.setOnClickListener(this);
		this.btn_add_3_1 = (Button)this.dialog.findViewById(R.id.pageMove_add_3_1);
		this.btn_add_3_1.setOnClickListener(this);
		this.btn_add_3_10 = (Button)this.dialog.findViewById(R.id.pageMove_add_3_10);
		this.btn_add_3_10.setOnClickListener(this);
		this.btn_add_3_100 = (Button)this.dialog.findViewById(R.id.pageMove_add_3_100);
		this.btn_add_3_100.setOnClickListener(this);
		this.btn_del_3_1 = (Button)this.dialog.findViewById(R.id.pageMove_del_3_1);
		this.btn_del_3_1.setOnClickListener(this);
		this.btn_del_3_10 = (Button)this.dialog.findViewById(R.id.pageMove_del_3_10);
		this.btn_del_3_10.setOnClickListener(this);
		this.btn_del_3_100 = (Button)this.dialog.findViewById(R.id.pageMove_del_3_100);
		this.btn_del_3_100.setOnClickListener(this);

		// Only one group of step rows is shown, chosen by the size of maxPageNo. Above 99 (say
		// 120) it is the 1/10/100 rows, from 10 to 99 the 1/10 rows, and at 9 or less the
		// single-step rows.
		if (this.maxPageNo > 99){
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_1)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_1)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_2)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_2)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_3)).setVisibility(View.VISIBLE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_3)).setVisibility(View.VISIBLE);
		}else if(this.maxPageNo > 9){
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_1)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_1)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_2)).setVisibility(View.VISIBLE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_2)).setVisibility(View.VISIBLE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_3)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_3)).setVisibility(View.GONE);
		}else{
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_1)).setVisibility(View.VISIBLE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_1)).setVisibility(View.VISIBLE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_2)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_2)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_add_3)).setVisibility(View.GONE);
			((LinearLayout)this.dialog.findViewById(R.id.pageMove_del_3)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View view) {
	    LogManager.d("","view.getId="+view.getId());
		// The button ids are distinct, so one tap matches one step, and the clamp follows. With
		// maxPageNo 120 and pageNo 5, -10 gives -5, which the clamp raises to 1.
		if (view.getId() == this.btn_add_1_1.getId() || view.getId() == this.btn_add_2_1.getId() || view.getId() == this.btn_add_3_1.getId()){
		    LogManager.d("","+1");
		    this.pageNo++;
		}
		if (view.getId() == this.btn_add_2_10.getId() || view.getId() == this.btn_add_3_10.getId()){
		    LogManager.d("","+10");
		    this.pageNo +=10;
		}
		if (view.getId() == this.btn_add_3_100.getId()){
		    LogManager.d("","+100");
		    this.pageNo +=100;
		}
		if (view.getId() == this.btn_del_1_1.getId() || view.getId() == this.btn_del_2_1.getId() || view.getId() == this.btn_del_3_1.getId()){
		    LogManager.d("","-1");
		    this.pageNo--;
		}
		if (view.getId() == this.btn_del_2_10.getId() || view.getId() == this.btn_del_3_10.getId()){
		    LogManager.d("","-10");
		    this.pageNo -=10;
		}
		if (view.getId() == this.btn_del_3_100.getId()){
		    LogManager.d("","-100");
		    this.pageNo -=100;
		}
    	// Uses the same bounds as the text watcher, so typed and stepped values obey one range.
    	if(this.pageNo <= 0){
    		this.pageNo = 1;
    	}else if(this.pageNo > this.maxPageNo){
    		this.pageNo = this.maxPageNo;
    	}
        LogManager.d("", "pageNo=" + this.pageNo);
	    // Setting the text also runs the watcher, which reparses the already-clamped value and
	    // leaves it unchanged.
	    this.editText.setText(String.valueOf(this.pageNo));
	}

	private void dismiss() {
		if (this.dialog != null){
			this.dialog.dismiss();
		}
	}
	/**
	 * Runs for every close, including after OK or Cancel, so the listener gets onClick first and
	 * onDismiss after.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		this.listener.onDismiss(this.requestNo);
	}
	/**
	 * Both buttons report oldPageNo and the current pageNo, and buttonType tells the listener
	 * whether to move. A Cancel therefore still carries whatever page the user had reached.
	 */
	@Override
    public void onClick(final DialogInterface dialog, final int which) {

		if (DialogInterface.BUTTON_POSITIVE == which){
			this.listener.onClick(this.requestNo, PageMoveDialogPressListener.BUTTON_POSITIVE, this.oldPageNo, this.pageNo);
	    } else if (DialogInterface.BUTTON_NEGATIVE == which) {
			this.listener.onClick(this.requestNo, PageMoveDialogPressListener.BUTTON_NEGATIVE, this.oldPageNo, this.pageNo);
	    }

	}

}
