/*
 * Spinner adapter that draws each SpinnerItem as one text row from listitem_spinner. The closed
 * spinner uses the item's own colour and size, while drop-down rows use black text at fixed sizes.
 * Both views choose a typeface from the item's font code.
 */
package jp.talridex.apl.pictbook.parts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.util.FileUtil;

public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

	private LayoutInflater mInflater = null;

	public SpinnerAdapter(Context context, int resource, int textViewResourceId, List<SpinnerItem> objects, Activity activity) {
		super(context, resource, textViewResourceId, objects);

		// The inflater comes from the activity argument, not from context, so activity must not be
		// null.
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused when one is passed in; new rows are inflated with no parent.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_spinner, null);
		}

		final SpinnerItem item = getItem(position);

		// 表示テキスト
		TextView text = (TextView)convertView.findViewById(R.id.listitem_spinner_text);
		text.setText(item.getItem());
		text.setTextColor(item.getTextColor());
		text.setTextSize(item.getTextSize());
		// FONT_ANZU selects the font file from FileUtil. The file is read into a new
		// Typeface on every call. With no path, the view keeps the typeface it already has; other
		// codes go back to the default typeface.
		if(item.getFontCode() == PartsAttributeConst.FONT_ANZU) {
			String filename = FileUtil.getFontFilePath();
			if(filename != null) {
				Typeface typeface = Typeface.createFromFile(filename);
				text.setTypeface(typeface);
			}
		} else {
			text.setTypeface(Typeface.DEFAULT);
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_spinner, null);
		}

		final SpinnerItem item = getItem(position);

		// 表示テキスト
		TextView text = (TextView)convertView.findViewById(R.id.listitem_spinner_text);
		text.setText(item.getItem());
		text.setTextColor(Color.BLACK);
		// Font handling is the same as in getView, but the size is fixed by font instead of taken
		// from the item: 25 for FONT_ANZU and 20 otherwise.
		if(item.getFontCode() == PartsAttributeConst.FONT_ANZU) {
			text.setTextSize(25);
			String filename = FileUtil.getFontFilePath();
			if(filename != null) {
				Typeface typeface = Typeface.createFromFile(filename);
				text.setTypeface(typeface);
			}
		} else {
			text.setTextSize(20);
			// Setting DEFAULT here clears any font file typeface left on a recycled row.
			text.setTypeface(Typeface.DEFAULT);
		}
		return convertView;
	}
}
