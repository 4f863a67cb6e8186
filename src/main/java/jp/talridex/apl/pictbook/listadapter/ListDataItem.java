/*
 * Holds one list element as a position number and a name. The number is fixed at construction,
 * while the name can be replaced through its setter, and the object can be serialized.
 */
package jp.talridex.apl.pictbook.listadapter;

import java.io.Serializable;

/**
 * リスト　テキスト編集カテゴリリスト用アイテムクラス
 */
public class ListDataItem implements Serializable {
    /**
     * Fixed serialization version; saved forms with another value are refused when read.
     */
    private static final long serialVersionUID = 1;

    /** リスト何個目かの数値 */
    private int elementsNum = 0;
    /** リスト要素名 */
    private String elementsName = null;

    /**
     * リストアイテム本体作成Classのコンストラクタ
     * @param elementsNum リスト何個目かの数値
     * @param elementsName リスト要素名
     */
    public ListDataItem(int elementsNum, String elementsName) {
        this.elementsNum = elementsNum;
        this.elementsName = elementsName;
    }

    /** リスト何個目かの数値のGetter */
    public int getElementsNum() {
        return elementsNum;
    }

    /** リスト要素名のGetter */
    public String getElementsName() {
        return elementsName;
    }

    /** リスト要素名のSetter */
    public void setElementsName(String elementsName){
        this.elementsName = elementsName;
    }
}
