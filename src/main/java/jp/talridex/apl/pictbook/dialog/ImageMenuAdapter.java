/*
 * Adapter for the image menu list: each row shows the item text from the list and, for the first
 * four positions, an icon taken from ICON_IMG.
 */
package jp.talridex.apl.pictbook.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

public class ImageMenuAdapter extends ArrayAdapter<String> {
    /**
     * Indexed by row position, so the item list passed in must follow this icon order.
     */
    private static final int ICON_IMG[]={
        R.drawable.image_menu_icon_chg_img,
        R.drawable.image_menu_icon_del_img,
        R.drawable.image_menu_icon_rotate_img,
        R.drawable.image_menu_icon_rerotate_img
    };

    private LayoutInflater inflater = null;
    private List<String> items      = null;

    public ImageMenuAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);

        this.items      = objects;
        this.inflater    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View	view    = convertView;

        // A recycled row view is reused as it is; a new row is inflated only when none is passed
        // in.
        if( view == null ){
        	view = inflater.inflate(R.layout.dialog_image_menu_list_item, null);
        }

        String tmpItem = items.get(position);
        // A null item leaves the view unchanged, text and icon included.
        if( tmpItem != null ) {
        	ImageView	img;
        	img = (ImageView) view.findViewById( R.id.dimlItemImage );
            // Rows at position 4 or beyond set no icon, so a recycled view keeps the image it
            // showed before.
            if( position < ICON_IMG.length ){
            	img.setImageResource(ICON_IMG[position]);
            }

            TextView	text;
            text = (TextView) view.findViewById(R.id.dimlItemText);
            text.setText(tmpItem);
        }

        return view;
    }
}
