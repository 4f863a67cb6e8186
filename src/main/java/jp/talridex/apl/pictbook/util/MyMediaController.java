/*
 * Sits between Android's MediaController and the real player. setMediaPlayer stores the given
 * player and registers this object with the base class, so every control action goes through this
 * class. Each action is forwarded to the stored player, and pause and start are also reported to
 * the VideoListener set by setOnVideoListener. Until a player is set, show does nothing and
 * queries return false, -1 or 0.
 */
package jp.talridex.apl.pictbook.util;

import android.content.Context;
import android.widget.MediaController;

/**
 * 動画用メディアコントローラ
 */
public class MyMediaController extends MediaController  implements MediaController.MediaPlayerControl,VideoListener {
	/** PlayerControl */
	private MediaPlayerControl mPlayer = null;

	/** 動画コントローラーイベントリスナー */
	private VideoListener listener = null;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 */
	public MyMediaController(final Context context) {
		super(context);
	}

	@Override
	public void setMediaPlayer(final MediaController.MediaPlayerControl player) {
		mPlayer = player;
		// Registering this object rather than the player makes the controller's buttons call this
		// class's pause and start, which fire the listener events.
		super.setMediaPlayer(this);
	}

	@Override
	public void show() {
		// Suppresses the controller until setMediaPlayer has stored a player.
		if (mPlayer != null) {
			super.show();
		}
	}

	@Override
	public void show(final int timeout) {
		if (mPlayer != null) {
			super.show(timeout);
		}
	}

	@Override
	public boolean canPause() {
		return mPlayer != null ? mPlayer.canPause() : false;
	}

	@Override
	public boolean canSeekBackward() {
		return mPlayer != null ? mPlayer.canSeekBackward() : false;
	}

	@Override
	public boolean canSeekForward() {
		return mPlayer != null ? mPlayer.canSeekForward() : false;
	}

	@Override
	public int getBufferPercentage() {
		// -1 means no player is attached, as in getCurrentPosition and getDuration.
		return mPlayer != null ? mPlayer.getBufferPercentage() : -1;
	}

	@Override
	public int getAudioSessionId() {
		return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : -1;
	}

	@Override
	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : -1;
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	@Override
	public void pause() {
		if (mPlayer != null) {
			// The listener is notified only after the player has actually paused, and not at all
			// when no player is attached.
			mPlayer.pause();
			// 親画面の動画再生ボタン制御
			pauseEvent();
		}
	}

	@Override
	public void seekTo(final int pos) {
		if (mPlayer != null) {
			mPlayer.seekTo(pos);
		}
	}

	@Override
	public void start() {
		mPlayer.start();
		// 親画面の動画再生ボタン制御
		startEvent();
	}

	/**
	 * リスナーセット
	 * @param listener
	 * 			親画面リスナー
	 */
	public void setOnVideoListener(final VideoListener listener) {
		// May be null; pauseEvent and startEvent then do nothing.
		this.listener = listener;
	}

	@Override
	/** 親画面の動画再生ボタン制御 */
	public void pauseEvent() {
		if (listener != null) {
			listener.pauseEvent();
		}
	}

	@Override
	/** 親画面の動画再生ボタン制御 */
	public void startEvent() {
		if (listener != null) {
			listener.startEvent();
		}
	}
}
