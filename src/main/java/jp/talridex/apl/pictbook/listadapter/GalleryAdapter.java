package jp.talridex.apl.pictbook.listadapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

import jp.talridex.apl.pictbook.activity.ActivityConstant;
import jp.talridex.apl.pictbook.util.ImageUtil;

/**
 * 閲覧専用ページのギャラリービューアダプタ
 */
public class GalleryAdapter extends BaseAdapter {

    /** アクティビティ */
    private Activity activity = null;
    /** 最大５枚分の画像保持場所 */
    Bitmap[] imageDatas = new Bitmap[ActivityConstant.MAX_GALLERY];

    /**
     * コンストラクタ デフォルトのギャラリーマーク画像で作成、１つのみギャラリー画像保持としてセット
     * @param activity アクティビティ
     * @param sizeCode デフォルト画像サイズ
     */
    public GalleryAdapter(Activity activity, int sizeCode){
        this.activity = activity;

        // Only slot 0 is filled, so getCount is 1 when a bitmap is returned and 0 when null is
        // returned.
        this.imageDatas[0] = ImageUtil.resizeDefaultBitmap(activity, ImageUtil.ImageKind.GALLERY, sizeCode);
    }

    /**
     * コンストラクタ ギャラリー画像ファイルのフルパス名から画像をサイズ指定でデコードした上でBitmapとして保持する場合
     * @param activity アクティビティ
     * @param bookId 現在の絵本ID
     * @param imagePath ギャラリー画像保存フルパス名(セミコロン区切りの複数ファイル)
     * @param sizeCode 画像サイズ
     */
    public GalleryAdapter(Activity activity, String bookId, String imagePath, int sizeCode){
        this.activity = activity;

        // セミコロンを区切り文字にし、画像セット数分の文字列配列を作成
        String[] datas = imagePath.split(";");
        for(int i=0; i<datas.length; i++){
            // 画像パスを持つ場合のみ、Bitmapを作成ImageViewに紐付け
            if(!datas[i].equals("null")){
                try{
                    // ファイルパスのBitmapをギャラリー画像サイズにリサイズして読み込み
                    imageDatas[i] = ImageUtil.resizeBitmap(activity, ImageUtil.ImageKind.GALLERY, sizeCode, datas[i], bookId);
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * コンストラクタ ギャラリー画像ファイルのフルパス名から画像をサイズ指定でデコードした上でBitmapとして保持する場合
     *               回転情報ありの場合
     * @param activity アクティビティ
     * @param bookId 現在の絵本ID
     * @param imagePath ギャラリー画像保存フルパス名(セミコロン区切りの複数ファイル)
     * @param rotationList ギャラリー画像の回転情報リスト
     * @param sizeCode 画像サイズ
     */
    public GalleryAdapter(Activity activity, String bookId, String imagePath, List<PageDataInfo.ROTATION> rotationList, int sizeCode){
        this.activity = activity;

        // セミコロンを区切り文字にし、画像セット数分の文字列配列を作成
        String[] datas = imagePath.split(";");
        for(int i=0; i<datas.length; i++){
            // 画像パスを持つ場合のみ、Bitmapを作成ImageViewに紐付け
            if(!datas[i].equals("null")){
                try{
                    // 配列外参照をしないようにチェック、作成したDataInfo内の回転情報があった場合は回転をかけた状態で作成
                    if(i<rotationList.size()){
                        // ファイルパスのBitmapをギャラリー画像サイズにリサイズして読み込み
                        imageDatas[i] = ImageUtil.resizeBitmap(activity, ImageUtil.ImageKind.GALLERY, sizeCode, datas[i], rotationList.get(i), bookId);
                    }
                    else{
                        // ファイルパスのBitmapをギャラリー画像サイズにリサイズして読み込み
                        imageDatas[i] = ImageUtil.resizeBitmap(activity, ImageUtil.ImageKind.GALLERY, sizeCode, datas[i], bookId);
                    }
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ギャラリー画像の作成済み数をカウントして渡す
     * @return int 保持しているギャラリー画像の数
     */
    @Override
    public int getCount() {
        // This counts up to the last filled slot. getView indexes imageDatas by position, so an
        // empty slot before it (a "null" entry or a picture that could not be read) shows blank and
        // positions keep matching the ';'-separated paths.
        int cnt = 0;
        for(int i=0; i<imageDatas.length; i++){
            if(imageDatas[i] != null){
                cnt = i + 1;
            }
        }
        return cnt;
    }

    /**
     * 指定位置をそのままアイテムとして返す
     * @return int ギャラリービューの何枚目かのカウンタ
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * 指定位置をそのままアイテムIDとして返す
     * @return int ギャラリービューの何枚目かのカウンタ
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 指定位置のImageViewに画像を貼ってImageViewを返す
     * @return ImageViewObj 画像を設定済みのImageViewオブジェクト
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // The view is built on the application context, not the activity.
            imageView = new ImageView(activity.getApplicationContext());
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Padding is given in pixels and is the same on every side.
            imageView.setPadding(18, 18, 18, 18);

        } else {
            imageView = (ImageView) convertView;
        }

        // An empty or recycled slot sets no bitmap, so a reused view keeps whatever it showed
        // before.
        if(imageDatas[position] != null && !imageDatas[position].isRecycled()){
            imageView.setImageBitmap(imageDatas[position]);
        }

        return imageView;
    }

    /**
     * 保持している画像の最大の高さを取得
     * @return int 最大の高さ（画像がない場合は-1）
     */
    public int getMaxBmpHeight(){
        // Returns -1 when no slot holds a bitmap.
        int maxHeight = -1;
        for(int i=0; i<imageDatas.length; i++){
            if(imageDatas[i] != null){
                if(maxHeight < imageDatas[i].getHeight()){
                    maxHeight = imageDatas[i].getHeight();
                }
            }
        }
        return maxHeight;
    }

    /**
     * 保持しているギャラリービューの画像をrecycle
     */
    public void allBitmapRecycle(){
        // Recycled bitmaps stay in their slots, so getCount is unchanged while getView no longer
        // draws them.
        for(int i=0; i<imageDatas.length; i++) {
            if(imageDatas[i] != null ){
                if(!imageDatas[i].isRecycled()){
                    imageDatas[i].recycle();
                }
            }
        }
    }

}
