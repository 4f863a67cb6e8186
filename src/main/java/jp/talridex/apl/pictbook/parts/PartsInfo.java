package jp.talridex.apl.pictbook.parts;

public class PartsInfo {

	// 各レイアウトID
	private int layoutId = 0;
	// 各レイアウト名を参照するID
	private int layoutNameId = 0;
	// ＩＤリスト
	private int[] viewIds = null;
	// ＩＤの対象カテゴリ
	private int[] categories = null;

	/**
	 * コンストラクタ
	 * @param layoutId レイアウトID
	 * @param layoutNameId レイアウト名を参照するID
	 * @param viewIds ＩＤリスト
	 * @param categories ＩＤの対象カテゴリ
	 */
	public PartsInfo(int layoutId, int layoutNameId, int[] viewIds, int[] categories) {
		this.layoutId = layoutId;
		this.layoutNameId = layoutNameId;
		this.viewIds = viewIds;
		// The arrays are kept by reference, not copied. The getters return the same arrays, so a
		// change made by either side is seen by the other.
		this.categories = categories;
	}

	/**
	 * レイアウトＩＤを返すメソッド
	 * @return レイアウトＩＤ
	 */
	public int getLayoutId() {
		return layoutId;
	}
	/**
	 * ＩＤの対象カテゴリを返すメソッド
	 * @return 対象カテゴリ
	 */
	public int[] getCategories() {
		return categories;
	}

	/**
	 * ＩＤリストを返すメソッド
	 * @return ＩＤリスト
	 */
	public int[] getViewIds() {
		return viewIds;
	}

	/**
	 * レイアウトの名前を参照するＩＤを返すメソッド
	 * @return レイアウトの名前を参照するＩＤ
	 */
	public int getLayoutNameId() {
		return layoutNameId;
	}
}
