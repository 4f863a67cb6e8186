/*
 * Describes one template as a background value plus four parallel lists, where position i of each
 * list belongs to the same part: its ID, its type and two optional sparts IDs. addId is the only
 * method that adds entries, and it appends to all four lists together, which keeps them the same
 * length. The indexed getters, the sparts counter and the sparts search all rely on that.
 * notFoundFlag is a separate marker that callers set and read.
 */
package jp.talridex.apl.pictbook.listadapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.log.LogManager;

/**
 * テンプレートに関わる情報を抱えるクラス。
 *
 */
public class TemplateInfo implements Serializable {

    /**
     * Serializable対応のバージョン情報。
     */
    private static final long serialVersionUID = 1L;

    /**
     * テンプレートIDを保持。
     */
    private String templateId = null;

    /**
     * 背景色を保持。
     */
    private int background = -1;

    /**
     * パーツタイプのリストを保持。
     */
    private List<String> partsTypeList = null;

    /**
     * パーツIDのリストを保持。
     */
    private List<String> partsIdList = null;

    /**
     * スパーツ画像のIDのリストを保持。
     */
    private List<String> spartsIdList_1 = null;

    /**
     * スパーツ音のIDのリストを保持。
     */
    private List<String> spartsIdList_2 = null;

    /**
     * テンプレートが存在するか否かを保持。
     */
    private boolean notFoundFlag = false;

    /**
     * 初期化を行う。
     * @param templateId
     *        テンプレートIDを指定する
     */
    public TemplateInfo(String templateId) {

        this.templateId = templateId;

        // The lists start empty and are never replaced, so the other methods use them without null
        // checks.
        this.partsTypeList = new ArrayList<String>();
        this.partsIdList = new ArrayList<String>();
        this.spartsIdList_1 = new ArrayList<String>();
        this.spartsIdList_2 = new ArrayList<String>();
    }

    /**
     * パーツIDを追加する。
     * @param partsId
     *        パーツIDを指定する
     * @param partsType
     *        パーツタイプを指定する
     * @param spartsId_1
     *        スパーツ画像のIDを指定する
     * @param spartsId_2
     *        スパーツ音のIDを指定する
     */
    public void addId(String partsId, String partsType, String spartsId_1, String spartsId_2) {

        // Values are stored as given; a null sparts ID marks a part without that entry, which
        // getCountSparts skips.
        this.partsIdList.add(partsId);
        this.partsTypeList.add(partsType);
        this.spartsIdList_1.add(spartsId_1);
        this.spartsIdList_2.add(spartsId_2);

    }

    /**
     * 背景色を設定する。
     * @param backGround
     *        背景色を指定する
     */
    public void setBackground(int backGround) {
        // Until this is called, getBackground returns -1.
        this.background = backGround;
    }

    /**
     * 背景色を返す。
     * @return
     *        背景色を返す
     */
    public int getBackground() {
        return background;
    }

    /**
     * パーツIDを返す。
     * @param index
     *            インデックスを指定する
     * @return
     *            パーツIDを返す
     */
    public String getPartsId(int index) {
        // An index at or past the end gives null rather than an exception; a negative index
        // reaches get and throws.
        return partsIdList.size() > index ? partsIdList.get(index) : null;
    }

    /**
     * パーツタイプを返す。
     * @param index
     *            インデックスを指定する
     * @return
     *            パーツタイプを返す
     */
    public String getPartsType(int index) {
        return partsTypeList.size() > index ? partsTypeList.get(index) : null;
    }

    /**
     * スパーツ画像のIDを返す。
     * @param index
     *            インデックスを指定する
     * @return
     *            スパーツ画像のIDを返す
     */
    public String getSpartsId_1(int index) {
        // Returns null both past the end and where addId stored null, so the result alone does not
        // tell the two apart.
        return spartsIdList_1.size() > index ? spartsIdList_1.get(index) : null;
    }

    /**
     * スパーツ音のIDを返す。
     * @param index
     *            インデックスを指定する
     * @return
     *            スパーツ音のIDを返す
     */
    public String getSpartsId_2(int index) {
        return spartsIdList_2.size() > index ? spartsIdList_2.get(index) : null;
    }

    /**
     * パーツIDの数を返す。
     * @return
     *            パーツIDの数を返す
     */
    public int getIdSize() {
        return partsIdList.size();
    }

    /**
     * スパーツマスタに登録されている物の数を返す。
     * @return
     *            スパーツマスタに登録されている物の数を返す
     */
    public int getCountSparts() {
        // Counts the non-null entries of both sparts lists, bounded by the part count since all
        // lists share one length. Parts added as (p1, t, "s1", null) and (p2, t, "s2", "s3") give
        // 3.
        int cnt;
        int resultCnt = 0;
        cnt = partsIdList.size();
        for (int i = 0; i < cnt; i++) {
            // Every entry of both lists is logged, followed by the total.
            LogManager.d("", "spartsIdList_1=" + spartsIdList_1.get(i));
            LogManager.d("", "spartsIdList_2=" + spartsIdList_2.get(i));
            if (null != spartsIdList_1.get(i)) {
                resultCnt++;
                }
            if (null != spartsIdList_2.get(i)) {
                resultCnt++;
                }
        }
        LogManager.d("", "resultCnt=" + resultCnt);
        return resultCnt;
    }

    /**
     * 指定したスパーツIDがあるかどうか。
     * @param spartsId
     *            スパーツIDを指定する
     * @return
     *            指定したスパーツIDがあるかどうか
     */
    public boolean equalsSpartsId(String spartsId) {
        // A null argument returns false at once. Otherwise list 1 is searched before list 2, null
        // entries are skipped before equals, and the first exact match returns true.
        if (null != spartsId) {
            for (int i = 0; i < spartsIdList_1.size(); i++) {
                if (null != spartsIdList_1.get(i) && spartsIdList_1.get(i).equals(spartsId)) {
                    return true;
                }
            }
            for (int i = 0; i < spartsIdList_2.size(); i++) {
                if (null != spartsIdList_2.get(i) && spartsIdList_2.get(i).equals(spartsId)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * テンプレートが存在するかを返す。
     * @return
     *            テンプレートが存在するかを返す
     */
    public boolean isNotFoundFlag() {
        return notFoundFlag;
    }

    /**
     * テンプレートが存在するかを設定する。
     * @param notFoundFlag
     *            テンプレートが存在するかを指定する
     */
    public void setNotFoundFlag(boolean notFoundFlag) {
        // Stored as given; it starts false, and nothing else in this class changes it.
        this.notFoundFlag = notFoundFlag;
    }

}
