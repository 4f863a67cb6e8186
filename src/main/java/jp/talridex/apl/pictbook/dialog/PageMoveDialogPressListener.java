package jp.talridex.apl.pictbook.dialog;

/**
 * ダイアログ制御リスナのインターフェースを定義する
 * <ul>
 * <li>ダイアログの何れかのボタンが押された時に呼び出される</li>
 * <li>ダイアログが閉じられた時に呼び出される</li>
 * </ul>
 *
 */
public interface PageMoveDialogPressListener{

	/**
	 * Same values as DialogPressListener.BUTTON_POSITIVE and BUTTON_NEGATIVE.
	 */
	public static final int BUTTON_POSITIVE = 1;
	public static final int BUTTON_NEGATIVE = 2;

	/**
	 * 各ダイアログの何れかのボタンが押された時に呼び出される
	 * @param requestCode
	 * @param buttonType
	 * @param oldPageNo
	 * @param newPageNo
	 */
	void onClick(final int requestCode, final int buttonType, final int oldPageNo, final int newPageNo);

	/**
	 * 各ダイアログが閉じられた時に呼び出される
	 * @param requestCode
	 */
	void onDismiss(final int requestCode);

}
