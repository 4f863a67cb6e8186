/*
 * Holds the table and column name strings used by DBOpenHelper.openDatabase and the queries in
 * ImportQueryManager. Each string must match the create table statements exactly, because a
 * mismatch only shows up at run time, as an SQL error or as a getColumnIndex result of -1. Every
 * table's key column is "_id", the name Android cursor adapters expect.
 */
package jp.talridex.apl.pictbook.db;

/**
 * データベース用 テーブル・カラム名定数
 */
public class DBConst {
	/**
	 * テーブル名
	 */
	// 絵本テーブル
	public static final String TABLENAME_BOOK = "PictureBook";
	// 表示テーブル
	public static final String TABLENAME_PAGE = "Page";
	// テンプレートテーブル
	public static final String TABLENAME_TENPLATE = "Tenplate";
	// テンプレートエレメントテーブル
	public static final String TABLENAME_TENPPARTS = "TenpParts";
	// テンプレートパーツマップテーブル
	public static final String TABLENAME_PARTSMAP = "PartsMap";
	// 表示エレメントテーブル
	public static final String TABLENAME_PAGEDATA = "PageData";
	// リストデータテーブル
	public static final String TABLENAME_LISTDATA = "ListData";
	// テキストデータテーブル
	public static final String TABLENAME_TEXTDATA = "TextData";
	// 絵本データテーブル
	public static final String TABLENAME_MYDATA = "MyData";

	/**
	 * テーブルのカラム名
	 */
	// 絵本カラム名
	public static final String COLUMN_BOOK_ID = "_id";
	/**
	 * The PictureBook table is not among the tables that openDatabase creates. insertImportBook
	 * writes the name, genre, author, comment and rewrite_flg columns of a new row here.
	 */
	public static final String COLUMN_BOOK_NAME = "bookname";
	public static final String COLUMN_BOOK_GENRE = "genre";
	public static final String COLUMN_BOOK_AUTHOR = "author";
	public static final String COLUMN_BOOK_COMMENT = "comment";
	/**
	 * Stored as an integer. insertImportBook puts in the int that executeImport read from the
	 * import MyData row.
	 */
	public static final String COLUMN_BOOK_REWRITE_FLG = "rewrite_flg";
	/**
	 * executeImport reads this value from MyData and passes it to insertImportBook, which rejects
	 * anything above 1 with DbVersionException.
	 */
	public static final String COLUMN_BOOK_VERSION = "version";
	/**
	 * The reserve1 to reserve3 columns are declared text in every create statement in
	 * openDatabase.
	 */
	public static final String COLUMN_BOOK_RESERVE1 = "reserve1";
	public static final String COLUMN_BOOK_RESERVE2 = "reserve2";
	public static final String COLUMN_BOOK_RESERVE3 = "reserve3";
	// 表示カラム名
	public static final String COLUMN_PAGE_ID = "_id";
	/**
	 * In the Page create statement, pagename is text, while page_number and tenp_id are integers.
	 */
	public static final String COLUMN_PAGE_NAME = "pagename";
	public static final String COLUMN_PAGE_NUMBER = "page_number";
	public static final String COLUMN_PAGE_TENP = "tenp_id";
	public static final String COLUMN_PAGE_RESERVE1 = "reserve1";
	public static final String COLUMN_PAGE_RESERVE2 = "reserve2";
	public static final String COLUMN_PAGE_RESERVE3 = "reserve3";
	// テンプレートカラム名
	public static final String COLUMN_TENP_ID = "_id";
	/**
	 * Tenplate has ten numbered pairs, tenp_type_N declared text and tenp_item_N declared integer.
	 * An eleventh pair would need new constants here and an edit to the create string, and
	 * existing files would not gain the columns because the statement uses "if not exists".
	 */
	public static final String COLUMN_TENP_NAME = "name";
	public static final String COLUMN_TENP_TYPE_1 = "tenp_type_1";
	public static final String COLUMN_TENP_TYPE_2 = "tenp_type_2";
	public static final String COLUMN_TENP_TYPE_3 = "tenp_type_3";
	public static final String COLUMN_TENP_TYPE_4 = "tenp_type_4";
	public static final String COLUMN_TENP_TYPE_5 = "tenp_type_5";
	public static final String COLUMN_TENP_TYPE_6 = "tenp_type_6";
	public static final String COLUMN_TENP_TYPE_7 = "tenp_type_7";
	public static final String COLUMN_TENP_TYPE_8 = "tenp_type_8";
	public static final String COLUMN_TENP_TYPE_9 = "tenp_type_9";
	public static final String COLUMN_TENP_TYPE_10 = "tenp_type_10";
	public static final String COLUMN_TENP_ITEM_1 = "tenp_item_1";
	public static final String COLUMN_TENP_ITEM_2 = "tenp_item_2";
	public static final String COLUMN_TENP_ITEM_3 = "tenp_item_3";
	public static final String COLUMN_TENP_ITEM_4 = "tenp_item_4";
	public static final String COLUMN_TENP_ITEM_5 = "tenp_item_5";
	public static final String COLUMN_TENP_ITEM_6 = "tenp_item_6";
	public static final String COLUMN_TENP_ITEM_7 = "tenp_item_7";
	public static final String COLUMN_TENP_ITEM_8 = "tenp_item_8";
	public static final String COLUMN_TENP_ITEM_9 = "tenp_item_9";
	public static final String COLUMN_TENP_ITEM_10 = "tenp_item_10";
	/**
	 * Declared integer in the Tenplate create statement.
	 */
	public static final String COLUMN_TENP_BACKGROUND = "background";
	public static final String COLUMN_TENP_RESERVE1 = "reserve1";
	public static final String COLUMN_TENP_RESERVE2 = "reserve2";
	public static final String COLUMN_TENP_RESERVE3 = "reserve3";
	// テンプレートエレメントカラム名
	public static final String COLUMN_TENPPARTS_ID = "_id";
	/**
	 * In TenpParts, category, size, color, backColor, font and html_flg are integers; rating_title
	 * and value are text.
	 */
	public static final String COLUMN_TENPPARTS_CATEGORY = "category";
	public static final String COLUMN_TENPPARTS_SIZE = "size";
	public static final String COLUMN_TENPPARTS_COLOR = "color";
	public static final String COLUMN_TENPPARTS_BACKCOLOR = "backColor";
	public static final String COLUMN_TENPPARTS_FONT = "font";
	public static final String COLUMN_TENPPARTS_HTML_FLG = "html_flg";
	public static final String COLUMN_TENPPARTS_RATING_TITLE = "rating_title";
	public static final String COLUMN_TENPPARTS_VALUE = "value";
	public static final String COLUMN_TENPPARTS_RESERVE1 = "reserve1";
	public static final String COLUMN_TENPPARTS_RESERVE2 = "reserve2";
	public static final String COLUMN_TENPPARTS_RESERVE3 = "reserve3";
	// テンプレートパーツマップカラム名
	public static final String COLUMN_PARTSMAP_ID = "_id";
	/**
	 * The two PartsMap columns are both declared integer.
	 */
	public static final String COLUMN_PARTSMAP_SPARTS_ID_1 = "sparts_id_1";
	public static final String COLUMN_PARTSMAP_SPARTS_ID_2 = "sparts_id_2";
	public static final String COLUMN_PARTSMAP_RESERVE1 = "reserve1";
	public static final String COLUMN_PARTSMAP_RESERVE2 = "reserve2";
	public static final String COLUMN_PARTSMAP_RESERVE3 = "reserve3";
	// 表示パーツカラム名
	public static final String COLUMN_PAGEDATA_ID = "_id";
	/**
	 * PageData keeps page_id and sparts_id as integers. The title, text, image_file, icon_file,
	 * list_value and rating_value columns are all text, so rating_value is stored as a string.
	 */
	public static final String COLUMN_PAGEDATA_PAGE_ID = "page_id";
	public static final String COLUMN_PAGEDATA_SPARTS_ID = "sparts_id";
	public static final String COLUMN_PAGEDATA_TITLE = "title";
	/**
	 * This string, like COLUMN_TEXT_TEXT, is also an SQLite type name; this is why the create
	 * statements read "text text".
	 */
	public static final String COLUMN_PAGEDATA_TEXT = "text";
	public static final String COLUMN_PAGEDATA_IMAGE_FILE = "image_file";
	public static final String COLUMN_PAGEDATA_ICON_FILE = "icon_file";
	public static final String COLUMN_PAGEDATA_LIST_VALUE = "list_value";
	public static final String COLUMN_PAGEDATA_RATING_VALUE = "rating_value";
	public static final String COLUMN_PAGEDATA_RESERVE1 = "reserve1";
	public static final String COLUMN_PAGEDATA_RESERVE2 = "reserve2";
	public static final String COLUMN_PAGEDATA_RESERVE3 = "reserve3";
	// リストデータカラム名
	public static final String COLUMN_LIST_ID = "_id";
	/**
	 * ListData stores group_id as an integer and list_name and list_elements as text.
	 */
	public static final String COLUMN_LIST_GROUP_ID = "group_id";
	public static final String COLUMN_LIST_NAME = "list_name";
	public static final String COLUMN_LIST_ELEMENT = "list_elements";
	public static final String COLUMN_LIST_RESERVE1 = "reserve1";
	public static final String COLUMN_LIST_RESERVE2 = "reserve2";
	public static final String COLUMN_LIST_RESERVE3 = "reserve3";
	// テキストデータカラム名
	public static final String COLUMN_TEXT_ID = "_id";
	/**
	 * TextData has only this text column besides _id and the reserve columns.
	 */
	public static final String COLUMN_TEXT_TEXT = "text";
	public static final String COLUMN_TEXT_RESERVE1 = "reserve1";
	public static final String COLUMN_TEXT_RESERVE2 = "reserve2";
	public static final String COLUMN_TEXT_RESERVE3 = "reserve3";
	// 絵本データカラム名
	public static final String COLUMN_MYDATA_ID = "_id";
	/**
	 * The MyData constants hold the same strings as the COLUMN_BOOK_* ones, so a MyData cursor can
	 * be read with either set, as executeImport does with the BOOK names. MyData's _id is a plain
	 * integer primary key with no autoincrement, and rewrite_flg is declared not null, so any
	 * insert into MyData must supply it.
	 */
	public static final String COLUMN_MYDATA_NAME = "bookname";
	public static final String COLUMN_MYDATA_GENRE = "genre";
	public static final String COLUMN_MYDATA_AUTHOR = "author";
	public static final String COLUMN_MYDATA_COMMENT = "comment";
	public static final String COLUMN_MYDATA_REWRITE_FLG = "rewrite_flg";
	/**
	 * Declared integer in the MyData create statement; it is compared against 1 during import.
	 */
	public static final String COLUMN_MYDATA_VERSION = "version";
	public static final String COLUMN_MYDATA_RESERVE1 = "reserve1";
	public static final String COLUMN_MYDATA_RESERVE2 = "reserve2";
	public static final String COLUMN_MYDATA_RESERVE3 = "reserve3";

}
