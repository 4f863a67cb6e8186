/*
 * Shows each SelectBackgroundItem as a row with its name and a preview, which is either a drawable
 * for textures or a flat colour. The one-point flag, fixed at construction, picks which row layout
 * is inflated when no recycled view is given.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

/**
 * 背景選択ダイアログ用アダプタ。
 *
 */
public class SelectBackgroundAdapter extends ArrayAdapter<SelectBackgroundItem> {

    /**
     * レイアウトファイルを読み込むために、getSystemService()を使うのは大変なので
     * 変数に保持しておく。これをインフレータと呼ぶ
     */
    private LayoutInflater mInflater = null;

    /**
     * 一点透視フラグ。
     */
    private boolean onePointFlg = false;

    /**
     * コンストラクタ。初期化処理を行う。
     * @param context
     *            コンテキストを指定する
     * @param resource
     *            レイアウトを指定する
     * @param textViewResourceId
     *            リソースIDを指定する
     * @param objects
     *            選択リスト履歴のリストを指定する
     * @param isOnePoint
     *            一点透視フラグを指定する
     */
    public SelectBackgroundAdapter(Context context, int resource, int textViewResourceId,
            List<SelectBackgroundItem> objects, boolean isOnePoint) {
        super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for the adapter's lifetime, so every row it inflates uses the same layout.
        this.onePointFlg = isOnePoint;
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
            if (onePointFlg) {
                convertView = mInflater.inflate(R.layout.listitem_backcolor_onepoint, null);
            } else {
                convertView = mInflater.inflate(R.layout.listitem_backcolor, null);
            }
        }

        // Text colour and preview are set on every call, new view or recycled, so a reused row
        // never keeps the previous item's look.
        SelectBackgroundItem item = getItem(position);
        LinearLayout prev = (LinearLayout) convertView.findViewById(R.id.selectBackground_prev);
        TextView texName = (TextView) convertView.findViewById(R.id.selectBackground_texName);
        // The check below compares the background code, not texColor, with Color.BLACK, so only an
        // item whose code equals that value gets white text; every other item, textures included,
        // gets black.
        texName.setText(item.getTexName());
        // テクスチャ名の表示色を変更。
        if (Color.BLACK == item.getTexCode()) {
            // 背景色が黒の場合のみ白色で表示。
            texName.setTextColor(Color.WHITE);
        } else {
            texName.setTextColor(Color.BLACK);
        }
        // Texture items get their preview drawable as the background; the others get texColor,
        // which stays -1 for a code the item does not handle, the ARGB value of opaque white.
        if (item.isTexture()) {
            prev.setBackgroundResource(item.getTexPrev());
        } else {
            prev.setBackgroundColor(item.getTexColor());
        }
        return convertView;
    }

}
