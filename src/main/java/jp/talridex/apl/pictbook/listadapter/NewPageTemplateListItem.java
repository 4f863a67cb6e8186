package jp.talridex.apl.pictbook.listadapter;

import java.util.List;

/**
 * A template offered for a new page: its id, its name and the part types it holds.
 */
public class NewPageTemplateListItem {

	private int templateId;
	private String templateName;
	private List<String> parts;

	public NewPageTemplateListItem(int templateId, String templateName, List<String> parts) {
		this.templateId = templateId;
		this.templateName = templateName;
		this.parts = parts;
	}

	public int getTemplateId() {
		return templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public List<String> getParts() {
		return parts;
	}
}
