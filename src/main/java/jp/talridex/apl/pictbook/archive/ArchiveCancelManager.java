/*
 * Holds three flags, started, ended and cancel-requested, through which a worker running an import
 * or export and another thread coordinate. The worker calls setProcessStart when it begins and
 * setProcessEnd when it finishes, while another thread calls requestCancel and the worker polls
 * hasCancelRequest. Every method is synchronized on the instance, so a flag written by one thread
 * is seen by the others. No flag is ever cleared, so one instance describes one run.
 */
package jp.talridex.apl.pictbook.archive;

/**
 * アーカイブ処理のキャンセルを管理するクラス<br>
 */
public class ArchiveCancelManager {

	// -------------------------------------------------------------------------
	// クラス定数
	// -------------------------------------------------------------------------

	// -------------------------------------------------------------------------
	// クラス変数
	// -------------------------------------------------------------------------

	// -------------------------------------------------------------------------
	// インスタンス変数
	// -------------------------------------------------------------------------
	/**
	 * インポート処理キャンセルフラグ
	 */
	private boolean isCancel = false;

	/**
	 * インポート・エクスポート処理終了フラグ
	 */
	private boolean isProcessEnd = false;

	/**
	 * インポート・エクスポート処理開始フラグ
	 */
	private boolean isProcessStart = false;

	// =========================================================================
	// コンストラクタ
	// =========================================================================

	// =========================================================================
	// クラスメソッド
	// =========================================================================

	// =========================================================================
	// インスタンスメソッド
	// =========================================================================

	/**
	 * 外部プロセスから使用されます。処理が開始された際に使用され、処理開始フラグをtrueにします。
	 */
	public synchronized void setProcessStart() {
		isProcessStart = true;
	}

	/**
	 * 外部プロセスから使用されます。処理がキャンセルされた際に使用され、キャンセルフラグをtrueにします。
	 */
	public synchronized void requestCancel() {
		isCancel = true;
	}

	/**
	 * 外部プロセスから使用されます。<br>
	 * キャンセル要求があるかを返します。<br>
	 */
	public synchronized boolean hasCancelRequest() {
		return isCancel;
	}

	/**
	 * 外部プロセスから使用されます。処理が終了した場合に使用され、処理終了フラグをtrueにし、待機中のスレッドに通知します。
	 */
	public synchronized void setProcessEnd() {
		isProcessEnd = true;
		// Wakes any thread blocked in wait() on this object. The flag is set first, so a woken
		// thread already sees the end state.
		notifyAll();
	}

	/**
	 * 外部プロセスから使用されます。<br>
	 * 処理が開始されていて、まだ終了していないかをチェックします。<br>
	 * @param timeoutPeriod 待機時間（ミリ秒、未使用）
	 * @return true=処理継続中、false=処理中ではない
	 */
	public synchronized boolean isRunning(long timeoutPeriod) {
		boolean running = false;

		// インポート・エクスポート処理が開始していて、終了していない場合は処理継続中
		if (isProcessStart && !isProcessEnd) {
			running = true;
		}

		return running;
	}

}
