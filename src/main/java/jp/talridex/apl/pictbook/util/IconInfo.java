package jp.talridex.apl.pictbook.util;

/**
 * IconIdと検索用名称を管理する。
 */
class IconInfo{
	//アイコンリソースID
	private int iconId = 0;
	
	//アイコン名称(検索キー)
	private String iconName = null;
	
	/**
	 * コンストラクタ
	 * @param iconId アイコンリソースID
	 * @param iconName アイコン名称
	 */
	public IconInfo(int iconId,String iconName){
		this.iconId = iconId;
		this.iconName = iconName;
	}
	
	/**
	 * IconIdを取得する。
	 * @return　iconId　アイコンリソースID
	 */
	public int getIconId(){
		return this.iconId;
	}
	
	/**
	 * アイコン名称を取得する。
	 * @return	iconName アイコン名称
	 */
	public String getIconName(){
		return this.iconName;
	}
}
