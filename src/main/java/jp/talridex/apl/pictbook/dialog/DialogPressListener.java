/*
 * Callback contract for the simple dialogs: onClick reports a button code together with the
 * caller's requestNo, and onDismiss reports that the dialog closed.
 */
package jp.talridex.apl.pictbook.dialog;

public interface DialogPressListener {
	/**
	 * Codes overlap between groups, for example BUTTON_POSITIVE and BUTTON_SAVE_NO are both 1, so
	 * a handler must read which according to the dialog that requestNo identifies.
	 */
	public static final int BUTTON_POSITIVE = 1;
	public static final int BUTTON_NEGATIVE = 2;
	
	// はい、いいえ、キャンセルのダイアログ用ボタンタイプ
	public static final int BUTTON_SAVE_YES = 0;
	public static final int BUTTON_SAVE_NO = 1;
	public static final int BUTTON_SAVE_CANCEL = 2;

	// メニュー選択用ボタンのアイテム属性
	public static final int BUTTON_TITLE = 3;
	public static final int BUTTON_IMAGE = 4;
	public static final int BUTTON_TEXT = 5;
	public static final int BUTTON_GALLERY = 6;
	public static final int BUTTON_RATING = 7;
	
	// メニュー選択用ボタンのアイテム属性（拡張分）
	public static final int BUTTON_LIST = 9;
	public static final int BUTTON_ICON = 10;
	public static final int BUTTON_CUSTOM = 11;
	/**
	 * Alias of BUTTON_CUSTOM, so the two compare equal.
	 */
	public static final int BUTTON_MOVIE = BUTTON_CUSTOM;
	public static final int BUTTON_SOUND = 12;
	public static final int BUTTON_UP = 13;
	public static final int BUTTON_DOWN = 14;
	public static final int BUTTON_ADD = 15;
	
	public static final int BUTTON_DELETE = 12;

	
	
	public abstract void onClick(int requestNo, int which);

	public abstract void onDismiss(int requestNo);
	
}
