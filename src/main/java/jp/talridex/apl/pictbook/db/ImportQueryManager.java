/*
 * Copies a book's attributes from an imported archive's temporary database into the main picture
 * book database. executeImport reads the first MyData row of the import database, checks for a
 * cancel request, then calls insertImportBook. That method rejects data newer than version 1,
 * inserts a PictureBook row and creates the book's directory tree. The new row id is then written
 * back into the import MyData, so both databases agree on the book id. selectBookName is a
 * separate static lookup of a title by id.
 */
package jp.talridex.apl.pictbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.zip.ZipException;

import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * インポート時 データベースへの取込みを行う
 */
public class ImportQueryManager extends DBManager{

	private PictBookDBOpenHelper originalHelper = null;
	// アーカイブから取得したDBを一時保存するDBOpenHelper
	private DBOpenHelper importDBHelper = null;
	/**
	 * Polled once in executeImport, after MyData is found and before anything is written.
	 */
	private ArchiveCancelManager cancelManager = null;


	/**
	 * コンストラクター
	 * @param originalHelper 絵本DB読み込み用
	 * @param importDBHelper インポートDB読み込み用
	 * @param cancelManager キャンセル管理クラス
	 */
	public ImportQueryManager(PictBookDBOpenHelper originalHelper, DBOpenHelper importDBHelper, ArchiveCancelManager cancelManager) {
		this.originalHelper = originalHelper;
		this.importDBHelper = importDBHelper;
		this.cancelManager = cancelManager;
	}



	/**
	 * インポートDBからデータを取り出す
	 * @param context コンテキスト
	 * @throws ZipException  例外
	 * @throws ArchiveCancelException アーカイブキャンセル例外
	 * @throws DbVersionException DBバージョンエラー
	 * @return 絵本ID
	 */
	public int executeImport(Context context)
			throws ZipException, ArchiveCancelException, DbVersionException {
		LogManager.i("LOGLOG", ">>>>>executeImport");
		// getReadableDatabase opens or creates the import database together with all its tables,
		// so a missing file gives an empty MyData and ends in the check below.
		SQLiteDatabase importDB = importDBHelper.getReadableDatabase();


		/* インポート元のMyData取得 */
		Cursor c = importDB.query(DBConst.TABLENAME_MYDATA, null,
								null, null, null, null, null, null);

		// Only the first MyData row is used. An empty table closes the cursor and the database,
		// then throws ZipException.
		if (c.getCount() == 0 || !c.moveToFirst() ) {					//テンポラリDBはあるが、最低限のデータがない
			try { c.close(); } catch(Exception e) {e.printStackTrace();}
			try { importDB.close(); } catch(Exception e) {e.printStackTrace();}
			throw new ZipException("MyData not found");
		}
		// A cancel here throws before anything is inserted into the main database.
		if (cancelManager.hasCancelRequest()) {
			try { c.close(); } catch(Exception e) {e.printStackTrace();}
			try { importDB.close(); } catch(Exception e) {e.printStackTrace();}
			throw new ArchiveCancelException();
		}

			// MyData is read with the COLUMN_BOOK_* names, which hold the same strings as the
			// COLUMN_MYDATA_* constants.
			String bookName = c.getString(c.getColumnIndex(DBConst.COLUMN_BOOK_NAME));
			String author = c.getString(c.getColumnIndex(DBConst.COLUMN_BOOK_AUTHOR));
			String genre = c.getString(c.getColumnIndex(DBConst.COLUMN_BOOK_GENRE));
			String comment = c.getString(c.getColumnIndex(DBConst.COLUMN_BOOK_COMMENT));
			int version = c.getInt(c.getColumnIndex(DBConst.COLUMN_BOOK_VERSION));
			int isRewritable = c.getInt(c.getColumnIndex(DBConst.COLUMN_BOOK_REWRITE_FLG));
			// 絵本データの追加
			int id = insertImportBook(context, bookName, genre, author, comment, isRewritable, version);

			//インポート元のidを変更しておく＝インポート先のbookIdと揃える
		    ContentValues values = new ContentValues();
		    values.put( DBConst.COLUMN_BOOK_ID, id);

			// With no where clause, every MyData row gets the new id; a book inserted as row 12
			// sets MyData._id to 12.
			importDB.update(DBConst.TABLENAME_MYDATA, values, null, null );

		try { c.close(); } catch(Exception e) {e.printStackTrace();}
		/* 絵本DBクローズ */
		try { importDB.close(); } catch(Exception e) {e.printStackTrace();}

		//インポート先のidを返す
		return id;
	}

		/**
		 * 属性となるデータのみを挿入する<br>
		 * <br>
		 * @param context 1.コンテキスト
		 * @param bookName 2.絵本名称
		 * @param genre 3.ジャンル
		 * @param author 4.作者・製作者
		 * @param comment 5.コメント
		 * @param isRewritable 6.書き込み可能
		 * @param version 7.DBバージョン
		 * @throws DbVersionException DBバージョンエラー
		 * @return bookId（挿入失敗時は-1）
		 */
		public int insertImportBook(Context context, String bookName,
				String genre,
				String author, String comment,
				int isRewritable,
				int version
				)
				throws DbVersionException
		{
			LogManager.d("", ">>>>>insertImportBook");

			// ここでDBを作成
			PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);


			SQLiteDatabase db = helper.getReadableDatabase();
			// 対応バージョンより新しいデータはバージョンエラーとする
			if ( 1 < version) {
				db.close();
				throw new DbVersionException();
			}

			long id;
			ContentValues values = new ContentValues();
			values.put(DBConst.COLUMN_BOOK_NAME, bookName);
			values.put(DBConst.COLUMN_BOOK_GENRE,genre);
			values.put(DBConst.COLUMN_BOOK_AUTHOR, author);
			values.put(DBConst.COLUMN_BOOK_COMMENT, comment);				//属性としては普通入っているはず
			values.put(DBConst.COLUMN_BOOK_REWRITE_FLG, isRewritable);				//属性としては普通入っているはず

			// SQLiteDatabase.insert returns the new row id, or -1 on failure.
			id = db.insert(DBConst.TABLENAME_BOOK, null, values);

			if (id == -1) {
				LogManager.d("", "insertBook Error! book is not fond");
				return -1;
			}
			db.close();

			// For id 12 this creates pictbook_12, pictbook_12/img and pictbook_12/icon under
			// FileUtil.DIR_PATH. pictbook_12 is the same directory
			// DBOpenHelper.getInstance(context, 12) uses for that book's pictbook.db.
			File folderPath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id));
			FileUtil.mkdirs(folderPath);

			File imagePath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/img"));
			FileUtil.mkdirs(imagePath);

			File iconImgPath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/icon"));
			FileUtil.mkdirs(iconImgPath);

			// The long row id is narrowed to int, keeping its low 32 bits.
			return new Long(id).intValue();
		}


		/**
		 * 絵本タイトルを取得
		 * @param context コンテキスト
		 * @param bookId 絵本ID
		 * @return タイトル
		 */
		public static String selectBookName(Context context, int bookId)
		{
			PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);

			SQLiteDatabase db = helper.getReadableDatabase();

			String bookName = null;

			/* ブックのカラム名の読み込み */
			Cursor c;
			// bookId is an int, so the concatenated clause holds only digits, for example "_id=5".
			String whereGroups = DBConst.COLUMN_BOOK_ID + "=" + bookId;
			String[] columns = { DBConst.COLUMN_BOOK_NAME };
			c = db.query(DBConst.TABLENAME_BOOK
	        					, columns //カラム
	        					, whereGroups //where句
	        					, null
	        					, null
	        					, null
	        					, null );
			// Returns null when no row matches; both branches close the cursor and the database.
			if (c != null && c.getCount() > 0){
				c.moveToFirst();
				bookName = c.getString(c.getColumnIndex(DBConst.COLUMN_BOOK_NAME));
				try { c.close(); } catch(Exception e) {e.printStackTrace();}
				try { db.close(); } catch(Exception e) {e.printStackTrace();}
			} else {
				try { if (c != null) c.close(); } catch(Exception e) {e.printStackTrace();}
				try { db.close(); } catch(Exception e) {e.printStackTrace();}
			}

			return bookName;

		}


}
