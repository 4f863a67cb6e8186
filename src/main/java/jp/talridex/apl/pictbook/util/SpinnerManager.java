/*
 * Static helpers that each build a fresh ArrayAdapter of labels, attach it to a Spinner and select
 * the position matching a stored DB value. The position mappings in PartsAttributeConst must agree
 * with the order in which labels are added here. setDataSpinner instead lists the book's list
 * names from DBManager, sorted by list ID, and selects the one whose name equals the stored
 * selection.
 */
package jp.talridex.apl.pictbook.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;
import jp.talridex.apl.pictbook.parts.PartsConst;

/**
 * 各種スピナーに値をセットする
 */
public class SpinnerManager {
    /**
     * 隠しコンストラクタ
     */
    private SpinnerManager() {
        // 処理なし
    }

    /**
     * テキストサイズ、画像サイズのスピナーを設定する。
     *
     * @param mContext
     *            コンテキスト
     * @param settingSpinner
     *            対象スピナー
     * @param spinnerNo
     *            DBに保持しているサイズ値
     * @param kind
     *            パーツ種類
     * @param sizeStatus
     *            画像サイズ判定用フラグ
     */
    public static void setSizeSpinner(final Context mContext,
            final Spinner settingSpinner, final int spinnerNo, final int kind,
            final boolean sizeStatus) {
        // A new adapter on every call replaces any adapter the spinner already had.
        final ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item);

        // リソースからスピナーのアイテムリストの情報を取得
        final String item1 = mContext.getString(R.string.size_large);
        // Labels are added in the order large, medium, small, so position 0 is large for both
        // image and text sizes.
        final String item2 = mContext.getString(R.string.size_medium);
        final String item3 = mContext.getString(R.string.size_small);

        // スピナーのアイテムリストの情報をアダプタに設定
        mSpinnerAdapter.add(item1);
        mSpinnerAdapter.add(item2);
        mSpinnerAdapter.add(item3);

        mSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        settingSpinner.setAdapter(mSpinnerAdapter);

        // Image, gallery, movie and sound parts use the image-size mapping, which also depends on
        // sizeStatus; every other kind uses the text-size mapping.
        if (kind == PartsConst.CATEGORY_IMAGE
                || kind == PartsConst.CATEGORY_GALLERY
                || kind == PartsConst.CATEGORY_MOVIE
                || kind == PartsConst.CATEGORY_SOUND) {
            // 画像
            settingSpinner.setSelection(PartsAttributeConst
                    .getImageSizeSpinnerPosition(spinnerNo, sizeStatus));

        } else {
            // 文字サイズのスピナー作成
            settingSpinner.setSelection(PartsAttributeConst
                    .getTextSizeSpinnerPosition(spinnerNo));
        }
    }

    /**
     * 色、塗りつぶしのスピナーを設定する。
     *
     * @param mContext
     *            コンテキスト
     * @param settingSpinner
     *            対象スピナー
     * @param spinnerNo
     *            DBに保持している色
     * @param kind
     *            パーツ種類
     */
    public static void setColorSpinner(final Context mContext,
            final Spinner settingSpinner, final int spinnerNo, final int kind) {
        // Unlike the size spinner, the labels come from a list of resource IDs instead of fixed
        // strings.
        final ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item);

        // 色名リソースIDのリストを取得
        final List<Integer> values = PartsAttributeConst.getColorList(mContext);

        // リソースからスピナーのアイテムリストの情報を取得
        for (final int colorNameId : values) {
            // Adapter order follows getColorList, which getColorPosi must match.
            mSpinnerAdapter.add(mContext.getString(colorNameId));
        }

        mSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is attached before setSelection so the chosen position refers to these
        // labels.
        settingSpinner.setAdapter(mSpinnerAdapter);

        // Spinnerメニューの選択位置取得
        settingSpinner.setSelection(PartsAttributeConst.getColorPosi(mContext,
                spinnerNo, kind));
    }

    /**
     * フォントのスピナーを設定する。
     *
     * @param mContext
     *            コンテキスト
     * @param settingSpinner
     *            対象スピナー
     * @param spinnerNo
     *            DBに保持しているフォント
     */
    public static void setFontSpinner(final Context mContext,
            final Spinner settingSpinner, final int spinnerNo) {
        final ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item);

        // リソースからスピナーのアイテムリストの情報を取得
        final String item1 = mContext.getString(R.string.font_default);
        // Position 0 is the default font and position 1 is anzu; getFontSpinnerPosi must return
        // positions in that order.
        final String item2 = mContext.getString(R.string.font_anzu);

        // スピナーのアイテムリストの情報をアダプタに設定
        mSpinnerAdapter.add(item1);
        mSpinnerAdapter.add(item2);

        mSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        settingSpinner.setAdapter(mSpinnerAdapter);

        // Spinnerメニューの選択位置取得
        settingSpinner.setSelection(PartsAttributeConst
                .getFontSpinnerPosi(spinnerNo));
    }

    /**
     * 画像評価のスピナーを設定する。
     *
     * @param mContext
     *            コンテキスト
     * @param settingSpinner
     *            対象スピナー
     * @param spinnerNo
     *            DBに保持している評価の最大値
     * @param kind
     *            パーツ種類
     */
    public static void setMaxSizeSpinner(final Context mContext,
            final Spinner settingSpinner, final int spinnerNo, final int kind) {
        final ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item);

        // リソースからスピナーのアイテムリストの情報を取得
        final String item1 = mContext.getString(R.string.rating_five);
        // Position 0 is the five-level rating and position 1 the three-level one, matching
        // getRatingSpinnerPosition.
        final String item2 = mContext.getString(R.string.rating_three);

        // スピナーのアイテムリストの情報をアダプタに設定
        mSpinnerAdapter.add(item1);
        mSpinnerAdapter.add(item2);

        mSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        settingSpinner.setAdapter(mSpinnerAdapter);

        // Spinnerメニューの選択位置取得
        settingSpinner.setSelection(PartsAttributeConst
                .getRatingSpinnerPosition(spinnerNo));
    }

    /**
     * リスト数値型データのスピナーを設定する。
     *
     * @param mContext
     *            コンテキスト
     * @param bookId
     *            絵本ID
     * @param settingSpinner
     *            対象スピナー
     * @param dataId
     *            データID
     */
    public static void setDataSpinner(final Context mContext, final int bookId,
            final Spinner settingSpinner, final int dataId) {

        // Uses the multiline item layout, also set for the dropdown below, so long list names can
        // wrap.
        final ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(
                mContext, R.layout.multiline_spinner_item);

        // リストで選択状態になっている値を取得
        final String selectedName = DBManager.selectListName(mContext, bookId,
                dataId);
        // Stays 0 when no name matches, so the first list is selected by default.
        int selected = 0;
        // DBからリスト名を取得用
        final Map<Integer, String> listName = DBManager.selectAllListName(
                mContext, bookId, false);
        // Sorting the keys fixes positions to ascending list ID whatever the map's iteration
        // order; for example, keys {5, 2, 9} become [2, 5, 9], so position 1 is list 5.
        final Integer[] listIds = listName.keySet().toArray(new Integer[0]);
        Arrays.sort(listIds);
        for (int i = 0; i < listIds.length; i++) {
            String name = listName.get(listIds[i]);

            // A name that is a single space is shown as the no-data label, and that replaced label
            // is also what gets compared with selectedName.
            if(name.equals(" ")) {
                name = mContext.getString(R.string.spinner_noData);
            }

            // ArrayAdapterにNameの値をセットする
            mSpinnerAdapter.add(name);

            // 選択状態になっているアイテムを取得
            if (name.equals(selectedName)) {
                // If several lists share the selected name, the last one in ID order is selected.
                selected = i;
            }
        }

        mSpinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_item);
        settingSpinner.setAdapter(mSpinnerAdapter);

        // Spinnerメニューの選択位置取得
        settingSpinner.setSelection(selected);
    }
}
