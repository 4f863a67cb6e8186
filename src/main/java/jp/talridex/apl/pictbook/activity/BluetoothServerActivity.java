/*
 * Waits as a Bluetooth server for an incoming connection and, once a client connects, hands the
 * socket to CommunicationServerManager. Pressing retry checks support and state and may ask the
 * system to enable Bluetooth. startingServerThread then either requests 120 seconds of
 * discoverability or starts BluetoothServerThread directly, and both system requests return
 * through onActivityResult. The thread reports through ConnectionHandler, where arg1 0 means a
 * socket is in obj and any other value is a failure. One dialogShown flag covers both the system
 * request dialogs and the error dialogs, and connectionCancelFlag separates a user cancel from a
 * real failure.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.bluetooth.server.BluetoothServerThread;
import jp.talridex.apl.pictbook.bluetooth.server.CommunicationServerManager;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * Bluetoothサーバー処理を実装したActivity
 */
public class BluetoothServerActivity extends Activity {

	/**
	 * エラーダイアログタイプ : BT非対応
	 */
	public static final int ERROR_DIALOG_KIND_NOT_SUPPORT = 1;

	/**
	 * エラーダイアログタイプ : コネクションNG
	 */
	public static final int ERROR_DIALOG_KIND_CONNECTION_NG = 2;

	/**
	 * Handler Result : OK
	 */
	public static final int HANDLE_RESULT_OK = 0;

	/**
	 * Handler Result : NG
	 */
	public static final int HANDLE_RESULT_NG = -1;

	/**
	 * Discoverable要求のリクエストコード
	 */
	public static final int REQUEST_BT_PERMIT = 0x20;

	// BT接続のリクエストコード
	public static final int BLUETOOTH_CONNECTION = 99;

	// BT有効化要求のリクエストコード
	private final int REQUEST_ENABLE_BLUETOOTH = 80;

	// 再試行ボタン
	private Button buttonRetry = null;

	// BT機能を持つか否かを判断するクラス
	private BluetoothAdapter bluetoothAdapter = null;

	// 接続を待ち受けるThread
	private BluetoothServerThread btConnectThread = null;

	// 接続応答ハンドラー
	private ConnectionHandler connectionHandler = null;

	// 接続処理を任意に中断する
	private boolean connectionCancelFlag = false;

	// 接続処理中のダイアログ
	private AlertDialog progressDialog = null;

	// 接続キャンセルボタン
	private Button progressCancelButton = null;

	// 接続済みとなった端末との通信を管理するクラス
	private CommunicationServerManager manager = null;

	// ダイアログの表示状況
	private AtomicBoolean dialogShown = null;

	/**
	 * Setup only wires the retry button, adapter and handler, and nothing listens until retry is
	 * pressed; getDefaultAdapter returns null on hardware without Bluetooth, which the retry
	 * listener checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// タイトルバーを非表示にする
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_bluetooth_server);

		// 再試行ボタンのリスナー設定
		buttonRetry = (Button)findViewById(R.id.retryAppearance);
		buttonRetry.setOnClickListener(new RetryButtonClickListener());
		// デバイスを取得し、BTの状態を判断する
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 接続待ち受け時のメッセージ受信ハンドラー
		connectionHandler = new ConnectionHandler();

		dialogShown = new AtomicBoolean(false);
	}

	/**
	 * 画面終了時の処理<br>
	 * Listening and the link end with the screen, as the cancel buttons end them.
	 */
	@Override
	protected void onDestroy() {
		// btConnectThread is null if listening never started, and manager is null until a
		// connection has succeeded.
		if (btConnectThread != null) {
			btConnectThread.cancel();
		}
		if (manager != null) {
			manager.cancelCommunication();
		}
		super.onDestroy();
	}

	/**
	 * アクティビティからの結果を受け取る<br>
	 * BT有効化要求が許可された場合は接続待ちの処理を行い、Discoverable要求の場合は結果に関わらず接続待ちを開始する。
	 * 
	 * @param requestCode
	 *            リクエストコード
	 * @param resultCode
	 *            結果コード
	 * @param data
	 *            結果データ
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case REQUEST_ENABLE_BLUETOOTH:
				// The system dialog has closed, so the flag set before the request is cleared
				// whatever the user chose; after a refusal nothing more happens until retry.
				dialogShown.set(false);
				if (resultCode == Activity.RESULT_OK) {
					startingServerThread();
				}
				break;
			case REQUEST_BT_PERMIT:
				// The same steps as the unchecked branch of startingServerThread follow, so any
				// change to how listening starts must be made in both places.
				dialogShown.set(false);
				// 接続待ちのダイアログを表示し、接続待ちスレッドを開始する
				showConnectingDialog();
				// The flag is cleared before each new thread so that a cancel from an earlier
				// attempt does not hide this attempt's errors.
				connectionCancelFlag = false;
				btConnectThread = new BluetoothServerThread(bluetoothAdapter, connectionHandler);
				btConnectThread.start();
				break;
			default:
				break;
		}
	}

	/**
	 * 接続待ちを開始する<br>
	 * 検出許可にチェックがある場合はDiscoverable要求を行い、その結果を受けてから接続待ちを開始する。
	 */
	private void startingServerThread() {

		// 検出許可のチェック状態を確認
		CheckBox permitDetection = (CheckBox)findViewById(R.id.BTpermitDetectionCheckBox);
		// The checkbox is read on every call, so toggling it between retries takes effect on the
		// next press.
		if (permitDetection.isChecked()) {

			// Discoverable要求を発行
			if (!dialogShown.get()) {
				Intent discoverableOn = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				// 120 is the requested discoverable time in seconds, which the system dialog asks
				// the user to allow.
				discoverableOn.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
				// The flag is set before the request, so a further retry press reaches this guard
				// and issues no second request while the system dialog is open.
				dialogShown.set(true);
				startActivityForResult(discoverableOn, REQUEST_BT_PERMIT);
			}

		} else {
			dialogShown.set(false);
			// Discoveryせずに接続待ちを行うパターン
			showConnectingDialog();
			connectionCancelFlag = false;
			btConnectThread = new BluetoothServerThread(bluetoothAdapter, connectionHandler);
			// Each call creates a new thread and overwrites the field, so cancelConnection, the
			// handler and onDestroy act on the most recent one.
			btConnectThread.start();
		}
	}

	/**
	 * 相手側からのコネクションが取れた後、通信を開始するための処理<br>
	 * 
	 * @param bluetoothSocket
	 *            BT用ソケット
	 */
	private void startCommunicationThread(BluetoothSocket bluetoothSocket) {

		// 接続中のダイアログを閉じる
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// The manager is kept in a field so that onDestroy can stop the communication.
		manager = new CommunicationServerManager(this, bluetoothSocket);

		// The boolean result is only logged; a false return opens no dialog.
		boolean result = manager.startCommunication();

		LogManager.d(this.getClass().getSimpleName(), "COM START : " + result);
	}

	/**
	 * 接続中インジケーターを表示
	 */
	private void showConnectingDialog() {

		LayoutInflater inflater = LayoutInflater.from(this);

		View layout = inflater.inflate(R.layout.dialog_bt_connection, (ViewGroup)findViewById(R.id.DialogBtRoot));

		// キャンセルボタンのリスナー
		progressCancelButton = (Button)layout.findViewById(R.id.DialogBtConnectionCancelButton);
		progressCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// キャンセルフラグを立ててから処理中断　接続応答時にエラー判定のため
				connectionCancelFlag = true;
				// The flag is set before cancelling, so that a failure message arriving after the
				// cancel is read by ConnectionHandler as a user cancel and shows no error dialog.
				cancelConnection();

				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		});

		progressDialog = new AlertDialog.Builder(this).setView(layout).create();
		// The back key cannot close this dialog, which leaves the cancel button as the way out
		// while waiting.
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		progressDialog.show();
	}

	/**
	 * エラー時に出力するダイアログを表示する為の処理<br>
	 * 
	 * @param errorKind
	 *            エラー種別
	 */
	private void showConnectingErrorDialog(int errorKind) {

		// Both kinds share dialogShown with the system request dialogs, so no error dialog opens
		// while an enable or discoverable request is pending.
		if (errorKind == ERROR_DIALOG_KIND_NOT_SUPPORT) {

			// BT非対応の場合
			if (!dialogShown.get()) {
				// The messages reuse string resources named for the client screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothServerActivity.this);
				builder.setTitle(getString(R.string.Dialog_Title_Error));

				// デバイスがBTをサポートしていない場合
				builder.setMessage(getString(R.string.BluetoothClientActivity_dialog_connect_not_supported));
				builder.setPositiveButton(getString(R.string.Dialog_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogShown.set(false);
					}
				});

				// ダイアログを生成
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialogShown.set(false);
					}
				});
				// ダイアログの表示
				dialog.show();

				dialogShown.set(true);
			}

		} else if (errorKind == ERROR_DIALOG_KIND_CONNECTION_NG) {

			// The waiting dialog is closed only when no other dialog is flagged; while dialogShown
			// is set, a failure leaves the waiting dialog up and shows nothing new.
			if (!dialogShown.get()) {
				// 接続中/接続処理中ダイアログが表示中の場合は閉じる
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothServerActivity.this);
				builder.setTitle(getString(R.string.Dialog_Title_Error));

				// 接続に失敗した場合
				builder.setMessage(getString(R.string.BluetoothClientActivity_dialog_connect_failed));
				builder.setPositiveButton(getString(R.string.Dialog_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogShown.set(false);
					}
				});

				// ダイアログを生成
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialogShown.set(false);
					}
				});
				// ダイアログの表示
				dialog.show();
				dialogShown.set(true);
			}
		}
	}

	/**
	 * キャンセルボタンによる接続キャンセル処理
	 */
	private void cancelConnection() {

		// The cancel button exists only in the dialog that is shown just before a thread is
		// assigned to this field, in both places that start listening.
		btConnectThread.cancel();
	}

	/**
	 * 接続待ちスレッドからの応答を制御するクラス
	 * 
	 * <pre>
	 * ・接続が確立した場合、受け取ったソケットで通信を開始する
	 * ・失敗した場合、ユーザーのキャンセルでなければエラーダイアログを表示する
	 * </pre>
	 */
	private class ConnectionHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// The handler was created on the main thread in onCreate, so this runs there and may
			// touch dialogs; arg1 0 carries the connected socket in obj.
			if (msg.arg1 == BluetoothServerActivity.HANDLE_RESULT_OK) {

				// 応答データに接続済みのBluetoothSocketが格納されているのでこれを取り出す
				BluetoothSocket bluetoothSocket = (BluetoothSocket)msg.obj;
				// 送信用スレッドに切り替える
				startCommunicationThread(bluetoothSocket);

			} else {

				// Any non-zero arg1, including HANDLE_RESULT_NG (-1), cancels the thread, and the
				// error dialog follows only when the user did not press cancel.
				btConnectThread.cancel();
				// ユーザー操作でキャンセルした場合はエラーを表示しない
				if (!connectionCancelFlag) {
					// 接続できなかった場合
					showConnectingErrorDialog(ERROR_DIALOG_KIND_CONNECTION_NG);
				}

			}
		}
	}

	/**
	 * 再試行ボタン用のリスナー<br>
	 */
	protected class RetryButtonClickListener implements View.OnClickListener {

		/**
		 * When dialogShown is set, both guarded checks are skipped and the press goes straight to
		 * startingServerThread, whose own check stops a repeated discoverable request.
		 */
		@Override
		public void onClick(View view) {

			LogManager.d(this.getClass().getSimpleName(), "onClick");

			// 端末がBTをサポートしていない
			if (!dialogShown.get() && null == bluetoothAdapter) {

				showConnectingErrorDialog(ERROR_DIALOG_KIND_NOT_SUPPORT);

				// BTを有効にしていない場合
			} else if (!dialogShown.get() && !bluetoothAdapter.isEnabled()) {
				// BT有効化を促すダイアログの表示
				Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				dialogShown.set(true);
				// The answer returns to onActivityResult under REQUEST_ENABLE_BLUETOOTH (80),
				// which clears the flag and starts listening only on RESULT_OK.
				startActivityForResult(btOn, REQUEST_ENABLE_BLUETOOTH);

			} else {
				// 接続待ちを開始する
				startingServerThread();
			}
		}
	}
}
