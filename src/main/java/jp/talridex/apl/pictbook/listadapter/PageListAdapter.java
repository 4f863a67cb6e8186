/*
 * Turns each CreatePageListItem into a row showing "P. " plus its page number, and its page name.
 * It reuses a recycled row view when the list supplies one and inflates listitem_selectpage
 * otherwise.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.talridex.apl.pictbook.R;

/**
 * ページ移動アクティビティ用アダプタ。
 *
 */
public class PageListAdapter extends ArrayAdapter<CreatePageListItem> {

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
     *            ページリストアイテムを指定する
     */
    public PageListAdapter(Context context, int textViewResourceId, List<CreatePageListItem> objects) {
        super(context, textViewResourceId, objects);
        // Fetched once here, so getView does not look up the inflater for every row.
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
            // Inflated with no parent, so nothing is attached here; the returned view is what the
            // list shows.
            convertView = mInflater.inflate(R.layout.listitem_selectpage, null);
        }

        BitmapFactory.decodeResource(this.getContext().getResources(),
                R.drawable.page_normal);
        BitmapFactory.decodeResource(this.getContext().getResources(),
                R.drawable.page_warning);

        CreatePageListItem item = getItem(position);
        // A null item leaves the row's text as inflated, or as it was set for an earlier position.
        if (null != item) {
            TextView textViewPage = (TextView) convertView.findViewById(R.id.selectPage_pageNo);
            // Page number 3 shows as "P. 3".
            textViewPage.setText("P. " + item.getPageNo());
            TextView textView = (TextView) convertView.findViewById(R.id.selectPage_pageName);
            textView.setText(item.getPageName());
        }

        return convertView;
    }

}
