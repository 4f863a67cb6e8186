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
	private int color = 0xff000000; // 文字色
	private int backColor = 0; // 背景色
	private int size = 3; // サイズのデフォルト
	private int font = 412211; // フォント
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
	 * Defaults for a new part. For categories 8 and 9, value starts at the book's group ID from
	 * DBManager.selectOldestGroupId; all other categories keep -1. sPartsId stays 0 and font stays
	 * 412211.
	 */
	public TenpPartsAttribute(Context context, int baseCatecory, int category, int bookId) {
		this.category = category;
		if(category == 8 || category == 9) {
			value = DBManager.selectOldestGroupId(context, bookId);
		}
		Integer[] names = PartsConst.getPartsName(baseCatecory);
		// Categories 1, 10, 11 and 12 get size 4 when PartsConst.getPartsName returns null for
		// baseCatecory, and 3 otherwise. Every other category gets 3.
		switch(category) {
		case 1:
		case 10:
		case 11:
		case 12:
			if(names == null) {
				size = 4;
			} else {
				size = 3;
			}
			break;
		default:
			size = 3;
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
