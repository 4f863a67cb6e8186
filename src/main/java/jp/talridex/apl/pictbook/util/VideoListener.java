package jp.talridex.apl.pictbook.util;

/**
 * 動画コントローラーイベントリスナー
 */
public interface VideoListener {
	/** 動画再生ボタン制御(停止) */
	void pauseEvent();
	/** 動画再生ボタン制御(再生) */
	void startEvent();
}
