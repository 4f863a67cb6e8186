/*
 * Lets the user pick a paired or nearby Bluetooth device and connect to it as a client, to send
 * the file whose path arrives in the "FILEPATH" Intent extra. No search starts at launch. The
 * retry button checks Bluetooth support and state, and asks the system to enable Bluetooth when
 * needed. Then it, or onActivityResult once the request is accepted, runs searchDevice, which
 * fills the shared list adapter with paired phones and laptops and starts discovery through a
 * receiver that holds the same adapter. Tapping a device starts BluetoothClientThread, which
 * reports back through ConnectionHandler; arg1 decides whether the socket goes to
 * CommunicationClientManager or an error dialog is shown. Two AtomicBoolean flags allow at most
 * one connecting dialog and one error dialog at a time, and they block a new attempt while one is
 * showing.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.bluetooth.client.BluetoothClientThread;
import jp.talridex.apl.pictbook.bluetooth.client.CommunicationClientManager;
import jp.talridex.apl.pictbook.bluetooth.client.SearchDeviceBroadcastReceiver;
import jp.talridex.apl.pictbook.bluetooth.client.SearchDeviceListAdapter;
import jp.talridex.apl.pictbook.bluetooth.client.SearchDeviceListItem;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * Bluetoothクライアントの処理を行うActivityです。
 */
public class BluetoothClientActivity extends Activity {

	/**
	 * エラーダイアログタイプ : BT非対応
	 */
	public static final int ERROR_DIALOG_KIND_NOT_SUPPORT = 1;

	/**
	 * エラーダイアログタイプ : コネクションNG
	 */
	public static final int ERROR_DIALOG_KIND_CONNECTION_NG = 2;

	/**
	 * エラーダイアログタイプ : Refused
	 */
	public static final int ERROR_DIALOG_KIND_CONNECTION_REFUSED = 3;

	/**
	 * Handler Result : OK
	 */
	public static final int HANDLE_RESULT_OK = 0;

	/**
	 * Handler Result : NG
	 */
	public static final int HANDLE_RESULT_NG = HANDLE_RESULT_OK - 1;

	/**
	 * Handler Result : Refused
	 */
	public static final int HANDLE_RESULT_REFUSED = HANDLE_RESULT_NG - 1;

	// レイアウトに定義されているファイルアイコンを表示するImageView
	private ImageView fileIcon = null;

	// レイアウトに定義されている自端末@ローカルファイルストレージ内でのファイル名を表示するTextView
	private TextView fileNameText = null;

	// レイアウトに定義されているファイルの位置情報（保存先）を表示するTextView
	private TextView filePathText = null;

	// デバイス検索を再試行するボタン
	private Button buttonRetry = null;

	// BTペアリングデバイス一覧を表示するListView
	private ListView listView = null;

	// リストに表示するデバイス情報保持用のアダプタ
	private SearchDeviceListAdapter adapter = null;

	// リストに表示するデータ
	private List<SearchDeviceListItem> list = null;

	// BTデバイス
	private BluetoothAdapter bluetoothAdapter = null;

	// BT有効化要求のリクエストコード
	private final int REQUEST_ENABLE_BLUETOOTH = 80;

	// BTデバイス検索の応答
	private SearchDeviceBroadcastReceiver receiver = null;

	// 通信用スレッドの管理クラス
	private CommunicationClientManager manager = null;

	// BTサーバーへ接続を行うスレッド
	private BluetoothClientThread btConnectThread = null;

	// 接続用のProgressDialog
	private ProgressDialog connectiongDialog = null;

	/**
	 * BTによる接続処理の応答ハンドラー
	 */
	private ConnectionHandler connectionHandler = null;

	// 送信ファイルの保存場所を格納した変数
	private String filePath = null;

	// 接続に関する情報を表示するレイアウト
	private ScrollView howtoLayout = null;

	// 接続処理ダイアログの表示状況
	private AtomicBoolean connectDialogShown = null;

	// エラーダイアログの表示状況
	private AtomicBoolean errorDialogShown = null;

	/**
	 * 初期起動時の処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// タイトルバーを非表示にする
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面の設定
		setContentView(R.layout.activity_search_device_list);

		// Intentからデータを取得
		Intent intent = getIntent();
		// The FILEPATH extra may be missing, which leaves filePath null; the file labels then stay
		// as the layout defines them, and the manager later receives null as its path.
		if (intent != null) {
			// 送信ファイルのファイルパスを設定
			filePath = intent.getStringExtra("FILEPATH");
			LogManager.d("## INTENT ##", "FILE PATH = " + filePath);
		}

		// ダイアログの表示状況を表すAtomicBooleanクラス生成
		connectDialogShown = new AtomicBoolean(false);
		// Both flags start false so that the first device tap and the first error can open their
		// dialogs; dismiss listeners set below put them back to false.
		errorDialogShown = new AtomicBoolean(false);

		// レイアウトからコンポーネントを取得
		fileIcon = (ImageView)findViewById(R.id.searchDeviceSelectImport_icon);
		fileNameText = (TextView)findViewById(R.id.searchDeviceSelectInport_fileName);
		filePathText = (TextView)findViewById(R.id.searchDeviceSelectInport_filePath);
		howtoLayout = (ScrollView)findViewById(R.id.BluetoothCliantActivity_hawtoView);
		buttonRetry = (Button)findViewById(R.id.retryDeviceSearch);
		// This button is the only place a search begins, since onCreate itself never enables
		// Bluetooth or starts discovery.
		buttonRetry.setOnClickListener(new RetryButtonClickListener());
		listView = (ListView)findViewById(R.id.searchDeviceList);

		// ListViewのモードを設定
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// 検索デーブルにデータを設定するためリスト生成
		list = new ArrayList<SearchDeviceListItem>();
		// ListView制御用のSearchDeviceListAdapterを生成
		adapter = new SearchDeviceListAdapter(getApplicationContext(), R.layout.activity_search_device_list_item, list);
		// ListViewにアダプタを設定
		listView.setAdapter(adapter);
		// デバイスの選択を行った時の動作を指定
		listView.setOnItemClickListener(new DeviceListItemClickListener());
		// 最初は見えないように設定しておく
		listView.setVisibility(View.GONE);
		// プログレスバーの取得
		LinearLayout progress = (LinearLayout)findViewById(R.id.searchDeviceProgress);
		// とりあえずプログレスバーは隠す
		progress.setVisibility(View.INVISIBLE);

		// 応答用のレシーバを生成
		receiver = new SearchDeviceBroadcastReceiver(adapter, progress);
		// BTサーバーへの接続でのメッセージ受信ハンドラー
		connectionHandler = new ConnectionHandler();

		// BTデバイスを取得
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// ファイルパスが設定されている場合のみ、ファイルに関する事を表示する
		if (filePath != null) {
			// ファイルパスを表示
			filePathText.setText(filePath);
			// Only the last path segment is shown as the name; for example "dir/a.mpbp" displays
			// "a.mpbp", and that suffix selects the lock icon below.
			File file = new File(filePath);
			String fileName = file.getName();
			// ファイル名を表示
			fileNameText.setText(fileName);
			// This is a plain, case-sensitive suffix test on the name, with or without a preceding
			// dot; any other file keeps the icon set in the layout.
			if (fileName.endsWith("mpbp")) {
				fileIcon.setImageResource(R.drawable.inport_file_lock);
			}
		}
	}

	/**
	 * 画面終了時の処理<br>
	 * The device search ends with the screen: discovery is cancelled and its receiver released.
	 */
	@Override
	protected void onDestroy() {
		// The adapter is null on hardware without Bluetooth, so it is checked before asking
		// whether discovery is running.
		if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered; catching it lets the screen close normally when searchDevice never ran.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 検索していなければ登録されていない
		}
		super.onDestroy();
	}

	/**
	 * アクティビティからの結果を受け取る<br>
	 * BT有効化の要求が許可された場合、デバイス探索を行う。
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

		// Only the enable request sent by the retry button is handled; any other request code
		// falls through to default and is ignored.
		switch (requestCode) {
			case REQUEST_ENABLE_BLUETOOTH:

				// When the user refuses, the explanation stays visible and the list stays hidden,
				// so retry can be pressed again.
				if (resultCode == Activity.RESULT_OK) {

					// デバイス探索を行う
					searchDevice();
					// 接続に関する説明を隠し、デバイスのリストを表示
					howtoLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

				}

				break;
			default:
				break;
		}
	}

	/**
	 * ペアリング済みのデバイスをリストに表示し、周辺のデバイス検索を開始する。<br>
	 * 再検索でも呼び出されるため、処理をこのメソッドにまとめている。
	 */
	private void searchDevice() {

		// リストの項目を一度すべて削除
		adapter.clearListItem();

		// 端末に紐づけ済みのデバイスを取得
		Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
		// デバイス数を保持
		int pairedDeviceCount = pairedDevice.size();
		// デバイスが存在する場合
		if (0 < pairedDeviceCount) {
			// デバイス数分
			for (BluetoothDevice device : pairedDevice) {
				// デバイスの詳細情報でフィルタ(電話とノートPCのみ)
				LogManager.d("####", "Device = " + device.getBluetoothClass().getDeviceClass());
				// A bonded device is listed only if its device class is one of five phone classes
				// or a laptop, so paired headsets, desktops and similar devices never appear from
				// this loop.
				if (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_SMART
						|| device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR
						|| device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS
						|| device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_ISDN
						|| device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED
						|| device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP) {
					adapter.addListItem(new SearchDeviceListItem(device));
				}
			}
		}
		// One refresh after the loop shows the paired entries, including the case where none
		// matched; the receiver is then registered before discovery starts, so the started
		// broadcast and early results reach it.
		adapter.notifyDataSetChanged();

		// 周辺のBTデバイス検索を行う為、以下に定義したActionを実行中のみ、SearchDeviceBroadcastReceiverを起動する。
		IntentFilter filter = new IntentFilter();
		// 探索開始
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// デバイス発見
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		// デバイス名称変更
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		// 探索終了
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		// レシーバを登録する
		registerReceiver(receiver, filter);

		// Bluetooth検索動作中なら実行を取消し
		if (bluetoothAdapter.isDiscovering()) {
			// 実行中の探索を中断させる
			bluetoothAdapter.cancelDiscovery();
		}
		// 周辺のBluetooth機能を持った端末の検索を開始
		bluetoothAdapter.startDiscovery();
	}

	/**
	 * デバイス一覧から選択されたデバイスに対し、クライアントとして接続を行うスレッドを開始する。
	 * 
	 * @param bluetoothDevice
	 *            接続先のデバイス
	 */
	private void startingClientThread(BluetoothDevice bluetoothDevice) {

		// 接続中のダイアログを表示
		showConnectingDialog();

		// クライアントとして動作するスレッドを生成し、BTサーバーへの接続要求を実行
		btConnectThread = new BluetoothClientThread(bluetoothAdapter, bluetoothDevice, connectionHandler);
		// The thread runs apart from the main thread and reports its outcome through
		// connectionHandler; the reference is kept so the handler can cancel it after a failure.
		btConnectThread.start();
	}

	/**
	 * サーバーとの接続が確立した場合に、登録された送信ファイルを転送する処理を開始する。
	 * 
	 * @param bluetoothSocket
	 *            接続済みのソケット
	 */
	private void startCommunicationThread(BluetoothSocket bluetoothSocket) {

		// Dismissing the connecting dialog also fires its dismiss listener, which clears
		// connectDialogShown, so the list accepts taps again.
		connectiongDialog.dismiss();

		// The manager receives the connected socket together with the path taken from the Intent,
		// and the reference stays in a field.
		manager = new CommunicationClientManager(this, bluetoothSocket, filePath);
	}

	/**
	 * 接続処理のダイアログの表示
	 */
	private void showConnectingDialog() {

		// The flag stops a second ProgressDialog from being created while one is up;
		// DeviceListItemClickListener reads the same flag before starting a connection.
		if (!connectDialogShown.get()) {

			// 接続中のダイアログを表示する。
			connectiongDialog = ProgressDialog.show(BluetoothClientActivity.this, "", "Connecting. Please wait...", true);
			// The flag is set right after show, and only the dismiss listener clears it again.
			connectDialogShown.set(true);
			// 閉じられたら表示状況を戻す。
			connectiongDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					connectDialogShown.set(false);
				}
			});
			// ダイアログ表示時にバックキーを無効にする。
			connectiongDialog.setCancelable(false);
		}
	}

	/**
	 * エラー時のダイアログ表示<br>
	 * 接続エラーの場合、接続中のダイアログを表示していればそれを閉じる。
	 * 
	 * @param errorKind
	 *            エラー種別
	 */
	private void showErrorDialog(int errorKind) {

		// All three kinds build the same one-button dialog with their own message; a value outside
		// the three constants shows nothing.
		if (errorKind == ERROR_DIALOG_KIND_NOT_SUPPORT) {

			// This kind comes only from the retry button when the adapter is null, and this branch
			// leaves the connecting dialog alone.
			if (!errorDialogShown.get()) {

				// エラーダイアログの生成
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothClientActivity.this);
				builder.setTitle(getString(R.string.Dialog_Title_Error));

				// デバイスがBTをサポートしていない場合
				builder.setMessage(getString(R.string.BluetoothClientActivity_dialog_connect_not_supported));
				builder.setPositiveButton(getString(R.string.Dialog_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both the OK button and the dismiss listener clear the flag, so it is
						// reset however the dialog closes.
						errorDialogShown.set(false);
					}
				});

				// ダイアログを生成
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						errorDialogShown.set(false);
					}
				});
				// ダイアログの表示
				dialog.show();

				// The flag is set after show and blocks a second error dialog, for example when
				// retry is pressed twice before OK.
				errorDialogShown.set(true);
			}

		} else if (errorKind == ERROR_DIALOG_KIND_CONNECTION_REFUSED) {

			// 接続中/接続処理中ダイアログが表示中の場合は閉じる
			if (null != connectiongDialog && connectiongDialog.isShowing()) {
				// Closing the connecting dialog also clears connectDialogShown through its
				// listener, so the user can pick a device again after the error.
				connectiongDialog.dismiss();
			}
			// The connecting dialog is closed even when an error dialog is already up, so a failed
			// attempt does not leave the spinner showing.
			if (!errorDialogShown.get()) {
				// エラーダイアログの生成
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothClientActivity.this);
				builder.setTitle(getString(R.string.Dialog_Title_Error));

				// 接続を拒否された場合
				builder.setMessage(getString(R.string.BluetoothClientActivity_dialog_connect_refused));
				builder.setPositiveButton(getString(R.string.Dialog_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						errorDialogShown.set(false);
					}
				});

				// ダイアログを生成
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						errorDialogShown.set(false);
					}
				});
				// ダイアログの表示
				dialog.show();

				errorDialogShown.set(true);
			}
		} else if (errorKind == ERROR_DIALOG_KIND_CONNECTION_NG) {
			// 接続中/接続処理中ダイアログが表示中の場合は閉じる
			if (null != connectiongDialog && connectiongDialog.isShowing()) {
				connectiongDialog.dismiss();
			}
			// Only the message differs from the refused branch; OK and dismiss reset
			// errorDialogShown in the same way.
			if (!errorDialogShown.get()) {
				// エラーダイアログの生成
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothClientActivity.this);
				builder.setTitle(getString(R.string.Dialog_Title_Error));

				// 接続に失敗した場合
				builder.setMessage(getString(R.string.BluetoothClientActivity_dialog_connect_failed));
				builder.setPositiveButton(getString(R.string.Dialog_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						errorDialogShown.set(false);
					}
				});

				// ダイアログを生成
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						errorDialogShown.set(false);
					}
				});
				// ダイアログの表示
				dialog.show();

				errorDialogShown.set(true);
			}
		}
	}

	/**
	 * リストビューに表示されたデバイスの選択を制御するリスナー<br>
	 */
	protected class DeviceListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Taps are ignored while the connecting dialog is flagged, which keeps a second client
			// thread from starting during an attempt; position indexes the same adapter the list
			// shows.
			if (!connectDialogShown.get()) {
				// ListViewの選択データを取得
				BluetoothDevice bluetoothDevice = adapter.getItem(position).getDevice();

				// クライアントとして、選択されたBTサーバーに対して接続を行う処理
				startingClientThread(bluetoothDevice);
			}
		}
	}

	/**
	 * 再試行ボタン用のリスナー<br>
	 */
	protected class RetryButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// 端末がBTをサポートしていない
			if (null == bluetoothAdapter) {

				// With no Bluetooth hardware the list stays hidden and only the error dialog
				// appears.
				showErrorDialog(ERROR_DIALOG_KIND_NOT_SUPPORT);

				// BTを有効にしていない場合
			} else if (!bluetoothAdapter.isEnabled()) {
				// BT有効化を促すダイアログの表示
				Intent btOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The search waits for the user's answer, which arrives in onActivityResult under
				// REQUEST_ENABLE_BLUETOOTH (80).
				startActivityForResult(btOn, REQUEST_ENABLE_BLUETOOTH);

				// 有効な場合、周辺のデバイス検索を行う
			} else {
				// デバイス検索を行う
				searchDevice();
				// 再試行ボタン押下時点で、接続に関する説明は必要ない
				howtoLayout.setVisibility(View.GONE);
				// デバイスのリストを表示
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * <p>
	 * ホスト(Server)への接続結果をHandlerで判定し、制御を行う。<br>
	 * ・接続が確立した場合、BTソケットを受け取りファイル送信を行う<br>
	 * ・失敗した場合、エラーダイアログを表示する<br>
	 * </p>
	 * 
	 */
	private class ConnectionHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// arg1 carries the thread's result code: 0 is success, while -1 (NG) and -2 (REFUSED,
			// derived as NG - 1) are failures.
			if (msg.arg1 == BluetoothClientActivity.HANDLE_RESULT_OK) {

				// 応答データに接続済みのBluetoothSocketが格納されているのでこれを取り出す。
				BluetoothSocket bluetoothSocket = (BluetoothSocket)msg.obj;
				// 送信用スレッドに切り替える
				startCommunicationThread(bluetoothSocket);

			} else if (msg.arg1 == BluetoothClientActivity.HANDLE_RESULT_REFUSED) {
				// The thread is cancelled before the refusal dialog is shown.
				btConnectThread.cancel();
				// 接続を拒否された場合
				showErrorDialog(ERROR_DIALOG_KIND_CONNECTION_REFUSED);
			} else {
				// Any arg1 other than 0 and -2, including HANDLE_RESULT_NG (-1) and unexpected
				// values, is treated as a general connection failure.
				btConnectThread.cancel();
				// 接続できなかった場合
				showErrorDialog(ERROR_DIALOG_KIND_CONNECTION_NG);
			}
		}
	}
}
