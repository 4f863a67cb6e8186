package jp.talridex.apl.pictbook.bluetooth;

import android.os.Handler;

/**
 * The one-shot timeout of a Bluetooth transfer: once armed with setTimer, it sends its message to
 * the handler when the time has passed, once, unless it is re-armed, reset or stopped before.
 */
public class CommunicationTimer extends Thread {

	private final Handler handler;
	private final int what;
	private boolean stopped = false;

	public CommunicationTimer(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	/**
	 * The timeout runs on the handler's own queue, so this thread has nothing left to do.
	 */
	@Override
	public void run() {
	}

	/**
	 * Arms the timer, or re-arms it from now.
	 */
	public synchronized void setTimer(int millis) {
		handler.removeMessages(what);
		if (!stopped) {
			handler.sendEmptyMessageDelayed(what, millis);
		}
	}

	/**
	 * Disarms the timer; it can be armed again.
	 */
	public synchronized void resetTimer() {
		handler.removeMessages(what);
	}

	/**
	 * Disarms the timer for good.
	 */
	public synchronized void stopTimer() {
		stopped = true;
		handler.removeMessages(what);
	}
}
