/*
 * Copies pictures, videos and sounds picked from the media store into a book's folder,
 * FileUtil.DIR_PATH + "/pictbook_<bookId>/" plus img, mov or sound, under timestamped names, and
 * turns stored images by a chosen rotation. A static block checks os.arch once at class load; on
 * ARM it loads the bitmap_load native library and sets LOAD_LIBRALY. With that flag set,
 * copyBitmapFile and rotationBitmapFile hand NUL-terminated path bytes to the native methods;
 * otherwise they decode, turn with turnBitmap, encode with bmp2data and write with writeDataFile
 * in Java. The image methods report failure as null or false, while the movie and sound copies can
 * throw IOException.
 */
package jp.talridex.apl.pictbook.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * フォルダ/ファイル管理クラス
 * 		画像・動画・サウンドファイルのコピーや画像の回転など、フォルダ配下のファイルにアクセスする補助メソッドを提供する。
 */
public class FolderManager {
	// 補正角度
	static final int ROTATE_0 = 0;
	/**
	 * These codes are the rotate argument of the native methods; the if chains below map each
	 * PageDataInfo.ROTATION to one, and any other value stays ROTATE_0.
	 */
	static final int ROTATE_90 = 1;
	static final int ROTATE_180 = 2;
	static final int ROTATE_270 = 3;

	/**
	 * Decides native or Java handling for every image call. The test is a plain substring match,
	 * so for example "aarch64" contains neither "arm" nor "ARM" and takes the Java path.
	 */
	static boolean LOAD_LIBRALY = false;
	
	static {
		LogManager.d("FolderManager", "check ARM architecture");
		String architectureProp = System.getProperty("os.arch");
		LogManager.d("FolderManager", "architectureProp = " + architectureProp);
		if ((architectureProp.indexOf("arm" ) != -1 ) || (architectureProp.indexOf("ARM" ) != -1)){
			LogManager.d("FolderManager", "loadLibrary");
            LOAD_LIBRALY = true;
            System.loadLibrary( "bitmap_load" );
		} else {
			LogManager.d("FolderManager", "No loadLibrary");
            LOAD_LIBRALY = false;
		}
	}
	
	// Nativeメソッド
	private static synchronized native boolean copyResizeImage(byte[] inFilename, byte[] outFilename, int width, int height, int rotate);

	/**
	 * Both natives are static synchronized, so native image work runs one call at a time, locked
	 * on the FolderManager class.
	 */
	private static synchronized native boolean rotateImage(byte[] inFilename, int rotate);

	/**
	 * 画像ファイルをコピーする。
	 * 
	 * @param img_uri　元画像URI
	 * @return ファイル名
	 */
	public static String copyBitmapFile(Activity activity, int bookId, Uri img_uri, PageDataInfo.ROTATION rotation) {
		String ret_filename = null;
		try {
			LogManager.d("###", ">>> copyBitmapFile");
			LogManager.d("###", "imageUri=" + img_uri);
			if (LOAD_LIBRALY) {
				LogManager.d("###", "copyBitmapFile use Lib");
				String imagePath = null;
    			// pathを取得
				@SuppressWarnings("deprecation")
				Cursor cursor = activity.managedQuery(img_uri, null, null, null, null);
    			// A cursor with no rows makes getString fail, and the outer catch then turns that
    			// into a null result.
    			if (cursor != null) {
    				cursor.moveToNext();
    				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    				imagePath = cursor.getString(index);
    			}
    			if (imagePath == null) {
    				ret_filename = null;
    			} else {
	    			StringBuffer strInBuf = new StringBuffer(imagePath);
	    			// The trailing '\0' gives the native side a C-style terminated string;
	    			// getBytes uses the platform's default charset.
	    			strInBuf.append('\0');
	    			byte[] inFileName = strInBuf.toString().getBytes();
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// The 17-digit millisecond timestamp keeps the name unique between calls made
					// in different milliseconds, e.g. "img_" + 17 digits + ".jpg".
					ret_filename = "img_" + sdf.format(date) + ".jpg";
					LogManager.d("", "FIleName=" + ret_filename);
					StringBuffer outStrInBuf = new StringBuffer(FileUtil.DIR_PATH +"/pictbook_"+ bookId +"/img/" + ret_filename);
					outStrInBuf.append('\0');
					byte[] outFileName = outStrInBuf.toString().getBytes();
					int rotat = ROTATE_0;
					if (rotation==PageDataInfo.ROTATION.ROTATION_90)
						rotat = ROTATE_90;
					else
						if (rotation==PageDataInfo.ROTATION.ROTATION_180)
							rotat = ROTATE_180;
						else
							if (rotation==PageDataInfo.ROTATION.ROTATION_270)
								rotat = ROTATE_270;
					// A false result clears the name, so the caller gets null even though the path
					// was already built.
					boolean ret = copyResizeImage(inFileName, outFileName, 1024, 400, rotat);
					if (ret == false) {
						ret_filename = null;
					}
    			}
			} else {
				LogManager.d("###", "copyBitmapFile not use Lib");
				Bitmap bitmapImage = ImageUtil.resizeBitmap(activity, ImageUtil.ImageKind.COPY_IMAGE, 6,
						img_uri.toString(),String.valueOf(bookId));
				bitmapImage = turnBitmap(bitmapImage, rotation);
				// bmp2data returns null if encoding fails; writeDataFile then fails outside its
				// own catches, and the outer catch here returns null.
				byte[] imageByte = bmp2data(bitmapImage, Bitmap.CompressFormat.JPEG, 50);
				// The encoded bytes now hold the image, so the bitmap's pixel memory is released
				// before writing.
				bitmapImage.recycle();
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				ret_filename = "img_" + sdf.format(date) + ".jpg";
				LogManager.d("", "FIleName=" + ret_filename);
				if (!writeDataFile(new String(FileUtil.DIR_PATH +"/pictbook_"+ bookId +"/img/" + ret_filename), imageByte)) {
					ret_filename = null;
				}
				imageByte = null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret_filename = null;
		}
		return ret_filename;
	}

	/**
	 * 画像ファイルを回転する。
	 * 
	 * @param filename　対象ファイル名
	 * @return 回転処理の結果
	 */
	public static boolean rotationBitmapFile(int bookId, String filename, PageDataInfo.ROTATION rotation) {
		boolean ret_rotation = false;
		if (LOAD_LIBRALY) {
			// Only names made by copyBitmapFile, starting with "img_", are touched; any other name
			// returns false without reading the file.
			if (filename.startsWith("img_")){
				String pathFileName = new String(FileUtil.DIR_PATH+"/pictbook_"+ bookId +"/img/"+filename);
				StringBuffer strInBuf = new StringBuffer(pathFileName);
				strInBuf.append('\0');
				byte[] inFileName = strInBuf.toString().getBytes();
				int rotat = ROTATE_0;
				if (rotation==PageDataInfo.ROTATION.ROTATION_90)
					rotat = ROTATE_90;
				else
					if (rotation==PageDataInfo.ROTATION.ROTATION_180)
						rotat = ROTATE_180;
					else
						if (rotation==PageDataInfo.ROTATION.ROTATION_270)
							rotat = ROTATE_270;
				
				ret_rotation = rotateImage(inFileName, rotat);
				LogManager.d("[DDDDDDDDD]", "Result = " + ret_rotation);
			}
		} else if (filename.startsWith("img_")) {
			// Without the native library, the file is turned here and written back as
			// copyBitmapFile writes it.
			String pathFileName = FileUtil.DIR_PATH + "/pictbook_" + bookId + "/img/" + filename;
			try {
				FileInputStream fis = new FileInputStream(pathFileName);
				// If decodeStream returns null, turnBitmap throws and the catch leaves the result
				// false.
				Bitmap bitmapImage = BitmapFactory.decodeStream(fis);
				fis.close();
				bitmapImage = turnBitmap(bitmapImage, rotation);
				// The turned image replaces the file at the same path, re-encoded as JPEG at
				// quality 50.
				ret_rotation = writeDataFile(pathFileName, bmp2data(bitmapImage, Bitmap.CompressFormat.JPEG, 50));
				bitmapImage.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret_rotation;
	}


	/**
	 * Turns a bitmap by the chosen rotation (0, 90, 180 or 270 degrees clockwise), for the Java
	 * paths of copyBitmapFile and rotationBitmapFile.
	 */
	private static Bitmap turnBitmap(Bitmap src, PageDataInfo.ROTATION rotation) {
		Matrix matrix = new Matrix();
		// The angle is the ordinal times 90, so ROTATION_180 with ordinal 2 gives 180; this holds
		// only while the constants are declared in the order 0, 90, 180, 270.
		matrix.setRotate(rotation.ordinal() * 90);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * カバーファイルをコピーする。
	 * 
	 * @param pathFileName 出力先ファイルパス
	 * @param image カバー画像
	 */
	public static void copyCoverFile(Context context, String pathFileName, Bitmap image) {
		// Covers are encoded at quality 100, while page images use 50; the write result is not
		// checked.
		byte[] imageByte = bmp2data(image, Bitmap.CompressFormat.JPEG, 100);
		writeDataFile(pathFileName, imageByte);
	}

	/**
	 * バイナリデータをファイルに書き込む
	 * 
	 * @param pathFileName
	 * @param imageByte
	 * @return 書き込めた場合true
	 */
	private static boolean writeDataFile(String pathFileName, byte[] imageByte) {
		// Write errors are printed and reported as false; the stream is closed either way.
		try {
			// The target is created or truncated; if write or flush throws, the finally still
			// closes the stream and the method returns false.
			FileOutputStream fos = new FileOutputStream(pathFileName);
			try {
				fos.write(imageByte);
				fos.flush();
			} finally {
				fos.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Bitmapを圧縮データ(ByteArray)に変換して出力する。
	 * 
	 * @param src
	 * @param format
	 * @param quality
	 * @return 圧縮データ(失敗時はnull)
	 */
	private static byte[] bmp2data(Bitmap src, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// compress returns false when encoding fails, and the caller then gets null instead of a
		// partial array.
		if (src.compress(format, quality, os)) {
			return os.toByteArray();
		}
		return null;
	}

	/**
	 * sdcardが利用可能かを判定する。
	 * 
	 * @return マウントされていればtrue
	 */
	public static boolean checkSdCardMounted() {
		// Only MEDIA_MOUNTED counts, so a read-only mount also returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 動画ファイルをコピーする。
	 * 
	 * @param context
	 * @param bookId
	 * @param video_uri
	 * @return コピー先ファイル名
	 * @throws IOException
	 */
	public static String copyMovieFile(Context context, int bookId, Uri video_uri) throws IOException {
		String newFileName = null;
		ContentResolver cr = context.getContentResolver();

		String[] columns = new String[] { MediaStore.Video.Media.DATA };
		// The last URI segment is used as the media _id, e.g. ".../video/media/42" queries _id
		// "42" in the external video table.
		String[] videoPaths = video_uri.toString().split("\\/");
		String param = "_id=?";

		// URIとDBのクエリで撮影時の動画ファイルの絶対パスを取得
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, param,
				new String[] { videoPaths[videoPaths.length - 1] }, null);

		try {
			// No matching row, or a null cursor, gives a null name without touching the book
			// folder.
			if (cursor != null && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				File srcFile = new File(filePath);
				String fileName = filePath;

				// The extension is taken after the last dot of the file name; a name with no dot
				// gives "mov_<timestamp>.null", even when a folder name has one.
				int point = fileName.lastIndexOf(".");
				String partsExt = null;
				// Comparing with the last "/" ignores dots in folder names, e.g.
				// "/sdcard/DCIM/clip.mp4" gives "mp4".
				if (point > fileName.lastIndexOf("/")) {
					partsExt = fileName.substring(point + 1);
				}

				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				newFileName = "mov_" + sdf.format(date) + "." + partsExt;
				String newfilePath = new String(FileUtil.DIR_PATH +"/pictbook_"+ bookId +"/" + "mov" + "/" + newFileName);
				File newFile = new File(newfilePath);

				try {
					//コピー先ファイルを作成してコピーする
					newFile.createNewFile();
					// createNewFile leaves an existing file in place, so FileUtil.copy writes over
					// it.
					FileUtil.copy(srcFile, newFile);
				} catch (IOException e) {
					// The rethrown IOException carries neither the original message nor its cause.
					throw new IOException();
				}
			} else {
				newFileName = null;
			}
		} finally {
			// The cursor is closed on every path, including when the copy throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return newFileName;
	}


	/**
	 * サウンドファイルをコピーする。
	 * 
	 * @param context
	 * @param bookId
	 * @param sound_uri
	 * @return コピー先ファイル名
	 * @throws IOException
	 */
	public static String copySoundFile(Context context, int bookId, Uri sound_uri) throws IOException {
		// Works like copyMovieFile, but against the external audio table, with a "sound_" prefix
		// and the sound folder as target.
		String newFileName = null;
		ContentResolver cr = context.getContentResolver();

		String[] columns = new String[] { MediaStore.Audio.Media.DATA };
		// As with videos, the last URI segment becomes the _id query argument.
		String[] SoundPaths = sound_uri.toString().split("\\/");
		String param = "_id=?";

		// URIとDBのクエリでサウンドファイルの絶対パスを取得
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, param,
				new String[] { SoundPaths[SoundPaths.length - 1] }, null);

		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				File srcFile = new File(filePath);
				String fileName = filePath;

				int point = fileName.lastIndexOf(".");
				String partsExt = null;
				if (point > fileName.lastIndexOf("/")) {
					partsExt = fileName.substring(point + 1);
				}

				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				newFileName = "sound_" + sdf.format(date) + "." + partsExt;
				String newfilePath = new String(FileUtil.DIR_PATH +"/pictbook_"+ bookId +"/" + "sound" + "/" + newFileName);
				File newFile = new File(newfilePath);

				try {
					//コピー先ファイルを作成してコピーする
					newFile.createNewFile();
					FileUtil.copy(srcFile, newFile);
				} catch (IOException e) {
					// Only an IOException from the create or copy step is rethrown here, without
					// its message or cause.
					throw new IOException();
				}
			} else {
				newFileName = null;
			}
		} finally {
			// The cursor is closed whether the copy succeeds or throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return newFileName;
	}
	
	/**
	 * コンストラクタ
	 */
	public FolderManager() {

	}
}
