/*
 * Fills each row of the part-adding dialog list with the picture and text resources of the
 * DialogPartsItem at that position. A recycled row is reused when the list passes one; otherwise
 * dialog_parts_list_item is inflated.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

/**
 * パーツ追加用ダイアログのリストアダプタ
 */
public class DialogPartsItemAdapter extends ArrayAdapter<DialogPartsItem> {
    /** レイアウトのInflater */
    private LayoutInflater inflater = null;
    /** リスト表示用itemリスト */
    private List<DialogPartsItem> items = null;

    /**
     * コンストラクタ 親クラスのコンストラクタとレイアウトInflaterの設定を行う
     * @param context Context
     * @param textViewResourceId  TextViewのリソースID
     * @param objects リスト表示用itemリスト
     */
    public DialogPartsItemAdapter(Context context, int textViewResourceId, List<DialogPartsItem> objects){
        super(context, textViewResourceId, objects);
        // The same list handed to the superclass is kept and indexed directly in getView, so
        // position must lie inside it.
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView再定義 ImageViewとTextViewの画像、テキストを指定
     * @param position 選択位置
     * @param view View
     * @param parent ViewGroup
     * @return View 加工済みのView
     */
    @Override
    public View getView(int position, View view, ViewGroup parent){
        // 対応するレイアウト(R.layout.dialog_parts_list_item)のView(imageとText)を取得
        View retView = null;
        if(view != null){
            retView = view;
        }
        else{
            // Inflated without a parent, so nothing is attached here; the list places the returned
            // view itself.
            retView = inflater.inflate(R.layout.dialog_parts_list_item, null);
        }

        // 画像データとテキストデータをセット
        DialogPartsItem tmpItem = items.get(position);
        // For a null entry the row is returned as it came, so a recycled row keeps the previous
        // item's picture and text.
        if(tmpItem != null){
            ImageView img = (ImageView) retView.findViewById(R.id.dplItemImage);
            img.setImageResource(tmpItem.getImgId());

            TextView text = (TextView) retView.findViewById(R.id.dplItemText);
            text.setText(tmpItem.getTextId());
        }
        return retView;
    }

}
