/*
 * Exports one book to a zip and imports a zip back as a new book, staging files in a shared tmp
 * directory. compress stores the book id and zip name in static fields, then empties and rebuilds
 * tmp. It copies the book's database, a checksum of that copy, its img, mov, icon and sound
 * folders and its cover into tmp, and hands tmp to ExportUtil to write the zip. Import runs
 * getImportUtil, which resets tmp, and then importFile, which gets a new book id from
 * ImportQueryManager and copies the staged files into that id's folders. Every call shares the
 * static fields and the tmp directory, so runs should not overlap.
 */
package jp.talridex.apl.pictbook.archive;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;

import jp.talridex.apl.pictbook.crypt.MD5;
import jp.talridex.apl.pictbook.db.DBOpenHelper;
import jp.talridex.apl.pictbook.db.DbVersionException;
import jp.talridex.apl.pictbook.db.ImportQueryManager;
import jp.talridex.apl.pictbook.db.PictBookDBOpenHelper;
import jp.talridex.apl.pictbook.dialog.PasswordInputDialog;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.ExportUtil;
import jp.talridex.apl.pictbook.util.FileUtil;
import jp.talridex.apl.pictbook.util.ImportUtil;

/**
 * ファイルのエクスポート・インポートを管理するクラス。
 */
public class ArchiveManager {

	// -------------------------------------------------------------------------
	// クラス定数
	// -------------------------------------------------------------------------

	// -------------------------------------------------------------------------
	// クラス変数
	// -------------------------------------------------------------------------
	private static String bookId = null;
	/**
	 * Set by compress and read by the copy helpers, which take only a Context, so the helpers work
	 * on the right book only after compress has set these.
	 */
	private static String zipFileName = null;

	/** パスワード入力ダイアログ */
	private static PasswordInputDialog passwordInputDialog = null;

	// -------------------------------------------------------------------------
	// インスタンス変数
	// -------------------------------------------------------------------------

	// =========================================================================
	// コンストラクタ
	// =========================================================================
	/**
	 * コンストラクタ<br>
	 */
	private ArchiveManager() {
	}

	// =========================================================================
	// クラスメソッド
	// =========================================================================
	/**
	 * ファイルを圧縮する[export]
	 * @param isCipher パスワード有り：true, パスワード無し：false
	 * @param password パスワード
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public static void compress(Context context, String bookId, boolean isCipher, String password,
	                            String zipFileName, ArchiveCancelManager cancelManager) throws IOException,
	                                                                                   GeneralSecurityException {

		// Marks the run started before any file work, so isRunning reports true to a polling
		// thread from this point on.
		cancelManager.setProcessStart();

		// Stored before the copy helpers run, because the helpers read these fields instead of
		// taking them as parameters.
		ArchiveManager.bookId = bookId;
		ArchiveManager.zipFileName = zipFileName;

		// tmpフォルダを初期化する
		FileUtil.cleanDirectory(new File(FileUtil.TMP_DIR_PATH));

		// tmpフォルダを作り直す
		FileUtil.mkTmpDir();
		// The subfolders are created after cleaning so that the per-type copy helpers below have
		// targets for their mkTmp*File calls.
		FileUtil.mkTmpImgDir();
		FileUtil.mkTmpMovDir();
		FileUtil.mkTmpSoundDir();
		FileUtil.mkTmpIconDir();

		// IDに対応するdbをtmp内（予定）にコピー
		copyDBFileToTmp(context);

		//IDに対応するimgフォルダ内のファイルをtmp内（予定）にコピー
		copyImgFileToTmp(context);

		//IDに対応するmovフォルダ内のファイルをtmp内（予定）にコピー
		copyMovFileToTmp(context);

		//IDに対応するiconフォルダ内のファイルをtmp内（予定）にコピー
		copyIconFileToTmp(context);

		//IDに対応するカバー画像をtmp内（予定）にコピー
		copyCoverToTmp(context);

		//IDに対応するsoundフォルダ内のファイルをtmp内（予定）にコピー
		copySoundFileToTmp(context);

		// 圧縮するフォルダ
		File tmpDir = new File(FileUtil.TMP_DIR_PATH);
		File zipFileDir = new File(FileUtil.ZIP_DIR_PATH);

		// The zip destination is created on demand. mkdirs also creates missing parents, and its
		// result is not checked.
		if (!zipFileDir.exists()) {
			// zipフォルダが存在しない場合
			zipFileDir.mkdirs();
		} 

		// The cancel manager goes with the job into ExportUtil, which zips tmpDir into zipFileDir
		// under zipFileName.
		ExportUtil zip = new ExportUtil(context, isCipher, password, tmpDir, zipFileDir, zipFileName, cancelManager);
		zip.doZip();

		//tempフォルダ内に.nomediaファイルを作成
		FileUtil.createTmpNoMedia();
	}

	/**
	 * IDに対応するDBをtmpフォルダ内（予定）にコピーする
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private static void copyDBFileToTmp(Context context) throws IOException, FileNotFoundException {
		// オリジナルのDBファイルを参照
		File originalFile = FileUtil.getDbFile(bookId);
		// export用TMPのファイルを参照
		File tmpDbFile = FileUtil.getTmpExportFile(zipFileName);
		// DB接続
		DBOpenHelper helper = DBOpenHelper.getInstance(context, Integer.valueOf(bookId));
		SQLiteDatabase db = helper.getReadableDatabase();

		// FileUtilを用いてtmp内へのコピー
		FileUtil.copy(originalFile, tmpDbFile);

		// The digest is taken from the tmp copy rather than the original, so it describes the
		// exact bytes that go into the zip.
		String dbCheckSum = MD5.crypt(new FileInputStream(tmpDbFile));

		// チェックサムファイル情報を書き込むファイル
		File checksumFile = FileUtil.mkChecksumFile();
		// The digest string becomes the whole content of the checksum file, which sits in tmp
		// beside the database copy.
		FileUtil.writeFile(dbCheckSum, checksumFile);

		db.close();
	}

	/**
	 * IDに対応するimgフォルダ内のファイルをtmpフォルダ内（予定）にコピーする
	 * @throws IOException
	 */
	private static void copyImgFileToTmp(Context context) throws IOException {
		// オリジナルのimgフォルダを参照
		File imageDir = FileUtil.getBookImgDir(bookId);

		// DB接続
		DBOpenHelper helper = DBOpenHelper.getInstance(context, Integer.valueOf(bookId));
		SQLiteDatabase db = helper.getReadableDatabase();

		// img以下のすべてのファイルをtmp内に格納
		File[] files = imageDir.listFiles();
		// Every entry of the book's img folder is copied into the tmp img folder under the same
		// name. Entries are not filtered, so a .nomedia file there is copied too.
		for (File targetFile : files) {
			File tmpFile = FileUtil.mkTmpImgFile(targetFile.getName());

			// FileUtilを用いてtmp内へのコピー
			FileUtil.copy(targetFile, tmpFile);
		}

		db.close();
	}

	/**
	 * IDに対応するmovフォルダ内のファイルをtmpフォルダ内（予定）にコピーする
	 * @throws IOException
	 */
	private static void copyMovFileToTmp(Context context) throws IOException {
		// オリジナルのmovフォルダを参照
		File movieDir = FileUtil.getBookMovDir(bookId);

		// DB接続
		DBOpenHelper helper = DBOpenHelper.getInstance(context, Integer.valueOf(bookId));
		SQLiteDatabase db = helper.getReadableDatabase();

		// mov以下のすべてのファイルをtmp内に格納
		File[] files = movieDir.listFiles();
		// Same flat, name-preserving copy as for images, here for the mov folder into the tmp mov
		// folder.
		for (File targetFile : files) {
			File tmpFile = FileUtil.mkTmpMovFile(targetFile.getName());

			// FileUtilを用いてtmp内へのコピー
			FileUtil.copy(targetFile, tmpFile);
		}

		db.close();
	}

	/**
	 * IDに対応するカバー画像をtmpフォルダ内（予定）にコピーする
	 * @throws IOException
	 */
	private static void copyCoverToTmp(Context context) throws IOException {
		// オリジナルのカバー画像を参照
		File coverFile = new File(FileUtil.DIR_PATH + "/" + "pictbook_" + bookId + "/" + "coverpict.jpg");

		// The cover is optional. When coverpict.jpg is absent nothing is staged, and importFile
		// later skips its cover step because the tmp cover does not exist.
		if (coverFile.exists()) {
			// カバーが存在する場合
			File tmpCover = new File(FileUtil.TMP_DIR_PATH + "/" + "coverpict.jpg");
			// tmp was emptied at the start of compress, so the target is normally new here before
			// the copy fills it.
			tmpCover.createNewFile();
			FileUtil.copy(coverFile, tmpCover);
		}
	}

	/**
	 * IDに対応するiconフォルダ内のファイルをtmpフォルダ内（予定）にコピーする
	 * @throws IOException
	 */
	private static void copyIconFileToTmp(Context context) throws IOException {
		// オリジナルのiconフォルダを参照
		File iconDir = FileUtil.getBookIconDir(bookId);

		// DB接続
		DBOpenHelper helper = DBOpenHelper.getInstance(context, Integer.valueOf(bookId));
		SQLiteDatabase db = helper.getReadableDatabase();

		// icon以下のすべてのファイルをtmp内に格納
		File[] files = iconDir.listFiles();
		// Same flat copy for the icon folder. Its destination comes from mkTmpIconFile, which
		// pairs with the TMP_ICON_DIR_PATH folder that importFile lists.
		for (File targetFile : files) {
			File tmpFile = FileUtil.mkTmpIconFile(targetFile.getName());

			// FileUtilを用いてtmp内へのコピー
			FileUtil.copy(targetFile, tmpFile);
		}

		db.close();
	}

	/**
	 * IDに対応するsoundフォルダ内のファイルをtmpフォルダ内（予定）にコピーする
	 * @throws IOException
	 */
	private static void copySoundFileToTmp(Context context) throws IOException {
		// オリジナルのsoundフォルダを参照
		File soundDir = FileUtil.getBookSoundDir(bookId);

		// DB接続
		DBOpenHelper helper = DBOpenHelper.getInstance(context, Integer.valueOf(bookId));
		SQLiteDatabase db = helper.getReadableDatabase();

		// sound以下のすべてのファイルをtmp内に格納
		File[] files = soundDir.listFiles();
		// Same flat copy for the sound folder into the tmp sound folder.
		for (File targetFile : files) {
			File tmpFile = FileUtil.mkTmpSoundFile(targetFile.getName());

			// FileUtilを用いてtmp内へのコピー
			FileUtil.copy(targetFile, tmpFile);
		}

		db.close();
	}

	/**
	 * ファイルをインポートする
	 * @param isCipher パスワード有り：true, パスワード無し：false
	 * @param password パスワード
	 * @param zipFile ZIPファイル
	 * @return インポートしたブック名
	 * @throws IOException
	 * @throws InvalidChecksumException
	 * @throws jp.talridex.apl.pictbook.db.ArchiveCancelException 
	 * @throws DbVersionException 
	 */
	public static String DoImport(Context context, boolean isCipher, String password, File zipFile,
	                              ArchiveCancelManager cancelManager) throws GeneralSecurityException, IOException,
	                                                                 InvalidChecksumException,
	                                                                 jp.talridex.apl.pictbook.db.ArchiveCancelException,
	                                                                 DbVersionException {

		// getImportUtil empties tmp first, so files staged by an earlier export or import are not
		// carried into this one.
		ImportUtil importUtil = ArchiveManager.getImportUtil(context, isCipher, password, zipFile, cancelManager);

		// パスワードエラーチェック
		importUtil.checkPasswordError();

		// Reached only when checkPasswordError returned without throwing. importFile then places
		// the staged content under a new book id.
		return importFile(context, importUtil, cancelManager);
	}

	/**
	 * tmpフォルダを初期化し、インポート用のImportUtilを生成する
	 * @param isCipher
	 * @param password
	 * @param zipFile
	 * @return
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static ImportUtil getImportUtil(Context context, boolean isCipher, String password, File zipFile,
	                                       ArchiveCancelManager cancelManager) throws GeneralSecurityException,
	                                                                          IOException {
		// The tmp root is passed to ImportUtil as its db folder, alongside the media subfolders
		// made below.
		File dbDir = new File(FileUtil.TMP_DIR_PATH);

		FileUtil.cleanDirectory(new File(FileUtil.TMP_DIR_PATH));

		// Recreates the four media subfolders that importFile later lists one by one.
		FileUtil.mkTmpIconDir();
		FileUtil.mkTmpImgDir();
		FileUtil.mkTmpMovDir();
		FileUtil.mkTmpSoundDir();

		return new ImportUtil(context, isCipher, password, zipFile, dbDir, cancelManager);
	}

	/**
	 * ファイルをインポートする
	 * 
	 * @param importUtil ImportUtil
	 * @return インポートしたブック名
	 * @throws jp.talridex.apl.pictbook.db.ArchiveCancelException 
	 * @throws DbVersionException 
	 */
	public static String importFile(Context context, ImportUtil importUtil, ArchiveCancelManager cancelManager) throws jp.talridex.apl.pictbook.db.ArchiveCancelException,
	                                                                                                 IOException,
	                                                                                                 DbVersionException {

		LogManager.d("", ">>>>>importFile");

		// The run is marked started only here. getImportUtil does not mark it, so isRunning
		// reports true from importFile onward.
		cancelManager.setProcessStart();

		int id = 0;
		String bookName = null;

		// オリジナルＤＢを参照するDBOpenHelper
		PictBookDBOpenHelper originalHelper = PictBookDBOpenHelper.getInstance(context);
		// tmpフォルダを参照するDBOpenHelper
		DBOpenHelper tmpHelper = DBOpenHelper.getTmpInstance(context, "pictbook.db");

		// クエリの実行
		ImportQueryManager queryManager = new ImportQueryManager(originalHelper, tmpHelper, cancelManager);
		// executeImport works on both the main and the tmp database and returns the new book's id.
		// Every destination path below is built from this id.
		id = queryManager.executeImport(context);
		// The imported database file becomes the new book's own database file under the new id.
		FileUtil.copy(FileUtil.getTmpImportFile(), FileUtil.getDbFile(String.valueOf(id)));

		// （tmp内の）指定したimgを移動
		File[] tmpImgFiles = new File(FileUtil.TMP_IMG_DIR_PATH).listFiles();
		// 移動先（新IDのimgフォルダ）を作成
		FileUtil.mkImgDir(String.valueOf(id));
		// The new id's img folder was created just above, so each staged image lands there under
		// its original name.
		for (File imgFile : tmpImgFiles) {
			// コピー先の作成
			File dbImgFild = FileUtil.getImgFile(String.valueOf(id), imgFile.getName());
			// コピーしている
			FileUtil.copy(imgFile, dbImgFild);
		}

		// カバーの移動
		File tmpCoverFile = new File(FileUtil.TMP_DIR_PATH + "/" + "coverpict.jpg");
		// The tmp cover exists only when the exported book had one, as copyCoverToTmp staged it
		// conditionally.
		if (tmpCoverFile.exists()) {
			// カバー画像ファイルの移動
			File dbCoverFile = new File(FileUtil.DIR_PATH + "/" + "pictbook_" + id + "/" + "coverpict.jpg");
			dbCoverFile.createNewFile();

			FileUtil.copy(tmpCoverFile, dbCoverFile);
		}

		// （tmp内の）指定したiconを移動
		File[] tmpIconFiles = new File(FileUtil.TMP_ICON_DIR_PATH).listFiles();
		// 移動先（新IDのiconフォルダ）を作成
		FileUtil.mkIconDir(String.valueOf(id));
		// Same pattern as the images: the icon folder is made for the new id, then each staged
		// icon is copied by name.
		for (File iconFile : tmpIconFiles) {
			// コピー先の作成
			File dbImgFild = FileUtil.getIconFile(String.valueOf(id), iconFile.getName());
			// コピーしている
			FileUtil.copy(iconFile, dbImgFild);
		}

		// （tmp内の）指定したmovを移動
		File[] tmpMovieFiles = new File(FileUtil.TMP_MOV_DIR_PATH).listFiles();
		// 移動先（新IDのmovフォルダ）を作成
		FileUtil.mkMovieDir(String.valueOf(id));
		// Movies follow the same list, make folder, copy-by-name steps.
		for (File movieFile : tmpMovieFiles) {
			// コピー先の作成
			File dbImgFild = FileUtil.getMovieFile(String.valueOf(id), movieFile.getName());
			// コピーしている
			FileUtil.copy(movieFile, dbImgFild);
		}

		// （tmp内の）指定したsoundを移動
		File[] tmpSoundFiles = new File(FileUtil.TMP_SOUND_DIR_PATH).listFiles();
		// 移動先（新IDのsoundフォルダ）を作成
		FileUtil.mkSoundDir(String.valueOf(id));
		// Sounds are handled the same way, finishing the media copy before the name lookup.
		for (File soundFile : tmpSoundFiles) {
			// コピー先の作成
			File dbSoundFild = FileUtil.getSoundFile(String.valueOf(id), soundFile.getName());
			// コピーしている
			FileUtil.copy(soundFile, dbSoundFild);
		}

		// The name is read back from the database by the new id after the copies, and it is the
		// value DoImport returns.
		bookName = ImportQueryManager.selectBookName(context, id);

		// imgフォルダ内に.nomediaファイルを作成
		File imgNoMedia = new File(new String(FileUtil.DIR_PATH + "/" + "pictbook_" + id + "/" + "img"
		                                      + "/.nomedia"));
		// .nomedia markers tell Android's media scanner to skip a folder. An IOException here is
		// ignored, so a missing marker does not fail an import whose data has already been copied.
		try {
			if (!imgNoMedia.exists()) {
				imgNoMedia.createNewFile();
			}
		} catch (IOException e) {
			// 処理なし
		}
		// iconフォルダ内に.nomediaファイルを作成
		File iconNoMedia = new File(new String(FileUtil.DIR_PATH + "/" + "pictbook_" + id + "/"
		                                       + "icon" + "/.nomedia"));
		try {
			if (!iconNoMedia.exists()) {
				iconNoMedia.createNewFile();
			}
		} catch (IOException e) {
			// 処理なし
		}
		// フォルダ内に.nomediaファイルを作成
		File coverNoMedia = new File(new String(FileUtil.DIR_PATH + "/" + "pictbook_" + id
		                                        + "/.nomedia"));
		// This marker goes in the book's root folder, which holds the cover image.
		try {
			if (!coverNoMedia.exists()) {
				coverNoMedia.createNewFile();
			}
		} catch (IOException e) {
			// 処理なし
		}

		// movフォルダ内に.nomediaファイルを作成
		File movieNoMedia = new File(new String(FileUtil.DIR_PATH + "/" + "pictbook_" + id + "/" + "mov"
		                                        + "/.nomedia"));
		try {
			if (!movieNoMedia.exists()) {
				movieNoMedia.createNewFile();
			}
		} catch (IOException e) {
			// 処理なし
		}

		// soundフォルダ内に.nomediaファイルを作成
		File soundNoMedia = new File(new String(FileUtil.DIR_PATH + "/" + "pictbook_" + id + "/"
		                                        + "sound" + "/.nomedia"));
		try {
			if (!soundNoMedia.exists()) {
				soundNoMedia.createNewFile();
			}
		} catch (IOException e) {
			// 処理なし
		}

		//tempフォルダ内に.nomediaファイルを作成
		FileUtil.createTmpNoMedia();

		// May be null if selectBookName found nothing for the id. Callers receive it as is.
		return bookName;
	}

}
