package jp.talridex.apl.pictbook.util;

/**
 * IconIdと検索用名称を管理する。
 */
class IconInfo{
	//アイコンリソースID
	private int iconId = 0;
	
	//アイコン名称(検索キー)
	private String iconPath = null;
	
	/**
	 * コンストラクタ
	 * @param iconId アイコンリソースID
	 * @param iconPath アイコン名称
	 */
	public IconInfo(int iconId,String iconPath){
		// iconPath holds a name such as "icon_001" from ImageUtilConst, used as the lookup key.
		this.iconId = iconId;
		this.iconPath = iconPath;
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
	 * @return	iconPath アイコン名称
	 */
	public String getIconPath(){
		return this.iconPath;
	}
}
