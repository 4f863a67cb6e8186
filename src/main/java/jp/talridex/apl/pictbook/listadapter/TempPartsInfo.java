package jp.talridex.apl.pictbook.listadapter;

/**
 * Read-only holder for one part's settings. Every field is set once in the constructor and no
 * setter exists, so values stay as given, nulls included. All values, sizes and colours too, are
 * kept as strings without parsing or checks. value holds whichever of the part's text, image or
 * sound applies.
 */
public class TempPartsInfo {

    /**
     * 一時パーツIDを保持。
     */
    private String tempPartsId = null;

    /**
     * パーツタイプを保持。
     */
    private String type = null;

    /**
     * サイズを保持。
     */
    private String size = null;

    /**
     * 表示色を保持。
     */
    private String color = null;

    /**
     * 背景色を保持。
     */
    private String backcolor = null;

    /**
     * フォントを保持。
     */
    private String font = null;

    /**
     * HTMLフラグを保持。
     */
    private String htmlFlag = null;

    /**
     * レーティングタイトルを保持。
     */
    private String ratingTitle = null;

    /**
     * パーツテキスト、パーツ画像、パーツ音声のいずれかを保持。
     */
    private String value = null;

    /**
     * コンストラクタ。初期化処理を行う。
     * @param tempPartsId
     *        一時パーツIDを指定する
     * @param type
     *        パーツタイプを指定する
     * @param size
     *        サイズを指定する
     * @param color
     *        表示色を指定する
     * @param backcolor
     *        背景色を指定する
     * @param font
     *        フォントを指定する
     * @param htmlFlag
     *        HTMLフラグを指定する
     * @param ratingTitle
     *        レーティングタイトルを指定する
     * @param value
     *        パーツテキスト、パーツ画像、パーツ音声のいずれかを指定する
     */
    public TempPartsInfo(String tempPartsId, String type, String size, String color, String backcolor, String font,
            String htmlFlag, String ratingTitle, String value) {

        this.tempPartsId = tempPartsId;
        this.type = type;
        this.size = size;
        this.color = color;
        this.backcolor = backcolor;
        this.font = font;
        this.htmlFlag = htmlFlag;
        this.ratingTitle = ratingTitle;
        this.value = value;

    }

    /**
     * 一時パーツIDを返す。
     * @return
     *        一時パーツIDを返す
     */
    public String getTempPartsId() {
        return tempPartsId;
    }

    /**
     * パーツタイプを返す。
     * @return
     *        パーツタイプを返す
     */
    public String getType() {
        return type;
    }

    /**
     * サイズを返す。
     * @return
     *        サイズを返す
     */
    public String getSize() {
        return size;
    }

    /**
     * 表示色を返す。
     * @return
     *        表示色を返す
     */
    public String getColor() {
        return color;
    }

    /**
     * 背景色を返す。
     * @return
     *        背景色を返す
     */
    public String getBackcolor() {
        return backcolor;
    }

    /**
     * 値を返す。
     * @return
     *        値を返す
     */
    public String getValue() {
        return value;
    }

    /**
     * HTMLフラグを返す。
     * @return
     *        HTMLフラグを返す
     */
    public String getHtmlFlag() {
        return htmlFlag;
    }

    /**
     * レーティングタイトルを返す。
     * @return
     *        レーティングタイトルを返す
     */
    public String getRatingTitle() {
        return ratingTitle;
    }

    /**
     * フォントを返す。
     * @return
     *      フォントを返す
     */
    public String getFont() {
        return font;
    }

}
