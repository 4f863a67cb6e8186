/*
 * Static lookup tables for the parts-selection dialogs. There is a top-level list of part kinds, a
 * list of edit actions for a selected part, and for each kind (title, image, text, gallery,
 * ordered list, rating, movie, sound) three parallel arrays: the dialog row (thumbnail and label),
 * a layout preview image and a layout ID. Dialog code shows rows from the getXList methods and
 * turns a tapped row into a button code with getItemType or getCustomItemType. It then reads the
 * preview and layout for the chosen index with getXImageId and getXLayoutId. Going the other way,
 * getXPosition turns a stored layout ID back into that index, and getPartsCategory turns it into a
 * category code. No method writes to the arrays; all of them only read.
 */
package jp.talridex.apl.pictbook.parts;

import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.activity.ActivityConstant;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.listadapter.DialogPartsItem;

/**
 * Only static members. For each kind, the xList, xImageId and xLayoutId arrays must keep the same
 * length and order, because one index is shared across all three. Icons have no such tables and
 * use fixed IDs instead.
 */
public class PartsDialogConst {
	// 各種リスト表示用データ
	private static DialogPartsItem[] itemList = {
		new DialogPartsItem(R.drawable.list_title_001,		R.string.dialogPartsItem_title),
		new DialogPartsItem(R.drawable.list_image_001,		R.string.dialogPartsItem_image),
		new DialogPartsItem(R.drawable.list_text_001,		R.string.dialogPartsItem_text),
		new DialogPartsItem(R.drawable.list_gallery_001,	R.string.dialogPartsItem_gallery),
		new DialogPartsItem(R.drawable.list_list_001,		R.string.dialogPartsItem_list),
		new DialogPartsItem(R.drawable.list_rating_001,		R.string.dialogPartsItem_rating),
		new DialogPartsItem(R.drawable.list_icon_001,		R.string.dialogPartsItem_icon),
		new DialogPartsItem(R.drawable.list_movie_001,		R.string.dialogPartsItem_movie),
		new DialogPartsItem(R.drawable.list_sound_001,		R.string.dialogPartsItem_sound)
	};

	// カテゴリのリスト表示データ
	private static DialogPartsItem[] customItemList = {
		new DialogPartsItem(R.drawable.dpc_button_setting,	R.string.dialogPartsItem_custom),
		new DialogPartsItem(R.drawable.dpc_button_add,		R.string.dialogPartsItem_add),
		new DialogPartsItem(R.drawable.dpc_button_del,		R.string.dialogPartsItem_delete),
		new DialogPartsItem(R.drawable.dpc_button_up,		R.string.dialogPartsItem_up),
		new DialogPartsItem(R.drawable.dpc_button_down,		R.string.dialogPartsItem_down)
	};

	// ギャラリーのリスト表示データ
	private static DialogPartsItem[] galleryList = {
		new DialogPartsItem(R.drawable.list_gallery_001,	R.string.dialogPartsItem_gallery_001),
		new DialogPartsItem(R.drawable.list_gallery_002,	R.string.dialogPartsItem_gallery_002),
		new DialogPartsItem(R.drawable.list_gallery_003,	R.string.dialogPartsItem_gallery_003),
		new DialogPartsItem(R.drawable.list_gallery_004,	R.string.dialogPartsItem_gallery_004),
		new DialogPartsItem(R.drawable.list_gallery_006,	R.string.dialogPartsItem_gallery_005)
	};
	// ギャラリーのリスト表示時に、R.drawable.lay配下の画像を表示するためのデータ
	private static int[] galleryImageId = {
		R.drawable.lay_img_gallery_01, R.drawable.lay_img_gallery_02, R.drawable.lay_img_gallery_03,
		R.drawable.lay_img_gallery_04, R.drawable.lay_img_gallery_05
	};
	// ギャラリーのレイアウトIDなリスト
	private static int[] galleryLayoutId = {
		PartsConst.GALLERY_CENTER, PartsConst.GALLERY_LEFT, PartsConst.GALLERY_RIGHT,
		PartsConst.GALLERY_LEFT_TEXT, PartsConst.GALLERY_RIGHT_TEXT
	};

	// テキストのリスト表示データ
	private static DialogPartsItem[] textList = {
		new DialogPartsItem(R.drawable.list_text_001,	R.string.dialogPartsItem_text_001),
		new DialogPartsItem(R.drawable.list_text_002,	R.string.dialogPartsItem_text_002),
		new DialogPartsItem(R.drawable.list_text_003,	R.string.dialogPartsItem_text_003),
		new DialogPartsItem(R.drawable.list_text_004,	R.string.dialogPartsItem_text_004),
		new DialogPartsItem(R.drawable.list_text_005,	R.string.dialogPartsItem_text_005)
	};
	// テキストのリスト表示時に、R.drawable.lay配下の画像を表示するためのデータ
	private static int[] textImageId = {
		R.drawable.lay_img_text_01, R.drawable.lay_img_text_02, R.drawable.lay_img_text_03,
		R.drawable.lay_img_text_04, R.drawable.lay_img_text_05
	};
	// テキストのレイアウトIDなリスト
	private static int[] textLayoutId = {
		PartsConst.TEXT_FILL, PartsConst.TEXT_CENTER, PartsConst.TEXT_LEFT, PartsConst.TEXT_RIGHT,
		PartsConst.TEXT_DOUBLE
	};

	// 順位付きリストのリスト表示データ
	private static DialogPartsItem[] listList = {
		new DialogPartsItem(R.drawable.list_list_001,	R.string.dialogPartsItem_list_001),
		new DialogPartsItem(R.drawable.list_list_004,	R.string.dialogPartsItem_list_002),
		new DialogPartsItem(R.drawable.list_list_007,	R.string.dialogPartsItem_list_003)
	};
	// 順位付きリストのリスト表示時に、R.drawable.lay_img_配下の画像を表示するためのデータ
	private static int[] listImageId = {
		R.drawable.lay_img_list_01, R.drawable.lay_img_list_04, R.drawable.lay_img_list_07
	};
	// 順位付きリストのレイアウトIDなリスト
	private static int[] listLayoutId = {
		PartsConst.FEATURE, PartsConst.FEATURE_A, PartsConst.FEATURE_B
	};

	// 動画のリスト表示データ
	private static DialogPartsItem[] movieList = {
		new DialogPartsItem(R.drawable.list_movie_001,	R.string.dialogPartsItem_movie_001),
		new DialogPartsItem(R.drawable.list_movie_002,	R.string.dialogPartsItem_movie_002),
		new DialogPartsItem(R.drawable.list_movie_003,	R.string.dialogPartsItem_movie_003),
		new DialogPartsItem(R.drawable.list_movie_004,	R.string.dialogPartsItem_movie_004),
		new DialogPartsItem(R.drawable.list_movie_005,	R.string.dialogPartsItem_movie_005)
	};
	// 動画のリスト表示時に、R.drawable.lay配下の画像を表示するためのデータ
	private static int[] movieImageId = {
		R.drawable.lay_img_movie_001, R.drawable.lay_img_movie_002, R.drawable.lay_img_movie_003,
		R.drawable.lay_img_movie_004, R.drawable.lay_img_movie_005
	};
	// 動画のレイアウトIDなリスト
	private static int[] movieLayoutId = {
		PartsConst.MOVIE_CENTER, PartsConst.MOVIE_LEFT, PartsConst.MOVIE_RIGHT,
		PartsConst.MOVIE_LEFT_TEXT, PartsConst.MOVIE_RIGHT_TEXT
	};

	// サウンドのリスト表示データ
	private static DialogPartsItem[] soundList = {
		new DialogPartsItem(R.drawable.list_sound_001,	R.string.dialogPartsItem_sound_001),
		new DialogPartsItem(R.drawable.list_sound_002,	R.string.dialogPartsItem_sound_002),
		new DialogPartsItem(R.drawable.list_sound_003,	R.string.dialogPartsItem_sound_003),
		new DialogPartsItem(R.drawable.list_sound_004,	R.string.dialogPartsItem_sound_004),
		new DialogPartsItem(R.drawable.list_sound_005,	R.string.dialogPartsItem_sound_005)
	};
	// サウンドのリスト表示時に、R.drawable.lay配下の画像を表示するためのデータ
	private static int[] soundImageId = {
		R.drawable.lay_img_sound_001, R.drawable.lay_img_sound_002, R.drawable.lay_img_sound_003,
		R.drawable.lay_img_sound_004, R.drawable.lay_img_sound_005
	};
	// サウンドのレイアウトIDなリスト
	private static int[] soundLayoutId = {
		PartsConst.SOUND_CENTER, PartsConst.SOUND_LEFT, PartsConst.SOUND_RIGHT,
		PartsConst.SOUND_LEFT_TEXT, PartsConst.SOUND_RIGHT_TEXT
	};

	// 評価用リストのリスト表示データ
	private static DialogPartsItem[] ratingList = {
		new DialogPartsItem(R.drawable.list_rating_001,	R.string.dialogPartsItem_rating_001),
		new DialogPartsItem(R.drawable.list_rating_002,	R.string.dialogPartsItem_rating_002),
		new DialogPartsItem(R.drawable.list_rating_003,	R.string.dialogPartsItem_rating_003)
	};
	// 評価用リストのリスト表示時に、R.drawable.lay配下の画像を表示するためのデータ
	private static int[] ratingImageId = {
		R.drawable.lay_img_rating_01, R.drawable.lay_img_rating_02, R.drawable.lay_img_rating_03
	};
	// 評価用リストのレイアウトIDなリスト
	private static int[] ratingLayoutId = {
		PartsConst.RATING, PartsConst.RATING_TITLE_A, PartsConst.RATING_TITLE_B
	};

	// 画像のリスト表示データ
	private static DialogPartsItem[] imageList = {
		new DialogPartsItem(R.drawable.list_image_001,	R.string.dialogPartsItem_image_001),
		new DialogPartsItem(R.drawable.list_image_002,	R.string.dialogPartsItem_image_002),
		new DialogPartsItem(R.drawable.list_image_003,	R.string.dialogPartsItem_image_003),
		new DialogPartsItem(R.drawable.list_image_004,	R.string.dialogPartsItem_image_004),
		new DialogPartsItem(R.drawable.list_image_006,	R.string.dialogPartsItem_image_005)
	};
	// 画像のリスト表示時に、R.drawable.lay配下の画像を表示するためのデータ
	private static int[] imageImageId = {
		R.drawable.lay_img_image_01, R.drawable.lay_img_image_02, R.drawable.lay_img_image_03,
		R.drawable.lay_img_image_04, R.drawable.lay_img_image_06
	};
	// 画像のレイアウトIDなリスト
	private static int[] imageLayoutId = {
		PartsConst.IMAGE_CENTER, PartsConst.IMAGE_LEFT, PartsConst.IMAGE_RIGHT,
		PartsConst.IMAGE_LEFT_TEXT, PartsConst.IMAGE_RIGHT_TEXT
	};

	// 見出しのリスト表示データ
	private static DialogPartsItem[] titleList = {
		new DialogPartsItem(R.drawable.list_title_001,	R.string.dialogPartsItem_title_001),
		new DialogPartsItem(R.drawable.list_title_002,	R.string.dialogPartsItem_title_002),
		new DialogPartsItem(R.drawable.list_title_003,	R.string.dialogPartsItem_title_003)
	};
	// 見出しのリスト表示時に、R.drawable.lay配下の画像を表示するためのデータ
	private static int[] titleImageId = {
		R.drawable.lay_img_title_00, R.drawable.lay_img_title_01, R.drawable.lay_img_title_02
	};
	// 見出しのレイアウトIDなリスト
	private static int[] titleLayoutId = {
		PartsConst.TITLE_A, PartsConst.TITLE_B, PartsConst.TITLE_C
	};

	/**
	 * カテゴリのリスト表示データを返すメソッド
	 * @return カテゴリのリスト
	 */
	public static List<DialogPartsItem> getItemList(int galleryCount, int videoCount, int soundCount) {
		// A new list is built on each call, so callers may add or remove rows without touching
		// itemList; the DialogPartsItem objects themselves are shared, not copied.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = itemList.length;
		for(int i=0; i<cnt; i++) {
			// Rows are recognised by their thumbnail ID, so these comparisons must change together
			// with the drawables used in itemList or the filter stops matching.
			if(itemList[i].getImgId() == R.drawable.list_gallery_001) {
				// The gallery row is offered only while galleryCount is 0 or below.
				if(galleryCount < 1) {
					list.add(itemList[i]);
				}
			} else if(itemList[i].getImgId() == R.drawable.list_movie_001) {
				// The movie row follows the same rule, using videoCount.
				if(videoCount < 1) {
					list.add(itemList[i]);
				}
			} else if(itemList[i].getImgId() == R.drawable.list_sound_001) {
				// Sound rows stay until soundCount reaches ActivityConstant.MAX_SOUND_CNT.
				// Example: galleryCount 1, videoCount 1 and soundCount equal to that maximum leave
				// 6 of the 9 rows.
				if(soundCount < ActivityConstant.MAX_SOUND_CNT) {
					list.add(itemList[i]);
				}
			} else {
				// Title, image, text, list, rating and icon rows are never filtered.
				list.add(itemList[i]);
			}
		}
		// Surviving rows keep their itemList order.
		return list;
	}

	/**
	 * カテゴリの中から選択されたものを返すメソッド
	 * @param item 選択されたカテゴリ
	 * @return 選択された項目を示すタイプ
	 */
	public static int getItemType(DialogPartsItem item) {
		int type;
		// Unknown text IDs give -1. These type codes are not the ones getPartsCategory returns
		// (BUTTON_TITLE is 3, CATEGORY_TITLE 4), so the two must not be mixed.
		switch(item.getTextId()) {
		case R.string.dialogPartsItem_title:
			type = DialogPressListener.BUTTON_TITLE;
			break;
		case R.string.dialogPartsItem_image:
			type = DialogPressListener.BUTTON_IMAGE;
			break;
		case R.string.dialogPartsItem_text:
			type = DialogPressListener.BUTTON_TEXT;
			break;
		case R.string.dialogPartsItem_gallery:
			type = DialogPressListener.BUTTON_GALLERY;
			break;
		case R.string.dialogPartsItem_list:
			type = DialogPressListener.BUTTON_LIST;
			break;
		case R.string.dialogPartsItem_rating:
			type = DialogPressListener.BUTTON_RATING;
			break;
		case R.string.dialogPartsItem_icon:
			type = DialogPressListener.BUTTON_ICON;
			break;
		case R.string.dialogPartsItem_movie:
			type = DialogPressListener.BUTTON_MOVIE;
			break;
		case R.string.dialogPartsItem_sound:
			type = DialogPressListener.BUTTON_SOUND;
			break;
		default:
			// Rows from customItemList or the per-kind lists carry other text IDs and end up here,
			// so only itemList rows give a button code.
			type = -1;
			break;
		}
		return type;
	}

	/**
	 * カスタム項目のリスト表示データを返すメソッド
	 * @param selectListPosition 選択されている位置
	 * @param listSize リストの件数
	 * @return カスタム項目のリスト
	 */
	public static List<DialogPartsItem> getCustomItemList(int selectListPosition, int listSize) {
		// Rows keep customItemList order (setting, add, delete, up, down), and only the rows isAdd
		// accepts for this selection are kept.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		for(int i=0; i<customItemList.length; i++) {
			DialogPartsItem item = customItemList[i];
			if(isAdd(item, selectListPosition, listSize)) {
				list.add(item);
			}
		}
		return list;
	}

	// 選択位置とリストの件数から、その項目を表示するかどうかを判定する
	private static boolean isAdd(DialogPartsItem item, int selectListPosition, int listSize) {
		// Add is hidden once the list already holds ActivityConstant.MAX_PARTS parts, or when the
		// selection sits at index MAX_PARTS - 1 or later.
		if(item.getImgId() == R.drawable.dpc_button_add) {
			if(listSize == ActivityConstant.MAX_PARTS || selectListPosition >= ActivityConstant.MAX_PARTS - 1) {
				return false;
			}
		} else if(item.getImgId() == R.drawable.dpc_button_up) {
			// Up is hidden for the first part, which has nothing above it.
			if(selectListPosition == 0) {
				return false;
			}
		} else if(item.getImgId() == R.drawable.dpc_button_down) {
			// Down is hidden for the last part; with listSize 1 the position test alone would also
			// hide it at position 0. Example: listSize 3 and position 2 hide down but show up.
			if(listSize == 1 || selectListPosition >= listSize - 1) {
				return false;
			}
		}
		// Setting and delete are never filtered, and neither is any row whose image ID matches
		// none of the tests above.
		return true;
	}

	/**
	 * カスタム項目の中から選択されたものを返すメソッド
	 * @param item 選択された項目
	 * @return 選択された項目を示すタイプ
	 */
	public static int getCustomItemType(DialogPartsItem item) {
		int type;
		// Keyed on the image ID, not the text ID as in getItemType. BUTTON_CUSTOM and BUTTON_DELETE
		// share their values with BUTTON_MOVIE and BUTTON_SOUND in getItemType, so the caller must
		// know which dialog the item came from.
		switch(item.getImgId()) {
		case R.drawable.dpc_button_setting:
			type = DialogPressListener.BUTTON_CUSTOM;
			break;
		case R.drawable.dpc_button_add:
			type = DialogPressListener.BUTTON_ADD;
			break;
		case R.drawable.dpc_button_del:
			type = DialogPressListener.BUTTON_DELETE;
			break;
		case R.drawable.dpc_button_up:
			type = DialogPressListener.BUTTON_UP;
			break;
		case R.drawable.dpc_button_down:
			type = DialogPressListener.BUTTON_DOWN;
			break;
		default:
			// -1 for any item whose image ID is not one of the five action buttons, for example a
			// row taken from itemList.
			type = -1;
			break;
		}
		return type;
	}

	/**
	 * ギャラリーのリスト表示データを返すメソッド
	 * @return ギャラリーのリスト
	 */
	public static List<DialogPartsItem> getGalleryList() {
		// Returns a new list each call, holding the same five items as galleryList in the same
		// order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = galleryList.length;
		for(int i=0; i<cnt; i++) {
			list.add(galleryList[i]);
		}
		return list;
	}

	/**
	 * ギャラリー画像IDを返すメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getGalleryImageId(int position) {
		// There is no bounds check: position must be 0 to 4 or an ArrayIndexOutOfBoundsException
		// is thrown, so a -1 from getGalleryPosition has to be handled before calling.
		return galleryImageId[position];
	}

	/**
	 * ギャラリーレイアウトIDを返すメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getGalleryLayoutId(int position) {
		// Same index as getGalleryImageId; for example, 2 gives PartsConst.GALLERY_RIGHT, paired
		// with the preview lay_img_gallery_03.
		return galleryLayoutId[position];
	}

	/**
	 * ギャラリー画像IDとレイアウトIDを保持しておきたいパーツ属性クラスTenpPartsAttributeへセットできるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return ギャラリーの順番。存在しない場合は-1を返す。
	 */
	public static int getGalleryPosition(int type) {
		int position;
		// Linear search that returns the first matching index.
		// getGalleryPosition(PartsConst.GALLERY_LEFT_TEXT) is 3, and getGalleryLayoutId(3) gives
		// the same ID back; any ID not in galleryLayoutId gives -1.
		for(position = 0; position < galleryLayoutId.length; position++) {
			if(type == galleryLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * 画像のリスト表示データを返すメソッド
	 * @return 画像のリスト
	 */
	public static List<DialogPartsItem> getImageList() {
		// A new list of the five imageList rows, in array order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = imageList.length;
		for(int i=0; i<cnt; i++) {
			list.add(imageList[i]);
		}
		return list;
	}

	/**
	 * 画像画像IDを返すメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getImageImageId(int position) {
		// Indexes are array positions, not the numbers in the drawable names: position 4 returns
		// lay_img_image_06. The valid range is 0 to 4.
		return imageImageId[position];
	}

	/**
	 * 画像レイアウトIDを返すメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getImageLayoutId(int position) {
		// Position 0 gives PartsConst.IMAGE_CENTER and 4 gives IMAGE_RIGHT_TEXT, matching the rows
		// of getImageList.
		return imageLayoutId[position];
	}

	/**
	 * 画像画像IDとレイアウトIDを保持しておきたいパーツ属性クラスTenpPartsAttributeへセットできるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return 画像の順番。存在しない場合は-1を返す。
	 */
	public static int getImagePosition(int type) {
		int position;
		// The inverse of getImageLayoutId: IMAGE_CENTER maps to 0 and IMAGE_RIGHT_TEXT to 4;
		// anything else gives -1.
		for(position = 0; position < imageLayoutId.length; position++) {
			if(type == imageLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * テキストのリスト表示データを返すメソッド
	 * @return テキストのリスト
	 */
	public static List<DialogPartsItem> getTextList() {
		// A new list of the five textList rows, in array order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = textList.length;
		for(int i=0; i<cnt; i++) {
			list.add(textList[i]);
		}
		return list;
	}

	/**
	 * テキスト画像IDを返すメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getTextImageId(int position) {
		// Valid positions are 0 to 4, one for each textList row; other values throw.
		return textImageId[position];
	}

	/**
	 * テキストレイアウトIDを返すメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getTextLayoutId(int position) {
		// Index 0 is PartsConst.TEXT_FILL and 4 is TEXT_DOUBLE.
		return textLayoutId[position];
	}

	/**
	 * テキスト画像IDとレイアウトIDを保持しておきたいパーツ属性クラスTenpPartsAttributeへセットできるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return テキストの順番。存在しない場合は-1を返す。
	 */
	public static int getTextPosition(int type) {
		int position;
		// Returns the first index whose layout equals type, or -1 if none does; for example,
		// TEXT_LEFT gives 2.
		for(position = 0; position < textLayoutId.length; position++) {
			if(type == textLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * 順位付きリストのgetPositionで渡された順番の画像IDを取得するためのメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getListImageId(int position) {
		// This table has only three entries, so valid positions are 0 to 2. The drawable numbers
		// skip, so position 1 gives lay_img_list_04.
		return listImageId[position];
	}

	/**
	 * 順位付きリストのgetPositionで渡された順番のレイアウトIDを取得するためのメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getListLayoutId(int position) {
		// Index 0 gives PartsConst.FEATURE, 1 gives FEATURE_A and 2 gives FEATURE_B.
		return listLayoutId[position];
	}

	/**
	 * 順位付きリストのリスト表示データを返すメソッド
	 * @return 順位付きリストのリスト
	 */
	public static List<DialogPartsItem> getListList() {
		// A new list of the three listList rows, in array order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = listList.length;
		for(int i=0; i<cnt; i++) {
			list.add(listList[i]);
		}
		return list;
	}

	/**
	 * 順位付きリストのgetPositionで渡された順番の画像やレイアウトIdを取得できるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return 順位付きリストの順番。存在しない場合は-1を返す。
	 */
	public static int getListPosition(int type) {
		int position;
		// FEATURE_B maps to 2; an ID outside listLayoutId gives -1, which must not be passed to
		// getListImageId.
		for(position = 0; position < listLayoutId.length; position++) {
			if(type == listLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * アイコンの画像IDを取得するためのメソッド
	 * @return アイコンの画像IDを返す。
	 */
	public static int getIconImageId() {
		// Icons have only one layout, so this method and getIconLayoutId return fixed IDs instead
		// of indexing a table.
		return R.drawable.lay_img_icon_01;
	}

	/**
	 * アイコンのレイアウトIDを取得するためのメソッド
	 * @return アイコンのレイアウトIDを返す。
	 */
	public static int getIconLayoutId() {
		// This must match the icon check at the end of getPartsCategory.
		return PartsConst.ICON;
	}

	/**
	 * 見出しのリスト表示データを返すメソッド
	 * @return 見出しのリスト
	 */
	public static List<DialogPartsItem> getTitleList() {
		// A new list of the three titleList rows, in array order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = titleList.length;
		for(int i=0; i<cnt; i++) {
			list.add(titleList[i]);
		}
		return list;
	}

	/**
	 * 見出し画像IDを返すメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getTitleImageId(int position) {
		// Position 0 gives lay_img_title_00; the valid range is 0 to 2.
		return titleImageId[position];
	}

	/**
	 * 見出しレイアウトIDを返すメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getTitleLayoutId(int position) {
		// Index 0 is PartsConst.TITLE_A and 2 is TITLE_C.
		return titleLayoutId[position];
	}

	/**
	 * 見出し画像IDとレイアウトIDを保持しておきたいパーツ属性クラスTenpPartsAttributeへセットできるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return 見出しの順番。存在しない場合は-1を返す。
	 */
	public static int getTitlePosition(int type) {
		int position;
		// TITLE_C maps to 2; any other ID gives -1.
		for( position = 0; position < titleLayoutId.length; position++) {
			if(type == titleLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * 動画のリスト表示データを返すメソッド
	 * @return 動画のリスト
	 */
	public static List<DialogPartsItem> getMovieList() {
		// A new list of the five movieList rows, in array order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = movieList.length;
		for(int i=0; i<cnt; i++) {
			list.add(movieList[i]);
		}
		return list;
	}

	/**
	 * 動画画像IDを返すメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getMovieImageId(int position) {
		// Valid positions are 0 to 4; position 0 gives lay_img_movie_001.
		return movieImageId[position];
	}

	/**
	 * 動画レイアウトIDを返すメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getMovieLayoutId(int position) {
		// Index 0 is PartsConst.MOVIE_CENTER and 4 is MOVIE_RIGHT_TEXT.
		return movieLayoutId[position];
	}

	/**
	 * 動画レイアウトIDを保持しておきたいパーツ属性クラスTenpPartsAttributeへセットできるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return 動画の順番。存在しない場合は-1を返す。
	 */
	public static int getMoviePosition(int type) {
		int position;
		// MOVIE_LEFT maps to 1; an unknown ID gives -1.
		for(position = 0; position < movieLayoutId.length; position++) {
			if(type == movieLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * サウンドのリスト表示データを返すメソッド
	 * @return サウンドのリスト
	 */
	public static List<DialogPartsItem> getSoundList() {
		// A new list of the five soundList rows, in array order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = soundList.length;
		for(int i=0; i<cnt; i++) {
			list.add(soundList[i]);
		}
		return list;
	}

	/**
	 * サウンド画像IDを返すメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getSoundImageId(int position) {
		// Valid positions are 0 to 4; position 4 gives lay_img_sound_005.
		return soundImageId[position];
	}

	/**
	 * サウンドレイアウトIDを返すメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getSoundLayoutId(int position) {
		// Index 0 is PartsConst.SOUND_CENTER and 4 is SOUND_RIGHT_TEXT.
		return soundLayoutId[position];
	}

	/**
	 * サウンドレイアウトIDを保持しておきたいパーツ属性クラスTenpPartsAttributeへセットできるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return サウンドの順番。存在しない場合は-1を返す。
	 */
	public static int getSoundPosition(int type) {
		int position;
		// SOUND_RIGHT maps to 2; an unknown ID gives -1.
		for(position = 0; position < soundLayoutId.length; position++) {
			if(type == soundLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * 評価用リストのリスト表示データを返すメソッド
	 * @return 評価用リストのリスト
	 */
	public static List<DialogPartsItem> getRatingList() {
		// A new list of the three ratingList rows, in array order.
		List<DialogPartsItem> list = new ArrayList<DialogPartsItem>();
		int cnt = ratingList.length;
		for(int i=0; i<cnt; i++) {
			list.add(ratingList[i]);
		}
		return list;
	}

	/**
	 * 評価用リスト画像IDを返すメソッド
	 * @param position 順番
	 * @return position位置にある画像IDを返す。
	 */
	public static int getRatingImageId(int position) {
		// Valid positions are 0 to 2; position 0 gives lay_img_rating_01.
		return ratingImageId[position];
	}

	/**
	 * 評価用リストレイアウトIDを返すメソッド
	 * @param position 順番
	 * @return position位置にあるレイアウトIDを返す。
	 */
	public static int getRatingLayoutId(int position) {
		// Index 0 is PartsConst.RATING, 1 is RATING_TITLE_A and 2 is RATING_TITLE_B.
		return ratingLayoutId[position];
	}

	/**
	 * 評価用リストレイアウトIDを保持しておきたいパーツ属性クラスTenpPartsAttributeへセットできるように、順番を考慮して返すメソッド
	 * @param type レイアウトID
	 * @return 評価用リストの順番。存在しない場合は-1を返す。
	 */
	public static int getRatingPosition(int type) {
		int position;
		// RATING_TITLE_B maps to 2; an unknown ID gives -1.
		for(position = 0; position < ratingLayoutId.length; position++) {
			if(type == ratingLayoutId[position]) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * レイアウトIDからパーツのカテゴリに変換
	 * @param type レイアウトID
	 * @return カテゴリ。該当しない場合は-1を返す。
	 */
	public static int getPartsCategory(int type) {
		// Tables are searched in a fixed order and the first hit wins. These category codes differ
		// from getItemType: CATEGORY_IMAGE is 1, BUTTON_IMAGE 4.
		for(int position = 0; position < titleLayoutId.length; position++) {
			if(type == titleLayoutId[position]) {
				return PartsConst.CATEGORY_TITLE;
			}
		}
		for(int position = 0; position < textLayoutId.length; position++) {
			if(type == textLayoutId[position]) {
				return PartsConst.CATEGORY_TEXT;
			}
		}
		for(int position = 0; position < imageLayoutId.length; position++) {
			if(type == imageLayoutId[position]) {
				return PartsConst.CATEGORY_IMAGE;
			}
		}
		for(int position = 0; position < listLayoutId.length; position++) {
			if(type == listLayoutId[position]) {
				return PartsConst.CATEGORY_LIST;
			}
		}
		for(int position = 0; position < ratingLayoutId.length; position++) {
			if(type == ratingLayoutId[position]) {
				return PartsConst.CATEGORY_RATING;
			}
		}
		for(int position = 0; position < galleryLayoutId.length; position++) {
			if(type == galleryLayoutId[position]) {
				return PartsConst.CATEGORY_GALLERY;
			}
		}
		for(int position = 0; position < movieLayoutId.length; position++) {
			if(type == movieLayoutId[position]) {
				return PartsConst.CATEGORY_MOVIE;
			}
		}
		for(int position = 0; position < soundLayoutId.length; position++) {
			if(type == soundLayoutId[position]) {
				return PartsConst.CATEGORY_SOUND;
			}
		}
		// ICON is in none of the tables above, so it gets its own comparison after them.
		if(type == PartsConst.ICON) {
			return PartsConst.CATEGORY_ICON;
		}
		// -1 when type matches no table and is not ICON.
		return -1;
	}
}
