/*
 * Serves as the main menu: six image buttons lead to browsing, creating, importing, exporting,
 * receiving and the preference screen, and an ad view runs between resume and pause. On creation
 * it extracts the font file when external storage is mounted and the font is missing, and on the
 * first start it imports the bundled sample archive on a worker thread while a progress dialog
 * shows. The worker never touches views itself; it posts every dialog change through Handlers
 * created on the main thread. A mounted-storage check repeats on each resume and finishes the
 * screen from its error dialog.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.ArchiveManager;
import jp.talridex.apl.pictbook.archive.InvalidChecksumException;
import jp.talridex.apl.pictbook.db.ArchiveCancelException;
import jp.talridex.apl.pictbook.db.DbVersionException;
import jp.talridex.apl.pictbook.dialog.MpbProgressDialog;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.Config;
import jp.talridex.apl.pictbook.util.ConfigManager;
import jp.talridex.apl.pictbook.util.FileUtil;
import jp.talridex.apl.pictbook.util.FolderManager;
import jp.talridex.apl.pictbook.util.TextZipUnfreeze;

import mediba.ad.sdk.android.openx.MasAdView;

/**
 * Registers itself as the click listener of every button, so one onClick dispatches on the view
 * id.
 */
public class StartActivity extends Activity implements View.OnClickListener {

    /** 簡易広告 */
    private MasAdView mad = null;

    /**
     * Created only on the first start; it stays null otherwise.
     */
    private MpbProgressDialog importProgressDialog = null;
    /**
     * Rebuilt on each failure report and kept in a field so the posted runnable can show it.
     */
    private AlertDialog.Builder  importAlertDialog = null;
	/**
	 * Request code for the export screen; only its OK result produces a toast.
	 */
	private final int REQUEST_EXPORT = 98;

	/**
	 * 画面開始処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

		/*
		 * ボタンの初期化
		 */
        ImageButton createButton = (ImageButton)this.findViewById(R.id.startActivity_new);
    	ImageButton readButton = (ImageButton)this.findViewById(R.id.startActivity_read);
    	ImageButton helpButton = (ImageButton)this.findViewById(R.id.startActivity_help);
		ImageButton importButton = (ImageButton)this.findViewById(R.id.startActivity_import);
		ImageButton qrReaderButton = (ImageButton)this.findViewById(R.id.startActivity_qrReader);
		ImageButton exportButton = (ImageButton)this.findViewById(R.id.startActivity_export);

		//ボタンイベントリスナ登録
		createButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		qrReaderButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);

		// Font extraction runs only with mounted storage and a missing font file; an extraction
		// IOException is only logged and the screen carries on.
		if( FolderManager.checkSdCardMounted() ){
			// フォントチェック
			if( !FileUtil.isExistsFontFile() )
			{
				try{
					// フォント解凍
					TextZipUnfreeze.unfreezeFont(getApplicationContext());
				}catch(IOException e){
					LogManager.d("StartActivity","failed to unfreeze ANZU font!");
				}
			}
		}else{
			// SDカードがマウントされていない
			new AlertDialog.Builder( this )
            .setTitle( getString(R.string.Dialog_Title_Error) )
            .setMessage( getString(R.string.Dialog_Message_SDCardError) )
            .setPositiveButton( getString(R.string.Dialog_OK), new DialogInterface.OnClickListener(){
                public void onClick( DialogInterface dialog, int which ){
                    LogManager.d( "Alert", "Positive Button" );
                    disms();
                }
            } )
            .create()
            .show();
		}

		Config con = ConfigManager.get(getApplicationContext());
		// Nothing stored yet means a first start, as TopLogoActivity reads it.
		final boolean isInit = con.getBoolean(ConfigManager.CONFIG_ISINIT,true);
		if(isInit){
			// The flag is cleared before the import starts, so the sample import is attempted
			// once, whether it later succeeds or fails.
			con.putBoolean(ConfigManager.CONFIG_ISINIT,false);
			importProgressDialog = new MpbProgressDialog(this);
			importProgressDialog.setTitle(R.string.startActivity_dialog_sampleImport);
			importProgressDialog.show();
			// Both handlers are bound to the main thread's looper because they are created here in
			// onCreate, so runnables posted from the worker run on the UI thread, where dialogs
			// may be touched.
			final Handler progressHandler = new Handler();
			final Handler alertHandler = new Handler();
			Thread importThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						// Imports the sample archive from the zip folder; the new
						// ArchiveCancelManager is referenced nowhere else, so nothing on this
						// screen can cancel it.
						ArchiveManager.DoImport(StartActivity.this.getApplicationContext(), false, null, new File(FileUtil.ZIP_DIR_PATH + "/sample.mpb"), new ArchiveCancelManager());
						// On success the progress dialog is only dismissed; no message follows.
						progressHandler.post(new Runnable() {
							@Override
							public void run() {
								importProgressDialog.dismiss();
							}
						});
					} catch (GeneralSecurityException e) {
						// Each of the five checked failures takes the same path: dismiss the
						// progress dialog, then report the failed import with the alert.
						progressHandler.post(new Runnable() {
							@Override
							public void run() {
								importProgressDialog.dismiss();
								showAlertDialog(alertHandler);
							}
						});
					} catch (InvalidChecksumException e) {
						progressHandler.post(new Runnable() {
							@Override
							public void run() {
								importProgressDialog.dismiss();
								showAlertDialog(alertHandler);							}
						});
					} catch (ArchiveCancelException e) {
						progressHandler.post(new Runnable() {
							@Override
							public void run() {
								importProgressDialog.dismiss();
								showAlertDialog(alertHandler);
							}
						});
					} catch (DbVersionException e) {
						progressHandler.post(new Runnable() {
							@Override
							public void run() {
								importProgressDialog.dismiss();
								showAlertDialog(alertHandler);
							}
						});
					} catch (IOException e) {
						progressHandler.post(new Runnable() {
							@Override
							public void run() {
								importProgressDialog.dismiss();
								showAlertDialog(alertHandler);
							}
						});
					}
				}
			});
			// The thread is neither kept nor joined; onCreate returns at once and the ad setup
			// runs while the import proceeds.
			importThread.start();


		}

        /**簡易広告を初期化 */
        mad = (MasAdView) findViewById(R.id.adview);
        mad.setSid("YOUR_MEDIBA_SID");
        // Started here and again in onResume, which follows onCreate; onPause stops it.
        mad.start();
	}

	/**
	 *
	 * 各ボタン動作振り分け処理
	 *
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;

		// Dispatches on the id of the tapped view; an id not listed leaves the switch with nothing
		// done.
		switch( v.getId() ){

		//本棚を見るボタンを選択時
		case R.id.startActivity_read:
			intent = new Intent(this,SelectBrouseBookActivity.class);
			intent.setAction( Intent.ACTION_VIEW );
			startActivity( intent );
            System.gc();
			break;

		//新規作成ボタンを選択時
		case R.id.startActivity_new:
			//遷移先のアクティビティを生成
			intent = new Intent( this, BookSelectActivity.class );
			intent.setAction( Intent.ACTION_VIEW );
			startActivity( intent );
			break;

		//外部インポートボタンを選択時
		case R.id.startActivity_import:
			//遷移先のアクティビティを生成
			if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				intent = new Intent( this, SelectImportActivity.class );
				intent.setAction( Intent.ACTION_VIEW );
				startActivity( intent );
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.Dialog_Title_Alert);
				alertDialogBuilder.setMessage(R.string.Dialog_Message_SDCardNotMound);
				alertDialogBuilder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialogBuilder.show();
			}

			break;

		//外部エクスポートボタンを選択時
		case R.id.startActivity_export:
			//遷移先のアクティビティを生成
			if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				intent = new Intent( this, SelectExportActivity.class );
				intent.setAction( Intent.ACTION_VIEW );
				// Started for a result so onActivityResult can toast a successful export.
				startActivityForResult(intent, REQUEST_EXPORT); //作成したら帰って来る
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.Dialog_Title_Alert);
				alertDialogBuilder.setMessage(R.string.Dialog_Message_SDCardNotMound);
				alertDialogBuilder.setPositiveButton(R.string.Dialog_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialogBuilder.show();
			}
			break;

		//受信方法(Bluetooth/ダウンロード)の選択
		case R.id.startActivity_qrReader:
			// Item positions drive the choice below: 0 opens the Bluetooth receiver, 1 the
			// downloader, and 2, the cancel entry, matches no branch and starts nothing.
			String[] selectList={
					getString(R.string.startActivity_dialog_download_bluetooth),
					getString(R.string.startActivity_dialog_download_download),
					getString(R.string.Dialog_Cancel),
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(selectList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					if( which == 0 )
					{
						Intent intent = new Intent( StartActivity.this, BluetoothServerActivity.class );
						intent.setAction( Intent.ACTION_VIEW );
						startActivity( intent );
						dialog.dismiss();
					}else if(which == 1){
						Intent intent = new Intent( StartActivity.this, FileDownloadActivity.class );
						intent.setAction( Intent.ACTION_VIEW );
						startActivity( intent );
						dialog.dismiss();
					}
				}
			});
			builder.create().show();

			break;

		//ヘルプボタンを選択時
		case R.id.startActivity_help:
			// The help button opens the preference screen.
			Intent prefIntent = new Intent( this, PrefActivity.class );
			prefIntent.setAction( Intent.ACTION_VIEW );
			startActivity( prefIntent );

			break;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ){

		switch( requestCode ){
		case REQUEST_EXPORT:
			// Only RESULT_OK toasts; a cancelled or failed export, and any other request code,
			// return silently.
			if( resultCode == RESULT_OK ){
				//書き出し成功
				Toast.makeText(this, getResources().getText(R.string.Dialog_Message_ExportSuccess) , Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Called on the main thread from the worker's posted runnables; it builds the failure alert
	 * and posts its show as a further message, so the show runs after the current runnable, which
	 * has already dismissed the progress dialog.
	 */
	private void showAlertDialog(final Handler handler){
		importAlertDialog = new AlertDialog.Builder( this ) ;
		importAlertDialog.setTitle(R.string.Dialog_Title_Error);
		importAlertDialog.setMessage(R.string.startActivity_dialog_importFailed);
		importAlertDialog.setPositiveButton(getString(R.string.Dialog_OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		} );
		handler.post(new Runnable() {
			@Override
			public void run() {
				importAlertDialog.show();
			}
		});
	}

	/**
	 * Finishes the activity; both storage error dialogs call it from their OK button.
	 */
	private void disms(){
		finish();
	}

	@Override
	protected void onResume(){
        // The ad restarts before the storage check, so it runs even while the error dialog is up.
        mad.start();
		super.onResume();
		// The storage check repeats on every return to the foreground, not only on creation, and
		// OK finishes the screen.
		if( !FolderManager.checkSdCardMounted() ){
			// SDカードがマウントされていない
			new AlertDialog.Builder( this )
					.setTitle( getString(R.string.Dialog_Title_Error) )
					.setMessage( getString(R.string.Dialog_Message_SDCardError) )
					.setPositiveButton( getString(R.string.Dialog_OK), new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int which )
						{
							disms();
						}
					} )
					.create()
					.show();
		}
	}

    @Override
    protected void onPause() {
        // Stops the ad started in onResume so it does not run while the screen is in the
        // background.
        mad.stop();
        super.onPause();
    }
}
