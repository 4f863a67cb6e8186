/*
 * Adapts two parallel lists to an expandable list: names gives one group per entry, and children
 * holds, at the same index, the strings shown under that group. Tapping a group's edit button
 * opens an EditConfilmDialog for that group's position. The dialog reports the chosen action
 * through onClick and its closing through onDismiss, which lets a new dialog open. A flag shared
 * by all rows makes sure only one dialog is open at a time.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.activity.SelectListActivity;
import jp.talridex.apl.pictbook.dialog.EditConfilmDialog;
import jp.talridex.apl.pictbook.dialog.EditDialogPressListener;

/**
 * The book's lists as an expandable list: the list's name as the group, its elements as the
 * children. The group's button opens the edit/delete dialog and hands the choice to the screen.
 */
public class SelectListAdapter extends BaseExpandableListAdapter implements EditDialogPressListener {

	private Activity activity = null;
	private EditConfilmDialog.activityKind kind = null;
	private LayoutInflater inflater = null;
	private List<String> names = null;
	/**
	 * Index i of children belongs to group i of names, so both lists must keep the same length and
	 * order.
	 */
	private List<List<String>> children = null;
	/** true while the edit/delete dialog is open */
	private AtomicBoolean isDialogOpen = new AtomicBoolean(false);

	/**
	 * The public constructor fixes the dialog kind to list editing; onClick below casts the
	 * activity back to SelectListActivity, which holds only for this path or for a subclass that
	 * overrides onClick.
	 */
	public SelectListAdapter(SelectListActivity activity, List<String> names, List<List<String>> children) {
		this(activity, names, children, EditConfilmDialog.activityKind.CREATE_LIST_DATA);
	}

	/**
	 * Subclasses pass their own screen and dialog kind, which the dialog receives when it opens.
	 */
	protected SelectListAdapter(Activity activity, List<String> names, List<List<String>> children,
			EditConfilmDialog.activityKind kind) {
		this.activity = activity;
		this.kind = kind;
		this.inflater = activity.getLayoutInflater();
		this.names = names;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return names.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return names.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they change whenever the lists are rebuilt; hasStableIds
		// reports false to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandlist_item_parent, null);
		}
		((TextView) convertView.findViewById(R.id.expandList_parent_text1)).setText(names.get(groupPosition));
		ImageButton button = (ImageButton) convertView.findViewById(R.id.expandList_EditButton);
		// With a focusable button inside it, the row would lose the taps that expand the group, so
		// the button is made non-focusable.
		button.setFocusable(false);
		// A recycled view may now show another group, so the listener is set again each time and
		// captures this call's groupPosition.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check and the set run as one step, so a second tap before onDismiss opens no
				// second dialog.
				synchronized (isDialogOpen) {
					if (!isDialogOpen.get()) {
						isDialogOpen.set(true);
						new EditConfilmDialog(activity, SelectListAdapter.this, groupPosition, kind).show();
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandlist_item_child, null);
		}
		((TextView) convertView.findViewById(R.id.expandList_text1)).setText(String.valueOf(childPosition + 1));
		((TextView) convertView.findViewById(R.id.expandList_text2)).setText(children.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are only shown; they cannot be selected or clicked.
		return false;
	}

	/**
	 * The dialog's choice is passed on unchanged, with parentListNum being the group position
	 * given to the dialog.
	 */
	@Override
	public void onClick(int requestNo, int which, int parentListNum) {
		((SelectListActivity) activity).onClick(requestNo, which, parentListNum);
	}

	@Override
	public void onDismiss() {
		// Clears the flag so the next tap on any group's button can open a dialog.
		isDialogOpen.set(false);
	}
}
