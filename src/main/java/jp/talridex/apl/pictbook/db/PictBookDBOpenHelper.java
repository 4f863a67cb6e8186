/*
 * Keeps one shared SQLite handle for the picture-book database file under FileUtil.DIR_PATH. The
 * handle is opened lazily, and the two tables are created on open if they are missing. getInstance
 * gives every caller the same helper. openDatabase must run before the handle is used, and both
 * insert and getReadableDatabase call it first. insert replaces AmedasList rows keyed by Content1
 * inside one transaction and then closes the handle, so the next openDatabase call reopens it.
 */
package jp.talridex.apl.pictbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.talridex.apl.pictbook.util.FileUtil;

public final class PictBookDBOpenHelper {

    public static final int DB_VER = 1; // データベースのバージョン

    /**
     * Cache of helpers; getInstance only ever uses the key "pictbase", so it holds at most one
     * entry.
     */
    private static Map<String, PictBookDBOpenHelper> instanceMap= new HashMap<String, PictBookDBOpenHelper>();

    private static final String DATABASE_NAME = FileUtil.DIR_PATH + "/" + "pictbase";
    
    // データベースのインスタンスを格納する変数
    private SQLiteDatabase db = null;

    /**
     * コンストラクター
     */
    private PictBookDBOpenHelper(Context context) {
    }

    /**
     * The static lock makes the check-then-put on instanceMap atomic, so two threads cannot create
     * two helpers; the constructor does not keep the context.
     */
    public synchronized static PictBookDBOpenHelper getInstance(Context context) {
    	PictBookDBOpenHelper pictBookDBOpenHelper = null;
    	if (instanceMap.containsKey("pictbase")) {
    		pictBookDBOpenHelper = instanceMap.get("pictbase");
        } else {
        	pictBookDBOpenHelper = new PictBookDBOpenHelper(context);
            instanceMap.put("pictbase", pictBookDBOpenHelper);
        }
        return pictBookDBOpenHelper;
    }


    /**
     * データベースのオープン 
     * テーブルがなければ、エラーとなるので、テーブルを作成 
     *
     * @return boolean true: 成功, false: 失敗
     * @throws SQLException
     */
    public boolean openDatabase() throws SQLException {
        try {
            // A handle closed by insert reports isOpen false, so it is reopened here; an already
            // open handle is reused and the table statements are skipped.
            if (db == null || ! db.isOpen()) {
                // The directory must exist before SQLite can create the database file inside it.
                if(!new File(FileUtil.DIR_PATH).exists()){
                    // 存在しなければ、ファイル用ディレクトリを生成
                    new File(FileUtil.DIR_PATH).mkdirs();
                }

                db = SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME, null);
                // テーブルがなければ、エラーとなるので、テーブルを作成
                db.execSQL( "create table if not exists PictureBook (_id integer primary key autoincrement, bookname text, genre text, author text, comment text, rewrite_flg integer not null, version integer, reserve1 text, reserve2 text, reserve3 text);");
                // insertの書込み先
                db.execSQL( "create table if not exists AmedasList (Content1 text, Content2 text);");

            }
        } catch(SQLException e) {
            throw e;
        }
        // Failures leave through the rethrown SQLException, so this point is reached only on
        // success and the method never returns false.
        return true;
    }


    /**
     * データベースへ入力処理
     *
     * @param content1 val1
     * @param content2 val2
     * @throws Exception
     */
    public void insert( String[] content1, String[] content2) throws Exception{
        try{
            //DBオープン
            openDatabase();
        }catch(Exception e){
            throw e;
        }
        //トランザクション開始
        db.beginTransaction();

        try{
            // content2 must have at least content1.length entries; an empty content1 commits an
            // empty transaction.
            for( int i = 0; i < content1.length; i++ ){
                // Deleting every row whose Content1 matches before inserting makes each pair act
                // as an upsert: inserting {"a"},{"x"} and later {"a"},{"y"} leaves the single row
                // a|y, and duplicate keys within one call keep the last value.
                String[] whereArgs = new String[] { content1[i] };
                String whereClause = "Content1 == ?";

                //Insert内容の設定
                ContentValues values = new ContentValues();
                values.put("Content1", content1[i]);
                values.put("Content2", content2[i]);

                //DBの更新
                db.delete("AmedasList", whereClause, whereArgs);
                db.insert("AmedasList", null, values);
            }

            //Exec
            db.setTransactionSuccessful();
        }catch(Exception e){
            // The handle is closed in finally, after endTransaction has rolled the rows back.
            throw e;
        }finally {
            //トランザクション終了
            db.endTransaction();

            //DBクローズ
            db.close();
        }
    }

    /**
     * openDatabase returns true or throws, so this yields the open shared handle or propagates the
     * SQLException; a later insert call closes this same handle.
     */
    public SQLiteDatabase getReadableDatabase() {
    	if (openDatabase())
    		return db;
    	else 
    		return db;
	}

}
