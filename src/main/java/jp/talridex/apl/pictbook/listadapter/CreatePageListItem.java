package jp.talridex.apl.pictbook.listadapter;

/**
 *	{@link ListView}に表示する絵本のリスト表示データクラス
 */
public class CreatePageListItem {

	/** ページ状態 */
	public enum PageState {
		NORMAL,
		WARNING,
		NO_TEMPLATE
	}

	/** データ設定 */
	private String pageName = null;				// ページ名
	private int pageId = 0;						// ページID
	private int pageNo = 0;						// ページ番号
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	private int tempId = 0;						// 作成済みのテンプレートID
	/**
	 * New items default to NORMAL, so they show the normal icon until setPageState is called.
	 */
	private PageState pageState = PageState.NORMAL;			// ページ状態

	/**
	 * コンストラクタ
	 * @param pageName	ページ名
	 * @param pageId 	ページID
	 * @param pageNo	ページ番号
	 */
	public CreatePageListItem(String pageName, int pageId, int pageNo) {
		// Leaves tempId at 0 and pageState at NORMAL.
		this.pageName = pageName;
		this.pageId = pageId;
		this.pageNo = pageNo;
	}

	public CreatePageListItem(String pageName, int pageId, int pageNo, int tempId) {
		this.pageName = pageName;
		this.pageId = pageId;
		this.pageNo = pageNo;
		this.tempId = tempId;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * @return pageId
	 */
	public int getPageId() {
		return pageId;
	}

	/**
	 * @param pageId セットする pageId
	 */
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	/**
	 * @return pageState
	 */
	public PageState getPageState() {
		return pageState;
	}

	/**
	 * @param pageState セットする pageState
	 */
	public void setPageState(PageState pageState) {
		// Accepts null. The page list adapter then sets none of its three icons for this item.
		this.pageState = pageState;
	}


	/**
	 * @return pageNo
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * @param pageNo セットする pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * @return tempId
	 */
	public int getTempId() {
		return tempId;
	}

	/**
	 * @param tempId セットする tempId
	 */
	public void setTempId(int tempId) {
		this.tempId = tempId;
	}

}
