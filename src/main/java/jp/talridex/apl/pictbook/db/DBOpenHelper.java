/*
 * Manages one SQLite file per picture book. getInstance caches a helper per book id, and each
 * helper points at pictbook.db inside that book's directory under FileUtil.DIR_PATH.
 * getTmpInstance builds an uncached helper on FileUtil.TMP_DIR_PATH for imports. The handle is
 * opened lazily by openDatabase, which also creates the directory and all tables; both insert and
 * getReadableDatabase go through it. insert closes the handle when it ends, and callers may close
 * the handle they are given, so openDatabase reopens whenever the handle is null or closed.
 */
package jp.talridex.apl.pictbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * データベース接続
 *
 */
public final class DBOpenHelper {
	/**
	 * データベースバージョン
	 */
	private static final int DB_VER = 1;

	/**
	 * SQLiteDatabase
	 */
	private SQLiteDatabase db = null;


	/**
	 * Cache of helpers keyed by the book id in decimal, so every caller for the same book shares
	 * one helper and one database handle. getInstance only adds entries to it.
	 */
	private static Map<String, DBOpenHelper> instanceMap;
	static {
		instanceMap = new HashMap<String, DBOpenHelper>();
	}

	// 絵本ディレクトリとDBファイルのパス
	private String bookDirPath = null;
	private String dbFilePath = null;
	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	private DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// For a directory path P, the database file is P/pictbook.db; openDatabase creates P if it
		// is missing.
		bookDirPath = name;
		dbFilePath = name + "/pictbook.db";
	}

	/**
	 * インスタンス取得
	 * @param context コンテキスト
	 * @param id 絵本ID
	 * @return インスタンス
	 */

	public static synchronized DBOpenHelper getInstance(Context context, int id) {
		// For id 7 the key is "7", and the directory is FileUtil.DIR_PATH + "/pictbook_7".
		String key = String.valueOf(id);

		DBOpenHelper instance;
		// The method is synchronized, so two threads asking for the same new id cannot each create
		// and store a separate helper.
		if (instanceMap.containsKey(key)) {
			instance = instanceMap.get(key);
		} else {
			// コンテキスト毎作成
			final String DATABASE_NAME = FileUtil.DIR_PATH + "/pictbook_" + key;
			instance = new DBOpenHelper(context, DATABASE_NAME, null, DB_VER);
			instanceMap.put(key, instance);
		}
		return instance;
	}


	/**
	 * インポートで一時的に使用するDB
	 * @param context コンテキスト
	 * @param tmpDbName 一時DB名
	 * @return インスタンス
	 */

	public static synchronized DBOpenHelper getTmpInstance(Context context, String tmpDbName) {

		// コンテキスト毎作成
		final String DATABASE_NAME = FileUtil.TMP_DIR_PATH;
		// Each call returns a new helper that is not stored in instanceMap, so two calls give two
		// separate handles on the same file, TMP_DIR_PATH/pictbook.db.
		return new DBOpenHelper(context, DATABASE_NAME, null, DB_VER);
	}



	/**
	 * メソッド [openDatabase]<br>
	 * データベースを開き、テーブルがなければ作成する<br>
	 * @return 常にtrue
	 * @throws SQLException
	 */
	public boolean openDatabase() throws SQLException{

		/* DB OPEN */
		if (db == null || !db.isOpen()) {
			// DB管理ディレクトリがなければ作成
			if (!(new File(bookDirPath)).exists())
			{
				(new File(bookDirPath)).mkdirs();	// ディレクトリ作成
			}
			// Every statement uses "if not exists", so running them on an existing file changes
			// nothing. A column added to one of these statements would therefore not reach files
			// that already have that table.
			try {
				// 開く、なければ作成
				db = SQLiteDatabase.openOrCreateDatabase(dbFilePath , null );
				if (db.isOpen()) {
					LogManager.d("## ##", "DB Manager OPEN !!!");
				}


	            db.execSQL("create table if not exists Tenplate(_id integer primary key autoincrement, name text,"
	            		+ " tenp_type_1 text, tenp_item_1 integer,"
	            		+ " tenp_type_2 text, tenp_item_2 integer,"
	            		+ " tenp_type_3 text, tenp_item_3 integer,"
	            		+ " tenp_type_4 text, tenp_item_4 integer,"
	            		+ " tenp_type_5 text, tenp_item_5 integer,"
	            		+ " tenp_type_6 text, tenp_item_6 integer,"
	            		+ " tenp_type_7 text, tenp_item_7 integer,"
	            		+ " tenp_type_8 text, tenp_item_8 integer,"
	            		+ " tenp_type_9 text, tenp_item_9 integer,"
	            		+ " tenp_type_10 text, tenp_item_10 integer,"
	            		+ " background integer, reserve1 text, reserve2 text, reserve3 text);");

	            db.execSQL("create table if not exists PartsMap(_id integer primary key autoincrement, sparts_id_1 integer, sparts_id_2 integer,  reserve1 text, reserve2 text, reserve3 text);");

	            db.execSQL("create table if not exists TenpParts(_id integer primary key autoincrement, category integer, size integer, color integer "
	            		+ ", backColor integer, font integer, html_flg integer, rating_title text, value text, reserve1 text, reserve2 text, reserve3 text);");

	            db.execSQL("create table if not exists Page(_id integer primary key autoincrement, pagename text, page_number integer, tenp_id integer, reserve1 text, reserve2 text, reserve3 text);");

	            db.execSQL("create table if not exists PageData(_id integer primary key autoincrement, page_id integer, sparts_id integer,"
	            		+ " title text, text text,"
	            		+ " image_file text, icon_file text, list_value text, rating_value text, reserve1 text, reserve2 text, reserve3 text);");

	            db.execSQL("create table if not exists ListData (_id integer primary key autoincrement, group_id integer, list_name text, list_elements text,"
	            		+ " reserve1 text, reserve2 text, reserve3 text);");

	            db.execSQL("create table if not exists TextData (_id integer primary key autoincrement, text text,"
	            		+ " reserve1 text, reserve2 text, reserve3 text);");

	            db.execSQL("create table if not exists MyData (_id integer primary key, bookname text, genre text, author text, comment text,"
	            		+ " rewrite_flg integer not null, version integer,"
	            		+ " reserve1 text, reserve2 text, reserve3 text);");

	            // insertの書込み先
	            db.execSQL("create table if not exists AmedasList (Content1 text, Content2 text);");


			} catch (SQLException e) {
				throw e;
			}
		}
		// Returns true whenever it does not throw, so callers cannot tell a fresh open from a
		// reused handle.
		return true;
	}

	/**
	 * メソッド [insert]<br>
	 * データ挿入<br>
	 *
	 * @param content1
	 * @param content2
	 * @throws Exception

	 */
	@SuppressWarnings("unused")
	public void insert(String[] content1 , String[] content2) throws Exception {

		try {
			// DBオープン チェック
			openDatabase();
		} catch (Exception e) {
			throw e;
		}

		// One transaction covers the whole batch: either every pair is written or, on an
		// exception, none is.
		db.beginTransaction();
		try {

			// content2 must be at least as long as content1; otherwise indexing throws inside the
			// transaction and the whole batch rolls back.
			for (int i = 0 ; i < content1.length ; i++) {
				// Content1をWhereに指定してデータを削除する。

				String whereGroups = "Content1" + " == ?";

				// 表題に対し、対応するデータを追加する

				ContentValues values = new ContentValues();

				values.put("Content1", content1[i]);
				values.put("Content2", content2[i]);

				// Deleting the rows with a matching Content1 before inserting keeps at most one
				// row per Content1 value. If content1 repeats a value, the later pair wins:
				// {"a","a"} with {"x","y"} leaves only a with y.
				db.delete("AmedasList", whereGroups, new String[] { content1[i] });
				db.insert("AmedasList", null, values);
			}

			// コミット
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The handle is closed in finally, after endTransaction has rolled the rows back.
			throw e;
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached. The handle is
			// then closed, so the next openDatabase call reopens it.
			db.endTransaction();
			db.close();

			content1 = null;
			content2 = null;
		}
	}



	/**
	 * DB読み込み
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getReadableDatabase(){
		// Returns the shared handle, opened if needed. Closing it affects every user of this
		// helper until the next call reopens it.
		if (openDatabase()){
			return db;
		}
		return db;
	}


}
