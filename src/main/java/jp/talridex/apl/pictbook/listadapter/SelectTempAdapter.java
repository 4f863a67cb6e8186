package jp.talridex.apl.pictbook.listadapter;

import java.util.List;

import jp.talridex.apl.pictbook.activity.SelectTenpActivity;
import jp.talridex.apl.pictbook.dialog.EditConfilmDialog;

/**
 * The book's templates as an expandable list: the template's name as the group, the names of its
 * parts as the children. The group's button opens the edit/delete dialog.
 */
public class SelectTempAdapter extends SelectListAdapter {

	private SelectTenpActivity activity = null;
	private List<Integer> ids = null;

	public SelectTempAdapter(SelectTenpActivity activity, List<String> names, List<Integer> ids, List<List<String>> children) {
		super(activity, names, children, EditConfilmDialog.activityKind.CREATE_TEMPLATE);
		this.activity = activity;
		this.ids = ids;
	}

	/**
	 * @return the template id of the group
	 */
	public int getParentId(int groupPosition) {
		return ids.get(groupPosition);
	}

	@Override
	public void onClick(int requestNo, int which, int parentListNum) {
		activity.onClick(requestNo, which, parentListNum);
	}
}
