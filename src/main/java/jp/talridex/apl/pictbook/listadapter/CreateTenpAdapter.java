/*
 * Binds each CreateTenpItem to a row holding one image view, which shows the item's drawable
 * resource as the view's background.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

public class CreateTenpAdapter extends ArrayAdapter<CreateTenpItem> {

	/** 設定 **/
	private LayoutInflater mInflater = null;

	public CreateTenpAdapter(Context context, int textViewResourceId, List<CreateTenpItem> objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when there is one, since every bind sets the image again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_create_tenp, null);
		}

		final CreateTenpItem item = getItem(position);

		if (item != null) {

			ImageView img = (ImageView)convertView.findViewById(R.id.create_tenp_image);
			// The item's id is used as a drawable resource and set as the background, not as the
			// image content.
			img.setBackgroundResource(item.getImgId());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// ImageView.setAlpha(int) affects only the view's image drawable, so the background
			// set above stays visible.
			img.setAlpha(0);

		}
		return convertView;
	}
}
