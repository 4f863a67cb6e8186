package jp.talridex.apl.pictbook.listadapter;

import java.io.Serializable;

/**
 * One row of the Page table: the page being edited or read. Kept in the editor's saved state.
 */
public class CreatePageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageId;
	private String pageName;
	private int pageNo;
	private int templateId;

	public CreatePageInfo(int pageId, String pageName, int pageNo, int templateId) {
		this.pageId = pageId;
		this.pageName = pageName;
		this.pageNo = pageNo;
		this.templateId = templateId;
	}

	public int getPageId() {
		return pageId;
	}

	public String getPageName() {
		return pageName;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getTemplateId() {
		return templateId;
	}
}
