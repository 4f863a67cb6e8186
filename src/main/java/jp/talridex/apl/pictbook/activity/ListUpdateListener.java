package jp.talridex.apl.pictbook.activity;

/**
 * カーソル更新リクエストリスナー
 */
public interface ListUpdateListener {

	/**
	 * カーソル更新リクエスト
	 */
	public void requestCursorUpdate();
}
