/*
 * Lets the user pick a picture book archive from external storage and then import it, send it over
 * Bluetooth or delete it. On create, a worker thread walks the storage tree collecting files whose
 * names end in mpb or mpbp, then posts back to the main thread to fill the list. Choosing Import
 * either asks for a password (mpbp) or starts at once. callImportFile then opens and imports the
 * archive on another worker and posts each outcome as an alert. The shared isDialogOpen flag
 * blocks a second import or password dialog until onDismiss clears it.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipException;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.ArchiveManager;
import jp.talridex.apl.pictbook.archive.InvalidChecksumException;
import jp.talridex.apl.pictbook.db.ArchiveCancelException;
import jp.talridex.apl.pictbook.db.DbVersionException;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbAlertDialog;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.dialog.MpbProgressDialog;
import jp.talridex.apl.pictbook.dialog.PasswordInputDialog;
import jp.talridex.apl.pictbook.listadapter.SelectImportAdapter;
import jp.talridex.apl.pictbook.listadapter.SelectImportItem;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.ImportUtil;

/**
 * インポート選択画面
 */
public class SelectImportActivity extends SdCheckActivity implements AdapterView.OnItemClickListener, DialogPressListener {
	/**
	 * Request numbers given to the dialogs so callbacks can be told apart; onClick acts only on
	 * REQUEST_PASSWORD_DIALOG, and the other two only label alerts whose dismissal clears
	 * isDialogOpen.
	 */
	private static final int REQUEST_PASSWORD_DIALOG = 2;
	private static final int REQUEST_IMPORT_SUCCESS = 32;
	private static final int REQUEST_PASWORD_MISMATCH = 73;
	//部品
	private ListView listView = null;
	/**
	 * Built on list; setAdapt adds the scan results through it and then reads list to decide
	 * whether the screen is empty.
	 */
	private SelectImportAdapter adapter = null;
	private List<SelectImportItem> list = null;
	/**
	 * Written on the import worker by ArchiveManager.getImportUtil and read by the same worker in
	 * the second stage of callImportFile.
	 */
	private ImportUtil importUtil = null;
	private PasswordInputDialog passwordInputDialog = null;
	//変数
	private SelectImportItem selectedItem = null;
	/**
	 * A new manager is made for each import and handed to ArchiveManager along with the parsed
	 * archive.
	 */
	private ArchiveCancelManager archiveCancel = null;
	/**
	 * True while a password prompt or import is pending; it is set under a lock on itself in
	 * onItemClick and cleared only in onDismiss.
	 */
	private AtomicBoolean isDialogOpen = null;

	private MpbProgressDialog progressDialog = null;
	private Handler mHandler = null;
	private Thread thread = null;
	/**
	 * Filled by the scan worker, and read on the main thread only after the worker posts setAdapt.
	 */
	private List<SelectImportItem> itemArray = null;
	private MpbProgressDialog searchDialog = null;
	private Handler searchHandler = null;
	private Thread searchThread = null;

	/**
	 * Order matters: onItemClick switches on the index of the chosen entry, 0 import, 1 Bluetooth,
	 * 2 delete, 3 cancel.
	 */
	private String[] editItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_import);

		isDialogOpen = new AtomicBoolean(false);
		listView = (ListView)findViewById(R.id.selectImport_listView);
		list = new ArrayList<SelectImportItem>();
		adapter = new SelectImportAdapter(getApplicationContext(),R.layout.listitem_select_import,list);
		// The scan starts before editItems is built; the items are needed only once a row can be
		// clicked, which needs the scan result first.
		readData();
		listView.setOnItemClickListener(this);

		editItems = new String[]{
				getString(R.string.SelectImportActivity_dialog_import),
				getString(R.string.SelectImportActivity_dialog_blueTooth),
				getString(R.string.Dialog_Button_Delete),
				getString(R.string.Dialog_Cancel)};
	}
/**
 *  mpb絵本のデータを読み込むメソッ（スレッド処理）
 */
	private void readData(){
		searchDialog = new MpbProgressDialog(this);
		searchDialog.setTitle(R.string.ProgressDialog_import_progress);
		searchDialog.show();

		// Created here on the main thread, so the worker's post runs setAdapt on the main thread,
		// where the views may be touched.
		searchHandler = new Handler();
		searchThread = new Thread(new Runnable(){

			@Override
			public void run() {
				//外部ストレージ取得
				File extFiles = Environment.getExternalStorageDirectory();
				File[] extFileList = extFiles.listFiles();

				itemArray = new ArrayList<SelectImportItem>();

				//mpbファイルを取得（読み込めない場合は空のまま）
				if(extFileList != null){
					checkMpbFile(extFileList);
				}
				//処理が終わったらハンドラを呼び出す
				searchHandler.post(new Runnable(){
					@Override
					public void run() {
						//ダイアログを閉じる
						searchDialog.dismiss();
						//終了後のメソッド
						setAdapt();
					}});
			}});

		searchThread.start();
	}
/**
 * 	検索したmpb絵本のデータをadapterにセット<br>
 * 	リストビューをセット<br>
 * 	データがない場合はリストビューをGONEにする
 */
	private void setAdapt() {
		for(SelectImportItem item : itemArray){
			adapter.add(item);
		}
		// The adapter is attached only after every scanned item was added, so the list appears in
		// one step.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		//リスト自体がない場合
		if(list.size() < 1){
			listView.setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.selectImport_listViewEmpty)).setVisibility(View.GONE);
		}
	}
/**
 * 	再帰的にmpbファイルを検索する
 * @param fileList	ファイルリスト
 */
	private void checkMpbFile(File[] fileList) {
		for(int i = 0;i < fileList.length;i++){
			//ファイルの場合
			if(fileList[i].isFile()){
				String fileName = fileList[i].getName();
				// Matches on the end of the name, not on a dotted extension, so book.mpb and
				// book.mpbp are both taken; onItemClick later splits on the last dot to tell them
				// apart.
				if(fileName.endsWith("mpb") || fileName.endsWith("mpbp")){
					SelectImportItem item = new SelectImportItem(fileList[i]);
					itemArray.add(item);
				}
			}
			//ディレクトリの場合
			else if(fileList[i].isDirectory()){
				//ディレクトリ内にファイルがある場合
				if(fileList[i].listFiles() != null){
					// Recurses depth first into each subdirectory; a directory whose listFiles
					// returns null is skipped.
					checkMpbFile(fileList[i].listFiles());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list, the collection the adapter was built on.
		selectedItem = list.get(position);
		//拡張子（最後のドット以降）
		final String fileName = selectedItem.getFile().getName();
		// Everything after the last dot: for book.mpbp this is mpbp; a name with no dot gives
		// lastIndexOf -1 and so the whole name.
		final String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
		final String filePath = selectedItem.getFile().getPath();

		AlertDialog.Builder editDialog = new AlertDialog.Builder(this);
		editDialog.setTitle(R.string.Dialog_Button_Edit);
		editDialog.setItems(editItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				//インポート
				case 0:
					//パスワードファイルの場合
					if(extension.equals("mpbp")){
						// Checking and setting the flag together stops a second tap from opening
						// another password dialog while one is open.
						synchronized (isDialogOpen) {
							if(!isDialogOpen.get()){
								isDialogOpen.set(true);
								//パスワード入力ダイアログ表示
								passwordInputDialog = new PasswordInputDialog(SelectImportActivity.this,REQUEST_PASSWORD_DIALOG,SelectImportActivity.this);
								passwordInputDialog.setTitle(R.string.Dialog_Title_InputPassword);
								passwordInputDialog.setMessage(R.string.Dialog_Message_InputPassword);
								passwordInputDialog.show();
							}
						}
					}else{
						synchronized (isDialogOpen) {
							if(!isDialogOpen.get()){
								isDialogOpen.set(true);
								// Unencrypted archives go straight to import, with isCipher false
								// and the fixed password string "1".
								archiveCancel = new ArchiveCancelManager();
								callImportFile(false, "1", selectedItem.getFile(), archiveCancel);
							}
						}
					}
					break;
				//bluetooth
				case 1:
					// The Bluetooth screen receives the file path under the FILEPATH extra.
					Intent intent = new Intent(getApplicationContext(),BluetoothClientActivity.class);
					intent.putExtra("FILEPATH", filePath);
					intent.setAction(Intent.ACTION_VIEW);
					startActivity(intent);
					break;
					//削除
				case 2:
					// The confirmation has its own listener, so its dismissal leaves isDialogOpen
					// alone; the delete reads selectedItem at the moment the button is pressed.
					MpbConfilmDialog confilmDialog = new MpbConfilmDialog(SelectImportActivity.this,3, new DialogPressListener() {
						@Override
						public void onClick(int requestNo, int which) {
							if(which == BUTTON_POSITIVE){
								deleteImportFile(selectedItem);
							}
						}
						public void onDismiss(int requestNo){
							//ダイアログが閉じたときのメソッド
						}
					});
					confilmDialog.setTitle(R.string.Dialog_Title_Confilm);
					confilmDialog.setMessage(R.string.bookSelectActivity_delete);
					confilmDialog.show();
					break;
				//キャンセル
				case 3:
					break;
				}
			}
		});
		editDialog.show();
	}

	/**
	 * Callback for dialogs created with this activity as listener; request numbers other than
	 * REQUEST_PASSWORD_DIALOG are ignored here.
	 */
	public void onClick(int requestNo, int which) {
		switch(requestNo){
		//ファイル読み込みダイアログ
		case REQUEST_PASSWORD_DIALOG:
			// Any button other than BUTTON_NEGATIVE proceeds. An empty password starts nothing; the
			// flag is then cleared by the dialog's own dismissal.
			if(which != BUTTON_NEGATIVE){
				String password = passwordInputDialog.getPassword();
				if(!TextUtils.isEmpty(password)){
					//アーカイブインポート
					archiveCancel = new ArchiveCancelManager();
					callImportFile(true, password, selectedItem.getFile(), archiveCancel);
				}
			}
			break;
		}
	}

	/**
	 * パスワードダイアログで入力されたパスワードを元にインポートを行う前の準備（スレッド）
	 * @param isCipher		暗号化フラグ(true : 暗号化アリ false : 暗号化なし)
	 * @param password		パスワード(暗号化なしの場合はダミーのパスワードを渡す)
	 * @param zipFile		読み込みデータ
	 * @param archiveCancel	キャンセルフラグ
	 */
	private void callImportFile(final boolean isCipher,final String password,final File zipFile,final ArchiveCancelManager archiveCancel){
		// The progress dialog and handler are created on the calling main thread, and the worker
		// reaches the UI only through posts to mHandler.
		progressDialog = new MpbProgressDialog(this).setTitle(
				R.string.ProgressDialog_import_title).setMessage(R.string.ProgressDialog_import_message);
		progressDialog.show();
		mHandler = new Handler();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// First stage: build the ImportUtil and check the password. Each failure posts a
				// dismissal and an alert, then returns, so the second stage never runs without a
				// usable importUtil.
				try {
					// ImportUtil作成
					importUtil = ArchiveManager.getImportUtil(SelectImportActivity.this,
							isCipher, password, zipFile, archiveCancel);

					importUtil.checkPasswordError();

				}catch (GeneralSecurityException e) {
					mHandler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							showAlertDialog(getString(R.string.Dialog_Message_WrongPass));
						}
					});
					return;
				} catch (ZipException e) {
					LogManager.d("", "ZipException " + e.toString());
					mHandler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							showAlertDialog(getString(R.string.Dialog_Message_ImportFailed));
						}
					});
					return;
				} catch (IOException e) {
					LogManager.d("", "IOException " + e.toString());
					mHandler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							showAlertDialog(getString(R.string.Dialog_Message_ImportFailed));

						}
					});
					return;
				} catch (InvalidChecksumException e) {
					LogManager.d("", "InvalidChecksumException " + e.toString());
					mHandler.post(new Runnable(){
						public void run(){
							progressDialog.dismiss();
							showAlertDialog(getString(R.string.Dialog_Message_ImportFailed));
						}
					});
					return;
				}

				// Both callers pass a new manager, so this branch always runs. The import itself
				// runs here on the worker; only its result is posted to the handler's thread, which
				// shows it and closes the progress dialog on every outcome.
				if(archiveCancel != null){
					String bookName = null;
					// 0 means success, because Android resource ids are never 0. Any caught
					// exception leaves a nonzero string id here, for example
					// R.string.Dialog_Message_ImportCancel after a cancel.
					int failure = 0;
					try{
						bookName = ArchiveManager.importFile(getApplicationContext(), importUtil, archiveCancel);
					}catch(ZipException e){
						LogManager.d("","ZipException " + e.toString());
						failure = R.string.Dialog_Message_ImportFailed;
					} catch(ArchiveCancelException e){
						LogManager.d("","ArchiveCancelException " + e.toString());
						failure = R.string.Dialog_Message_ImportCancel;
					} catch(IOException e){
						LogManager.d("","IOException " + e.toString());
						failure = R.string.Dialog_Message_ImportFailed;
					} catch(DbVersionException e){
						LogManager.d("","DbVersionException " + e.toString());
						failure = R.string.Dialog_Message_oldDbVersion;
					}
					// Copied into finals so the posted Runnable can read them.
					final String importedName = bookName;
					final int failureMessage = failure;
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							if(failureMessage == 0){
								showImportSuccess(importedName);
							}else{
								showAlertDialog(getString(failureMessage));
							}
							//ダイアログを閉じる
							progressDialog.dismiss();
						}
					});
				}
			}
		});
		thread.start();
	}
	/**
	 * 	インポートをした絵本名が表示される
	 * @param bookName
	 */
	private void showImportSuccess(String bookName) {
		// This activity is the listener, so dismissing the success alert clears isDialogOpen and
		// allows the next import.
		MpbAlertDialog mpbAlertDialog = new MpbAlertDialog(SelectImportActivity.this, REQUEST_IMPORT_SUCCESS,SelectImportActivity.this);
		mpbAlertDialog.setTitle(R.string.Dialog_Title_Success);
		String message = getString(R.string.Dialog_Message_ImportSuccess, bookName);
		mpbAlertDialog.setMessage(message);
		mpbAlertDialog.show();
	}

	private void showAlertDialog(String message){
		// Every failure alert, not only a wrong password, uses this request number; dismissing it
		// clears isDialogOpen.
		MpbAlertDialog mpbAlertDialog = new MpbAlertDialog(SelectImportActivity.this, REQUEST_PASWORD_MISMATCH,SelectImportActivity.this);
		mpbAlertDialog.setTitle(R.string.Dialog_Title_Alert);
		mpbAlertDialog.setMessage(message);
		mpbAlertDialog.show();
	}
	/**
	 * 	一覧画面で選択したファイルを削除する
	 * @param selectedItem
	 */
	private void deleteImportFile(SelectImportItem selectedItem) {
		File file = selectedItem.getFile();
		// The row is removed only when File.delete reports success; otherwise it stays and an
		// error alert is shown.
		boolean result = file.delete();
		if(result){
			adapter.remove(selectedItem);
		}else{
			// This alert's own listener does nothing, so it leaves isDialogOpen unchanged.
			MpbAlertDialog errorAlert = new MpbAlertDialog(SelectImportActivity.this, 2, new DialogPressListener() {
				@Override
				public void onClick(int requestNo, int which) {

				}
				public void onDismiss(int requestNo){
					//ダイアログが閉じたときのメソッド
				}
			});
			errorAlert.setTitle(R.string.Dialog_Title_Error);
			errorAlert.setMessage(R.string.SelectImportActivity_dialog_failedDelete);
			errorAlert.show();
		}
	}

	public void onDismiss(int requestNo) {
		// Clears the flag for any request number, since each dialog given this activity as
		// listener ends a password prompt or an import attempt.
		isDialogOpen.set(false);
	}
}
