package jp.talridex.apl.pictbook.listadapter;

/**
 * A row of the part-choice dialogs: its icon and its label.
 */
public class DialogPartsItem {

	private final int imgId;
	private final int textId;

	public DialogPartsItem(int imgId, int textId) {
		this.imgId = imgId;
		this.textId = textId;
	}

	public int getImgId() {
		return imgId;
	}

	public int getTextId() {
		return textId;
	}
}
