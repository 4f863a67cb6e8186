/*
 * Renders each SelectImportItem as a row with its file name, the file's absolute path and an icon
 * picked by extension: "mpb" gets the plain file icon and "mpbp" the locked one.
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
 * インポートダイアログ用アダプタ（ファイル名のみ）。
 *
 */
public class SelectImportAdapter extends ArrayAdapter<SelectImportItem> {

    /**
     * レイアウトファイルを読み込むために、getSystemService()を使うのは大変なので
     * 変数に保持しておく。これをインフレータと呼ぶ
     */
    private LayoutInflater mInflater = null;

    /**
     * コンストラクタ。初期化処理を行う。
     * @param context
     *            コンテキストを指定する
     * @param textViewResourceId
     *            リソースIDを指定する
     * @param objects
     *            インポートアイテムを指定する
     */
    public SelectImportAdapter(Context context, int textViewResourceId, List<SelectImportItem> objects) {
        super(context, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 表示処理を行う。
     * @param position
     *            ポジションを指定する
     * @param convertView
     *            ビューを指定する
     * @param parent
     *            レイアウトを指定する
     * @return
     *            ビューを返す
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.listitem_select_import, null);
        }

        // Both icons are decoded from resources on each call, before the item or its extension is
        // looked at.
        Bitmap iconNormal = BitmapFactory.decodeResource(this.getContext().getResources(),
                R.drawable.inport_file);
        Bitmap iconWarning = BitmapFactory.decodeResource(this.getContext().getResources(),
                R.drawable.inport_file_lock);

        SelectImportItem item = getItem(position);
        // A null item leaves the row as inflated or as last filled.
        if (null != item) {
            TextView textViewName = (TextView) convertView.findViewById(R.id.SelectInport_fileName);
            // The name shown comes from getFileName, while the extension below is read from
            // getFile().getName().
            textViewName.setText(item.getFileName());

            TextView filePath = (TextView) convertView.findViewById(R.id.SelectInport_filePath);
            filePath.setText(item.getFile().getAbsolutePath());

            ImageView iconImage = (ImageView) convertView.findViewById(R.id.SelectImport_icon);
            // 最後のドット以降を拡張子とする。
            String name = item.getFile().getName();
            // lastIndexOf gives -1 when there is no dot, so the whole name becomes the extension;
            // "story.v2.mpbp" yields "mpbp".
            String extension = name.substring(name.lastIndexOf('.') + 1);

            // The match is exact and case-sensitive, so "A.MPB" gets neither icon, and any other
            // extension leaves the ImageView untouched.
            if (extension.equals("mpb")) {
                iconImage.setImageBitmap(iconNormal);
            } else if (extension.equals("mpbp")) {
                iconImage.setImageBitmap(iconWarning);
            }
        }

        return convertView;
    }
}
