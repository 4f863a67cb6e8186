/*
 * Static helpers that read and write a picture-book app's SQLite data. There are two kinds of
 * database: one shared catalogue reached through PictBookDBOpenHelper, which holds the PictureBook
 * table, and one database per book reached through DBOpenHelper.getInstance(context, bookId),
 * which holds Page, PageData, Tenplate, PartsMap, TenpParts, ListData and MyData. Most methods
 * open a handle, run their queries, then close the cursor and the handle before returning, so no
 * state is carried between calls. Templates reach their parts in two hops: a Tenplate row's
 * tenp_item_N slots hold PartsMap ids, and each PartsMap row names one or two TenpParts rows.
 * insertBook creates the catalogue row, the book's folder tree and the book's starting data, which
 * is a blank list, a season list and four default templates.
 */
package jp.talridex.apl.pictbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.listadapter.BookListItem;
import jp.talridex.apl.pictbook.listadapter.CreatePageInfo;
import jp.talridex.apl.pictbook.listadapter.CreatePageListItem;
import jp.talridex.apl.pictbook.listadapter.CreateTenpItem;
import jp.talridex.apl.pictbook.listadapter.NewPageTemplateListItem;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.listadapter.TempPartsInfo;
import jp.talridex.apl.pictbook.listadapter.TemplateInfo;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.TenpPartsAttribute;
import jp.talridex.apl.pictbook.util.FileUtil;
import jp.talridex.apl.pictbook.util.ImageUtil;

/**
 * データベース処理共通クラス
 */
public class DBManager {

    /**
     * コンストラクタ
     */
    protected DBManager() {}

    /**
     * ＰｉｃｔＢｏｏｋテーブルを検索する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @return 絵本情報のリスト
     */
    public static List<BookListItem> selectBooksInfo(final Context context) {
        // Returns one BookListItem for every PictureBook row in the shared catalogue, in whatever
        // order SQLite returns them, because orderBy is null. An empty catalogue yields an empty
        // list, never null.
        List<BookListItem> bookInfoList = new ArrayList<BookListItem>();
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        LogManager.d("#### #####", "DB = " + db);
        String[] columns = {"_id", "bookname", "genre", "author", "comment", "rewrite_flg"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        // Because every optional clause is null, this amounts to selecting the six named columns
        // from all rows, with no filter, grouping or limit.
        Cursor cursor = db.query("PictureBook", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        // The getCount guard is needed because the do-while reads the first row before it tests
        // moveToNext. On an empty cursor, moveToFirst would fail and the getInt calls would throw.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int bookId = cursor.getInt(cursor.getColumnIndex("_id"));
                String bookName = cursor.getString(cursor.getColumnIndex("bookname"));
                String bookGenre = cursor.getString(cursor.getColumnIndex("genre"));
                String bookAuthor = cursor.getString(cursor.getColumnIndex("author"));
                String bookComment = cursor.getString(cursor.getColumnIndex("comment"));
                // rewrite_flg is kept as the raw int here. insertBook and updateBook write 1, and
                // isRewritable treats only the value 1 as true.
                int isRewritable = cursor.getInt(cursor.getColumnIndex("rewrite_flg"));
                bookInfoList.add(new BookListItem(bookId, bookName ,bookGenre ,bookAuthor ,bookComment, isRewritable));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database handle so that no open cursor outlives the
        // connection it reads from.
        cursor.close();
        db.close();
        return bookInfoList;
    }

    /**
     * Ｐａｇｅテーブルからページ情報を検索する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @return ページ名のリスト
     */
    public static List<CreatePageListItem> selectPages(final Context context, final int bookId) {
        // Lists every page of one book from that book's own database, in ascending page_number
        // order. Each item carries the page name, the row _id, the page number and the template id
        // the page uses.
        List<CreatePageListItem> pageList = new ArrayList<CreatePageListItem>();
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = {"_id", "pagename", "page_number", "tenp_id"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        // Sorting by page_number, not by _id, makes the list follow the order that
        // updatePageNoAdd, updatePageNoDel and movePageNo maintain, rather than the order in which
        // pages were inserted.
        String orderBy = "page_number";
        String limit = null;
        Cursor cursor = db.query("Page", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String pageName = cursor.getString(cursor.getColumnIndex("pagename"));
                int pageId = cursor.getInt(cursor.getColumnIndex("_id"));
                int pageNo = cursor.getInt(cursor.getColumnIndex("page_number"));
                int tempId = cursor.getInt(cursor.getColumnIndex("tenp_id"));
                CreatePageListItem item = new CreatePageListItem(pageName, pageId, pageNo, tempId);
                pageList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return pageList;
    }

    /**
     * 任意ページに該当する１ページを検索する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageNo
     *     任意のページ
     * @return ページ情報
     */
    public static CreatePageListItem selectPage(final Context context, final int bookId, final int pageNo) {
        // item stays null when no Page row has the given page_number, so callers must check for
        // null. If several rows ever shared a number, only the first row returned would be used.
        CreatePageListItem item = null;
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = { "_id", "pagename", "page_number", "tenp_id" };
        // The page number is joined straight into the WHERE text. Since it is an int, it can only
        // produce digits and an optional minus sign.
        String selection = "page_number" + " = " + pageNo;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "page_number";
        String limit = null;

        Cursor cursor = db.query("Page", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String pageName = cursor.getString(cursor.getColumnIndex("pagename"));
            int pageId = cursor.getInt(cursor.getColumnIndex("_id"));
            int tempId = cursor.getInt(cursor.getColumnIndex("tenp_id"));
            // The page number stored in the item is the argument, not a value read back from the
            // row. The WHERE clause guarantees that the two are equal.
            item = new CreatePageListItem(pageName, pageId, pageNo, tempId);
        }
        cursor.close();
        db.close();
        return item;
    }

    /**
     * 整数のＩＤを検索する。（任意ページ -> ページＩＤ）
     *
     * @param bookId
     *     絵本ＩＤ
     * @param context
     *     アプリケーションコンテキスト
     * @param pageNo
     *     任意のページ
     * @return 見つかったページＩＤ（見つからない場合は-1）
     */
    public static int getPageId(int bookId, final Context context, final int pageNo) {
        // Maps a page's position (page_number) to its row _id and returns -1 when no page has that
        // number. Unlike its neighbours, this method takes bookId as its first parameter.
        int pageId = -1;
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "page_number" +"="+pageNo;
        // A null column list fetches every column, but only _id is read from the first matching
        // row.
        Cursor cursor = db.query("Page", null, selection, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            pageId = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            db.close();
            return pageId;

        } else {
            cursor.close();
            db.close();
            return -1;
        }
    }

    /**
     * ＮＹＴＥテンプレートテーブルからテンプレート情報を検索
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @return テンプレートＩＤとテンプレート名のマップ
     */
    public static Map<Integer, String> selectAllTemplate(final Context context, final int bookId) {
        // Builds a map from template _id to template name for one book. A HashMap is used, so
        // iterating it does not follow id or insertion order. A book with no templates gives an
        // empty map.
        List<String> tenpNames = new ArrayList<String>();
        Map<Integer, String> nameIdMap = new HashMap<Integer, String>();
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = {"_id", "name"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query("Tenplate", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String tenpName = cursor.getString(cursor.getColumnIndex("name"));
                int tempId = cursor.getInt(cursor.getColumnIndex("_id"));
                // The key is the row _id, so callers can pass it on to selectTenpFromId,
                // selectTemplateParts or deleteTemplate.
                nameIdMap.put(tempId, tenpName);
                tenpNames.add(tenpName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return nameIdMap;
    }

    /**
     * ＮＹＴＥテンプレートテーブル・件数取得
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @return テンプレートの数
     */
    public static int getTemplateSum(final Context context, final int bookId) {
        // Counts the rows of the Tenplate table by fetching only the _id column and taking the
        // size of the cursor. It returns 0 when the table is empty.
        int count = 0;
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = {"_id"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor cursor = db.query("Tenplate", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * パーツマッピングテーブルからパーツＩＤを検索する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param id
     *     パーツマッピングテーブルの主キー
     * @return パーツＩＤ
     */
    public static Integer[] selectSpartsId(final Context context, final int bookId, final int id) {
        // Resolves a PartsMap row to the TenpParts ids it links to, and returns null when the row
        // does not exist. The array has length 1 or 2, depending on whether a second part is
        // recorded.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + "=" + id;
        Cursor cursor = db.query("PartsMap", null, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int sPartsId1 = cursor.getInt(cursor.getColumnIndex("sparts_id_1"));
            int sPartsId2 = cursor.getInt(cursor.getColumnIndex("sparts_id_2"));
            LogManager.i("LOGLOG", "sPartsId1:" + sPartsId1);
            LogManager.i("LOGLOG", "sPartsId2:" + sPartsId2);
            cursor.close();
            db.close();
            // A sparts_id_2 of 0 is taken to mean a single-part mapping. For a one-element array,
            // insertSpartsMap writes only sparts_id_1, so this branch returns {sPartsId1}. A
            // mapping built from {7, 8} would instead return {7, 8}.
            if(sPartsId2 == 0){
                db.close();
                return new Integer[] {sPartsId1};
            }else{
                db.close();
                return new Integer[] {sPartsId1, sPartsId2};
            }
        } else {
            // Reached when no PartsMap row has this _id. The caller gets null, not an empty array.
            LogManager.i("LOGLOG", "id " + id + " cursor is null");
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    /**
     * パーツＩＤからパーツマスタのデータを検索する。
     * （見つからない場合あり）
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param sPartsId
     *     パーツＩＤ
     * @return パーツマスタ
     */
    public static TenpPartsAttribute selectSparts(final Context context, final int bookId, final int sPartsId) {
        // Rebuilds a TenpPartsAttribute from one TenpParts row, or returns null when no row has
        // that id. The returned object has the same fields that insertTenpItem and updateTenpItem
        // write, so a read-modify-write round trip keeps every column.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + "=" + sPartsId;
        LogManager.i("LOGLOG", "selectSparts selection:" + selection);
        Cursor cursor = db.query("TenpParts", null, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int type = cursor.getInt(cursor.getColumnIndex("category"));
            int size = cursor.getInt(cursor.getColumnIndex("size"));
            int color = cursor.getInt(cursor.getColumnIndex("color"));
            int backColor = cursor.getInt(cursor.getColumnIndex("backColor"));
            int font = cursor.getInt(cursor.getColumnIndex("font"));
            int value = cursor.getInt(cursor.getColumnIndex("value"));
            int htmlFlg = cursor.getInt(cursor.getColumnIndex("html_flg"));
            String ratingName = cursor.getString(cursor.getColumnIndex("rating_title"));
            // The category column is passed as the constructor's first argument (type), ahead of
            // the row id. The order here is category, id, size, color, backColor, font, value,
            // which is not the column order.
            TenpPartsAttribute attribute = new TenpPartsAttribute(type, id, size, color, backColor, font, value);
            // Any non-zero html_flg counts as true, which matches insertTenpItem and
            // updateTenpItem storing 1 for true and 0 for false.
            if(htmlFlg == 0){
                attribute.setHtmlFlg(false);
            }else{
                attribute.setHtmlFlg(true);
            }
            // The rating title can be null for parts that are not ratings, and it is passed on
            // unchanged.
            attribute.setRatingTitle(ratingName);
            cursor.close();
            db.close();
            return attribute;
        } else {
            LogManager.i("LOGLOG", "cursor is null");
            LogManager.d("", "sPartsId " + sPartsId + " not found!!!");
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    /**
     * ー覧からテンプレートＩＤを指定して検索する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param tenpId
     *     テンプレートＩＤ
     * @return テンプレート
     */
    public static Cursor selectTenpFromId(final Context context, final int bookId, final int tenpId) {
        // Unlike the other readers, this one hands back the live cursor and closes neither the
        // cursor nor the database. The caller owns the cursor and must close it, and it may find
        // zero rows when the id is unknown.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + " = " + tenpId;
        return db.query("Tenplate", null, selection, null, null, null, null);
    }

    /**
     * テンプレートＩＤをセットしているページを取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param tempId
     *     テンプレートＩＤ
     * @return テンプレートを使用しているページ名の配列
     */
    public static String[] selectTempUsePage(final Context context, final int bookId, final int tempId) {
        // Returns the names of all pages whose tenp_id equals the given template id. When no page
        // uses the template, the result is null rather than an empty array, so null can be read as
        // "the template is unused".
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "tenp_id" + " = " + tempId;
        String[] columns = {"pagename", "tenp_id"};
        Cursor cursor = db.query("Page", columns, selection, null, null, null, null);
        // The inner moveToFirst check repeats the count test. Both paths that find nothing close
        // their resources and return null.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                List<String> pageNameList = new ArrayList<String>();
                do {
                    String pageName = cursor.getString(cursor.getColumnIndex("pagename"));
                    pageNameList.add(pageName);
                } while (cursor.moveToNext());
                cursor.close();
                db.close();
                return pageNameList.toArray(new String[0]);
            }
            cursor.close();
            db.close();
            return null;

        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * テンプレートを削除する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param tempId
     *     テンプレートＩＤ
     */
    public static void deleteTemplate(final Context context, final int bookId, final int tempId) {
        // Removes only the Tenplate row whose _id matches. The PartsMap and TenpParts rows it
        // pointed to, and any Page.tenp_id values that name it, are left as they are.
        // deleteMappingId is the method that removes mapping and part rows.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + " = " + tempId;
        db.delete("Tenplate", selection, null);
        db.close();
    }

/**
     * リストテーブルから検索した結果をＭＡＰ形式で取得する。
     * isBrankExcept が true の場合、空白リスト（グループＩＤが0）は一覧から除外する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param isBrankExcept
     *     空白リストを除外するか
     * @return リスト名一覧
     */
    public static Map<Integer, String> selectAllListName(final Context context, final int bookId, boolean isBrankExcept) {
        // Returns one entry per list group, keyed by a row _id taken from that group. Callers pass
        // the key back as listId to selectAllListDatas, updateListData or deleteList, which
        // resolve it to the group's group_id. With GROUP BY and no aggregate function, SQLite
        // fills _id and list_name from one row of each group.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "ListData";
        String selection = null;
        String[] columns = null;
        String[] selectionArgs = null;
        String groupBy = "group_id";
        String having = null;
        String orderBy = "_id" + " asc";
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        Map<Integer, String> idNameMap = new HashMap<Integer, String>();
        // When isBrankExcept is true, group 0 is skipped. That is the blank list created by
        // insertBlankList. For example, with groups 0 and 51234, passing true yields only the
        // 51234 entry, and passing false yields both.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                if(groupId != 0 || isBrankExcept == false){
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String listName = cursor.getString(cursor.getColumnIndex("list_name"));
                    idNameMap.put(id, listName);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return idNameMap;
    }

    /**
     * リスト一覧から任意のリストの内容を取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param listId
     *     リストＩＤ
     * @return リスト内容
     */
    public static List<String> selectAllListDatas(final Context context, final int bookId, String listId) {
        // A lookup in two steps. The given row id is resolved to its group_id, and then every row
        // of that group is read to collect its list_elements values in table order. listId is a
        // String joined straight into the WHERE text.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "ListData";
        String selection = "_id" + "=" + listId;
        String[] columns = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        List<String> dataList = new ArrayList<String>();
        // An id that names no row, such as one that updateListData has replaced, gives an empty
        // list.
        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return dataList;
        }
        // Only group_id is needed from the first row. Closing this cursor before the second query
        // keeps just one cursor open on the handle.
        int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
        cursor.close();
        int count = 0;
        selection = "group_id" + "=" + groupId;
        // This query cannot be empty, because the row found above belongs to this group. That is
        // why the do-while below reads without a count check.
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        do{
            String element = cursor.getString(cursor.getColumnIndex("list_elements"));
            dataList.add(element);
            count++;
        }while(cursor.moveToNext());
        cursor.close();
        db.close();
        return dataList;
    }
    /**
     * グループＩＤを指定してリストの内容を取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param groupId
     *     グループＩＤ
     * @return リスト内容
     */
    public static List<String> selectAllListDatasGroupId(final Context context, final int bookId, String groupId) {
        // Collects the elements of a list directly from its group id, in table order. An unknown
        // group gives an empty list. The id arrives as a String and is joined into the WHERE text.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "ListData";
        String selection = null;
        String[] columns = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        int count = 0;
        selection = "group_id" + "=" + groupId;
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        List<String> dataList = new ArrayList<String>();
        // The count check keeps the do-while from reading an empty cursor. moveToFirst above
        // simply returns false in that case.
        if(cursor.getCount()>0){
            do{
                String element = cursor.getString(cursor.getColumnIndex("list_elements"));
                dataList.add(element);
                count++;
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dataList;
    }
    /**
     * リスト名からグループＩＤを取得する。見つからない場合は-1を返す。
     */
   public static int selectListId(final Context context, final int bookId, final String listName){
        // Despite its name, this returns the group_id (not the _id) of the first row whose
        // list_name matches exactly, or -1 if there is none. The name is bound through the ?
        // placeholder, so quotes in it are not parsed as SQL.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "ListData";
        String selection = "list_name" + "=?";
        String[] columns = {"_id", "group_id", "list_name"};
        // String.valueOf on a null String reference yields the text "null", so a null listName
        // matches only rows literally named "null".
        String[] selectionArgs = {String.valueOf(listName)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                cursor.close();
                db.close();
                return groupId;
            }
            cursor.close();
            db.close();
            return -1;

        } else {
            cursor.close();
            db.close();
            return -1;
        }
   }
    /**
     * 最も古いリストのグループＩＤを取得する。見つからない場合は-1を返す。
     */
    public static int selectOldestGroupId(final Context context, final int bookId){
        // Reads all ListData rows in ascending _id order and returns the group_id of the lowest-id
        // row, or -1 when the table is empty. In a book fresh from insertBook, that is the blank
        // list's group 0, because insertDefaultData inserts the blank list before any other list.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "ListData";
        String selection = null;
        String[] columns = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "_id" + " asc";
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
                cursor.close();
                db.close();
                return groupId;
            }
            cursor.close();
            db.close();
            return -1;
        } else {
            cursor.close();
            db.close();
            return -1;
        }
    }
    /**
     * Returns the list_name of the first row in the given group, or null when the group has no
     * rows. The group id is a String and is joined into the WHERE text.
     */
    public static String selectListNameGroupId(final Context context, final int bookId, String groupId){
        LogManager.d("selectListNameGroupId", "groupId=" + groupId);
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "ListData";
        String selection = "group_id" + "=" + groupId;
        String[] columns = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String listName = null;
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        // moveToFirst is false on an empty cursor, so listName stays null when nothing matches.
        if(cursor.moveToFirst() && cursor.getCount()>0){
            LogManager.d("selectListNameGroupId", "ListCount=" + cursor.getCount());
            listName = cursor.getString(cursor.getColumnIndex("list_name"));
        }
        LogManager.d("selectListNameGroupId", "ListName=" + listName);
        cursor.close();
        db.close();
        return listName;
    }
    /**
     * The int-parameter form of the lookup above. It selects only the needed columns and likewise
     * returns null when the group has no rows. For the blank list (group 0), it returns the
     * single-space name that insertBlankList stores.
     */
    public static String selectListName(final Context context, final int bookId, final int groupId) {
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "ListData";
        String selection = "group_id" + "=" + groupId;
        String[] columns = {"_id", "group_id", "list_name"};
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String listName = cursor.getString(cursor.getColumnIndex("list_name"));
                cursor.close();
                db.close();
                return listName;
            }
            cursor.close();
            db.close();
            return null;

        } else {
            cursor.close();
            db.close();
            return null;
        }
    }
    /**
     * ＰＡＧＥテーブルを検索して、ページの作成情報を取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageId
     *     ページＩＤ
     * @return ＣＲＥＡＴＥページ情報
     */
    public static CreatePageInfo selectCreatePageInfo(final Context context, final int bookId, final int pageId) {
        // Builds a CreatePageInfo for one Page row selected by _id. It returns null when the row
        // is missing, or when its page_number or tenp_id is SQL NULL.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columnsPage = { "pagename", "page_number", "tenp_id" };
        String selection = "_id" + " = " + pageId;
        Cursor cursor = db.query("Page", columnsPage, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // getString returns null for an SQL NULL, while getInt would give 0 and hide the
            // missing value. That is why both numeric columns are checked as strings first.
            if (cursor.getString(cursor.getColumnIndex("page_number")) == null) {
                cursor.close();
                return null;
            }
            if (cursor.getString(cursor.getColumnIndex("tenp_id")) == null) {
                cursor.close();
                return null;
            }
            String pageName = cursor.getString(cursor.getColumnIndex("pagename"));
            int pageNo = cursor.getInt(cursor.getColumnIndex("page_number"));
            int templateId = cursor.getInt(cursor.getColumnIndex("tenp_id"));
            CreatePageInfo createPageInfo = new CreatePageInfo(pageId, pageName, pageNo, templateId);
            cursor.close();
            db.close();
            return createPageInfo;
        } else {
            LogManager.d("LOGLOG", "page not found");
            db.close();
            cursor.close();
            return null;
        }
    }

    /**
     * ＮＹＴＥテンプレートテーブルとパーツマッピングテーブルから使用するパーツのＩＤ（パーツマスタ）と
     * 個々のパーツ情報を検索して取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param templateId
     *     テンプレートＩＤ
     * @return ＮＹＴＥテンプレート情報
     */
    public static TemplateInfo selectTemplateInfo(final Context context, final int bookId, final String templateId) {
        // Assembles a TemplateInfo for one template. It first reads the template's background and
        // up to ten (item, type) slot pairs. It then resolves each item through PartsMap to its
        // one or two TenpParts ids and adds them to the result. The not-found flag is set only
        // when the template row itself cannot be read as exactly one row.
        LogManager.d("", "selectTemplateInfo START");
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        TemplateInfo templateInfo = new TemplateInfo(templateId);

        // ＮＹＴＥテンプレートテーブルからデータ取得
        String[] columnsTemplate = {"background", "tenp_type_1", "tenp_item_1", "tenp_type_2", "tenp_item_2", "tenp_type_3", "tenp_item_3", "tenp_type_4", "tenp_item_4", "tenp_type_5", "tenp_item_5", "tenp_type_6", "tenp_item_6", "tenp_type_7",
                "tenp_item_7", "tenp_type_8", "tenp_item_8", "tenp_type_9", "tenp_item_9", "tenp_type_10", "tenp_item_10"};
        String selectionTemplate = "_id" + " = " + templateId;
        Cursor cursorTemplate = db.query("Tenplate", columnsTemplate, selectionTemplate, null, null, null, null);
        if (cursorTemplate != null) {
            // The template must match exactly one row. Zero rows (an unknown id) goes to the else
            // branch, which marks the result as not found.
            if (cursorTemplate.getCount() == 1) {
                cursorTemplate.moveToFirst();
                templateInfo.setBackground(cursorTemplate.getInt(cursorTemplate.getColumnIndex("background")));
                String temp_item;
                String temp_type;
                List<String> partsIdList = new ArrayList<String>();
                List<String> partsTypeList = new ArrayList<String>();

                // Slot i+1 is read for i from 0 to 9. A slot is kept only when both its item and
                // its type are non-null, so the two lists stay the same length and index-aligned.
                // For example, if slots 1, 2 and 4 are filled and slot 3 is null, both lists have
                // three entries, in slot order 1, 2, 4.
                for (int i = 0; i < 10; i++) {
                    switch (i) {
                        case 0:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_1"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_1"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 1:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_2"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_2"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 2:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_3"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_3"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 3:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_4"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_4"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 4:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_5"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_5"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 5:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_6"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_6"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 6:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_7"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_7"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 7:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_8"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_8"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 8:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_9"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_9"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                        case 9:
                            temp_item = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_item_10"));
                            temp_type = cursorTemplate.getString(cursorTemplate.getColumnIndex("tenp_type_10"));
                            if (temp_item != null && temp_type != null) {
                                partsIdList.add(temp_item);
                                partsTypeList.add(temp_type);
                            }
                            break;
                    }
                }
                // The template cursor is closed here because everything needed has been copied
                // into the two lists before the PartsMap queries begin.
                cursorTemplate.close();

                // パーツマッピングテーブルからパーツマスタのＩＤ取得
                String[] columnPartsMap = {"sparts_id_1", "sparts_id_2"};
                // Each collected item is a PartsMap _id. addId receives the item id, its type, and
                // both sparts ids as strings. sparts_id_2 comes through as null for single-part
                // mappings written by insertSpartsMap.
                for (int i = 0; i < partsIdList.size(); i++) {
                    String selectionPartsMap = "_id" + " = " + partsIdList.get(i);
                    Cursor cursor = db.query("PartsMap", columnPartsMap, selectionPartsMap, null, null, null, null);
                    if (cursor != null) {
                        // If a mapping is missing or duplicated, the method returns at once with
                        // the entries added so far and without the not-found flag. The caller then
                        // receives a partially filled TemplateInfo.
                        if (cursor.getCount() == 1) {
                            cursor.moveToFirst();
                            templateInfo.addId(partsIdList.get(i), partsTypeList.get(i), cursor.getString(cursor.getColumnIndex("sparts_id_1")), cursor.getString(cursor.getColumnIndex("sparts_id_2")));
                            cursor.close();
                        } else {
                            LogManager.d("", "ERROR !! cursor is not 1 !! : " + cursor.getCount());
                            cursor.close();
                            db.close();
                            LogManager.d("", "selectTemplateInfo END");
                            return templateInfo;
                        }
                    } else {
                        db.close();
                        LogManager.d("", "ERROR !! cursor is NULL !!");
                        LogManager.d("", "selectTemplateInfo END");
                        return templateInfo;
                    }
                }
                db.close();
            } else {
                LogManager.d("", "ERROR !! cursorTemplate id not 1 !! : " + cursorTemplate.getCount());
                cursorTemplate.close();
                db.close();
                LogManager.d("", "selectTemplateInfo END");
                // Here the template row was missing or duplicated, so the not-found flag tells the
                // caller that the background and the ids were never filled.
                templateInfo.setNotFoundFlag(true);
                return templateInfo;
            }
        } else {
            db.close();
            LogManager.d("", "ERROR !! cursorTemplate is NULL !!");
            LogManager.d("", "selectTemplateInfo END");
            templateInfo.setNotFoundFlag(true);
            return templateInfo;
        }
        LogManager.d("", "selectTemplateInfo END");
        return templateInfo;
    }

    /**
     * ＰＡＧＥＤＡＴＡテーブルから、該当するページのページ情報リストを取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageId
     *     ページＩＤ
     * @return ページ情報リスト
     */
    public static List<PageDataInfo> selectPageDataInfoList(final Context context, final int bookId, final int pageId) {
        // Returns every PageData row of one page, with each column read as a String, and an empty
        // list when the page has none. The reserve1 column is passed as the last constructor
        // argument. insertPageData fills that column from getSoundFile.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<PageDataInfo> pageDataInfoList = new ArrayList<PageDataInfo>();
        String[] columns = {"_id", "sparts_id", "title", "text", "image_file", "icon_file", "list_value", "rating_value", "reserve1"};
        String selection = "page_id" + " = " + pageId;
        Cursor cursor = db.query("PageData", columns, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                pageDataInfoList.add(new PageDataInfo(cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("sparts_id")), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("text")), cursor.getString(cursor.getColumnIndex("image_file")), cursor.getString(cursor.getColumnIndex("icon_file")), cursor.getString(cursor.getColumnIndex("list_value")), cursor.getString(cursor.getColumnIndex("rating_value")),
                        cursor.getString(cursor.getColumnIndex("reserve1"))
                ));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return pageDataInfoList;
    }

    /**
     * パーツマスタテーブルから指定されたパーツＩＤの情報を取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param spartsId
     *     パーツＩＤ
     * @return テンプレートパーツ情報
     */
    public static TempPartsInfo selectTempPartsInfo(final Context context, final int bookId, final String spartsId) {
        // Reads one TenpParts row into a TempPartsInfo, with every column as a String and the
        // given id kept as passed. It returns null unless exactly one row matches.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        TempPartsInfo tempPartsInfo = null;
        String[] columns = {"category", "size", "color", "backColor", "font", "html_flg", "rating_title", "value"};
        String selection = "_id" + " = " + spartsId;
        Cursor cursor = db.query("TenpParts", columns, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            tempPartsInfo = new TempPartsInfo(spartsId, cursor.getString(cursor.getColumnIndex("category")), cursor.getString(cursor.getColumnIndex("size")), cursor.getString(cursor.getColumnIndex("color")), cursor.getString(cursor.getColumnIndex("backColor")), cursor.getString(cursor.getColumnIndex("font")), cursor.getString(cursor.getColumnIndex("html_flg")), cursor.getString(cursor.getColumnIndex("rating_title")), cursor.getString(cursor.getColumnIndex("value"))
            );
        }
        cursor.close();
        db.close();
        return tempPartsInfo;
    }

    /**
     * ＮＹＴＥテンプレートテーブルからテンプレートの一覧と使用するパーツ種別を取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @return ＮＹＴＥテンプレート一覧
     */
    public static List<NewPageTemplateListItem> selectTemplateInfoList(final Context context, final int bookId) {
        // Builds the template picker's list: for each template, its id, its name and the non-null
        // tenp_type values in slot order 1 to 10. The finally block closes the cursor and the
        // handle even if a read throws.
        List<NewPageTemplateListItem> list = new ArrayList<NewPageTemplateListItem>();
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = {"_id", "name", "tenp_type_1", "tenp_type_2", "tenp_type_3", "tenp_type_4", "tenp_type_5", "tenp_type_6", "tenp_type_7", "tenp_type_8", "tenp_type_9", "tenp_type_10"};
        Cursor cursor = null;
        List<String> parts;
        try {
            cursor = db.query("Tenplate", columns, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int templateId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String templateName = cursor.getString(cursor.getColumnIndex("name"));
                    String tempType_01 = cursor.getString(cursor.getColumnIndex("tenp_type_1"));
                    String tempType_02 = cursor.getString(cursor.getColumnIndex("tenp_type_2"));
                    String tempType_03 = cursor.getString(cursor.getColumnIndex("tenp_type_3"));
                    String tempType_04 = cursor.getString(cursor.getColumnIndex("tenp_type_4"));
                    String tempType_05 = cursor.getString(cursor.getColumnIndex("tenp_type_5"));
                    String tempType_06 = cursor.getString(cursor.getColumnIndex("tenp_type_6"));
                    String tempType_07 = cursor.getString(cursor.getColumnIndex("tenp_type_7"));
                    String tempType_08 = cursor.getString(cursor.getColumnIndex("tenp_type_8"));
                    String tempType_09 = cursor.getString(cursor.getColumnIndex("tenp_type_9"));
                    String tempType_10 = cursor.getString(cursor.getColumnIndex("tenp_type_10"));
                    // A fresh list is made for each row so that the items do not share one mutable
                    // list. Slots that are null are skipped, so a template with types only in
                    // slots 1 and 3 gets a two-element list.
                    parts = new ArrayList<String>();
                    if (tempType_01 != null) {
                        parts.add(tempType_01);
                    }
                    if (tempType_02 != null) {
                        parts.add(tempType_02);
                    }
                    if (tempType_03 != null) {
                        parts.add(tempType_03);
                    }
                    if (tempType_04 != null) {
                        parts.add(tempType_04);
                    }
                    if (tempType_05 != null) {
                        parts.add(tempType_05);
                    }
                    if (tempType_06 != null) {
                        parts.add(tempType_06);
                    }
                    if (tempType_07 != null) {
                        parts.add(tempType_07);
                    }
                    if (tempType_08 != null) {
                        parts.add(tempType_08);
                    }
                    if (tempType_09 != null) {
                        parts.add(tempType_09);
                    }
                    if (tempType_10 != null) {
                        parts.add(tempType_10);
                    }
                    list.add(new NewPageTemplateListItem(templateId, templateName, parts));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * 指定された情報で作成ページを追加する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param page_name
     *     ページ名
     * @param temp_id
     *     テンプレートＩＤ
     * @param page_number
     *     任意のページ（テーブルではページナンバー）
     * @return ＩＤ
     */
    public static long insertNewPage(final Context context, final int bookId, final String page_name, final int temp_id, final int page_number) {
        // Inserts one Page row and returns its new _id, or -1 if SQLiteDatabase.insert fails.
        // Other page numbers are not shifted. If updatePageNoAdd is needed to free page_number, it
        // must run before this insert, or it would shift the new row as well.
        LogManager.i("DBManager.insertNewPage", ">>>>>insertNewPage");
        LogManager.i("DBManager.insertNewPage", "bookId=" + bookId);
        LogManager.i("DBManager.insertNewPage", "page_name=" + page_name);
        LogManager.i("DBManager.insertNewPage", "temp_id=" + temp_id);
        LogManager.i("DBManager.insertNewPage", "page_number=" + page_number);
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("pagename", page_name);
        values.put("tenp_id", temp_id);
        values.put("page_number", page_number);
        long pageId = db.insert("Page", null, values);
        LogManager.i("DBManager.insertNewPage", "insert id: " + pageId);
        db.close();
        LogManager.i("DBManager.insertNewPage", "<<<<<insertNewPage");
        return pageId;
    }

    /**
     * 絵本の新しいデータを作成する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookName
     *     絵本名
     * @param author
     *     作者
     * @param genre
     *     ジャンル
     * @param comment
     *     コメント
     * @return 絵本ＩＤ（登録失敗時は-1）
     */
    public static int insertBook(final Context context, final String bookName, final String author, final String genre, final String comment) {
        // Creates a book in four steps: the catalogue row in the shared database, the folder tree
        // named after the new id, a MyData row in the book's own database, and finally the default
        // lists and templates. On failure it returns -1 before touching any file.
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookname", bookName);
        values.put("genre", genre);
        values.put("author", author);
        values.put("comment", comment);
        // A new book always starts with version 1 and rewrite_flg 1, so isRewritable reports true
        // for it.
        values.put("version", 1);
        values.put("rewrite_flg", 1);
        long id = db.insert("PictureBook", null, values);
        db.close();
        if (id == -1) {
            return -1;
        }
        // Each book's files live under FileUtil.DIR_PATH in a folder named pictbook_ plus the
        // catalogue id, such as pictbook_12. deleteBook removes the same path. The .nomedia file
        // placed in each folder is the Android convention that makes the media scanner skip it.
        File folderPath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id));
        FileUtil.mkdirs(folderPath);
        File bookNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/.nomedia"));
        try {
            if (!bookNoMedia.exists()) {
                // exists() is checked first so that a rerun leaves an existing marker alone. A
                // failed creation is ignored and does not stop the book from being created.
                bookNoMedia.createNewFile();
            }
        } catch (IOException e) {
        }

        File imagePath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "img"));
        FileUtil.mkdirs(imagePath);
        File imgNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "img" + "/.nomedia"));
        try {
            if (!imgNoMedia.exists()) {
                imgNoMedia.createNewFile();
            }
        } catch (IOException e) {
        }

        File iconImgPath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "icon"));
        FileUtil.mkdirs(iconImgPath);
        File iconNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "icon" + "/.nomedia"));
        try {
            if (!iconNoMedia.exists()) {
                iconNoMedia.createNewFile();
            }
        } catch (IOException e) {
        }
        // Runs once the icon folder and its .nomedia marker exist, and is given the new catalogue
        // id.
        ImageUtil.expandDefaultIcons(context, id);


        File movPath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "mov"));
        FileUtil.mkdirs(movPath);
        File movNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "mov" + "/.nomedia"));
        try {
            if (!movNoMedia.exists()) {
                movNoMedia.createNewFile();
            }
        } catch (IOException e) {
        }

        File soundPath = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "sound"));
        FileUtil.mkdirs(soundPath);
        File soundNoMedia = new File(new String(FileUtil.DIR_PATH + "/pictbook_" + id + "/" + "sound" + "/.nomedia"));
        try {
            if (!soundNoMedia.exists()) {
                soundNoMedia.createNewFile();
            }
        } catch (IOException e) {
        }

        int bookId;
        // The row id is narrowed to int for the per-book database and the return value. A value
        // above Integer.MAX_VALUE would wrap; for example, 2147483648L.intValue() gives
        // -2147483648.
        bookId = new Long(id).intValue();

        // The per-book database is opened with the new id, and its MyData row copies the catalogue
        // fields under the same _id, which updateMyData later matches on.
        SQLiteDatabase db2 = DBOpenHelper.getInstance(context, bookId).getReadableDatabase();
        ContentValues myValues = new ContentValues();
        myValues.put("_id", bookId);
        myValues.put("bookname", bookName);
        myValues.put("genre", genre);
        myValues.put("author", author);
        myValues.put("comment", comment);
        myValues.put("rewrite_flg", 1);
        db2.insert("MyData", null, myValues);
        db2.close();
        // The default data is written last, after the MyData row, into the same per-book database.
        insertDefaultData(context, new Long(id).intValue());
        return bookId;
    }

    /**
     * 絵本を更新する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param bookName
     *     絵本名
     * @param genre
     *     ジャンル
     * @param author
     *     作者
     * @param comment
     *     コメント
     */
    public static void updateBook(final Context context, final int bookId, final String bookName, final String author, final String genre, final String comment) {
        // Rewrites the catalogue fields of one book and resets rewrite_flg to 1 on every edit,
        // leaving version untouched. Only PictureBook changes here. updateMyData is what copies
        // these values into the book's own MyData table.
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookname", bookName);
        values.put("genre", genre);
        values.put("author", author);
        values.put("comment", comment);
        values.put("rewrite_flg", 1);
        String selection = "_id" + "=" + bookId;
        db.update("PictureBook", values, selection, null);
        db.close();
    }

    /**
     * ＰｉｃｔＢｏｏｋテーブルの内容と書き込み可能フラグで、絵本ＤＢのＭｙＤａｔａテーブルを更新する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param isRewritable
     *     書き込み可能フラグ
     */
    public static void updateMyData(final Context context, final int bookId, boolean isRewritable){
        // Copies one book's catalogue row, including its version, into the MyData row of that
        // book's database, together with the given rewritable flag. The catalogue handle is closed
        // before the per-book handle is opened. Nothing is written when the book id is not in the
        // catalogue.
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + "=" + bookId;
        Cursor cursor = db.query("PictureBook", null, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String bookName = cursor.getString(cursor.getColumnIndex("bookname"));
            String genre = cursor.getString(cursor.getColumnIndex("genre"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String comment = cursor.getString(cursor.getColumnIndex("comment"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            cursor.close();
            db.close();
            ContentValues values = new ContentValues();
            values.put("bookname", bookName);
            values.put("genre", genre);
            values.put("author", author);
            values.put("comment", comment);
            values.put("version", version);
            // The boolean goes into ContentValues as a Boolean, which SQLite stores as 1 or 0,
            // matching the int that selectBooksInfo and isRewritable read back.
            values.put("rewrite_flg", isRewritable);
            selection = "_id" + "=" + bookId;
            DBOpenHelper helper2 = DBOpenHelper.getInstance(context, bookId);
            SQLiteDatabase db2 = helper2.getReadableDatabase();
            db2.update("MyData", values, selection, null);
            db2.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
    /**
     * 絵本のバージョンが1でなければ1に更新する。
     */
    public static void updateBookVersion(final Context context, final int bookId){
        // Sets PictureBook.version to 1 only when the stored value differs, which skips an update
        // for books already at 1. An unknown book id does nothing.
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + "=" + bookId;
        Cursor cursor = db.query("PictureBook", null, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            if(version != 1) {
                ContentValues values = new ContentValues();
                values.put("version", 1);
                db.update("PictureBook", values, selection, null);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
    }

    /**
     * 初期リストとテンプをデータベースに登録する
     * @param context
     * @param bookId
     */
    private static void insertDefaultData(final Context context, final int bookId){
        // The blank list is inserted before the default templates so that it takes the lowest
        // ListData _id, which is what makes selectOldestGroupId return 0 for a new book.
        insertBlankList(context, bookId);
        insertDefaultTenplate(context, bookId);
    }

    /**
     * 空白リストを作成する
     * @param context
     * @param bookId
     */
    private static void insertBlankList(final Context context, final int bookId){
        // Writes the blank list as one ListData row: list_name is a single space, group_id is 0
        // and the element is empty. The loop runs exactly once, for the one empty item.
        List<String> dataList = new ArrayList<String>();
        dataList.add("");
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String listName = " ";
        List<String> items = new ArrayList<String>();
        items.add("");
        for (int i = 0; i < items.size(); i++) {
            ContentValues values = new ContentValues();
            if (listName != null) {
                values.put("list_name", listName);
            }
            // Group 0 marks the blank list. selectAllListName can leave it out, and insertListData
            // redraws if its random draw hits 0, because this row already uses that group.
            values.put("group_id", 0);
            values.put("list_elements", items.get(i));
            db.insert("ListData", null, values);
        }
        db.close();
    }
    /**
     * 未使用のグループＩＤを乱数で決めて、リストを登録する。
     *
     * @return 登録したグループＩＤ
     */
   public static int insertListData(final Context context, final int bookId, String listName, List<String> items) {
        // Stores a named list as one ListData row per element, all sharing a group_id drawn at
        // random and returned to the caller. An empty items list writes no rows, yet a group id is
        // still returned.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        SecureRandom r = new SecureRandom();
        r.nextInt();
        boolean uniFlg = false;
        int groupId;
        do {
            // The draw can be any int, including negative values and 0. The loop repeats until a
            // query finds no row with that group_id, so the id is unused at the time it is
            // checked.
            groupId = r.nextInt();
            Cursor cursor = db.query("ListData", new String[] {"group_id"}, "group_id" + "=" + groupId, null, null, null, null);
            if(cursor.getCount() == 0){
                uniFlg = true;
            }
            cursor.close();
        } while (uniFlg == false);

        for (int i = 0; i < items.size(); i++) {
            ContentValues values = new ContentValues();
            // When listName is null, the list_name column is left unset in every row of the group.
            if (listName != null) {
                values.put("list_name", listName);
            }
            values.put("group_id", groupId);
            values.put("list_elements", items.get(i));
            db.insert("ListData", null, values);
        }
        db.close();
        return groupId;
    }

    /**
     * PAGEDATAテーブルにデータを登録する(データＩＤが無ければ追加、あれば更新)
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageId
     *     ページＩＤ
     * @param pageDataInfo
     *     ページデータ
     */
    public static void insertPageData(final Context context, final int bookId, final int pageId, final PageDataInfo pageDataInfo){
        // Writes one page part, either inserting or updating it. A null getDataId means the part
        // has never been stored, so a new PageData row is inserted. Otherwise the row with that
        // _id is overwritten with all nine values. The sound file goes into the reserve1 column.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("page_id", pageId);
        values.put("sparts_id", pageDataInfo.getSpartsId());
        values.put("title", pageDataInfo.getTitle());
        values.put("text", pageDataInfo.getText());
        values.put("image_file", pageDataInfo.getImage());
        values.put("icon_file", pageDataInfo.getIconFile());
        values.put("list_value", pageDataInfo.getListValue());
        values.put("rating_value", pageDataInfo.getRatingValue());
        values.put("reserve1", pageDataInfo.getSoundFile());
        if (pageDataInfo.getDataId() == null){
            LogManager.d("", "insert SpartsID=" + pageDataInfo.getSpartsId());
            db.insert("PageData", null, values);
        }else{
            LogManager.d("", "update SpartsID=" + pageDataInfo.getSpartsId());
            LogManager.d("", "PageDataID=" + pageDataInfo.getDataId());
            // The data id is joined into the WHERE text, so it must be a numeric _id, such as one
            // read back by selectPageDataInfoList.
            String whereClause = "_id" + " = " + pageDataInfo.getDataId();
            db.update("PageData", values, whereClause, null);
        }
        db.close();
    }

    /**
     * リストテーブルのアイテムを更新する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param listId
     *     リストＩＤ
     * @param name
     *     リスト名
     * @param datas
     *     リストの要素
     */
    public static void updateListData(final Context context, final int bookId, final int listId, final String name, final List<String> datas) {
        // Replaces a whole list. The row id is resolved to its group_id, every row of that group
        // is deleted, and one fresh row per element is inserted under the same group_id and the
        // new name. The group keeps its id, but the rows get new _ids. An empty datas list leaves
        // the group with no rows, and an unknown listId changes nothing.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("ListData", new String[]{"_id", "group_id"}, "_id" + "=" + listId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            String whereClause = "group_id" + "=" + groupId;
            // delete returns the number of rows removed, and the new rows are inserted only after
            // the old rows of the group are gone.
            if (db.delete("ListData", whereClause, null) != -1) {
                for (int i = 0; i < datas.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("list_name", name);
                    values.put("group_id", groupId);
                    values.put("list_elements", datas.get(i));
                    db.insert("ListData", null, values);
                }
            }
            cursor.close();
            db.close();
            LogManager.i("LOGLOG", "<<<<<updateListData");
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
    /**
     * リストＩＤの属するグループのリストを削除する。
     *
     * @return 削除件数（対象が無い場合は-1）
     */
    public static long deleteList(final Context context, final int bookId, int listId) {
        // Removes every row of the group that the given row id belongs to and returns the number
        // of rows removed. It returns -1 when the listId names no row, so -1 and 0 mean different
        // things to a caller.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("ListData", new String[]{"_id", "group_id"}, "_id" + "=" + listId, null, null, null, null);
        long deletedCount;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            String whereClause = "group_id" + "=" + groupId;
            deletedCount = db.delete("ListData", whereClause, null);
            cursor.close();
            db.close();
        } else {
            deletedCount = -1;
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return deletedCount;
    }
    /**
     * 初期リストと初期テンプレート４種を登録する。
     */
    private static void insertDefaultTenplate(final Context context, final int bookId){
        // Seeds a new book with a season list and four templates. Each template item follows one
        // pattern: take a CreateTenpItem for a category and index, take its TenpPartsAttribute for
        // a view id, adjust it, store it with insertTenpItem, then wrap the part id with
        // insertSpartsMap. Each template's types and mapping ids are then passed to insertTenplate
        // in slot order.
        LogManager.d("## ##","Create Default List Start");
        List<String> dataList = new ArrayList<String>();
        dataList.add(context.getString(R.string.defaultList_season_spring));
        dataList.add(context.getString(R.string.defaultList_season_summer));
        dataList.add(context.getString(R.string.defaultList_season_autumn));
        dataList.add(context.getString(R.string.defaultList_season_winter));

        // The season list's group id is kept so that template 2's list part can point at it
        // through its value attribute.
        int listGroupId = insertListData(context, bookId, context.getString(R.string.defaultList_season_title), dataList);
        LogManager.d("## ##","Create Default List End");
        LogManager.d("## ##","Create Default Template 1 Start");
        // テンプレ１・アイテム１
        CreateTenpItem temp_1_item_1 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_TITLE, 0);
        // The view resource id selects which attribute set of the CreateTenpItem is taken for this
        // part.
        TenpPartsAttribute tempPartsAttribute_1_item_1 = temp_1_item_1.getTenpPartsAttribute(R.id.id_title_001);
        tempPartsAttribute_1_item_1.setColor(Color.BLACK);
        tempPartsAttribute_1_item_1.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_1_item_1.setSize(PartsAttributeConst.TEXT_SIZE_M);
        int type_1_item_1 = temp_1_item_1.getViewType();
        int id_1_item_1 = insertTenpItem(context, bookId, tempPartsAttribute_1_item_1);
        // Single-part items get a one-element mapping, so their PartsMap row has only sparts_id_1.
        int bPartsId_1_item_1 = insertSpartsMap(context, bookId, new int[]{id_1_item_1});
        // テンプレ１・アイテム２
        CreateTenpItem temp_1_item_2 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_GALLERY, 0);
        TenpPartsAttribute tempPartsAttribute_1_item_2 = temp_1_item_2.getTenpPartsAttribute(R.id.id_gallery_001);
        tempPartsAttribute_1_item_2.setSize(4);
        int type_1_item_2 = temp_1_item_2.getViewType();
        int id_1_item_2 = insertTenpItem(context, bookId, tempPartsAttribute_1_item_2);
        int bPartsId_1_item_2 = insertSpartsMap(context, bookId, new int[]{id_1_item_2});
        // テンプレ１・アイテム３
        CreateTenpItem temp_1_item_3 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_TEXT, 0);
        TenpPartsAttribute tempPartsAttribute_1_item_3 = temp_1_item_3.getTenpPartsAttribute(R.id.id_text_001);
        tempPartsAttribute_1_item_3.setColor(Color.BLACK);
        tempPartsAttribute_1_item_3.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_1_item_3.setSize(PartsAttributeConst.TEXT_SIZE_M);
        int type_1_item_3 = temp_1_item_3.getViewType();
        int id_1_item_3 = insertTenpItem(context, bookId, tempPartsAttribute_1_item_3);
        int bPartsId_1_item_3 = insertSpartsMap(context, bookId, new int[]{id_1_item_3});
            // テンプレ１をＤＢ登録
        List<String> typeList_1 = new ArrayList<String>();
        typeList_1.add(String.valueOf(type_1_item_1));
        typeList_1.add(String.valueOf(type_1_item_2));
        typeList_1.add(String.valueOf(type_1_item_3));
        // The type list and the mapping-id array must line up index for index, because
        // insertTenplate stores entry i in slot i+1.
        insertTenplate(context, bookId, "Template1", PartsAttributeConst.COLOR_WHITE, typeList_1, new int[]{bPartsId_1_item_1, bPartsId_1_item_2, bPartsId_1_item_3});
        LogManager.d("## ##","Create Default Template 1 End");
        LogManager.d("## ##","Create Default Template 2 Start");
        // テンプレ２・アイテム１
        CreateTenpItem temp_2_item_1 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_TITLE, 0);
        TenpPartsAttribute tempPartsAttribute_2_item_1 = temp_2_item_1.getTenpPartsAttribute(R.id.id_title_001);
        tempPartsAttribute_2_item_1.setColor(Color.BLACK);
        tempPartsAttribute_2_item_1.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_2_item_1.setSize(PartsAttributeConst.TEXT_SIZE_M);
        int type_2_item_1 = temp_2_item_1.getViewType();
        int id_2_item_1 = insertTenpItem(context, bookId, tempPartsAttribute_2_item_1);
        int bPartsId_2_item_1 = insertSpartsMap(context, bookId, new int[]{id_2_item_1});
        // テンプレ２・アイテム２
        CreateTenpItem temp_2_item_2 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_IMAGE, 0);
        TenpPartsAttribute tempPartsAttribute_2_item_2 = temp_2_item_2.getTenpPartsAttribute(R.id.id_image_001);
        tempPartsAttribute_2_item_2.setSize(4);
        int type_2_item_2 = temp_2_item_2.getViewType();
        int id_2_item_2 = insertTenpItem(context, bookId, tempPartsAttribute_2_item_2);
        int bPartsId_2_item_2 = insertSpartsMap(context, bookId, new int[]{id_2_item_2});
        // テンプレ２・アイテム３
        CreateTenpItem temp_2_item_3 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_TEXT, 1);
        TenpPartsAttribute tempPartsAttribute_2_item_3 = temp_2_item_3.getTenpPartsAttribute(R.id.id_text_002);
        tempPartsAttribute_2_item_3.setColor(Color.BLACK);
        tempPartsAttribute_2_item_3.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_2_item_3.setSize(PartsAttributeConst.TEXT_SIZE_M);
        int type_2_item_3 = temp_2_item_3.getViewType();
        int id_2_item_3 = insertTenpItem(context, bookId, tempPartsAttribute_2_item_3);
        int bPartsId_2_item_3 = insertSpartsMap(context, bookId, new int[]{id_2_item_3});
        // テンプレ２・アイテム４
        CreateTenpItem temp_2_item_4_1 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_LIST, 1);
        TenpPartsAttribute tempPartsAttribute_2_item_4_1 = temp_2_item_4_1.getTenpPartsAttribute(R.id.id_feature_004);
        tempPartsAttribute_2_item_4_1.setColor(Color.BLACK);
        tempPartsAttribute_2_item_4_1.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_2_item_4_1.setSize(4);
        tempPartsAttribute_2_item_4_1.setValue(1);
        int id_2_item_4_1 = insertTenpItem(context, bookId, tempPartsAttribute_2_item_4_1);
        CreateTenpItem temp_2_item_4_2 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_LIST, 1);
        TenpPartsAttribute tempPartsAttribute_2_item_4_2 = temp_2_item_4_2.getTenpPartsAttribute(R.id.id_feature_004_2_input_base);
        tempPartsAttribute_2_item_4_2.setColor(Color.BLACK);
        tempPartsAttribute_2_item_4_2.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_2_item_4_2.setSize(4);
        // The list part stores the season list's group id as its value, which ties this template
        // slot to the list created above.
        tempPartsAttribute_2_item_4_2.setValue(listGroupId);
        int type_2_item_4 = temp_2_item_4_2.getViewType();
        int id_2_item_4_2 = insertTenpItem(context, bookId, tempPartsAttribute_2_item_4_2);
        // A two-element array makes insertSpartsMap fill both sparts_id_1 and sparts_id_2.
        int bPartsId_2_item_4 = insertSpartsMap(context, bookId, new int[]{id_2_item_4_1, id_2_item_4_2});
            // テンプレ２をＤＢ登録
        List<String> typeList_2 = new ArrayList<String>();
        typeList_2.add(String.valueOf(type_2_item_1));
        typeList_2.add(String.valueOf(type_2_item_2));
        typeList_2.add(String.valueOf(type_2_item_3));
        typeList_2.add(String.valueOf(type_2_item_4));
        insertTenplate(context, bookId, "Template2", PartsAttributeConst.BACK_WHITE_PAPER, typeList_2, new int[]{bPartsId_2_item_1, bPartsId_2_item_2, bPartsId_2_item_3, bPartsId_2_item_4});
        LogManager.d("## ##","Create Default Template 2 End");
        LogManager.d("## ##","Create Default Template 3 Start");
        // テンプレ３・アイテム１
        CreateTenpItem temp_3_item_1 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_TITLE, 1);
        TenpPartsAttribute tempPartsAttribute_3_item_1 = temp_3_item_1.getTenpPartsAttribute(R.id.id_title_002);
        tempPartsAttribute_3_item_1.setColor(Color.BLACK);
        tempPartsAttribute_3_item_1.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_3_item_1.setSize(PartsAttributeConst.TEXT_SIZE_M);
        int type_3_item_1 = temp_3_item_1.getViewType();
        int id_3_item_1 = insertTenpItem(context, bookId, tempPartsAttribute_3_item_1);
        int bPartsId_3_item_1 = insertSpartsMap(context, bookId, new int[]{id_3_item_1});
        // テンプレ３・アイテム２
        CreateTenpItem temp_3_item_2 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_ICON, 0);
        // The icon part changes only its background colour and keeps the other attributes its
        // CreateTenpItem supplies.
        TenpPartsAttribute tempPartsAttribute_3_item_2 = temp_3_item_2.getTenpPartsAttribute(R.id.id_icon_base);
        tempPartsAttribute_3_item_2.setBackColor(Color.TRANSPARENT);
        int type_3_item_2 = temp_3_item_2.getViewType();
        int id_3_item_2 = insertTenpItem(context, bookId, tempPartsAttribute_3_item_2);
        int bPartsId_3_item_2 = insertSpartsMap(context, bookId, new int[]{id_3_item_2});
        // テンプレ３・アイテム３
        CreateTenpItem temp_3_item_3 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_TEXT, 0);
        TenpPartsAttribute tempPartsAttribute_3_item_3 = temp_3_item_3.getTenpPartsAttribute(R.id.id_text_001);
        tempPartsAttribute_3_item_3.setColor(Color.BLACK);
        tempPartsAttribute_3_item_3.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_3_item_3.setSize(PartsAttributeConst.TEXT_SIZE_M);
        int type_3_item_3 = temp_3_item_3.getViewType();
        int id_3_item_3 = insertTenpItem(context, bookId, tempPartsAttribute_3_item_3);
        int bPartsId_3_item_3 = insertSpartsMap(context, bookId, new int[]{id_3_item_3});
            // テンプレ３をＤＢ登録
        List<String> typeList_3 = new ArrayList<String>();
        typeList_3.add(String.valueOf(type_3_item_1));
        typeList_3.add(String.valueOf(type_3_item_2));
        typeList_3.add(String.valueOf(type_3_item_3));
        insertTenplate(context, bookId, "Template3", PartsAttributeConst.BACK_OLD_PAPER, typeList_3, new int[]{bPartsId_3_item_1, bPartsId_3_item_2, bPartsId_3_item_3});
        LogManager.d("## ##","Create Default Template 3 End");
        LogManager.d("## ##","Create Default Template 4 Start");
        // テンプレ４・アイテム１
        CreateTenpItem temp_4_item_1 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_IMAGE, 0);
        TenpPartsAttribute tempPartsAttribute_4_item_1 = temp_4_item_1.getTenpPartsAttribute(R.id.id_image_001);
        tempPartsAttribute_4_item_1.setSize(PartsAttributeConst.SIZE_SINGLE_L);
        int type_4_item_1 = temp_4_item_1.getViewType();
        int id_4_item_1 = insertTenpItem(context, bookId, tempPartsAttribute_4_item_1);
        int bPartsId_4_item_1 = insertSpartsMap(context, bookId, new int[]{id_4_item_1});
        // テンプレ４・アイテム２
        CreateTenpItem temp_4_item_2 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_TEXT, 0);
        TenpPartsAttribute tempPartsAttribute_4_item_2 = temp_4_item_2.getTenpPartsAttribute(R.id.id_text_001);
        tempPartsAttribute_4_item_2.setColor(Color.BLACK);
        tempPartsAttribute_4_item_2.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_4_item_2.setSize(PartsAttributeConst.TEXT_SIZE_M);
        tempPartsAttribute_4_item_2.setFont(PartsAttributeConst.FONT_ANZU);
        int type_4_item_2 = temp_4_item_2.getViewType();
        int id_4_item_2 = insertTenpItem(context, bookId, tempPartsAttribute_4_item_2);
        int bPartsId_4_item_2 = insertSpartsMap(context, bookId, new int[]{id_4_item_2});
        // テンプレ４・アイテム３
        CreateTenpItem temp_4_item_3_1 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_RATING, 1);
        TenpPartsAttribute tempPartsAttribute_4_item_3_1 = temp_4_item_3_1.getTenpPartsAttribute(R.id.id_rating_title_002);
        tempPartsAttribute_4_item_3_1.setColor(Color.BLACK);
        tempPartsAttribute_4_item_3_1.setBackColor(Color.TRANSPARENT);
        tempPartsAttribute_4_item_3_1.setSize(PartsAttributeConst.TEXT_SIZE_M);
        tempPartsAttribute_4_item_3_1.setFont(PartsAttributeConst.FONT_ANZU);
        int type_4_item_3 = temp_4_item_3_1.getViewType();
        int id_4_item_3_1 = insertTenpItem(context, bookId, tempPartsAttribute_4_item_3_1);
        CreateTenpItem temp_4_item_3_2 = CreateTenpItem.getCreateTenpItem(context, bookId, PartsConst.CATEGORY_RATING, 1);
        TenpPartsAttribute tempPartsAttribute_4_item_3_2 = temp_4_item_3_2.getTenpPartsAttribute(R.id.id_rating_002_base);
        tempPartsAttribute_4_item_3_2.setBackColor(Color.TRANSPARENT);
        // The rating value attribute starts at PartsAttributeConst.RATING_M for the second rating
        // part.
        tempPartsAttribute_4_item_3_2.setValue(PartsAttributeConst.RATING_M);
        int id_4_item_3_2 = insertTenpItem(context, bookId, tempPartsAttribute_4_item_3_2);
        int bPartsId_4_item_3 = insertSpartsMap(context, bookId, new int[]{id_4_item_3_1, id_4_item_3_2});
            // テンプレ４をＤＢ登録
        List<String> typeList_4 = new ArrayList<String>();
        typeList_4.add(String.valueOf(type_4_item_1));
        typeList_4.add(String.valueOf(type_4_item_2));
        typeList_4.add(String.valueOf(type_4_item_3));
        // Template 4 is stored with three slots, whose third slot maps to both rating parts.
        insertTenplate(context, bookId, "Template4", PartsAttributeConst.COLOR_RED_PALE, typeList_4, new int[]{bPartsId_4_item_1, bPartsId_4_item_2, bPartsId_4_item_3});
        LogManager.d("## ##","Create Default Template 4 End");
    }

    /**
     * パーツマスタテーブルに新しいテンプレ情報を登録する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param tenpPartsAttri
     *     テンプレートの見栄え
     * @return 登録したＩＤ
     */
    public static int insertTenpItem(final Context context, final int bookId, final TenpPartsAttribute tenpPartsAttri){
        // Inserts one TenpParts row from an attribute object and returns its new _id narrowed to
        // int, which is -1 if the insert fails. The boolean html flag is stored as 1 or 0, the
        // form selectSparts reads back.
        LogManager.d("", ">>>>>insertTenpItem");
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("category", tenpPartsAttri.getCategory());
        values.put("size", tenpPartsAttri.getSize());
        values.put("color", tenpPartsAttri.getColor());
        values.put("backColor", tenpPartsAttri.getBackColor());
        values.put("font", tenpPartsAttri.getFont());
        values.put("value", tenpPartsAttri.getValue());
        if(tenpPartsAttri.isHtmlFlg()){
            values.put("html_flg", 1);
        }else{
            values.put("html_flg", 0);
        }
        values.put("rating_title", tenpPartsAttri.getRatingTitle());
        long id = db.insert("TenpParts", null, values);
        db.close();
        LogManager.d("", ">>>>>insertTenpItem");
        return new Long(id).intValue();
    }

    /**
     * テンプレートアイテムの更新
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param id
     *     パーツＩＤ
     * @param tenpPartsAttri
     *     テンプレートの見栄え
     */
    public static void updateTenpItem(final Context context, final int bookId, final int id, final TenpPartsAttribute tenpPartsAttri){
        // Overwrites every TenpParts column of the row with the given id from the attribute
        // object. update returns the number of rows changed, which is 0 for an unknown id.
        LogManager.d("", ">>>>>updateTenpItem");
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("category", tenpPartsAttri.getCategory());
        values.put("size", tenpPartsAttri.getSize());
        values.put("color", tenpPartsAttri.getColor());
        values.put("backColor", tenpPartsAttri.getBackColor());
        values.put("font", tenpPartsAttri.getFont());
        values.put("value", tenpPartsAttri.getValue());
        if(tenpPartsAttri.isHtmlFlg()){
            values.put("html_flg", 1);
        }else{
            values.put("html_flg", 0);
        }
        values.put("rating_title", tenpPartsAttri.getRatingTitle());
        long result = db.update("TenpParts", values, "_id" + "=" + id, null);
        if(result <= -1){
            LogManager.d("", "ERROR! updateTenpItem is failed!");
        }
        db.close();
        LogManager.d("", "<<<<<updateTenpItem");
    }

    /**
     * パーツマッピングテーブルを検索して、
     * ＩＤに対応づけられている情報を削除する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param partsMappingId
     *     マッピングＩＤ
     */
    public static void deleteMappingId(final Context context, final int bookId, final int partsMappingId) {
        // Deletes a mapping together with the parts it owns. The PartsMap row is read, its
        // TenpParts rows are deleted (both when sparts_id_2 is non-zero, otherwise only the
        // first), and then the mapping row itself is deleted. An unknown mapping id is only
        // logged.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        LogManager.i("LOGLOG", "deleteMappingId " + partsMappingId);
        String selection = "_id" + "= " + partsMappingId;
        Cursor cursor = db.query("PartsMap", null, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int sPartsId1 = cursor.getInt(cursor.getColumnIndex("sparts_id_1"));
            int sPartsId2 = cursor.getInt(cursor.getColumnIndex("sparts_id_2"));
            LogManager.i("LOGLOG", "sPartsId1 " + sPartsId1);
            LogManager.i("LOGLOG", "sPartsId2 " + sPartsId2);
            // As in selectSpartsId, a sparts_id_2 of 0 means a single-part mapping, so only
            // sPartsId1 is removed in that case.
            if (sPartsId2 != 0) {
                selection = "_id" + "= " + sPartsId1;
                db.delete("TenpParts", selection, null);
                selection = "_id" + "= " + sPartsId2;
                db.delete("TenpParts", selection, null);
            } else {
                selection = "_id" + "= " + sPartsId1;
                db.delete("TenpParts", selection, null);
            }
            selection = "_id" + "= " + partsMappingId;
            db.delete("PartsMap", selection, null);
            cursor.close();
            db.close();
        } else {
            LogManager.e("", "partsMappingId " + partsMappingId + " is not found!!!");
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * パーツマッピングテーブルを登録する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param sPartsIds
     *     マッピングするパーツー覧
     * @return 登録したマッピングＩＤ
     */
    public static int insertSpartsMap(final Context context, final int bookId, final int[] sPartsIds){
        // Stores a mapping for one or two TenpParts ids and returns the new PartsMap _id as an
        // int. Arrays of any other length insert nothing and return 0.
        LogManager.i("LOGLOG", ">>>>>insertSpartsMap");
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        long id = 0;
        if (sPartsIds.length == 1) {
            // パーツＩＤ
            int sPartsId = sPartsIds[0];
            ContentValues values = new ContentValues();
            values.put("sparts_id_1", sPartsId);
            id = db.insert("PartsMap", null, values);
        } else if (sPartsIds.length == 2){
            // パーツＩＤ
            int sPartsId1 = sPartsIds[0];
            int sPartsId2 = sPartsIds[1];
            ContentValues values = new ContentValues();
            values.put("sparts_id_1", sPartsId1);
            values.put("sparts_id_2", sPartsId2);
            id = db.insert("PartsMap", null, values);
        }
        LogManager.i("LOGLOG", "<<<<<insertSpartsMap");
        db.close();
        return new Long(id).intValue();
    }

    /**
     * ＮＹＴＥテンプレートテーブルに情報を登録する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param tenpName
     *     テンプレート名
     * @param backColor
     *     背景色
     * @param typeList
     *     テンプレタイプリスト
     * @param bPartsId
     *     パーツＩＤ
     */
    public static void insertTenplate(final Context context, final int bookId, final String tenpName, final int backColor, final List<String> typeList, final int[] bPartsId) {
        // Inserts a new template row with a name, a background value and up to ten slots. Slot i+1
        // takes typeList entry i and bPartsId entry i. bPartsId must be at least as long as
        // typeList, or indexing throws. Entries beyond index 9 match no case and are dropped, and
        // unused slots stay NULL.
        LogManager.d("", ">>>>>insertTenplate");
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", tenpName);
        values.put("background", backColor);
        for (int i = 0; i < typeList.size(); i++) {
            switch (i) {
                case 0:
                    values.put("tenp_type_1", typeList.get(i));
                    values.put("tenp_item_1", bPartsId[i]);
                    break;
                case 1:
                    values.put("tenp_type_2", typeList.get(i));
                    values.put("tenp_item_2", bPartsId[i]);
                    break;
                case 2:
                    values.put("tenp_type_3", typeList.get(i));
                    values.put("tenp_item_3", bPartsId[i]);
                    break;
                case 3:
                    values.put("tenp_type_4", typeList.get(i));
                    values.put("tenp_item_4", bPartsId[i]);
                    break;
                case 4:
                    values.put("tenp_type_5", typeList.get(i));
                    values.put("tenp_item_5", bPartsId[i]);
                    break;
                case 5:
                    values.put("tenp_type_6", typeList.get(i));
                    values.put("tenp_item_6", bPartsId[i]);
                    break;
                case 6:
                    values.put("tenp_type_7", typeList.get(i));
                    values.put("tenp_item_7", bPartsId[i]);
                    break;
                case 7:
                    values.put("tenp_type_8", typeList.get(i));
                    values.put("tenp_item_8", bPartsId[i]);
                    break;
                case 8:
                    values.put("tenp_type_9", typeList.get(i));
                    values.put("tenp_item_9", bPartsId[i]);
                    break;
                case 9:
                    values.put("tenp_type_10", typeList.get(i));
                    values.put("tenp_item_10", bPartsId[i]);
                    break;
            }
        }
        long result = db.insert("Tenplate", null, values);
        if(result == -1){
            LogManager.d("", "insert template ERROR!");
        }
        db.close();
        LogManager.d("", "<<<<<insertTenplate");
    }

    /**
     * ＮＹＴＥテンプレートテーブルの情報を更新する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param tenpName
     *     テンプレート名
     * @param backColor
     *     背景色
     * @param typeList
     *     テンプレタイプリスト
     * @param bPartsId
     *     パーツＩＤ
     * @param templateId
     *     テンプレートＩＤ
     * @param currentList
     *     テンプレートのアイテム一覧（件数分を登録する）
     */
    public static void updateTenplate(final Context context, final int bookId, final String tenpName, final int backColor, final List<String> typeList, final int[] bPartsId, final int templateId, final List<CreateTenpItem> currentList){
        // Replaces a template by deleting its row and inserting a full new one under the same _id.
        // Slots not written this time therefore become NULL instead of keeping old values, while
        // pages that reference templateId still find it. The loop runs for currentList.size(), so
        // typeList and bPartsId must have at least that many entries.
        LogManager.d("", ">>>>>updateTenplate");
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        db.delete("Tenplate", "_id" + "=" + templateId, null);
        ContentValues values = new ContentValues();
        values.put("name", tenpName);
        values.put("background", backColor);
        for(int i= 0; i < currentList.size(); i++){
            switch(i){
                case 0:
                    values.put("tenp_type_1", typeList.get(i));
                    values.put("tenp_item_1", bPartsId[i]);
                    break;
                case 1:
                    values.put("tenp_type_2", typeList.get(i));
                    values.put("tenp_item_2", bPartsId[i]);
                    break;
                case 2:
                    values.put("tenp_type_3", typeList.get(i));
                    values.put("tenp_item_3", bPartsId[i]);
                    break;
                case 3:
                    values.put("tenp_type_4", typeList.get(i));
                    values.put("tenp_item_4", bPartsId[i]);
                    break;
                case 4:
                    values.put("tenp_type_5", typeList.get(i));
                    values.put("tenp_item_5", bPartsId[i]);
                    break;
                case 5:
                    values.put("tenp_type_6", typeList.get(i));
                    values.put("tenp_item_6", bPartsId[i]);
                    break;
                case 6:
                    values.put("tenp_type_7", typeList.get(i));
                    values.put("tenp_item_7", bPartsId[i]);
                    break;
                case 7:
                    values.put("tenp_type_8", typeList.get(i));
                    values.put("tenp_item_8", bPartsId[i]);
                    break;
                case 8:
                    values.put("tenp_type_9", typeList.get(i));
                    values.put("tenp_item_9", bPartsId[i]);
                    break;
                case 9:
                    values.put("tenp_type_10", typeList.get(i));
                    values.put("tenp_item_10", bPartsId[i]);
                    break;
            }
        }
        // Setting _id explicitly reuses the deleted row's id, rather than letting SQLite assign a
        // new one.
        values.put("_id", templateId);
        long result = db.insert("Tenplate", null, values);
        if(result <= -1){
            LogManager.d("", "insert template ERROR!");
        }
        LogManager.d("", "<<<<<updateTenplate");
        db.close();
    }

    /**
     * ＰＡＧＥテーブルの更新処理（新規でページを追加するもの）
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageNo
     *     任意のページ
     */
    public static void updatePageNoAdd(final Context context, final int bookId, final int pageNo) {
        // Opens a gap at pageNo by adding 1 to every page numbered pageNo or higher, updating each
        // row by _id. For example, with pages 1, 2 and 3 and pageNo 2, the pages become 1, 3 and
        // 4, leaving 2 free for insertNewPage.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = {"_id", "page_number"};
        String selection = "page_number" + " >= " + pageNo;
        Cursor cursor = db.query("Page", columns, selection, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContentValues values = new ContentValues();
                values.put("page_number", cursor.getInt(cursor.getColumnIndex("page_number")) + 1);
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String[] ids = new String[]{id};
                db.update("Page", values, "_id=?", ids);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * ＰＡＧＥテーブルの更新処理（削除でページを削除するもの）
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageNo
     *     任意のページ
     */
    public static void updatePageNoDel(final Context context, final int bookId, final int pageNo){
        // Closes a gap after a page is removed by subtracting 1 from every page numbered above
        // pageNo. For example, after page 2 of pages 1 to 4 is deleted, pages 3 and 4 become 2 and
        // 3. The page numbered pageNo itself is not touched.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] columns = { "_id", "page_number" };
        String selection = "page_number" + " > " + pageNo;

        Cursor cursor = db.query("Page", columns, selection, null, null, null, null);

        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();

            do{
                ContentValues values = new ContentValues();
                values.put("page_number", cursor.getInt(cursor.getColumnIndex("page_number")) - 1);
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String[] ids = new String[]{id};
                db.update("Page", values, "_id=?", ids);


            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * ＰＡＧＥテーブルの更新処理。
     * ページ番号をもとにページの情報の更新処理を行う。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param page_name
     *     ページ名
     * @param temp_id
     *     テンプレートＩＤ
     * @param page_number
     *     任意のページ
     */
    public static void updatePage(final Context context, final int bookId, final String page_name, final int temp_id, final int page_number) {
        // Rewrites the name and template of the page found by its page_number, not its _id. The
        // page_number is written back unchanged, and every row with that number is updated.
        // updateRec in the log is the number of rows changed.
        LogManager.i("DBManager.updatePage", ">>>>>updatePage");
        LogManager.i("DBManager.updatePage", "bookId=" + bookId);
        LogManager.i("DBManager.updatePage", "page_name=" + page_name);
        LogManager.i("DBManager.updatePage", "temp_id=" + temp_id);
        LogManager.i("DBManager.updatePage", "page_number=" + page_number);
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("pagename", page_name);
        values.put("tenp_id", temp_id);
        values.put("page_number", page_number);
        String select = "page_number" + " = " + page_number;
        int updateRec = db.update("Page", values, select, null);
        LogManager.i("DBManager.updatePage", "updateRec=" + updateRec);
        db.close();
        LogManager.i("DBManager.updatePage", "<<<<<updatePage");
    }

    /**
     * ページを削除する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageId
     *     ページＩＤ
     */
    public static void deletePage(final Context context, final int bookId, final String pageId) {
        // Deletes a page row and every PageData row that belongs to it. The remaining page numbers
        // are not renumbered; updatePageNoDel does that. pageId is a String joined into both WHERE
        // clauses.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selectionPage = "_id" + " = " + pageId;
        db.delete("Page", selectionPage, null);
        String selectionPageData = "page_id" + " = " + pageId;
        db.delete("PageData", selectionPageData, null);
        db.close();
    }

    /**
     * 絵本を削除する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     */
    public static void deleteBook(final Context context, final int bookId) {
        // Removes the catalogue row first and then the book's folder tree under FileUtil.DIR_PATH,
        // the same pictbook_ path that insertBook created.
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + " = " + bookId;
        db.delete("PictureBook", selection, null);
        db.close();

        File folderPath = new File( FileUtil.DIR_PATH + "/pictbook_" + bookId );
        FileUtil.deleteFile(folderPath);
    }

    /**
     * 書き込み可能フラグを取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @return フラグ（true / false）
     */
    public static boolean isRewritable(final Context context, final int bookId){
        // Reports whether a book's rewrite_flg equals 1. Any other stored value gives false, and a
        // book id missing from the catalogue throws NullPointerException instead of returning a
        // value.
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + "=" + bookId;
        String[] columns = {"_id", "rewrite_flg"};
        Cursor cursor = db.query("PictureBook", columns, selection, null, null, null, null);
        if(cursor != null && cursor.getCount()>0){
            cursor.moveToFirst();
            int isRewritable = cursor.getInt(cursor.getColumnIndex("rewrite_flg"));
            cursor.close();
            db.close();
            if(isRewritable == 1){
                return true;
            }else{
                return false;
            }
        }else{
          throw new NullPointerException("rewritableFlg is not found!!!");
        }
    }

    /**
     * ＰＡＧＥＤＡＴＡテーブルからパーツアイテムを削除する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @param bookId
     *     絵本ＩＤ
     * @param pageDataInfo
     *     ページ情報
     */
    public static void deletePageData(final Context context, final int bookId, final PageDataInfo pageDataInfo){
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The data id is quoted as a text literal in the WHERE clause, unlike the unquoted id that
        // insertPageData uses.
        String selection = "_id" + " = " + "'" + pageDataInfo.getDataId() + "'";
        db.delete("PageData", selection, null);
        db.close();
    }

    /**
     * ジャンル一覧を取得する。
     *
     * @param context
     *     アプリケーションコンテキスト
     * @return ジャンル文字列リスト
     */
    public static List<String> selectGenreName(final Context context){
        // Collects distinct, non-empty genres from all books, with a single-space entry placed
        // first as the blank choice. The HashSet removes duplicates, so the order after the first
        // entry is not fixed. For example, genres A, empty, null, A and B give a space followed by
        // A and B in some order. With no books at all, the result is null.
        PictBookDBOpenHelper helper = PictBookDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("PictureBook", new String[]{"genre"}, null, null, null, null, null);
        if(cursor != null && cursor.getCount()>0){
            cursor.moveToFirst();
            List<String> genreList = new ArrayList<String>();
            do{
                String genre = cursor.getString(cursor.getColumnIndex("genre"));
                if(genre != null) {
                    if (genre.length() != 0) {
                        genreList.add(cursor.getString(cursor.getColumnIndex("genre")));
                    }
                }
            }while(cursor.moveToNext());
            Set<String> set = new HashSet<String>();
            set.addAll(genreList);
            genreList = new ArrayList<String>();
            genreList.add(" ");
            genreList.addAll(set);
            cursor.close();
            db.close();
            return genreList;
        }else{
            if(cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
    }

    /**
     * テンプレに使用されているパーツの種別を取得する。
     * @param context
     * @param bookId
     * @param tempId
     * @return パーツ種別の配列（テンプレートが見つからない場合はnull）
     */
    public static String[] selectTemplateParts(final Context context, final int bookId, final int tempId){
        // Returns the part types of one template in slot order, skipping slots that are NULL or
        // hold "0". It returns null when no template has the id. The id is quoted as text in the
        // WHERE clause.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "_id" + " = " + "'" + tempId + "'";
        Cursor cursor = db.query("Tenplate", null, selection, null, null, null, null);
        if(cursor.getCount() > 0 && cursor.moveToFirst()){
            List<String> partsList = new ArrayList<String>();
            String item1 = cursor.getString(cursor.getColumnIndex("tenp_type_1"));
            if(item1 != null) {
                if(!item1.equals("0")){
                    partsList.add(item1);
                }
            }
            String item2 = cursor.getString(cursor.getColumnIndex("tenp_type_2"));
            if(item2 != null) {
                if(!item2.equals("0")){
                    partsList.add(item2);
                }
            }
            String item3 = cursor.getString(cursor.getColumnIndex("tenp_type_3"));
            if(item3 != null) {
                if(!item3.equals("0")){
                    partsList.add(item3);
                }
            }
            String item4 = cursor.getString(cursor.getColumnIndex("tenp_type_4"));
            if(item4 != null) {
                if(!item4.equals("0")){
                    partsList.add(item4);
                }
            }
            String item5 = cursor.getString(cursor.getColumnIndex("tenp_type_5"));
            if(item5 != null) {
                if(!item5.equals("0")){
                    partsList.add(item5);
                }
            }
            String item6 = cursor.getString(cursor.getColumnIndex("tenp_type_6"));
            if(item6 != null) {
                if(!item6.equals("0")){
                    partsList.add(item6);
                }
            }
            String item7 = cursor.getString(cursor.getColumnIndex("tenp_type_7"));
            if(item7 != null) {
                if(!item7.equals("0")){
                    partsList.add(item7);
                }
            }
            String item8 = cursor.getString(cursor.getColumnIndex("tenp_type_8"));
            if(item8 != null) {
                if(!item8.equals("0")){
                    partsList.add(item8);
                }
            }
            String item9 = cursor.getString(cursor.getColumnIndex("tenp_type_9"));
            if(item9 != null) {
                if(!item9.equals("0")){
                    partsList.add(item9);
                }
            }
            String item10 = cursor.getString(cursor.getColumnIndex("tenp_type_10"));
            if(item10 != null) {
                if(!item10.equals("0")){
                    partsList.add(item10);
                }
            }
            String[] parts = partsList.toArray(new String[0]);
            cursor.close();
            db.close();
            return parts;
        }
        cursor.close();
        db.close();
        LogManager.i("LOGLOG", "return null");
        return null;
    }

    /**
     * 画面の順番入替に伴い、ページＮｏの更新処理を行う。
     * @param context
     * @param bookId
     * @param bfPageNo
     * @param afPageNo
     */
    public static void movePageNo(final Context context, final int bookId, final int bfPageNo, final int afPageNo){
        // Moves one page from bfPageNo to afPageNo and shifts the pages between them to close up
        // the order. Moving back from 5 to 2 updates rows 2 to 5: page 5 becomes 2, and pages 2, 3
        // and 4 become 3, 4 and 5. Equal numbers only log.
        if(bfPageNo == afPageNo){
            LogManager.d("", "BF " + bfPageNo + " == AF " + afPageNo);
        }else if(bfPageNo > afPageNo){
            LogManager.d("", "BF " + bfPageNo + " > AF " + afPageNo);
            DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] columns = { "_id", "page_number"};
            // Both ends are inclusive, so the moved page itself is selected and is recognised by
            // its page_number being equal to bfPageNo.
            String selection = "page_number" + " >= " + afPageNo + " and " + "page_number" + " <= " + bfPageNo;

            Cursor cursor = db.query("Page", columns, selection, null, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    if(cursor.getInt(cursor.getColumnIndex("page_number")) == bfPageNo){
                        ContentValues values = new ContentValues();
                        values.put("page_number", afPageNo);
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        String[] ids = new String[]{id};
                        db.update("Page", values, "_id=?", ids);
                    }else{
                        ContentValues values = new ContentValues();
                        values.put("page_number", cursor.getInt(cursor.getColumnIndex("page_number")) + 1);
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        String[] ids = new String[]{id};
                        db.update("Page", values, "_id=?", ids);
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }else{
            LogManager.d("", "BF " + bfPageNo + " < AF " + afPageNo);
            DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] columns = { "_id", "page_number"};
            // Moving forward from 2 to 5 selects rows 2 to 5: page 2 becomes 5, and pages 3, 4 and
            // 5 each drop by 1 to become 2, 3 and 4.
            String selection = "page_number" + " >= " + bfPageNo + " and " + "page_number" + " <= " + afPageNo;

            Cursor cursor = db.query("Page", columns, selection, null, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                do{
                    if(cursor.getInt(cursor.getColumnIndex("page_number")) == bfPageNo){
                        ContentValues values = new ContentValues();
                        values.put("page_number", afPageNo);
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        String[] ids = new String[]{id};
                        db.update("Page", values, "_id=?", ids);
                    }else{
                        ContentValues values = new ContentValues();
                        values.put("page_number", cursor.getInt(cursor.getColumnIndex("page_number")) - 1);
                        String id = cursor.getString(cursor.getColumnIndex("_id"));
                        String[] ids = new String[]{id};
                        db.update("Page", values, "_id=?", ids);
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * パーツマップテーブルのデータを表示する。（デバッグ）
     * @param context
     * @param bookId
     */
    public static void selectPartsMap(final Context context, final int bookId){
        // Logs the _id and both sparts ids of every PartsMap row in the book's database and
        // returns nothing. Single-part rows log null for the second id.
        DBOpenHelper helper = DBOpenHelper.getInstance(context, bookId);
        SQLiteDatabase db = helper.getReadableDatabase();
        LogManager.d(DBManager.class.toString(), "Select PartsMap Start");
        Cursor cursor = db.query("PartsMap", null, null, null, null, null, null);
        if(cursor != null && cursor.getCount()>0){
            cursor.moveToFirst();
            do{
                String id_1 = cursor.getString(cursor.getColumnIndex("_id"));
                String spId_1 = cursor.getString(cursor.getColumnIndex("sparts_id_1"));
                String spId_2 = cursor.getString(cursor.getColumnIndex("sparts_id_2"));
                LogManager.d(DBManager.class.toString(), "ID   : " + id_1);
                LogManager.d(DBManager.class.toString(), "ID 1 : " + spId_1);
                LogManager.d(DBManager.class.toString(), "ID 2 : " + spId_2);
            }while(cursor.moveToNext());
        }
        LogManager.d("## ## ##", "Select PartsMap End");
        if(cursor != null) {
            cursor.close();
        }
        db.close();
    }

}
