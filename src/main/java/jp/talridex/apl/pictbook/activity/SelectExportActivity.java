/*
 * Lists stored books and exports a chosen one into an archive file on a background thread. Tapping
 * a row opens the export dialog; its confirm button reaches onClick(requestNo, which), which
 * checks the file name and, when a password is used, the password, updates the book's database
 * record, then starts callCompress. The worker thread reports back through a Handler on the main
 * thread, showing an alert on failure or finishing with RESULT_OK on success unless a cancel was
 * requested. isDialogOpen is shared by every dialog path so only one dialog opens at a time, and
 * onDismiss clears it.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.ArchiveManager;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.ExportDialog;
import jp.talridex.apl.pictbook.dialog.MpbAlertDialog;
import jp.talridex.apl.pictbook.dialog.MpbProgressDialog;
import jp.talridex.apl.pictbook.listadapter.BookListItem;
import jp.talridex.apl.pictbook.listadapter.ExportListAdapter;
import jp.talridex.apl.pictbook.util.FileUtil;

public class SelectExportActivity extends SdCheckActivity implements OnItemClickListener, DialogPressListener{
	private ListView listView = null;									//本棚リスト
	private ExportListAdapter adapter = null;							//本棚リストAdapter
	private List<BookListItem> list = null;								//本棚リストItem
	private BookListItem selectedItem = null;							//選択された本

	/**
	 * Created fresh for each export and shared with the worker thread, which marks the end of
	 * processing in every outcome.
	 */
	private ArchiveCancelManager archiveCancel = null;					//圧縮処理キャンセルフラグ
	/**
	 * Set when a dialog opens and cleared by onDismiss or checkFileName; the check and set are
	 * done while synchronized on this same object.
	 */
	private AtomicBoolean isDialogOpen = null;							//ダイアログオープンフラグ
	//オブジェクト
	private ExportDialog exportDialog = null;							//エキスポートダイアログ
	private MpbProgressDialog progressDialog = null;					//進捗状況ダイアログ
	private boolean allowRewriteFlg = false;							//絵本情報流用許可フラグ
	private Handler mHandler = null;									//ダイアログ表示用ハンドラ
	private Thread thread = null;

	//リクエストNo
	private static final int REQUEST_ALERT_NAME = 3;					//アラート用リクエスト番号
	/**
	 * Request numbers handed to the dialogs and passed back to onClick and onDismiss to tell them
	 * apart.
	 */
	private static final int REQUEST_EXPORT_DIALOG = 83;				//エクスポート実行ダイアログリクエスト番号

	/**
	 * 画面生成処理
	 * @param Bundle savedInstanceState
	 * @return None
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_export);
		// Must exist before any dialog can open, since every dialog path locks on it.
		isDialogOpen = new AtomicBoolean(false);
		listView = (ListView)findViewById(R.id.selectExportActivity_listView);
		//Adapter設定
		list = new ArrayList<BookListItem>();
		// The adapter gets this empty list; readBooks then replaces the list field with the
		// database result and adds the same items to the adapter in the same order, so a row
		// position indexes both.
		adapter = new ExportListAdapter(getApplicationContext(), R.layout.listitem_select_export, list);
		readBooks();
		//ListViewに設定
		listView.setAdapter(adapter);
		//イベントリスナー設定
		listView.setOnItemClickListener(this);
		//通常ViewとEmpty文言の表示切替
		if(list.size()<1){
			// With no books only the empty text stays visible; otherwise the empty text is hidden.
			listView.setVisibility(View.GONE);
		}else{
			TextView emptyText = (TextView)findViewById(R.id.selectExportActivity_listViewEmpty);
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * DBから本棚情報を取得し、表示する
	 * @param None
	 * @return None
	 */
	private void readBooks(){
		list = DBManager.selectBooksInfo(getApplicationContext());
		for(int i=0;i<list.size();i++){
			adapter.add(list.get(i));
		}
	}
	/**
	 * RadioButtonの押下時処理。本棚リストの選択ボタンを押下した場合呼ばれる
	 * @param AdapterView<?> parent
	 * @param View view
	 * @param int position
	 * @param long id
	 * @return none
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// selectedItem is updated even when a dialog is already open, so an export uses the last
		// row tapped.
		selectedItem = list.get(position);
		synchronized (isDialogOpen){
			// Checking and setting under one lock means two quick taps cannot open two export
			// dialogs.
			if (!isDialogOpen.get()){
				isDialogOpen.set(true);
				//エクスポートダイアログを表示する
				exportDialog = new ExportDialog(this, REQUEST_EXPORT_DIALOG, this);
				try{
					exportDialog.show();
					//選択された項目の流用禁止フラグを取得
					boolean isRewritable = DBManager.isRewritable(getApplicationContext(),selectedItem.getId());
					// A book that may not be reused has the dialog switched to its not-rewritable
					// state after it is shown.
					if(!isRewritable)
						exportDialog.setNotRewritable();
				}catch (NullPointerException e) {

				}
			}
		}
	}
	/**
	 * アラートダイアログを出力する
	 * @param String message
	 * @return None
	 */
	private void showAlertDialog(String message){
		synchronized (isDialogOpen) {
			// While another dialog still holds the flag the alert is not shown, which is why
			// checkFileName clears the flag before each alert.
			if (!isDialogOpen.get()) {
				isDialogOpen.set(true);
				MpbAlertDialog mpbAlertDialog = new MpbAlertDialog(this, REQUEST_ALERT_NAME, this);
				mpbAlertDialog.setTitle(R.string.Dialog_Title_Alert);
				mpbAlertDialog.setMessage(message);

				// アラートダイアログを出す
				mpbAlertDialog.show();
			}
		}
	}

	/**
	 * 圧縮処理実行開始
	 * @param password 圧縮ファイルの暗号パスワード
	 * @param isChecked パスワード利用フラッグ
	 * @param fileName ファイル名入力値
	 * @return None
	 */
	private void callCompress(final String password,final boolean isChecked,final String fileName,final String bookId,final ArchiveCancelManager archiveCancel){
		//プログレスダイアログ表示
		progressDialog =  new MpbProgressDialog(this).setTitle(R.string.ProgressDialog_export_title)
				.setMessage(R.string.ProgressDialog_export_message);
		progressDialog.show();

		// Created on the calling main thread, so the Runnables the worker posts run on the UI
		// thread, where dialogs may be changed and finish called.
		mHandler = new Handler();
		//Zip圧縮処理をする
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Runs off the main thread; bookId is the string form of the selected row's
					// id.
					ArchiveManager.compress(getApplicationContext(),
							bookId, isChecked, password, fileName, archiveCancel);
					// 圧縮完了
					exportSuccess();
		        }catch(IOException e) {
		        	// An IOException is reported as a lack of free space, with the alert opened
		        	// before the progress dialog is dismissed.
		        	mHandler.post(new Runnable() {
		        		@Override
		        		public void run() {
		        			// 空き容量が不足している
		        			showAlertDialog(getString(R.string.Dialog_Message_CapacityShortage));
		        			progressDialog.dismiss();
		        		}
		        	});
		        	return;
				}catch(GeneralSecurityException e){
					mHandler.post(new Runnable() {
		        		@Override
		        		public void run() {
		        			// 処理が失敗した
		        			showAlertDialog(getString(R.string.Dialog_Message_ExportFailed));
		        			progressDialog.dismiss();
		        		}
		        	});
		        	return;
				}finally{
					// Runs after success and after either catch, even though both catch blocks
					// return.
					archiveCancel.setProcessEnd();
		        }
			}

			/**
			 * TODO 要クラス化
			 * 圧縮が問題なく終了した後、処理
			 * @param None
			 * @return None
			 */
			private void exportSuccess() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// When a cancel was requested nothing happens here: the progress dialog
						// stays and the activity does not finish.
						if(!archiveCancel.hasCancelRequest()){
							progressDialog.dismiss();
							//圧縮完了
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * ユーザーが入力したFileNameをチェックする
	 * @param String fileName
	 * @return boolean
	 */
	private boolean checkFileName(String fileName){
		boolean result = false;
		//一時ディレクトリがなければ作る
		boolean isTmpExists = FileUtil.mkTmpDir();

		// If the temporary directory cannot be made, false is returned with no alert.
		if(isTmpExists){
			if(fileName == null || fileName.length() == 0){
				// Each failing check clears the flag still held by the export dialog so
				// showAlertDialog is allowed to open its alert.
				isDialogOpen.set(false);
				showAlertDialog(getString(R.string.Dialog_Message_NoFileName));
				return result;
			}
			//使用不可文字チェック
			String regex = "[\\|\\/\\<\\>\\?\\;\\:\\.\\*\\$\"]"; // 使用不可: |/<>?;:.*$"
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(fileName);
			// find matches a forbidden character anywhere in the name, so "book.zip" fails on its
			// dot.
			if (m.find()) {
				isDialogOpen.set(false);
				showAlertDialog(getString(R.string.Dialog_Message_UnusableChar));
				return result;
			}
			//ファイル名の重複
			if(FileUtil.checkDuplicateFile(fileName,exportDialog.isPasswordUse())){
				isDialogOpen.set(false);
				showAlertDialog(getString(R.string.Dialog_Message_FileNameDupulicate));
				return result;
			}
			isDialogOpen.set(false);
			result = true;
		}
		return result;
	}

	/**
	 * パスワードの入力チェックを行う
	 * @param String password
	 * @return boolean
	 */
	private boolean checkPassword(String password){
		boolean result = false;
		if(password == null || password.length() == 0){
			showAlertDialog(getString(R.string.Dialog_Message_NoPassword));
		}else if(password.length() != 4){
			showAlertDialog(getString(R.string.Dialog_Message_UnusablePassword));
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * ダイアログのボタンが押下された際の処理を行う
	 * @param int requestNo
	 * @param int which
	 * @return none
	 */
	@Override
	public void onClick(int requestNo, int which) {
		// Negative presses do nothing, and the alert's request number falls to default, so only
		// the export dialog's confirm leads anywhere.
		if(which != BUTTON_NEGATIVE){
			switch (requestNo) {
			case REQUEST_EXPORT_DIALOG:
				//パスワード、ファイル名取得
				String passWord = exportDialog.getPassword();
				String fileName = exportDialog.getFileName();
				//ファイル名の重複、使用可能文字チェック
				if(checkFileName(fileName)){
					//パスワードチェック
					if(!exportDialog.isPasswordUse() || checkPassword(passWord)){
						//圧縮処理
						DBManager.updateBookVersion(getApplicationContext(),selectedItem.getId());
						// Together with the version update above, this is written before
						// compression starts, so both stay changed even if compression then fails.
						DBManager.updateMyData(getApplicationContext(),selectedItem.getId()
								,exportDialog.isRewritable());

						// A new cancel manager per export means no cancel state from an earlier
						// export is seen by this one.
						archiveCancel = new ArchiveCancelManager();

						callCompress(passWord,exportDialog.isPasswordUse(),fileName,String.valueOf(selectedItem.getId())
								,archiveCancel);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDismiss(int requestNo) {
		// Any dialog's dismissal clears the flag, letting the next row tap or alert open a dialog.
		isDialogOpen.set(false);
	}

}
