/*
 * Callback contract for EditConfilmDialog: onClick receives an action code together with the
 * request number and the list position, and onDismiss reports that the dialog closed.
 */
package jp.talridex.apl.pictbook.dialog;

public interface EditDialogPressListener {
	public static final int BUTTON_EDIT = 7;
	public static final int BUTTON_DELETE = 8;
	public static final int BUTTON_CANCEL = 9;
	public static final int BUTTON_MOVE = 10;
	public static final int BUTTON_PAGE_MOVE = 11;

	// メニュー選択用ボタンのアイテム属性
	public static final int EDIT_TEMPLATE = 2;
	public static final int EDIT_BOOK = 3;
	public static final int EDIT_PAGE = 4;

	
	public abstract void onClick(int requestNo, int which, int parentListNum);

	public abstract void onDismiss();
	
}
