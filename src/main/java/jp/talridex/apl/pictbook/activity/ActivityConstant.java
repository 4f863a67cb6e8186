package jp.talridex.apl.pictbook.activity;

/**
 * アクティビティ定数
 */
public class ActivityConstant {

	/** アクティビティの戻り値(start:sub:返り)で利用 */
	// 更新フラグがTRUEの場合
	public static final int ACTIVITY_RESULT_LIST_UPDATE_ON = 1;

	// 子編集画面の」インテント
	public static final String ACTIVITY_EXTRA_ITEM_RECEIVE = "ACTIVITY_EXTRA_ITEM_RECEIVE";

	/**
	 * Request code for page creation. It must stay different from REQUEST_PAGE_INTENT (1) so a
	 * result handler can tell the two requests apart.
	 */
	public static final int REQUEST_PAGE_CREATE = 3;

	// Define intent extra key:行選択時編集対象クラス
	public static final String EXTRA_TAB_ITEM = "EXTRA_TAB_ITEM";

	// Define intent extra key:新しいPageを新規に作成するかどうか
	public static final String EXTRA_CREATE_NEW_PAGE_FLAG = "EXTRA_CREATE_NEW_PAGE_FLAG";

	// Define intent extra key:編集するPageIDを保持
	public static final String EXTRA_EDIT_TEMP_ID = "EXTRA_EDIT_TEMP_ID";

	// Define intent extra key:選択された絵本ID
	public static final String EXTRA_SELECT_BOOK_ID = "EXTRA_SELECT_BOOK_ID";

	// Define intent extra key:選択されたPageID
	public static final String EXTRA_SELECT_PAGE_ID = "EXTRA_SELECT_PAGE_ID";

	// Define intent extra key:選択された場合のPageNo
	public static final String EXTRA_SELECT_PAGE_NO = "EXTRA_SELECT_PAGE_NO";

	// Define intent extra key:選択されたイメージURI
	public static final String EXTRA_SELECT_IMAGE_URI = "EXTRA_SELECT_IMAGE_URI";

	// Define intent extra key:タイトルテキスト入力、ページタイトル・パーツタイトル・アイコン設定、ジャンル名の設定
	public static final String EXTRA_SETTING_TYPE = "EXTRA_SETTING_TYPE";

	// Define EXTRA_SETTING_TYPE 種類：ページタイトル設定
	public static final int EXTRA_SETTING_TYPE_TITLE = 1;

	// Define EXTRA_SETTING_TYPE 種類：文字列設定
	public static final int EXTRA_SETTING_TYPE_TEXT = 2;

	// Define EXTRA_SETTING_TYPE 種類：ジャンル設定
	public static final int EXTRA_SETTING_TYPE_GENRE = 3;

	// Define intent extra key:前の画面から入力させた文字列を受け取る
	public static final String EXTRA_ALREADY_TEXT_INPUT = "EXTRA_ALREADY_TEXT_INPUT";

	// Define intent extra key:返却情報表現区分
	public static final String EXTRA_RESULT_LIST_UPDATE_FLG = "EXTRA_RESULT_LIST_UPDATE_FLG";

	// Define intent extra key:返却したアイコンIDを返す
	public static final String EXTRA_RESULT_ICON = "EXTRA_RESULT_ICON";

	// Define intent extra key:編集された文字列を返却する
	public static final String EXTRA_RESULT_INPUT_TEXT = "EXTRA_RESULT_INPUT_TEXT";

	// Define intent extra key:編集されて絵を返す
	public static final String EXTRA_RESULT_GALLERY = "EXTRA_RESULT_GALLERY";

	// Define intent extra key:編集されて絵を返す
	public static final String EXTRA_RESULT_GALLERY_ROTATE = "EXTRA_RESULT_GALLERY_ROTATE";

	// Define intent extra key:選択された紙芝居パーツIDを保持
	public static final String EXTRA_INPUTED_S_PARTS_ID = "EXTRA_INPUTED_S_PARTS_ID";
	// Define intent extra key:編集されて絵を保持
	public static final String EXTRA_INPUTED_GALLERY = "EXTRA_INPUTED_GALLERY";

	// Define intent extra key:編集されて絵を保持
	public static final String EXTRA_INPUTED_GALLERY_ROTATE = "EXTRA_INPUTED_GALLERY_ROTATE";

	// Define intent extra key:編集されてアイコンを保持
	public static final String EXTRA_INPUTED_ITEM = "EXTRA_INPUTED_ITEM";

	/**
	 * Upper bound on parts. It is separate from the per-kind counts below, so changing it leaves
	 * those limits as they are.
	 */
	public static final int MAX_PARTS = 10;

	/**
	 * Gallery limit. This is a separate constant from MAX_GALLERY_CNT (1), so each must be changed
	 * on its own.
	 */
	public static final int MAX_GALLERY = 5;

	/**
	 * Icon limit. It has the same value as MAX_PARTS but is a separate constant, so one can change
	 * without the other.
	 */
	public static final int MAX_ICON = 10;

	// 画像 最大表示枚数
	public static final int MAX_GALLERY_CNT = 1;

	// 絵本編集　音声 最大表示チェック
	public static final int MAX_SOUND_CNT = 3;

	// 動画の秒数入力時の上限値
	public static final int MAX_MOVIE_DURATION = 30000;

	// 音声の秒数入力時の上限値
	public static final int MAX_SOUND_DURATION = 30000;

	//動画最大数
	public static final int MAX_MOVIE_CNT = 1;

	// AD SID
	public static final String AD_SID = "YOUR_AD_SID";

	// 明朝体
	public static final String FONT_ANZU_Z = "APJapanesefont.zip";

	/**
	 * Font file name. It shares its base name with the archive in FONT_ANZU_Z, so renaming one
	 * means renaming the other.
	 */
	public static final String FONT_ANZU_N = "APJapanesefont.ttf";

	// ページ追加
	public static final int REQUEST_PAGE_INTENT = 1;
}
