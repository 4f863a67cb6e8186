/*
 * Holds the editable values of one page part and keeps each image and sound string twice: the
 * value it was built with and the current value, which the setters replace. Image strings are
 * lists joined by ";". getNewUriList and getOldImageList split both lists and return the entries
 * added or dropped since construction, using the private exact-match search. Rotation is kept as
 * one value stepped by rotatRight and rotatLeft, and as a list with one entry per image that
 * getRotation(String) reads by the file's position in the current image list.
 */
package jp.talridex.apl.pictbook.listadapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ページデータに関わる情報を抱えるクラス。
 *
 */
public class PageDataInfo implements Serializable {

    /**
     * Serializable対応のバージョン情報。
     */
    private static final long serialVersionUID = 1L;

    /**
     * データIDを保持。
     */
    private String dataId = null;

    /**
     * パーツIDを保持。
     */
    private String spartsId = null;

    /**
     * タイトルを保持。
     */
    private String title = null;

    /**
     * テキストを保持。
     */
    private String text = null;

    /**
     * 画像(新)を保持。
     */
    private String newImageFileAndUri = null;

    /**
     * 画像(元)を保持。
     */
    private String imageFile = null;

    /**
     * アイコンを保持。
     */
    private String iconFile = null;

    /**
     * リスト選択結果の値を保持。
     */
    private String listValue = null;

    /**
     * レーティング結果の値を保持。
     */
    private String ratingValue = null;

    /**
     * 音(新)を保持。
     */
    private String newSoundFileAndUri = null;

    /**
     * 音(元)を保持。
     */
    private String soundFile = null;

    /**
     * 画像の回転情報を保持
     * (単数アップロード用)。
     */
    private ROTATION rotation = ROTATION.ROTATION_0;

    /**
     * 画像の回転情報を保持
     * (複数アップロード用)。
     */
    private List<ROTATION> rotationList = null;


    /**
     * 初期化を行う。
     * @param dataId
     *                データIDを指定する
     * @param spartsId
     *                パーツIDを指定する
     * @param title
     *                タイトルを指定する
     * @param text
     *                テキストを指定する
     * @param imageFile
     *                画像を指定する
     * @param iconFile
     *                アイコン画像を指定する
     * @param listValue
     *                リスト選択結果の値を指定する
     * @param ratingValue
     *                レーティング結果の値を指定する
     * @param soundFile
     *                音声を指定する
     */
    public PageDataInfo(String dataId, String spartsId, String title, String text, String imageFile, String iconFile,
            String listValue, String ratingValue, String soundFile) {
        // The original and current image strings start equal, as do the sound strings, so until
        // setImage or setSoundFile is called both difference methods return empty arrays.
        this.dataId = dataId;
        this.spartsId = spartsId;
        this.title = title;
        this.text = text;
        this.newImageFileAndUri = imageFile;
        this.imageFile = imageFile;
        this.iconFile = iconFile;
        this.listValue = listValue;
        this.ratingValue = ratingValue;
        this.newSoundFileAndUri = soundFile;
        this.soundFile = soundFile;
        // One ROTATION_0 is added per ";"-separated entry of the original image string, so
        // "a.jpg;b.jpg" gives two entries. A null or empty string leaves the list empty, and then
        // every indexed lookup falls back to ROTATION_0.
        this.rotationList = new ArrayList<ROTATION>();
        if (null != this.imageFile && 0 < this.imageFile.length()) {
            String[] imageList = imageFile.split(";");
            for (int i = 0; i < imageList.length; i++) {
                rotationList.add(ROTATION.ROTATION_0);
            }

        }

    }


    /**
     * データIDを返す。
     * @return
     *        データIDを返す
     */
    public String getDataId() {
        return dataId;
    }


    /**
     * パーツIDを返す。
     * @return
     *        パーツIDを返す
     */
    public String getSpartsId() {
        return spartsId;
    }


    /**
     * テキストを返す。
     * @return
     *        テキストを返す
     */
    public String getText() {
        return text;
    }

    /**
     * テキストを設定する。
     * @param text
     *            テキストを指定する
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * タイトルを返す。
     * @return
     *        タイトルを返す
     */
    public String getTitle() {
        return title;
    }

    /**
     * タイトルを設定する。
     * @param title
     *        タイトルを指定する
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 設定されたアップロード画像(Uri)を返す。
     * @return
     *        アップロード画像(Uri)を返す
     */
    public String getImage() {
        return newImageFileAndUri;
    }

    /**
     * 画像(新)を設定する。
     * @param imageUri
     *            画像(新)を指定する
     */
    public void setImage(String imageUri) {
        // Only the current image changes; the original stays as the baseline, so later difference
        // calls still compare against the constructor's value.
        this.newImageFileAndUri = imageUri;
    }

    /**
     * 元の画像ファイル名を返す。
     * @return
     *        元の画像ファイル名を返す
     */
    public String getOldImageFileName() {
        return imageFile;
    }

    /**
     * レーティング結果の値を返す。
     * @return
     *        レーティング結果の値を返す
     */
    public String getRatingValue() {
        return ratingValue;
    }

    /**
     * レーティング結果の値を設定する。
     * @param ratingValue
     *            レーティング結果の値を指定する
     */
    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    /**
     * アイコンを返す。
     * @return
     *        アイコンを返す
     */
    public String getIconFile() {
        return iconFile;
    }

    /**
     * アイコンを設定する。
     * @param iconUri
     *            アイコンを指定する
     */
    public void setIconFile(String iconUri) {
        this.iconFile = iconUri;
    }

    /**
     * リスト選択結果の値を返す。
     * @return
     *        リスト選択結果の値を返す
     */
    public String getListValue() {
        return listValue;
    }

    /**
     * リスト選択結果の値を設定する。
     * @param listValue
     *            リスト選択結果の値を指定する
     */
    public void setListValue(String listValue) {
        this.listValue = listValue;
    }

    /**
     * 設定された音ファイルのUri設定を返す。
     * @return
     *        音ファイルのUri設定を返す
     */
    public String getSoundFile() {
        return newSoundFileAndUri;
    }

    /**
     * 音(新)を設定する。
     * @param soundUri
     *            音(新)を指定する
     */
    public void setSoundFile(String soundUri) {
        this.newSoundFileAndUri = soundUri;
    }

    /**
     * 元の音ファイル名を返す。
     * @return
     *        元の音ファイル名を返す
     */
    public String getOldSoundFileName() {
        return soundFile;
    }

    /**
     * 新しく設定された画像のUriのリストを返す。
     * @return
     *        新しく設定された画像のUriのリストを返す
     */
    public String[] getNewUriList() {
        // Splits the current image list and keeps, in order, each entry absent from the original
        // list; for original "a;b" and current "b;c" the result is ["c"]. A repeated new entry is
        // kept each time it occurs.
        List<String> list = new ArrayList<String>();
        String[] uriList;
        // No current image gives an empty array.
        if (null == newImageFileAndUri) {
            uriList = list.toArray(new String[0]);
        } else {
            uriList = newImageFileAndUri.split(";");
            // With no original list, every current entry counts as new and the unfiltered split is
            // returned.
            if (null != imageFile) {
                String[] oldUriList = imageFile.split(";");
                for (int i = 0; i < uriList.length; i++) {
                    if (false == isEqualUriList(uriList[i], oldUriList)) {
                        list.add(uriList[i]);
                    }
                }
                uriList = list.toArray(new String[0]);
            }
        }
        return uriList;
    }

    /**
     * 画像のなくなったファイル名のリストを返す。
     * @return
     *        画像のなくなったファイル名のリストを返す
     */
    public String[] getOldImageList() {
        // Mirror of getNewUriList: keeps each original entry absent from the current list, so
        // original "a;b" and current "b;c" give ["a"].
        List<String> list = new ArrayList<String>();
        String[] oldFileList;
        // With no original image there is nothing to report as removed.
        if (null == imageFile) {
            oldFileList = list.toArray(new String[0]);
        } else {
            oldFileList = imageFile.split(";");
            // A null current list returns every original entry, since all of them were dropped.
            if (null != newImageFileAndUri) {
                String[] newFileList = newImageFileAndUri.split(";");
                for (int i = 0; i < oldFileList.length; i++) {
                    if (false == isEqualUriList(oldFileList[i], newFileList)) {
                        list.add(oldFileList[i]);
                    }
                }
                oldFileList = list.toArray(new String[0]);
            }
        }
        return oldFileList;
    }

    /**
     * Uriが指定したUriのリストの中に存在するかどうか。
     * @param uri
     *            Uriを指定する
     * @return
     *            存在するかどうか
     */
    public boolean isEqualImageUriList(String uri) {
        // Checks against the original image list, not the current one; a null argument or a null
        // original gives false.
        boolean result = false;
        if (uri != null && imageFile != null) {
            String[] oldUriList = imageFile.split(";");
            result = isEqualUriList(uri, oldUriList);
        }
        return result;
    }

    /**
     * 音のUriが指定したUriのリストの中に存在するかどうか。
     * @param uri
     *            音のUriを指定する
     * @return
     *            存在するかどうか
     */
    public boolean isEqualSoundUri(String uri) {
        // Splits the original sound string on ";" like the image list, so a single sound name is a
        // one-entry list; null on either side gives false.
        boolean result = false;
        if (uri != null && soundFile != null) {
            String[] oldUriList = soundFile.split(";");
            result = isEqualUriList(uri, oldUriList);
        }
        return result;
    }

    /**
     * Uriが指定したUriのリストの中に存在するかどうか。
     * @param uri
     *            Uriを指定する
     * @param uriList
     *            UriListを指定する
     * @return
     *            存在するかどうか
     */
    private boolean isEqualUriList(String uri, String[] uriList) {
        // Linear search with exact, case-sensitive String.equals; equals on a non-null element
        // returns false for null, so a null uri never matches.
        boolean result = false;
        for (int i = 0; i < uriList.length; i++) {
            if (uriList[i].equals(uri)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 画像用列挙型。
     */
    public enum ROTATION {
        /**
         * Declared in clockwise quarter-turn order, which rotatRight and rotatLeft walk.
         */
        ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
    }

    /**
     * 対象画像を右回転させる。
     */
    public void rotatRight() {
        // Steps the single rotation a quarter turn clockwise, wrapping 270 back to 0, so four
        // calls return to the start; rotationList is not touched.
        switch (rotation) {
        case ROTATION_0:
            rotation = ROTATION.ROTATION_90;
            break;
        case ROTATION_90:
            rotation = ROTATION.ROTATION_180;
            break;
        case ROTATION_180:
            rotation = ROTATION.ROTATION_270;
            break;
        case ROTATION_270:
            rotation = ROTATION.ROTATION_0;
            break;
        }
    }

    /**
     * 対象画像を左回転させる。
     */
    public void rotatLeft() {
        // Inverse of rotatRight: 0 wraps to 270, so one call of each leaves the rotation
        // unchanged.
        switch (rotation) {
        case ROTATION_0:
            rotation = ROTATION.ROTATION_270;
            break;
        case ROTATION_90:
            rotation = ROTATION.ROTATION_0;
            break;
        case ROTATION_180:
            rotation = ROTATION.ROTATION_90;
            break;
        case ROTATION_270:
            rotation = ROTATION.ROTATION_180;
            break;
        }
    }

    /**
     * 回転情報を設定する(単数アップロード用)。
     * @param rotation
     *            対象回転情報
     */
    public void setRotation(ROTATION rotation) {
        // Overwrites the single value that rotatRight and rotatLeft step from.
        this.rotation = rotation;
    }

    /**
     * 回転情報を返す(単数アップロード用)。
     * @return
     *            回転情報
     */
    public ROTATION getRotation() {
        return (this.rotation);
    }

    /**
     * 回転情報を返す(複数アップロード用)。
     * @param index
     *            インデックス
     * @return 回転情報
     */
    public ROTATION getRotation(int index) {
        // An index at or past the end gives ROTATION_0 instead of throwing; a negative index still
        // reaches get and throws IndexOutOfBoundsException.
        return index < rotationList.size() ? rotationList.get(index) : ROTATION.ROTATION_0;
    }

    /**
     * 回転情報を設定する(複数アップロード用)。
     * @param list
     *            回転情報のリスト
     */
    public void setRotationList(List<ROTATION> list) {
        // Stores the caller's list itself, so changes made through either reference are shared,
        // and getRotationList returns that same object.
        this.rotationList = list;
    }

    /**
     * 回転情報を返す(複数アップロード用)。
     * @return
     *            回転情報のリスト
     */
    public List<ROTATION> getRotationList() {
        return (this.rotationList);
    }

    /**
     * 回転情報を返す(複数アップロード用)。
     * @param fileName
     *            ファイル名
     * @return
     *            回転情報
     */
    public ROTATION getRotation(String fileName) {
        // Finds the first position of fileName in the current image list and returns the rotation
        // at that position; for current "x;y" and fileName "y" it reads rotationList.get(1). The
        // list was sized from the original image string, so a position past its end, an unknown
        // name or no current image all give ROTATION_0.
        ROTATION result = ROTATION.ROTATION_0;
        if (null != newImageFileAndUri) {
            String[] uriList = newImageFileAndUri.split(";");
            for (int i = 0; i < uriList.length; i++) {
                if (uriList[i].equals(fileName) && i < rotationList.size()) {
                    result = rotationList.get(i);
                    break;
                }
            }
            return (result);
        } else {
            return (result);
        }
    }

}
