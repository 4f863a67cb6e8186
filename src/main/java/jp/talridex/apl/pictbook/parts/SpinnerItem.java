/*
 * An immutable entry of a list part's spinner: the value together with its text size, font code,
 * text color and background color.
 */
package jp.talridex.apl.pictbook.parts;

/**
 * A value of a list part's spinner, with the style it is shown in.
 */
public class SpinnerItem {

	private final String item;
	private final int textSize;
	private final int fontCode;
	private final int textColor;
	private final int backColor;

	public SpinnerItem(String item, int textSize, int fontCode, int textColor, int backColor) {
		this.item = item;
		this.textSize = textSize;
		this.fontCode = fontCode;
		this.textColor = textColor;
		this.backColor = backColor;
	}

	public String getItem() {
		return item;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getFontCode() {
		return fontCode;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBackColor() {
		return backColor;
	}

	/**
	 * Only the value is returned, so a view that renders entries through toString shows the plain
	 * text.
	 */
	@Override
	public String toString() {
		return item;
	}
}
