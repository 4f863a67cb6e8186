/*
 * Binds each list-data item to a row that shows its 1-based number and element name. Each row also
 * has a delete button that calls CreateListDataActivity.deleteItem with the row's position.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.activity.CreateListDataActivity;

public class CreateListDataAdapter extends ArrayAdapter<ListDataItem> {

	/** 設定 **/

	private LayoutInflater mInflater = null;
	private CreateListDataActivity listener = null;
	public CreateListDataAdapter(Context context, int textViewResourceId, List<ListDataItem> objects, CreateListDataActivity listener) {
		super(context, textViewResourceId, objects);
		this.listener = listener;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are reused when possible, and the text and the button listener are rebound on every
		// call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_createlist, null);
		}

		final ListDataItem item = getItem(position);

		if (item != null) {

			//　リストの番号
			TextView textNum = (TextView)convertView.findViewById(R.id.createListData_listNum);
			// Position 0 is shown as "1". Concatenating with "" makes the number a string, since
			// setText with an int would be read as a resource id.
			textNum.setText("" + (position + 1));

			//　文字表示(リスト内容)
			TextView textView = (TextView)convertView.findViewById(R.id.createListData_Elements);
			textView.setText(item.getElementsName());

			ImageButton button = (ImageButton)convertView.findViewById(R.id.CreateListDataActivity_deleteButton);
			// The listener is replaced on each bind, so a recycled row deletes its current
			// position and not the one it showed before.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.deleteItem(position);
				}
			});

		}
		return convertView;
	}
}
