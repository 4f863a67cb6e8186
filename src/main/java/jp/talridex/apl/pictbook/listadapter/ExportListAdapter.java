/*
 * Shows the books offered for export, one row per BookListItem with its name and an icon telling
 * whether the book may be overwritten. Rows come from listitem_select_export and are reused when
 * the list passes a recycled view.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

/**
 * 選択エクスポート処理のリストアダプタ
 */
public class ExportListAdapter extends ArrayAdapter<BookListItem> {

    /**
     * Set once in the constructor and used only to inflate rows.
     */
    private LayoutInflater mInflater = null;

    /**
     * コンストラクタ
     * @param context Context
     * @param textViewResourceId  TextViewのリソースID
     * @param objects リスト表示用itemリスト
     */
    public ExportListAdapter(Context context, int textViewResourceId, List<BookListItem> objects){
        super(context, textViewResourceId, objects);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView再定義
     * @param position 選択位置
     * @param convertView View
     * @param parent ViewGroup
     * @return View 加工済みのView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.listitem_select_export, null);
        }

        // 上書き可能アイコン用Bitmap
        Bitmap normalIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.book_normal);
        // 上書き不可アイコン用Bitmap
        Bitmap warningIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.book_warning);

        BookListItem tmpItem = this.getItem(position);
        // A null item leaves the row unchanged, so a recycled row keeps the icon and name it had
        // before.
        if(tmpItem != null){
            // アイコンのセット
            ImageView imageViewIcon = (ImageView)convertView.findViewById(R.id.selectExport_bookIcon);
            // True selects book_normal, false selects book_warning.
            if(tmpItem.isRewritableFlag()){ // 上書き可能
                imageViewIcon.setImageBitmap(normalIcon);
            }
            else{
                imageViewIcon.setImageBitmap(warningIcon);
            }

            // 絵本名のセット
            TextView textViewName = (TextView)convertView.findViewById(R.id.selectExport_bookName);
            textViewName.setText(tmpItem.getBookName());
        }
        return convertView;
    }

}
