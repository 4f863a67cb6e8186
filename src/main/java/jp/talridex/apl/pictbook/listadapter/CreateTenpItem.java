/*
 * Builds the items of the template-candidate list, each holding a picture resource ID, a layout
 * type, a view count and a map from view ID to TenpPartsAttribute. The two public
 * getCreateTenpItem factories choose, by part category, which PartsDialogConst lookups give the
 * layout type and picture. The category-and-position factory then creates a new attribute for
 * every view. The partsMapId factory instead stores the attributes it is given and marks the item
 * changed. Both constructors read PartsConst.getPartsInfo for the layout type, whose categories
 * and view IDs arrays are paired by index.
 */
package jp.talridex.apl.pictbook.listadapter;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.parts.PartsConst;
import jp.talridex.apl.pictbook.parts.PartsDialogConst;
import jp.talridex.apl.pictbook.parts.PartsInfo;
import jp.talridex.apl.pictbook.parts.TenpPartsAttribute;

/**
 * 作成テンプレート選択候補一覧リストのアイテム情報クラス
 */
public class CreateTenpItem implements Serializable{
    /**
     * Fixed serialization version; a stream written with another value is refused with
     * InvalidClassException on reading. Serializing an item also needs every TenpPartsAttribute in
     * attributeMap to be serializable.
     */
    private static final long serialVersionUID = 2;

    /** 作成テンプレート選択候補のリソースID */
    private int imgId = -1;
    /** 作成テンプレート選択候補のパーツカテゴリ */
    private int viewType = -1;
    /** 作成テンプレート選択候補のビュー数 */
    private int viewNum = -1;
    /** パーツカテゴリ+パーツAttribute情報の保持先マップID */
    private int partsMapId = -1;
    /** 変更有無 */
    private boolean isChanged = false;
    /** パーツ格納Map <ビューID, パーツ属性情報>のマップ */
    private Map<Integer, TenpPartsAttribute> attributeMap = null;

    /**
     * 作成テンプレート選択候補選択時用コンストラクタ
     * 新規テンプレート用のリソースIDやパーツタイプ、ビュー数のセットを行う。
     * @param context Context
     * @param bookId 作成中絵本ID
     * @param imgId ダイアログ選択パーツリソースID
     * @param viewType ダイアログ選択パーツの選択パーツタイプ
     */
    private CreateTenpItem(Context context, int bookId, int imgId, int viewType){
        LogManager.d("", "CreateTenpItem viewType="+viewType);
        this.imgId = imgId;
        this.viewType = viewType;
        // The layout type selects a PartsInfo whose categories and viewIds arrays describe the
        // same view at the same index; if getPartsInfo returned null, the next line would throw
        // NullPointerException.
        PartsInfo partsInfo = PartsConst.getPartsInfo(viewType);

        int[] categories = partsInfo.getCategories();
        int[] viewIds = partsInfo.getViewIds();
        // The view count is the number of categories, so a layout with three categories gives
        // viewNum 3 and three map entries.
        viewNum = categories.length;
        attributeMap = new HashMap<Integer, TenpPartsAttribute>();

        for(int i=0; i<categories.length; i++){
            // Each view gets a new attribute built from this layout type, its own category and the
            // book. viewIds must be at least as long as categories, and a view ID listed twice
            // keeps only the later attribute.
            attributeMap.put(viewIds[i], new TenpPartsAttribute(context, viewType, categories[i], bookId));
        }
    }

    /**
     * １ページ(テンプレート)編集時用コンストラクタ
     * セットするパーツマップIDに合わせたリソースIDやパーツタイプ、ビュー数のセット、属性Mapの設定も行う
     * @param context Context
     * @param bookId 作成中絵本ID
     * @param partsMapId 合体パーツの保持先パーツマップID
     * @param imgId ダイアログ選択パーツリソースID
     * @param viewType ダイアログ選択パーツの選択パーツタイプ（合体パーツ）
     * @param attributes 合体パーツの部品情報の属性情報
     */
    private CreateTenpItem(Context context, int bookId, int partsMapId, int imgId, int viewType, TenpPartsAttribute[] attributes){
        this.imgId = imgId;
        this.viewType = viewType;
        // partsMapId is set only here; items from the selection constructor keep -1.
        this.partsMapId = partsMapId;
        PartsInfo partsInfo = PartsConst.getPartsInfo(viewType);

        int[] categories = partsInfo.getCategories();
        int[] viewIds = partsInfo.getViewIds();
        // viewNum still follows the layout's category count, not the number of attributes passed
        // in, so the two can differ.
        viewNum = categories.length;
        attributeMap = new HashMap<Integer, TenpPartsAttribute>();

        // Attributes are paired with view IDs by index and stored as the same objects the caller
        // passed. More attributes than view IDs throws ArrayIndexOutOfBoundsException. Fewer
        // leaves the remaining views without an entry, so getTenpPartsAttribute returns null for
        // them.
        for(int i=0; i<attributes.length; i++){
            attributeMap.put(viewIds[i], attributes[i]);
        }
        // Only items built from existing attributes are flagged as changed; the selection
        // constructor leaves this false.
        isChanged = true;
    }

    /**
     * リソースIDからパーツ選択ダイアログの合体パーツの詳細情報を取得して作成テンプレート選択候補ItemClassをまとめて生成
     * @param context Context
     * @param bookId 作成中絵本ID
     * @param partsMapId セットするパーツマップID
     * @param partsType ダイアログ選択パーツのレイアウトID
     * @param attributes 合体パーツの部品情報の属性情報
     * @return CreateTenpItem 作成テンプレート選択候補のリストアイテムクラス
     * 　　　　　　　ダイアログのリソースIDからパーツの合体属性と画像を取得して作成テンプレート選択候補ItemClassを作成
     */
    public static CreateTenpItem getCreateTenpItem(Context context, int bookId, int partsMapId, int partsType, TenpPartsAttribute[] attributes){
        // A category with no case below makes the method return null, and callers must allow for
        // that.
        CreateTenpItem createTenpItemTmp = null;

        // 選択されたパーツの大カテゴリ情報取得
        int category = PartsDialogConst.getPartsCategory(partsType);
        // partsType is turned into a category first and then, except for icons, into a position
        // inside that category's dialog tables. The position gives both the layout type and the
        // picture, which go to the constructor together with partsMapId and attributes.
        switch(category){
        case PartsConst.CATEGORY_TEXT : {
                // テキスト画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getTextPosition(partsType);
                int viewType = PartsDialogConst.getTextLayoutId(position);
                // The stored imgId is looked up again from the position.
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getTextImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_LIST : {
                // リスト画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getListPosition(partsType);
                int viewType = PartsDialogConst.getListLayoutId(position);
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getListImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_RATING : {
                // レーティングバー画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getRatingPosition(partsType);
                int viewType = PartsDialogConst.getRatingLayoutId(position);
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getRatingImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_IMAGE : {
                // イメージ画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getImagePosition(partsType);
                int viewType = PartsDialogConst.getImageLayoutId(position);
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getImageImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_GALLERY : {
                // ギャラリー画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getGalleryPosition(partsType);
                int viewType = PartsDialogConst.getGalleryLayoutId(position);
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getGalleryImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_SOUND : {
                // 音声画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getSoundPosition(partsType);
                int viewType = PartsDialogConst.getSoundLayoutId(position);
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getSoundImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_MOVIE : {
                // 動画画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getMoviePosition(partsType);
                int viewType = PartsDialogConst.getMovieLayoutId(position);
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getMovieImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_TITLE : {
                // タイトル画像リソースIDを合体パーツ選択ダイアログから取得
                int position = PartsDialogConst.getTitlePosition(partsType);
                int viewType = PartsDialogConst.getTitleLayoutId(position);
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getTitleImageId(position), viewType, attributes);
            }
            break;
        case PartsConst.CATEGORY_ICON : {
                // アイコンはどのページに置いても参照は同じイメージ画像
                int viewType = PartsDialogConst.getIconLayoutId();
                createTenpItemTmp = new CreateTenpItem(context, bookId, partsMapId, PartsDialogConst.getIconImageId(), viewType, attributes);
            }
            break;
        }

        // Null when the category matched no case; otherwise an item flagged as changed.
        return createTenpItemTmp;
    }

    /**
     * リソースIDからパーツ選択ダイアログの合体パーツの詳細情報を取得して作成テンプレート選択候補ItemClassをまとめて生成
     * @param context Context
     * @param bookId 作成中絵本ID
     * @param partsCategory パーツカテゴリ
     * @param position テキストイメージのリソースID順番用の位置指定整数（何色目か？OrYES/NOか？）
     * @return CreateTenpItem 作成テンプレート選択候補のリストアイテムクラス
     * 　　　　　　　ダイアログのリソースIDからパーツの合体属性と画像を取得して作成テンプレート選択候補ItemClassを作成
     */
    public static CreateTenpItem getCreateTenpItem(Context context, int bookId,  int partsCategory, int position){
        // Unlike the overload above, the category and position arrive directly, so no partsType
        // lookup happens. partsMapId stays -1, isChanged stays false and every view gets a newly
        // built attribute for bookId.
        LogManager.d("", "getCreateTenpItem partsCategory="+partsCategory);
        // Stays null if partsCategory matches no case below, and that null is returned.
        CreateTenpItem createTenpItemTmp = null;
        // 選択されたパーツの大カテゴリ情報取得
        switch(partsCategory){
        case PartsConst.CATEGORY_TEXT :
            // テキスト画像リソースIDを合体パーツ選択ダイアログから取得
            int textLayoutId = PartsDialogConst.getTextLayoutId(position);
            // position is used directly as the index into the dialog tables.
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getTextImageId(position), textLayoutId);
            break;
        case PartsConst.CATEGORY_LIST :
            // リスト画像リソースIDを合体パーツ選択ダイアログから取得
            int listLayoutId = PartsDialogConst.getListLayoutId(position);
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getListImageId(position), listLayoutId);
            break;
        case PartsConst.CATEGORY_RATING :
            // レーティングバー画像リソースIDを合体パーツ選択ダイアログから取得
            int ratingLayoutId = PartsDialogConst.getRatingLayoutId(position);
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getRatingImageId(position), ratingLayoutId);
            break;
        case PartsConst.CATEGORY_IMAGE :
            // イメージ画像リソースIDを合体パーツ選択ダイアログから取得
            int imageLayoutId = PartsDialogConst.getImageLayoutId(position);
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getImageImageId(position), imageLayoutId);
            break;
        case PartsConst.CATEGORY_GALLERY :
            // ギャラリー画像リソースIDを合体パーツ選択ダイアログから取得
            int galeryLayoutId = PartsDialogConst.getGalleryLayoutId(position);
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getGalleryImageId(position), galeryLayoutId);
            break;
        case PartsConst.CATEGORY_SOUND :
            // 音声画像リソースIDを合体パーツ選択ダイアログから取得
            int soundLayoutId = PartsDialogConst.getSoundLayoutId(position);
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getSoundImageId(position), soundLayoutId);
            break;
        case PartsConst.CATEGORY_MOVIE :
            // 動画画像リソースIDを合体パーツ選択ダイアログから取得
            int movieLayoutId = PartsDialogConst.getMovieLayoutId(position);
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getMovieImageId(position), movieLayoutId);
            break;
        case PartsConst.CATEGORY_TITLE :
            // タイトル画像リソースIDを合体パーツ選択ダイアログから取得
            int titleLayoutId = PartsDialogConst.getTitleLayoutId(position);
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getTitleImageId(position), titleLayoutId);
            break;
        case PartsConst.CATEGORY_ICON :
            // アイコンはどのページに置いても参照は同じイメージ画像
            int iconLayoutId = PartsDialogConst.getIconLayoutId();
            createTenpItemTmp = new CreateTenpItem(context, bookId, PartsDialogConst.getIconImageId(), iconLayoutId);
            break;
        }

        return createTenpItemTmp;
    }

    /** 作成テンプレート選択候補のリソースIDのGetter */
    public int getImgId() {
        return imgId;
    }

    /** 作成テンプレート選択候補のリソースIDのSetter */
    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    /** 作成テンプレート選択候補の大カテゴリ(パーツタイプ)のGetter */
    public int getViewType() {
        return viewType;
    }

    /** 作成テンプレート選択候補の大カテゴリ(パーツタイプ)のSetter */
    public void setViewType(int viewType) {
        // Only the field changes; viewNum and attributeMap keep what was built from the
        // constructor's layout type.
        this.viewType = viewType;
    }

    /** 作成テンプレート選択候補のビュー数のGetter */
    public int getViewNum() {
        return viewNum;
    }

    /** 作成テンプレート選択候補のビュー数のSetter */
    public void setViewNum(int viewNum) {
        // Changing viewNum does not add or remove attribute entries.
        this.viewNum = viewNum;
    }

    /** 作成テンプレート選択候補のパーツ属性情報のGetter */
    public TenpPartsAttribute getTenpPartsAttribute(int viewId) {
        // Looks up by view ID, not by index. Returns null for a view ID with no entry, such as an
        // ID outside the layout or a view left without an attribute.
        return attributeMap.get(viewId);
    }

    /** 合体パーツの保持先パーツマップIDのGetter */
    public int getPartsMapId() {
        // -1 for items from the category-and-position factory.
        return partsMapId;
    }

    /** 合体パーツの属性変更があるかのチェック有無 */
    public boolean isChanged() {
        // True for every item made by the partsMapId factory and false for the other factory; no
        // setter changes it.
        return isChanged;
    }

}
