/*
 * Lets the user type or scan a URL, downloads the file it names to the root of external storage,
 * then offers to import it as a picture book. A start-button click runs fileDownload, which takes
 * the file name from the last path segment, asks before overwriting an existing file, and calls
 * startDownload; that shows a spinner and runs run() on a new thread. run() passes a result code
 * through handler to showErrorDialog, which on success opens a password dialog whose OK reaches
 * onClick(int, int) and then callImport. downloadFileName is shared state: fileDownload sets it,
 * and run, showErrorDialog and callImport read it.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.ArchiveManager;
import jp.talridex.apl.pictbook.archive.InvalidChecksumException;
import jp.talridex.apl.pictbook.db.ArchiveCancelException;
import jp.talridex.apl.pictbook.db.DbVersionException;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbAlertDialog;
import jp.talridex.apl.pictbook.dialog.PasswordInputDialog;
import jp.talridex.apl.pictbook.log.LogManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * ファイルダウンロード起動インテント版
 */
public class FileDownloadActivity extends SdCheckActivity implements View.OnClickListener, Runnable, DialogPressListener {

	/**
	 * QRCodeReader用 REQUEST_CODE
	 */
	private final int REQUEST_QRREADER = 99;

	/**
	 * 取り込み確認dialog用 REQUEST_CODE
	 */
	private static final int REQUEST_CONFILM_IMPORT = 132;

	/**
	 * ダイアログ表示用Handler
	 */
	private final Handler handler;

	/**
	 * URL入力ボックス
	 */
	private EditText urlEditText = null;

	/**
	 * プログレスダイアログ
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * ダウンロードファイル名
	 */
	private String downloadFileName = null;

	/**
	 * 取り込みを行ったcmpbの絵本名を保持する
	 */
	private String importBookName = null;

	/**
	 * 解凍バスワード入力ダイアログ
	 */
	private PasswordInputDialog passDialog = null;

	/**
	 * アラートダイアログ
	 */
	private MpbAlertDialog alertDialog = null;

	/**
	 * プログレスダイアログ制御用ハンドラー
	 */
	Handler mHandler = null;

	/** ファイル一時保存先PATH(拡張ストレージ) */
	public final static String DIR_PATH = Environment.getExternalStorageDirectory().toString();

	/** ファイルダウンロード成功 */
	private static final int DL_RESULT_SUCCESSFUL = 0;

	/** ファイルが存在しない */
	private static final int DL_RESULT_NOT_FILE = 1;

	/** タイムアウト */
	private static final int DL_RESULT_TIMEOUT = 2;

	/** その他エラー */
	private static final int DL_RESULT_OTHER = 99;

	/**
	 * コンストラクタ
	 */
	public FileDownloadActivity() {
		super();
		// Built without a Looper argument, so it binds to the looper of the thread running the
		// constructor; the worker thread sends to it so that showErrorDialog runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// ResultKind holds one of the DL_RESULT_ codes that run() puts in the Bundle in
				// its finally block.
				int resultKind = msg.getData().getInt("ResultKind");
				showErrorDialog(resultKind);
			}
		};
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download);
		// Keeps the soft keyboard from popping up when the screen opens, even though the URL box
		// is on it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.urlEditText = (EditText) findViewById(R.id.fileDownload_URL_Text);
		ImageButton qrScannerButton = (ImageButton) findViewById(R.id.fileDownload_QR_Scanner);
		ImageButton dlStartButton = (ImageButton) findViewById(R.id.fileDownload_DL_Start);

		qrScannerButton.setOnClickListener(this);
		dlStartButton.setOnClickListener(this);
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Both buttons share this listener and are told apart by view id; any other id is ignored.
		switch (view.getId()) {

		// QRCodeスキャン
		case R.id.fileDownload_QR_Scanner:
			Intent intent = new Intent(getApplicationContext(), QRScannerActivity.class);
			// The scanned text comes back through onActivityResult under REQUEST_QRREADER.
			startActivityForResult(
					intent,
					REQUEST_QRREADER);
			break;

		// ダウンロード開始
		case R.id.fileDownload_DL_Start:
			fileDownload();
			break;

		default:
			break;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// REQUEST_CODEの一致とResultCodeの一致
		if ((requestCode == REQUEST_QRREADER) && Activity.RESULT_OK == resultCode) {

			// The scanned text arrives in the SCAN_RESULT extra and may be null.
			String contents = data.getStringExtra("SCAN_RESULT");
			LogManager.d(this.getClass().toString(), "contents : " + contents);

			// 「http」で始まる内容ならそのまま入力欄に設定
			if ((contents != null) && contents.startsWith("http")) {
				this.urlEditText.setText(contents);

			// 「http」以外なら通知
			} else {

				// Text that does not start with http is still put in the box so the user can edit
				// it; only the toast warns.
				this.urlEditText.setText(contents);
				Toast.makeText(this, "図鑑ダウンロードと関係の無いURLと思われる旨を通知", Toast.LENGTH_LONG).show();
			}
		}
	}

	// ///////////////////////////////////////////////////
	// ファイルダウンロード＆フィルインポート
	// ///////////////////////////////////////////////////
	/**
	 * ファイルダウンロード(本処理)
	 */
	private void fileDownload() {

		// run() reads this same box again to build the request URI.
		String uriString = this.urlEditText.getText().toString();

		// 「http」で始まらず、拡張子もmpb/mpbpでなければアラートを表示する
		if (((uriString == null) || (!uriString.startsWith("http")))
				&& (!uriString.endsWith("mpb"))
				&& (!uriString.endsWith("mpbp"))) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FileDownloadActivity.this);
			alertDialogBuilder.setTitle(R.string.Dialog_Title_Alert);
			alertDialogBuilder.setMessage(R.string.FileDownloadActivity_dialogMessage_empty);
			alertDialogBuilder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {

			String[] httpPath = uriString.split("/");
			this.downloadFileName = httpPath[httpPath.length - 1];
			LogManager.d(this.getClass().toString(), "fileName = " + this.downloadFileName);

			// The file goes directly under the external storage root; run() and callImport rebuild
			// this same path from downloadFileName.
			String tmpFilePath = DIR_PATH + "/" + this.downloadFileName;
			LogManager.d(this.getClass().toString(), "tmpFilePath = " + tmpFilePath);
			File file = new File(tmpFilePath);

			// ファイルが存在したら上書きするかの確認
			if (file.exists()) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FileDownloadActivity.this);
				alertDialogBuilder.setTitle(R.string.Dialog_Title_Alert);
				alertDialogBuilder.setMessage(this.downloadFileName + getString(R.string.FileDownloadActivity_dialogMessage_fileOverwrite));
				alertDialogBuilder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only OK goes on to download and overwrite; Cancel leaves the file and
						// the screen as they were.
						startDownload();
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.Dialog_Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

				// ファイルが存在しなかったらスルー
			} else {
				startDownload();
			}
		}
	}

	/**
	 * ダウンロード開始
	 */
	public void startDownload() {

		// A new spinner is built on each call and kept in the field so run() can dismiss it when
		// the transfer ends.
		this.progressDialog = new ProgressDialog(FileDownloadActivity.this);
		this.progressDialog.setTitle(R.string.FileDownloadActivity_dialogTitle_communication);
		this.progressDialog.setMessage(getString(R.string.FileDownloadActivity_dialogMessage_fileDonwload));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.show();

		// ダウンロード処理をスレッド内で実行
		Thread thread = new Thread(this);
		// run() executes on this new thread, so the network call stays off the thread that handles
		// clicks.
		thread.start();
	}

	/**
	 * エラーダイアログ表示
	 * @param errorNo エラーNo
	 */
	@SuppressWarnings("deprecation")
	public void showErrorDialog(int errorNo) {

		// 成功だったら解凍処理へ
		if (errorNo == DL_RESULT_SUCCESSFUL) {

			// Its buttons come back to onClick(int, int) with REQUEST_CONFILM_IMPORT.
			passDialog = new PasswordInputDialog(this, REQUEST_CONFILM_IMPORT, this);
			// cmpb or cmpbp判定
			if (this.downloadFileName.endsWith("mpbp")) {
				// The password box is shown only for names ending in mpbp; mpb files are imported
				// without a password.
				passDialog.setShowEditText(true);
			} else {
				passDialog.setShowEditText(false);
			}
			passDialog.setTitle(R.string.Dialog_Title_Confilm);
			passDialog.setMessage(R.string.FileDownloadActivity_confilm_import);
			passDialog.show();

		} else {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FileDownloadActivity.this);

			// タイムアウト
			if (errorNo == DL_RESULT_TIMEOUT) {

				// Codes 2 and 1 pick their own messages; every other nonzero code, including
				// DL_RESULT_OTHER, gets the generic download-failed text.
				alertDialogBuilder.setTitle(R.string.Dialog_Title_Error);
				alertDialogBuilder.setMessage(R.string.FileDownloadActivity_dialogMessage_fileDownloadFailed);

				// ファイル無し
			} else if (errorNo == DL_RESULT_NOT_FILE) {
				alertDialogBuilder.setTitle(R.string.Dialog_Title_Error);
				alertDialogBuilder.setMessage(R.string.FileDownloadActivity_dialogMessage_fileNotFound);

				// その他エラー
			} else {
				alertDialogBuilder.setTitle(R.string.Dialog_Title_Error);
				alertDialogBuilder.setMessage(R.string.FileDownloadActivity_dialogMessage_downloadFiled);
			}

			alertDialogBuilder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.setCancelable(true);
			AlertDialog errorDialog = alertDialogBuilder.create();
			errorDialog.show();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {


		// Starts as success and is replaced only by a failure branch or the catch; the finally
		// block reports whatever value it ends with.
		int downloadResultKind = DL_RESULT_SUCCESSFUL;
		try {

            String uriString = this.urlEditText.getText().toString();

			LogManager.d(this.getClass().toString(), "URI_STRING : " + uriString);

			// 10 KB, used for both buffered streams and the copy array.
			final int BUFFER_SIZE = 10 * 1024;

			// リクエスト
			URI url = new URI(uriString);
			HttpClient hClient = new DefaultHttpClient();
			HttpGet hGet = new HttpGet();
			// Only the connect timeout is set, at 15000 ms; a failed connection throws and becomes
			// DL_RESULT_OTHER, while DL_RESULT_TIMEOUT comes only from an HTTP 408 reply.
			hClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(15000));
			hGet.setURI(url);

			// レスポンス
			HttpResponse hResp = hClient.execute(hGet);
			// Only status 200 writes a file; 404 and 408 get their own codes and any other status
			// becomes DL_RESULT_OTHER.
			int responseCode = hResp.getStatusLine().getStatusCode();

			// レスポンスがOK(200)だったらダウンロード処理へ
			if (responseCode == HttpStatus.SC_OK) {

				String tmpFilePath = DIR_PATH + "/" + this.downloadFileName;
				File file = new File(tmpFilePath);

				// TODO:判定が必要→ダウンロードするファイルが.mpbか否か
				// ダウンロード処理
				InputStream is = hResp.getEntity().getContent();
				BufferedInputStream in = new BufferedInputStream(is, BUFFER_SIZE);
				// Opened with append false, so an existing file of the same name is truncated and
				// replaced.
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(file, false),
						BUFFER_SIZE);

				// バッファにデータ入れる
				byte[] buf = new byte[BUFFER_SIZE];
				// Copies until read returns -1; write uses size rather than the buffer length
				// because the last chunk is usually partial.
				while (true) {
					int size = in.read(buf);
					if (size == -1) {
						break;
					}
					out.write(buf, 0, size);
				}

				// バッファ全出力、ファイルとストリームclose
				out.flush();
				out.close();
				in.close();

				LogManager.d(this.getClass().toString(), "DownLoad End !!");

				// ファイルが無いからエラーダイアログじゃい
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {

				LogManager.d(this.getClass().toString(), "File Not Found !!");
				downloadResultKind = DL_RESULT_NOT_FILE;

				// タイムアウト
			} else if (responseCode == HttpStatus.SC_REQUEST_TIMEOUT) {

				LogManager.d(this.getClass().toString(), "Connection Time Out !!");
				downloadResultKind = DL_RESULT_TIMEOUT;

				// その他のレスポンス
			} else {
				downloadResultKind = DL_RESULT_OTHER;
			}

			// その他エラー
		} catch (Exception e) {

			LogManager.d(this.getClass().toString(), "ERROR !!");
			e.printStackTrace();
			// Any exception, whether from URI parsing, the connection or file writing, becomes
			// DL_RESULT_OTHER.
			downloadResultKind = DL_RESULT_OTHER;

		} finally {

			// プログレスダイアログdismiss
			if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
				// The spinner is closed on every outcome before the result is passed on.
				this.progressDialog.dismiss();
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("ResultKind", downloadResultKind);
			message.setData(bundle);
			// Sending through handler hands the result to showErrorDialog on the handler's thread;
			// the code is passed on no other way.
			this.handler.sendMessage(message);
		}

	}

	/* (非 Javadoc)
	 * @see jp.talridex.apl.pictbook.dialog.DialogPressListener#onClick(int, int)
	 */
	@Override
	public void onClick(int requestNo, int which) {
		// 取り込みダイアログOKを推下
		if ((requestNo == REQUEST_CONFILM_IMPORT) && (which != BUTTON_NEGATIVE)) {

			// With the password box shown, an empty password means nothing is imported; with it
			// hidden, the import goes ahead and callImport picks the plain path when the text is
			// empty.
			final String inputPass = this.passDialog.getPassword();
			// パスワード入力済み、またはパスワード不要の場合のみ取り込む
			if (!TextUtils.isEmpty(inputPass) || !this.passDialog.isShowEditText()) {
				callImport(inputPass);
			}
		}
	}

	/**
	 * 取り込み処理を呼び出す
	 * @param inputPassword 解凍パスワード
	 */
	private void callImport(final String inputPassword) {
		// Rebuilds the downloaded file's path from downloadFileName, which still holds the name
		// that fileDownload set.
		final File file = new File(DIR_PATH + "/" + downloadFileName);
		this.progressDialog = new ProgressDialog(this);
		// mHandler belongs to the thread that calls callImport, and the worker posts every
		// dismiss, toast and alert to it.
		this.mHandler = new Handler();
		this.progressDialog.setTitle(R.string.ProgressDialog_import_title);
		this.progressDialog.setMessage(getString(R.string.ProgressDialog_import_message));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be cancelled by the user; it closes only when the worker posts its
		// result.
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();

		// Built here so showAlertDialog only has to fill it in and show it; its listener ignores
		// presses.
		this.alertDialog = new MpbAlertDialog(this, 3, new DialogPressListener() {
			@Override
			public void onDismiss(int requestNo) {
			}

			@Override
			public void onClick(int requestNo, int which) {
			}
		});

		// 非同期処理
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// パスワードの有無で取り込み方法を切り替える
				try {

					// An empty or null password selects the call with false and null; any other
					// text is passed with true.
					if (TextUtils.isEmpty(inputPassword)) {
						// The returned book name is stored for the success toast.
						importBookName = ArchiveManager.DoImport(FileDownloadActivity.this, false, null, file, new ArchiveCancelManager());
					} else {
						importBookName = ArchiveManager.DoImport(FileDownloadActivity.this, true, inputPassword, file, new ArchiveCancelManager());
					}

					// ハンドラーにプログレス停止とトーストをpost
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(FileDownloadActivity.this,
									getString(R.string.Dialog_Message_ImportSuccess, importBookName),
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (GeneralSecurityException e) {
					// ハンドラーにプログレス停止とエラーダイアログ表示をpost
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Every checked exception from DoImport ends the same way: the spinner
							// closes and the generic import-failed alert appears.
							progressDialog.dismiss();
							showAlertDialog();
						}
					});
				} catch (IOException e) {
					// ハンドラーにプログレス停止とエラーダイアログ表示をpost
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							showAlertDialog();
						}
					});
				} catch (InvalidChecksumException e) {
					// ハンドラーにプログレス停止とエラーダイアログ表示をpost
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							showAlertDialog();
						}
					});
				} catch (ArchiveCancelException e) {
					// ハンドラーにプログレス停止とエラーダイアログ表示をpost
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							showAlertDialog();
						}
					});
				} catch (DbVersionException e) {
					// ハンドラーにプログレス停止とエラーダイアログ表示をpost
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							showAlertDialog();
						}
					});
				}
			}
		});
		// The import runs off the calling thread, and callImport returns as soon as the thread
		// starts.
		mThread.start();
	}

	/* (非 Javadoc)
	 * @see jp.talridex.apl.pictbook.dialog.DialogPressListener#onDismiss(int)
	 */
	@Override
	public void onDismiss(int requestNo) {
	}

	/**
	 * 取込失敗のアラートダイアログを表示
	 */
	private void showAlertDialog() {
		// Reuses the dialog created in callImport, so it only works after callImport has run.
		this.alertDialog.setTitle(R.string.Dialog_Title_Error);
		this.alertDialog.setMessage(R.string.Dialog_Message_ImportFailed);
		this.alertDialog.show();
	}
}
