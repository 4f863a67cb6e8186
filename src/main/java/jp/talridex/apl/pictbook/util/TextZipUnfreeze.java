/*
 * Copies bundled assets into working storage. unfreezeFont reads the font zip named by
 * ActivityConstant.FONT_ANZU_Z and writes its entry data to the path given by FileUtil.
 * copySampleBook copies sample.mpb into FileUtil.ZIP_DIR_PATH, creating the folder if needed. Both
 * use plain 1024-byte buffered copy loops and close their streams in finally blocks.
 */
package jp.talridex.apl.pictbook.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.talridex.apl.pictbook.activity.ActivityConstant;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * テキスト等、非画像のZipファイルからの展開を行う
 */
public class TextZipUnfreeze {
    /**
     * 隠しコンストラクタ
     */
    private TextZipUnfreeze() {
        // 処理なし
    }

    /**
     * 独自フォントを作業領域に解凍する
     *
     * @param context
     *      コンテキスト
     * @throws java.io.IOException
     *      zipファイル解凍失敗
     */
    public static void unfreezeFont(final Context context) throws IOException {
        LogManager.i("", ">>>>>unfreezeFont");
        final AssetManager asset_manager = context.getResources().getAssets();
        String fontFilePath = null ;

        // Assetフォルダ内に格納されているAPJapanesefont.zipを取得
        final InputStream anzu_is = asset_manager
                .open(ActivityConstant.FONT_ANZU_Z, AssetManager.ACCESS_STREAMING);

        // Zipファイルを読み込む
        final ZipInputStream zis = new ZipInputStream(anzu_is);
        try {
            // Counts entries so that the output path is resolved only once.
            int entryCount = 0;

            // zip内のファイルの情報を取得
            ZipEntry ze = zis.getNextEntry();

            // zip内にファイルが存在するとき
            while (ze != null) {
                // The output path is set only on the first entry. If mkFontFile returns false,
                // fontFilePath stays null and the FileOutputStream constructor throws
                // NullPointerException.
                if (entryCount == 0) {

                    // 出力先は最初のエントリでのみ決定する
                    if (FileUtil.mkFontFile()) {
                        fontFilePath = FileUtil.getFontFilePath();
                    }
                }
                entryCount++;
                // Opened with append false, so every entry truncates and overwrites the same font
                // file, and with several entries only the last one's bytes remain.
                final FileOutputStream fos = new FileOutputStream(fontFilePath, false);
                try {
                    final byte[] buffer = new byte[1024];
                    int size;

                    // ZipInputStreamからデータを読み込む
                    while ((size = zis.read(buffer, 0, buffer.length)) > -1) {
                        // ファイル出力
                        fos.write(buffer, 0, size);
                    }
                } finally {
                    // Closed per entry, even when a write fails.
                    fos.close();
                }
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
        } finally {
            // Closing the ZipInputStream also closes the asset stream it wraps.
            zis.close();
        }
    }

    /**
     * サンプルファイルをコピーする
     * @param context
     *      コンテキスト
     * @throws IOException
     *      ファイルコピーエラー
     */
    public static void copySampleBook(Context context) throws IOException {
        // assetsフォルダ内に格納されるデータファイル
        final AssetManager asset_manager = context.getResources().getAssets();
        final String sampleFile = "sample.mpb";
        final InputStream fileInputStream = asset_manager.open(sampleFile);

        // アプリデータフォルダなのでフォルダが無い場合でも作成することが出来る
        final File folder = new File(FileUtil.ZIP_DIR_PATH);
        // The result is ignored; mkdirs returns false when the folder already exists, which is
        // fine because it only has to exist.
        folder.mkdirs();

        // フォルダにファイルを入れる
        final File file = new File(FileUtil.ZIP_DIR_PATH + "/" + sampleFile);
        OutputStream mOutput = null;
        try {
            // An existing sample file at this path is overwritten.
            mOutput = new FileOutputStream(file);
            final byte[] buffer = new byte[1024];
            int size;
            while ((size = fileInputStream.read(buffer)) > 0) {
                mOutput.write(buffer, 0, size);
            }
            mOutput.flush();
        } finally {
            if (mOutput != null) {
                mOutput.close();
            }
            // The asset stream is closed after the output, including when the copy fails.
            fileInputStream.close();
        }
    }
}
