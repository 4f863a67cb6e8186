/*
 * Shows a list dialog of actions for a selected book, page, template or list entry and turns the
 * tapped row into an EditDialogPressListener code. The constructor fixes the row labels from the
 * activityKind. show() builds the AlertDialog with those labels, and its item handler maps the row
 * index back to BUTTON_MOVE, BUTTON_EDIT, BUTTON_PAGE_MOVE, BUTTON_DELETE or BUTTON_CANCEL
 * according to the same kind. Each callback carries parentListNum so the caller knows which entry
 * was chosen, and every dismissal is forwarded to the listener's onDismiss.
 */
package jp.talridex.apl.pictbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.log.LogManager;

public class EditConfilmDialog implements View.OnClickListener, DialogPressListener, DialogInterface.OnDismissListener {

	/*
	 * リスト表示の画面種別
	 */
	public enum activityKind {
		BOOK_SELECT,
		BOOK_SELECT_NO_WRITE,
		CREATE_PAGE_SELECT,
		CREATE_PAGE_SELECT_ONE_PAGE,
		CREATE_TEMPLATE,
		CREATE_LIST_DATA
	}

	/** Dialogのインスタンス */
	private Dialog dialog = null;
	
	/** AlertDialog.Builder */
	private AlertDialog.Builder builder = null;

	/** コールバック先 */
	private EditDialogPressListener listener = null;

	
	/** 識別番号 */
	private int requestNo = -1;

	/** 識別番号 */
	private int parentListNum = 0;
	

	
	/** メッセージ */
	protected String message = null;
	
	/** タイトル */
	private String title = null;
	
	/** 画面種別対応の選択肢 */
	private String[] itemLabels = null;


	/**
	 * Set once in the constructor; both the label array and the index-to-code mapping in show()
	 * branch on it, so the two must list actions in the same order.
	 */
	private activityKind kind = null;
	
	/**
	 * parentListNum is passed back unchanged in every callback. Any kind not matched below,
	 * including null, gets the edit, delete, cancel labels, the same set as CREATE_TEMPLATE and
	 * CREATE_LIST_DATA.
	 */
	public EditConfilmDialog(Context context, EditDialogPressListener listener, int parentListNum, activityKind kind){
		// ダイアログを生成
		this.builder = new AlertDialog.Builder(context);
		this.listener = listener;

		this.parentListNum = parentListNum;
		
		this.kind = kind;
		// BOOK_SELECT offers four rows: move, edit, delete, cancel; BOOK_SELECT_NO_WRITE drops
		// move and edit, so delete sits at index 0.
		if (kind == activityKind.BOOK_SELECT) {
			itemLabels = new String[] {
					context.getString(R.string.Dialog_move_createManu),
					context.getString(R.string.Dialog_Button_edit_Book),
					context.getString(R.string.Dialog_Button_Delete),
					context.getString(R.string.Dialog_Cancel)
		        };
		} else if (kind == activityKind.BOOK_SELECT_NO_WRITE) {
			itemLabels = new String[] {
					context.getString(R.string.Dialog_Button_Delete),
					context.getString(R.string.Dialog_Cancel)
		        };
		} else if (kind == activityKind.CREATE_PAGE_SELECT) {
			// CREATE_PAGE_SELECT lists five rows; adding, removing or reordering a row here shifts
			// the indexes that show() maps to codes.
			itemLabels = new String[] {
					context.getString(R.string.Dialog_move_createPage),
					context.getString(R.string.Dialog_Button_edit_Page_tmplate),
					context.getString(R.string.Dialog_Button_move_Page),
					context.getString(R.string.Dialog_Button_Delete),
					context.getString(R.string.Dialog_Cancel)
		        };
		} else if (kind == activityKind.CREATE_PAGE_SELECT_ONE_PAGE) {
			itemLabels = new String[] {
					context.getString(R.string.Dialog_move_createPage),
					context.getString(R.string.Dialog_Button_edit_Page_tmplate),
					context.getString(R.string.Dialog_Button_Delete),
					context.getString(R.string.Dialog_Cancel)
		        };
		} else if (kind == activityKind.CREATE_TEMPLATE) {
			itemLabels = new String[] {
					context.getString(R.string.activity_edit),
					context.getString(R.string.Dialog_Button_Delete),
					context.getString(R.string.Dialog_Cancel)
		        };
		} else if (kind == activityKind.CREATE_LIST_DATA) {
			itemLabels = new String[] {
					context.getString(R.string.activity_edit),
					context.getString(R.string.Dialog_Button_Delete),
					context.getString(R.string.Dialog_Cancel)
		        };
		} else {
			itemLabels = new String[] {
					context.getString(R.string.activity_edit),
					context.getString(R.string.Dialog_Button_Delete),
					context.getString(R.string.Dialog_Cancel)
		        };
		}

		LogManager.d("","EditConfilmDialog ");
	}

	/**
	 * Only stores the title for show(); the value returned is the dialog field, which is null
	 * until show() has run.
	 */
	public Dialog setTitle(String title) {
		this.title = title;
		return this.dialog;
	}
	
	public Dialog setMessage(String message) {
		this.message = message;
		return this.dialog;
	}
	
	/**
	 * ダイアログの表示 
	 */
	public void show() {
		LogManager.d("","EditConfilmDialog show() ");
		// If no title was set, the activity_edit string is used instead.
		if (this.title != null) {
			builder.setTitle(this.title);
		} else {
			builder.setTitle(R.string.activity_edit);
		}
		// which is the position in itemLabels. For example, with CREATE_PAGE_SELECT index 2 is
		// BUTTON_PAGE_MOVE and 3 is BUTTON_DELETE. CREATE_PAGE_SELECT_ONE_PAGE has no page-move
		// entry, so its index 2 is BUTTON_DELETE.
		builder.setItems(itemLabels, new AlertDialog.OnClickListener() {
		        @Override
		         public void onClick(DialogInterface dialog, int which) {

		        	// Branches on the same kind the constructor used, so which lines up with the
		        	// label array built there.
		        	if (EditConfilmDialog.this.kind == activityKind.BOOK_SELECT) {

		        	    // For BOOK_SELECT, row 0 is move, row 1 edit, row 2 delete and row 3
		        	    // cancel.
		        	    if (which == 0) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_MOVE, EditConfilmDialog.this.parentListNum);
			        	} else if (which == 1) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_EDIT, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 2) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 3) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_CANCEL, EditConfilmDialog.this.parentListNum);
			        	}

					} else if (EditConfilmDialog.this.kind == activityKind.BOOK_SELECT_NO_WRITE) {

		        	    // Here delete is row 0 and cancel row 1, because this kind has no move or
		        	    // edit rows.
		        	    if (which == 0) {
	            			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, EditConfilmDialog.this.parentListNum);
	            		} else if (which == 1) {
	            			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_CANCEL, EditConfilmDialog.this.parentListNum);
	                	}

					} else if (EditConfilmDialog.this.kind == activityKind.CREATE_PAGE_SELECT) {
        	    
		        	    if (which == 0) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_MOVE, EditConfilmDialog.this.parentListNum);
			        	} else if (which == 1) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_EDIT, EditConfilmDialog.this.parentListNum);
			             } else if (which == 2) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_PAGE_MOVE, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 3) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 4) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_CANCEL, EditConfilmDialog.this.parentListNum);
			        	}

					} else if (EditConfilmDialog.this.kind == activityKind.CREATE_PAGE_SELECT_ONE_PAGE) {

			        	if (which == 0) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_MOVE, EditConfilmDialog.this.parentListNum);			                	
			             } else if (which == 1) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_EDIT, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 2) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 3) {
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_CANCEL, EditConfilmDialog.this.parentListNum);
			        	}

					} else if (EditConfilmDialog.this.kind == activityKind.CREATE_TEMPLATE) {

		        	    if (which == 0) {
				        	// 選択されたのが「編集」の場合
			        		EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_EDIT, EditConfilmDialog.this.parentListNum);
			        	} else if (which == 1) {
			            	// 選択されたのが「削除」の場合
			        		EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, EditConfilmDialog.this.parentListNum);
			            } else if (which == 2) {
			            	// 選択されたのが「キャンセル」の場合
			        		EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_CANCEL, EditConfilmDialog.this.parentListNum);
		            	}
					} else if (EditConfilmDialog.this.kind == activityKind.CREATE_LIST_DATA) {
						
						if (which == 0) {
							// 選択されたのが「編集」の場合
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_EDIT, EditConfilmDialog.this.parentListNum);
		        		} else if (which == 1) {
		        			// 選択されたのが「削除」の場合
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 2) {
	            			// 選択されたのが「キャンセル」の場合
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_CANCEL, EditConfilmDialog.this.parentListNum);
	                	}

					} else {
			            // Fallback for kinds not listed above; its three rows match the fallback
			            // labels from the constructor.
			            if (which == 0) {
			                // 選択されたのが「編集」の場合
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_EDIT, EditConfilmDialog.this.parentListNum);
		        		} else if (which == 1) {
		        			// 選択されたのが「削除」の場合
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, EditConfilmDialog.this.parentListNum);
		        	    } else if (which == 2) {
	            			// 選択されたのが「キャンセル」の場合
		        			EditConfilmDialog.this.listener.onClick(requestNo, EditDialogPressListener.BUTTON_CANCEL, EditConfilmDialog.this.parentListNum);
	                	}
					}

		        	// Runs after every tap, cancel included, and triggers
		        	// onDismiss(DialogInterface), so the listener gets onClick first and onDismiss
		        	// afterwards.
		        	EditConfilmDialog.this.dismiss();
		         }
		    });
		// The dialog is rebuilt on each show() call. Registering this object as the dismiss
		// listener also forwards closes that did not come from a row tap.
		this.dialog = builder.create();
		this.dialog.setOnDismissListener(this);
	    dialog.show();
	}



	/**
	 * Handles the layout buttons editConfirmdialog_btn_edit and editConfirmdialog_btn_delete; any
	 * other view reports nothing but still closes the dialog.
	 */
	@Override
	public void onClick(View view) {
		// 編集ボタン
		if (view.getId() == R.id.editConfirmdialog_btn_edit) {
			listener.onClick(requestNo, EditDialogPressListener.BUTTON_EDIT, parentListNum);
		}

		// 削除ボタン
		else if (view.getId() == R.id.editConfirmdialog_btn_delete) {
			listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, parentListNum);
		}
		dismiss();
	}

    /**
     * ダイアログを閉じる
     */
    private void dismiss() {
        // dialog is null until show() has built it, so a call before that does nothing.
        if (dialog != null) {
            this.dialog.dismiss();
        }
    }

	/**
	 * When this object is used as a DialogPressListener, a positive answer becomes BUTTON_DELETE
	 * for parentListNum. Other answers are ignored and close nothing.
	 */
	@Override
	public void onClick(int requestNo, int which) {
		// 破棄の場合
		if (which == BUTTON_POSITIVE) {
			listener.onClick(requestNo, EditDialogPressListener.BUTTON_DELETE, parentListNum);
		}
	}

	/**
	 * Dismissals reported through DialogPressListener are ignored; only this dialog's own
	 * dismissal reaches the listener.
	 */
	@Override
	public void onDismiss(int requestNo) {
		// nop
	}

	/**
	 * Forwards every close of the list dialog to the listener, whatever caused it.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		listener.onDismiss();
		
	}

}
