/*
 * Resolves one background code into what the selection list shows: a localized name, and either a
 * flat colour or a preview drawable flagged as a texture. All the work happens once in the
 * constructor through a switch on the code. The getters only return the results, and the context
 * is used there and not kept.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;
import android.graphics.Color;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.parts.PartsAttributeConst;

/**
 * 背景選択ダイアログ用アダプタ用データ。
 *
 */
public class SelectBackgroundItem {

    /**
     * 背景コードを保持。
     */
    private int texCode = -1;

    /**
     * プレビュー画像を保持。
     */
    private int texPrev = -1;

    /**
     * 背景色を保持。
     */
    private int texColor = -1;

    /**
     * テクスチャか否かを保持。
     */
    private boolean isTexture = false;

    /**
     * テクスチャ名を保持。
     */
    private String texName = null;

    /**
     * コンストラクタ。初期化処理を行う。
     * @param context
     *            コンテキストを指定する
     * @param texCode
     *            背景コードを指定する
     */
    public SelectBackgroundItem(Context context, int texCode) {
        // Stored unchanged whatever branch runs, so getTexCode returns it even for a code the
        // switch does not handle.
        this.texCode = texCode;

        // COLOR_WHITE and COLOR_BLACK are the ARGB values themselves. The other codes serve only as
        // keys here.
        switch (texCode) {
        // Only the white and black entries take their colour from Color constants; every other
        // colour entry reads a colour resource through the context.
        case PartsAttributeConst.COLOR_WHITE:
            // Names come from string resources, so they follow the device locale.
            texName = context.getString(R.string.color_white);
            texColor = Color.WHITE;
            break;

        case PartsAttributeConst.COLOR_BLACK:
            texName = context.getString(R.string.color_brack);
            texColor = Color.BLACK;
            break;

        case PartsAttributeConst.COLOR_RED_BRIGHT:
            texName = context.getString(R.string.selectBackground_red_bright);
            texColor = context.getResources().getColor(R.color.back_red_bright);
            break;

        case PartsAttributeConst.COLOR_RED_PALE:
            texName = context.getString(R.string.selectBackground_red_pale);
            texColor = context.getResources().getColor(R.color.back_red_pale);
            break;

        case PartsAttributeConst.COLOR_BLUE_BRIGHT:
            texName = context.getString(R.string.selectBackground_blue_bright);
            texColor = context.getResources().getColor(R.color.back_blue_bright);
            break;

        case PartsAttributeConst.COLOR_BLUE_PALE:
            texName = context.getString(R.string.selectBackground_blue_pale);
            texColor = context.getResources().getColor(R.color.back_blue_pale);
            break;

        case PartsAttributeConst.COLOR_GREEN_BRIGHT:
            texName = context.getString(R.string.selectBackground_green_bright);
            texColor = context.getResources().getColor(R.color.back_green_bright);
            break;

        case PartsAttributeConst.BACK_GREEN_PALE:
            texName = context.getString(R.string.selectBackground_green_pale);
            texColor = context.getResources().getColor(R.color.back_green_pale);
            break;

        case PartsAttributeConst.COLOR_YELLOW_BRIGHT:
            texName = context.getString(R.string.selectBackground_yellow_bright);
            texColor = context.getResources().getColor(R.color.back_yellow_bright);
            break;

        case PartsAttributeConst.COLOR_YELLOW_PALE:
            texName = context.getString(R.string.selectBackground_yellow_pale);
            texColor = context.getResources().getColor(R.color.back_yellow_pale);
            break;

        // Texture entries set texPrev and isTexture and leave texColor at -1; the adapter then
        // applies texPrev and does not read the colour.
        case PartsAttributeConst.BACK_OLD_PAPER:
            texName = context.getString(R.string.selectBackground_oldPaper);
            texPrev = R.drawable.texture_old_paper_prev;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_WOOD:
            texName = context.getString(R.string.selectBackground_wood);
            texPrev = R.drawable.texture_wood_prev;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_WHITE_PAPER:
            texName = context.getString(R.string.selectBackground_whitePaper);
            texPrev = R.drawable.texture_white_paper_prev;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_PARCHMENT:
            texName = context.getString(R.string.selectBackground_paper_parchment);
            texPrev = R.drawable.texture_paper_parchment_prev;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_ONEPOINT_2:
            texName = context.getString(R.string.selectBackground_onePoint2);
            texPrev = R.drawable.texture_onepoint2_prev;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_ONEPOINT_3:
            texName = context.getString(R.string.selectBackground_onePoint3);
            texPrev = R.drawable.texture_onepoint3;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_ONEPOINT_4:
            texName = context.getString(R.string.selectBackground_onePoint4);
            texPrev = R.drawable.texture_onepoint4;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_GRADATION1:
            texName = context.getString(R.string.selectBackground_gradation_blue);
            texPrev = R.drawable.texture_gradation_blue;
            isTexture = true;
            break;

        case PartsAttributeConst.BACK_GRADATION2:
            texName = context.getString(R.string.selectBackground_gradation_orange);
            texPrev = R.drawable.texture_gradation_yellow;
            isTexture = true;
            break;

        // An unknown code keeps the defaults: a null name, texPrev and texColor at -1, and
        // isTexture false. The adapter would then paint the preview with -1, which is opaque white
        // as an ARGB int.
        default:
            // 処理は行わない。
            break;
        }
    }

    /**
     * 背景コードを返す。
     * @return
     *        背景コードを返す
     */
    public int getTexCode() {
        // The adapter compares this with Color.BLACK to choose the name's text colour.
        return texCode;
    }

    /**
     * テクスチャ名を返す。
     * @return
     *        テクスチャ名を返す
     */
    public String getTexName() {
        return texName;
    }

    /**
     * プレビュー画像を返す。
     * @return
     *        プレビュー画像を返す
     */
    public int getTexPrev() {
        // A drawable resource ID only for texture entries, otherwise -1, so check isTexture before
        // using it.
        return texPrev;
    }

    /**
     * 背景色を返す。
     * @return
     *        背景色を返す
     */
    public int getTexColor() {
        // Meaningful only when isTexture is false; for texture entries it stays -1.
        return texColor;
    }

    /**
     * テクスチャフラグ。
     * @return
     *        テクスチャフラグを返す
     */
    public boolean isTexture() {
        // Tells the adapter which of texPrev and texColor to apply.
        return isTexture;
    }

}
