package jp.talridex.apl.pictbook.parts;

import android.content.Context;

import java.io.Serializable;

import jp.talridex.apl.pictbook.db.DBManager;

/**
 * パーツの各種属性を保持するクラス。
 *
 */
public class TenpPartsAttribute implements Serializable {

	/**
	 * A fixed version ID. Serialized instances stay readable only while the fields remain
	 * compatible under Java serialization.
	 */
	private static final long serialVersionUID = 1L;
	private int category = 0;
	private int sPartsId = 0; // 画像・文字または順番のId
	private int color = PartsAttributeConst.COLOR_BLACK; // 文字色
	private int backColor = 0; // 背景色
	private int size = 3; // サイズのデフォルト
	private int font = PartsAttributeConst.FONT_DEFAULT; // フォント
	private int value = -1; // Editなどにセットするためのvalue
	private boolean htmlFlg = false; // HTMLとして表示するかどうか
	private String ratingTitle = null;// 評価リストのタイトル

	public TenpPartsAttribute(int category, int sPartsId, int size, int color, int backColor, int font, int value) {
		this.sPartsId = sPartsId;
		this.category = category;
		this.size = size;
		this.color = color;
		this.backColor = backColor;
		this.font = font;
		this.value = value;
	}

	/**
	 * Defaults for a new part. For CATEGORY_LIST_NONAME and CATEGORY_LIST_ELEMENT, value starts at
	 * the book's group ID from DBManager.selectOldestGroupId; all other categories keep -1.
	 * sPartsId stays 0 and font stays FONT_DEFAULT.
	 */
	public TenpPartsAttribute(Context context, int partsType, int category, int bookId) {
		this.category = category;
		if(category == PartsConst.CATEGORY_LIST_NONAME || category == PartsConst.CATEGORY_LIST_ELEMENT) {
			value = DBManager.selectOldestGroupId(context, bookId);
		}
		Integer[] names = PartsConst.getPartsName(partsType);
		// Image-like categories get the single or double medium size, depending on whether
		// PartsConst.getPartsName returns null for partsType. Every other category gets the medium
		// text size.
		switch(category) {
		case PartsConst.CATEGORY_IMAGE:
		case PartsConst.CATEGORY_GALLERY:
		case PartsConst.CATEGORY_MOVIE:
		case PartsConst.CATEGORY_SOUND:
			if(names == null) {
				size = PartsAttributeConst.SIZE_SINGLE_M;
			} else {
				size = PartsAttributeConst.SIZE_DOUBLE_M;
			}
			break;
		default:
			size = PartsAttributeConst.TEXT_SIZE_M;
		}
	}

	public int getCategory() {
		return category;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getBackColor() {
		return backColor;
	}
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getSpartsId() {
		return sPartsId;
	}
	public boolean isHtmlFlg() {
		return htmlFlg;
	}
	public void setHtmlFlg(boolean htmlFlg) {
		this.htmlFlg = htmlFlg;
	}
	public int getFont() {
		return font;
	}
	public void setFont(int font) {
		this.font = font;
	}
	public String getRatingTitle() {
		return ratingTitle;
	}
	public void setRatingTitle(String ratingTitle) {
		this.ratingTitle = ratingTitle;
	}
}
