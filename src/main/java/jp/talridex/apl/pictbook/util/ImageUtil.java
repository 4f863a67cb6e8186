/*
 * Builds the Bitmaps the picture book shows: page images, gallery thumbnails, cover thumbnails and
 * icons, and computes pixel sizes for video and sound areas. A static check of os.arch loads the
 * native bitmap_load library on ARM and sets LOAD_LIBRALY; when it is set, resizeBitmap hands
 * every request to resizeOpenCvFunc and the native getLoadImage. Otherwise COPY_IMAGE goes to
 * resizeCopyBitmap and the other kinds are decoded in Java. The Java decoders first read only the
 * bounds, then reopen the stream to decode with a sample size, then scale through a Matrix with
 * Bitmap.createBitmap. Names starting with "img_" resolve under
 * FileUtil.DIR_PATH/pictbook_<bookId>/img/, and icons live in that book's icon folder.
 */
package jp.talridex.apl.pictbook.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo.ROTATION;
import jp.talridex.apl.pictbook.log.LogManager;

public class ImageUtil {

	/**
	 * Written only by the static block below and read by resizeBitmap to choose the native path.
	 * It is true only when os.arch contains "arm" or "ARM".
	 */
	static boolean LOAD_LIBRALY = false;

	static{
		LogManager.d("ImageUtil", "check ARM architecture");
		String  architectureProp = System.getProperty("os.arch");
		LogManager.d("ImageUtil", "architectureProp = " + architectureProp);
		// Both spellings are checked because indexOf is case-sensitive. For example "armv7l"
		// matches, while "aarch64" contains neither and takes the Java path.
		if(architectureProp.indexOf("arm") != -1 || architectureProp.indexOf("ARM") != -1){
			LogManager.d("ImageUtil", "loadLibrary");
			LOAD_LIBRALY = true;
			System.loadLibrary("bitmap_load");
		}else{
			LogManager.d("ImageUtil", "No loadLibrary");
			LOAD_LIBRALY = false;
		}
	}
	
	//画像区分
	public enum ImageKind{
		/**
		 * Each kind selects its own slot formula in the resize methods. COPY_IMAGE is the only
		 * kind that uses the 1024-pixel cap instead of a screen fraction.
		 */
		IMAGE,
		GALLERY,
		INPUT_GALLERY,
		COPY_IMAGE,
	}

	private ImageUtil() {
		/* インタンス化抑止 */
	}
	
	//選択時、写し画像を生成する。
	public static Bitmap resizeDefaultBitmap(Context context, ImageKind imageKind, int resizeCode) {
		// Scales the bundled default_image to the slot width for imageKind and recycles the
		// decoded source, so the caller owns only the returned copy. Example for IMAGE with a
		// 720-pixel screen, resizeCode 3 and a 200-pixel-wide default image: 720*3*0.9/6 = 324 px,
		// giving a scale of 1.62. COPY_IMAGE leaves the scale at 1.0, so the copy keeps its
		// original size.
		LogManager.i("", ">>>>>resizeDefaultBitmap");
		LogManager.i("", "imageKind=" + imageKind);
		LogManager.i("", "resizeCode=" + resizeCode);
		
		WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		//画面サイズ取得
		Display disp = windowmanager.getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();
		
		// デフォルト画像取得
		Bitmap defBmp  = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
		
		//比率
		float resizeScale = 1.0f;
		// デフォルト画像を画面の貼付部位に合わせサイズ変更 ①
		if(imageKind == ImageKind.IMAGE){
			resizeScale = (width * resizeCode * 0.9f) / 6.0f / defBmp.getWidth();
		}else if(imageKind == ImageKind.GALLERY){
			resizeScale = (width * resizeCode * 0.8f) / 6.0f / defBmp.getWidth();
		}else if(imageKind == ImageKind.INPUT_GALLERY){
			// INPUT_GALLERY sizes from the shorter screen side, so the result is the same in
			// portrait and landscape. On a 1280x720 screen, 720 is used.
			if(width < height){
				resizeScale = (width * resizeCode * 0.5f) / 6.0f / defBmp.getWidth();
			}else{
				resizeScale = (height * resizeCode * 0.5f) / 6.0f / defBmp.getWidth();
			}
		}
		
		LogManager.d("", "resizeScale=" + resizeScale);
		
		//マトリックス作成
		Matrix matrix  = new Matrix();
		//拡大率設定
		matrix.postScale(resizeScale , resizeScale);
		
		//拡大率を設定した Matrix を bitmap にセットする
		Bitmap resizeBitmap = Bitmap.createBitmap(defBmp, 0, 0, defBmp.getWidth(), defBmp.getHeight(), matrix, true);
		
		//デフォルト画像を開放
		defBmp.recycle();

		LogManager.i("", "<<<<<resizeBitmap");
		return resizeBitmap;
	}

	/**
	 * Delegates with ROTATION_0. Both overloads are static synchronized, so they share the
	 * ImageUtil.class lock with the other synchronized decoders, and decodes run one at a time.
	 */
	public synchronized static Bitmap resizeBitmap(Activity activity, ImageKind imageKind, int resizeCode, String imageFileName, String bookId) throws IOException  {
		return resizeBitmap(activity, imageKind, resizeCode, imageFileName, ROTATION.ROTATION_0, bookId);
	}
	
	public synchronized static Bitmap resizeBitmap(Activity activity, ImageKind imageKind, int resizeCode, String imageFileName, ROTATION rotation, String bookId) throws IOException {
		LogManager.i("", ">>>>>resizeBitmap");
		LogManager.i("", "imageKind=" + imageKind);
		LogManager.i("", "resizeCode=" + resizeCode);
		LogManager.i("", "imageFileName=" + imageFileName);
		
		//変数定義
		WindowManager windowmanager;
		Display disp;
		int width;
		int height;
		String filePath;
		Uri imageUri;
		ContentResolver mContentResolver;
		BitmapFactory.Options options;
		InputStream ist;
		int scaleW;
		int scaleH;
		int scale;
		InputStream is;
		Bitmap bmp;
		float resizeScale;
		
		Bitmap resizeBitmap;
		
		Matrix matrix;
		
		LogManager.d("resizeBitmap", "LOAD_LIBRALY = " + LOAD_LIBRALY);
		// The native flag is checked before the kind. On ARM, COPY_IMAGE therefore goes to
		// resizeOpenCvFunc, which has its own 1024 cap branch.
		if(LOAD_LIBRALY){
			resizeBitmap = resizeOpenCvFunc(activity, imageKind, resizeCode, imageFileName, rotation, bookId);

		} else if(imageKind == ImageKind.COPY_IMAGE){
			//写し画像は1024x1024以内に収める
			resizeBitmap = resizeCopyBitmap(activity, resizeCode, imageFileName, bookId);

		} else {
			//WindowManager取得
			windowmanager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
			
			//画面解像度取得
			disp = windowmanager.getDefaultDisplay();
			width = disp.getWidth();
			height = disp.getHeight();

			
			//画像解像度取得
			//画像URI生成
			if(imageFileName.startsWith("img_")){
				// Page images named "img_..." are stored in the book's img folder. Any other name
				// is taken as a URI string, such as a gallery content URI.
				filePath = new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/img/" + imageFileName);
				imageUri = Uri.fromFile(new File(filePath));
			}else{
				imageUri = Uri.parse(imageFileName);
			}
			
			//ContentResover 取得
			mContentResolver = activity.getContentResolver();
			//オプション設定
			options = new BitmapFactory.Options();
			//解像度をオプションで取得するように設定
			options.inJustDecodeBounds = true;
			//解像度取得
			ist = mContentResolver.openInputStream(imageUri);
			// This bounds-only pass fills outWidth and outHeight without allocating pixels. The
			// stream is closed and reopened because decodeStream consumes it.
			BitmapFactory.decodeStream(ist, null, options);
			ist.close();
			
			//サンプリングサイズ作成
			scaleW = options.outWidth / width + 1;
			scaleH = options.outHeight / height + 1;
			// Each axis gets its integer ratio plus one, and the larger value wins. Example: a
			// 3000x2000 image on a 720x1280 screen gives 3000/720+1 = 5 and 2000/1280+1 = 2, so
			// scale is 5. The decoder rounds inSampleSize down to a power of two, so it actually
			// decodes at 1/4, which is 750x500. An image exactly as wide as the screen still gets
			// 2.
			scale = Math.max(scaleW, scaleH);
			
			
			// 画像からBitmap作成(サンプリングサイズ参照)
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			
			is = mContentResolver.openInputStream(imageUri);
			bmp = BitmapFactory.decodeStream(is, null, options);
			is.close();

			
			//比率
			resizeScale = 1.0f;
			// Bitmapを画面の貼付部位に合わせサイズ変更 ①
			if(imageKind == ImageKind.IMAGE){
				// At 90 or 270 degrees the bitmap's height becomes the displayed width, so the
				// scale divides by getHeight. Example for IMAGE with width 720 and resizeCode 2:
				// the slot is 1440/7 ≈ 205.7 px, so a 750-pixel-wide bitmap gets a scale of about
				// 0.274.
				if(rotation == ROTATION.ROTATION_0 || rotation == ROTATION.ROTATION_180){
					resizeScale = (width * resizeCode) / 7.0f / bmp.getWidth();
				}else{
				resizeScale = (width * resizeCode) / 7.0f / bmp.getHeight();
				}
			}else if(imageKind == ImageKind.GALLERY){
				if(rotation == ROTATION.ROTATION_0 || rotation == ROTATION.ROTATION_180){
					resizeScale = (width * resizeCode) / 10.0f / bmp.getWidth();
				}else{
					resizeScale = (width * resizeCode) / 10.0f / bmp.getHeight();
				}
			}else if(imageKind == ImageKind.INPUT_GALLERY){
				if(rotation == ROTATION.ROTATION_0 || rotation == ROTATION.ROTATION_180){
					if(width < height){
						resizeScale = (width * resizeCode * 0.5f) / 6.0f / bmp.getWidth();
					}else{
						resizeScale = (height * resizeCode * 0.5f) / 6.0f / bmp.getWidth();
					}
				}else{
					if(width < height){
						resizeScale = (width * resizeCode * 0.5f) / 6.0f / bmp.getHeight();
					}else{
						resizeScale = (height * resizeCode * 0.5f) / 6.0f / bmp.getHeight();
					}
				}
			}
			
			LogManager.d("", "resizeScale=" + resizeScale);
			
			
			//マトリックス作成
			matrix = new Matrix();
			// setRotate replaces the whole matrix, so it must come before postScale, which appends
			// the scale. createBitmap then returns the rotated bounding box, so 90 and 270 swap
			// the output's width and height.
			switch (rotation){
			case ROTATION_0:
				matrix.setRotate(0);
				break;
			case ROTATION_90:
				matrix.setRotate(90);
				break;
			case ROTATION_180:
				matrix.setRotate(180);
				break;
			case ROTATION_270:
				matrix.setRotate(270);
				break;
			}
			//拡大率設定
			matrix.postScale(resizeScale , resizeScale);
			
			
			//拡大率を設定したMatirixをbitmapにセットする
			LogManager.d("", "BF  bmp.getWidth()=" + bmp.getWidth());
			LogManager.d("", "BF  bmp.getHeight()=" + bmp.getHeight());

			// create本体
			resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			
			
			LogManager.d("", "bmp=" + bmp);
			LogManager.d("", "resizeBitmap=" + resizeBitmap);
			LogManager.d("", "bmp.isRecycled()=" + bmp.isRecycled());
			LogManager.d("", "bmp.isMutable()=" + bmp.isMutable());

			LogManager.d("", "AF  bmp.getWidth()=" + bmp.getWidth());
			LogManager.d("", "AF  bmp.getHeight()=" + bmp.getHeight());
			LogManager.d("", "##  resizeBitmap.getWidth()=" + resizeBitmap.getWidth());
			LogManager.d("", "##  resizeBitmap.getHeight()=" + resizeBitmap.getHeight());

			LogManager.i("", "<<<<<resizeBitmap");
		}
		
		//拡大縮小後の画像を返す
		return resizeBitmap;
	}
	
	/**
	 * 写し画像用リサイズ
	 * 1024x1024より大きい場合は1024x1024以内に変更。
	 */
	private synchronized static Bitmap resizeCopyBitmap(Activity activity, int resizeCode, String imageFileName, String bookId) throws IOException {
		// Returns the image fitting within 1024x1024 on both sides, and exits at one of three
		// points: already small enough, small enough after sampling, or scaled so its longer side
		// is 1024. The finally block only logs, so IOExceptions reach the caller.
		LogManager.i("ImageUtil", "resizeCopyBitmap start");

		Bitmap resizeBitmap;

		try{
			//変数定義
			String filePath;
			Uri imageUri;
			ContentResolver mContentResolver;
			BitmapFactory.Options options;
			InputStream ist;
			int scale;
			Bitmap bmp;
			Matrix matrix;
			//WindowManager取得
			WindowManager windowmanager;
			Display disp;

			//画像URI生成
			if(imageFileName.startsWith("img_")){
				filePath = new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/img/" + imageFileName);
				imageUri = Uri.fromFile(new File(filePath));
			}else{
				imageUri = Uri.parse(imageFileName);
			}
			
			//ContentResover 取得
			mContentResolver = activity.getContentResolver();
			//オプション設定
			options = new BitmapFactory.Options();
			//解像度をオプションで取得するように設定
			options.inJustDecodeBounds = true;
			//解像度取得
			ist = mContentResolver.openInputStream(imageUri);
			BitmapFactory.decodeStream(ist, null, options);
			ist.close();
			
			// Images already within the cap are decoded at full size. The options object is reused
			// with inJustDecodeBounds cleared and no sample size set.
			if(options.outWidth <= 1024 && options.outHeight <= 1024){
				ist = mContentResolver.openInputStream(imageUri);
				// 画像からBitmap作成
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeStream(ist, null, options);
				ist.close();
				return bmp;
			}
			
			//画像1024以内サイズ取得
			
			//画面解像度取得
			windowmanager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
			// The sample size compares like sides when image and screen share an orientation, and
			// crossed sides otherwise. Example: a 4000x3000 image on a 720x1280 portrait screen
			// takes the else branch, giving 4000/1280+1 = 4 and 3000/720+1 = 5, so scale 5. That
			// decodes at 1/4 as 1000x750 and is returned at the next check. Square images and
			// square screens always take the else branch.
			disp = windowmanager.getDefaultDisplay();
			
			//サンプリングサイズ作成
			//画面と画像の縦横の向きが同じか違うかで基準を変える
			if( (options.outWidth > options.outHeight && disp.getWidth() > disp.getHeight())  ||
					(options.outWidth < options.outHeight && disp.getWidth() < disp.getHeight())){
				//縦横数比が同じ
				int scaleW = options.outWidth / disp.getWidth() + 1;
				int scaleH = options.outHeight / disp.getHeight() + 1;
				scale = Math.max(scaleW, scaleH);
			}else{
				//縦横再比が違う
				int scaleW = options.outWidth / disp.getHeight() + 1;
				int scaleH = options.outHeight / disp.getWidth() + 1;
				scale = Math.max(scaleW, scaleH);
			}
			
			
			// 画像からBitmap作成(サンプリングサイズ参照)
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			
			ist = mContentResolver.openInputStream(imageUri);
			bmp = BitmapFactory.decodeStream(ist, null, options);
			ist.close();
			
			// A bitmap that fits after sampling is returned without the extra Matrix copy.
			if(bmp.getWidth() <= 1024 && bmp.getHeight() <= 1024){
				return bmp;
			}
			
			float resizeScale;
			// The longer side is scaled to exactly 1024. Example: 2000x1500 gives a scale of
			// 0.512, so the result is 1024x768. Equal sides take the else branch with the same
			// result.
			if(bmp.getWidth() > bmp.getHeight()){
				resizeScale = 1024f / bmp.getWidth();
			}else{
				resizeScale = 1024f / bmp.getHeight();
			}
			
			//マトリックス作成
			matrix = new Matrix();
			//拡大率設定
			matrix.postScale(resizeScale , resizeScale);
			
			// create本体
			resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			
		}finally{
			LogManager.i("ImageUtil", "resizeCopyBitmap end");
		}
		
		return resizeBitmap;
	}
	
	
	// ネイティブライブラリで画像の読込〜回転〜サイズ変更を行う
	public synchronized static Bitmap resizeOpenCvFunc(Activity activity, ImageKind imageKind, int resizeCode, String imageFileName, ROTATION rotation, String bookId) throws IOException {
		// Computes the target pixel size in Java from the bounds and the kind. It then passes the
		// file path, an int buffer, that size and a rotation code to getLoadImage, and wraps the
		// filled buffer in a Bitmap. The native side takes a file path, not a URI, so the path has
		// to be resolved first.
		LogManager.d("ImageUtil.testOpenCvFunc", "START ..");
		
		//画像URI生成
		Uri imageUri;
		String imagePath;
		
		//画像URI生成
		if(imageFileName.startsWith("img_")){
			imagePath = new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/img/" + imageFileName);
			imageUri = Uri.fromFile(new File(imagePath));
			
		}else{
			imageUri = Uri.parse(imageFileName);
			// The URI's own path is used unless managedQuery returns a cursor. In that case
			// moveToNext moves to the first row and its _data column replaces the path.
			imagePath = imageUri.getPath();
			
			// URIから実ファイルパスを取得
			Cursor cursor = activity.managedQuery(imageUri, null, null, null, null);
			if (cursor != null) {
				LogManager.d("## ####", "Cursor OK");
				cursor.moveToNext();
				int index = cursor.getColumnIndex("_data");
				LogManager.d("## ####", "INDEX = " + index);
				imagePath = cursor.getString(index);
				LogManager.d("## ####", "VALUE = " + imagePath);
			}
		}
		
		LogManager.d("ImageUtil.testOpenCvFunc", "Uri  = " + imageUri);
		LogManager.d("ImageUtil.testOpenCvFunc", "Path = " + imagePath);
		
		//WindowManager取得
		//画面解像度取得
		WindowManager windowmanager;
		Display disp;
		windowmanager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		disp = windowmanager.getDefaultDisplay();
		
		//画像解像度取得
		//ContentResover 取得
		ContentResolver mContentResolver;
		mContentResolver = activity.getContentResolver();
		
		//オプション設定
		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		//解像度をオプションで取得するように設定
		options.inJustDecodeBounds = true;
		//解像度取得
		InputStream ist;
		// Failures while reading bounds are printed and passed on to the caller, as the Java path
		// does.
		try {
			// The bounds are read here only to get the aspect ratio for the target size; no pixels
			// are decoded in Java.
			ist = mContentResolver.openInputStream(imageUri);
			BitmapFactory.decodeStream(ist, null, options);
			ist.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		LogManager.d("ImageUtil.testOpenCvFunc", "options.outWidth  = " + options.outWidth);
		LogManager.d("ImageUtil.testOpenCvFunc", "options.outHeight = " + options.outHeight);
		
		// The 100x100 size stays only when imageKind matches none of the four kinds, for example
		// when it is null.
		int imageWidth = 100;
		int imageHeight = 100;
		// Bitmapを画面の貼付部位に合わせサイズ変更 ①
		if(imageKind == ImageKind.IMAGE){
			if(rotation == ROTATION.ROTATION_0 || rotation == ROTATION.ROTATION_180){
				// Integer division truncates at each step. Example with display width 720,
				// resizeCode 2 and a 3000x2000 image: width = 1440/7 = 205, and height =
				// 1440*2000/7/3000 = 137.
				imageWidth  = (disp.getWidth() * resizeCode) / 7;
				imageHeight = (disp.getWidth() * resizeCode * options.outHeight) / 7 / options.outWidth;
			}else{
				// For 90 and 270 the slot width goes to imageHeight and imageWidth follows the
				// aspect ratio. Both stay in pre-rotation terms, and the swap happens when the
				// Bitmap is created.
				imageHeight = (disp.getWidth() * resizeCode) / 7;
				imageWidth  = (disp.getWidth() * resizeCode * options.outWidth) / 7 / options.outHeight;
			}
		}else if(imageKind == ImageKind.GALLERY){
			if(rotation == ROTATION.ROTATION_0 || rotation == ROTATION.ROTATION_180){
				imageWidth  = (disp.getWidth() * resizeCode) / 10;
				imageHeight = (disp.getWidth() * resizeCode * options.outHeight) / 10 / options.outWidth;
			}else{
				imageHeight = (disp.getWidth() * resizeCode) / 10;
				imageWidth  = (disp.getWidth() * resizeCode * options.outWidth) / 10 / options.outHeight;
			}
		}else if(imageKind == ImageKind.INPUT_GALLERY){
			if(rotation == ROTATION.ROTATION_0 || rotation == ROTATION.ROTATION_180){
				if(disp.getWidth() < disp.getHeight()){
					imageWidth  = (int)((disp.getWidth() * resizeCode * 0.5) / 6.0);
					imageHeight = (int)((disp.getWidth() * resizeCode * options.outHeight * 0.5) / 6.0 / options.outWidth);
				}else{
					imageWidth  = (int)((disp.getHeight() * resizeCode * 0.5) / 6.0);
					imageHeight = (int)((disp.getHeight() * resizeCode * options.outHeight * 0.5) / 6.0 / options.outWidth);
				}
			}else{
				if(disp.getWidth() < disp.getHeight()){
					imageHeight = (int)((disp.getWidth() * resizeCode * 0.5) / 6.0);
					imageWidth  = (int)((disp.getWidth() * resizeCode * options.outWidth * 0.5) / 6.0 / options.outHeight);
				}else{
					imageHeight = (int)((disp.getHeight() * resizeCode * 0.5) / 6.0);
					imageWidth  = (int)((disp.getHeight() * resizeCode * options.outWidth * 0.5) / 6.0 / options.outHeight);
				}
			}
		}else if(imageKind == ImageKind.COPY_IMAGE){
			// Example: 3000x2000 becomes 1024 wide and 2000*1024/3000 = 682 high. A square image
			// over the cap takes the portrait branch and becomes 1024x1024.
			if(options.outWidth <= 1024 && options.outHeight <= 1024){
				//画像の矛盾が無い場合はそのまま
				imageWidth  = options.outWidth;
				imageHeight = options.outHeight;
			}else{
				if(options.outWidth > options.outHeight){
					//横長
					imageWidth  = 1024;
					imageHeight = (options.outHeight * 1024) / options.outWidth;
				}else{
					//縦長
					imageWidth = (options.outWidth * 1024) / options.outHeight;
					imageHeight  = 1024;
				}
			}
		}
		
		LogManager.d("ImageUtil.testOpenCvFunc", "imageWidth  = " + imageWidth);
		LogManager.d("ImageUtil.testOpenCvFunc", "imageHeight = " + imageHeight);
		LogManager.d("ImageUtil.testOpenCvFunc", "imageWidth * imageHeight = " + imageWidth * imageHeight);

		// The native side gets the path as a NUL-terminated byte string, encoded by getBytes with
		// the platform default charset.
		StringBuffer strBuf = new StringBuffer(imagePath);
		strBuf.append('\0');
		byte[] bFileName = strBuf.toString().getBytes();
		// The buffer holds one ARGB int per target pixel and is filled in place by getLoadImage.
		int[] pixels = new int[imageWidth * imageHeight];
		
		// 回転ステータス変換
		int rotat = FolderManager.ROTATE_0;
		if(rotation == ROTATION.ROTATION_90){
			rotat = FolderManager.ROTATE_90;
		}else if(rotation == ROTATION.ROTATION_180){
			rotat = FolderManager.ROTATE_180;
		}else if(rotation == ROTATION.ROTATION_270){
			rotat = FolderManager.ROTATE_270;
		}

		
		// A failure is logged and passed on as an IOException, so callers show their default image.
		if(!getLoadImage(bFileName, pixels, imageWidth, imageHeight, rotat)){
			LogManager.d("ImageUtil.testOpenCvFunc", "getLoadImage is NG - 1");
			throw new IOException("getLoadImage failed: " + imagePath);
		}
		
		LogManager.d("#######", "pixels = " + pixels.length);
		// ARGB_4444 でBitmapを生成する(90度・270度回転時は縦横を入れ替える)
		Bitmap bmp;
		// For 90 and 270 the buffer is read as imageHeight columns by imageWidth rows. The product
		// is the same either way, so it fits the buffer. ARGB_4444 uses two bytes per pixel, half
		// of ARGB_8888.
		if(rotation == ROTATION.ROTATION_0 || rotation == ROTATION.ROTATION_180){
			bmp = Bitmap.createBitmap(pixels, imageWidth, imageHeight, Bitmap.Config.ARGB_4444);
		}else{
			bmp = Bitmap.createBitmap(pixels, imageHeight, imageWidth, Bitmap.Config.ARGB_4444);
		}
		// Drops the int buffer, at four bytes per pixel (205x137 is about 112 KB), and asks for a
		// collection before returning.
		pixels      = null;
		System.gc();
		
		LogManager.d("ImageUtil.testOpenCvFunc", "END ..");
		
		return bmp;
	}
	
	/**
	 * Fills pixels from the file at the given size and rotation code, and returns false on
	 * failure. Being static synchronized, it shares the class lock with the Java decoders.
	 */
	private native static synchronized boolean getLoadImage( byte[] filePath, int[] pixels, int inWidth, int inHeight, int rotate );
	
	/**
	 * 絵本一覧表示用に表紙画像を取得
	 * 幅150ピクセル程度で読み込む
	 * @return 表紙画像
	 */
	public static Bitmap createCoverBitmap(Context context, Uri imageUri) throws IOException {

		//ContentResover 取得
		ContentResolver mContentResolver = context.getContentResolver();
		//オプション設定
		BitmapFactory.Options options = new BitmapFactory.Options();
		//解像度をオプションで取得するように設定
		options.inJustDecodeBounds = true;
		//解像度取得
		InputStream ist = mContentResolver.openInputStream(imageUri);
		// Builds a cover thumbnail 75 pixels wide. It samples the image down to roughly 150 pixels
		// wide, centres it on a white 3:4 canvas, then scales the canvas. Only the canvas is
		// recycled; the returned bitmap is a new one.
		BitmapFactory.decodeStream(ist, null, options);
		ist.close();
		
		//サンプリングサイズ作成
		int scale = options.outWidth / 150;
		
		// 画像からBitmap作成(サンプリングサイズ参照)
		options.inJustDecodeBounds = false;
		// Example: an image 1200 pixels wide gives scale 8. Widths under 300 give 0 or 1, which
		// the decoder treats as no sampling.
		options.inSampleSize = scale;
		InputStream is = mContentResolver.openInputStream(imageUri);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
		is.close();

		LogManager.d("", "bmp W = " + bmp.getWidth());
		LogManager.d("", "bmp H = " + bmp.getHeight());
		
		// A 3:4 canvas is fitted around the image: a wide image sets the height from its width,
		// and a tall one sets the width from its height. Example: 150x100 gives resizeW 50 ≥
		// resizeH 25, so the canvas is 150x200 with the image 50 px down, and the final scale
		// 75/150 gives 75x100.
		float resizeW = bmp.getWidth() / 3.0f;
		float resizeH = bmp.getHeight() / 4.0f;
		
		//広いほうをbaseとする
		Bitmap canvasBmp;
		if(resizeW >= resizeH){
			//横を基準にする
			canvasBmp = Bitmap.createBitmap(bmp.getWidth(), (int)resizeW * 4, Bitmap.Config.ARGB_8888);
			
			Canvas offScreen = new Canvas(canvasBmp);
			offScreen.drawColor(Color.WHITE);
			
			//作成したBitmap Y方向センター位置
			int topFrame = (int)(resizeW * 4.0f) - bmp.getHeight();
			topFrame /= 2;
			// The canvas height casts resizeW before multiplying by four, so truncation can make
			// it a few pixels shorter than the image. A negative offset is clamped to the top
			// edge.
			if(topFrame < 0){
				topFrame = 0;
			}
			offScreen.drawBitmap(bmp, 0, topFrame, null);
		}else{
			//縦を基準にする
			canvasBmp = Bitmap.createBitmap((int)resizeH * 3, bmp.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas offScreen = new Canvas(canvasBmp);
			offScreen.drawColor(Color.WHITE);
			//作成したBitmap X方向センター位置
			int topFrame = (int)(resizeH * 3.0f) - bmp.getWidth();
			topFrame /= 2;
			if(topFrame < 0){
				topFrame = 0;
			}
			offScreen.drawBitmap(bmp, topFrame, 0, null);
		}
		
		//作成したBitmapのリサイズ
		float resizeScale = 75f / canvasBmp.getWidth();

		LogManager.d("", "resizeScale=" + resizeScale);
		
		//マトリックス作成
		Matrix matrix  = new Matrix();
		//拡大率設定
		matrix.postScale(resizeScale , resizeScale);
		
		//拡大率を設定したMatirixをbitmapにセットする
		Bitmap resizeBitmap = Bitmap.createBitmap(canvasBmp, 0, 0, canvasBmp.getWidth(), canvasBmp.getHeight(), matrix, true);
		
		//元のBitmapを開放
		canvasBmp.recycle();

		LogManager.d("", "resizeBitmap W = " + resizeBitmap.getWidth());
		LogManager.d("", "resizeBitmap H = " + resizeBitmap.getHeight());
		return resizeBitmap;
	}
 
	/**
	 * Splits iconFile on ';' and loads each name through getIconBitmap with SHOW. Exceptions are
	 * skipped, but getIconBitmap returns null instead of throwing, so a failed icon becomes a null
	 * element in the array.
	 */
	public static Bitmap[] getIconBitMap(Context context, String bookId, String iconFile){
		List<Bitmap> list = new ArrayList<Bitmap>();
		//read icon
		String[] iconFileList = iconFile.split(";");
		for(int i = 0; i < iconFileList.length; i++){
			try{
				Bitmap bitmap = getIconBitmap(context, IconKind.SHOW, bookId, iconFileList[i]);
				list.add(bitmap);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return list.toArray(new Bitmap[0]);
	}
	
	//アイコン画像の生成
	public static Bitmap getIconBitmap(Context context, IconKind kind,  String bookId, String FileName){
		//画面解像度取得
		WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		
		// The icon width is the screen width / 12.5 for SHOW, and the shorter side / 12.5 for
		// INPUT; for example, 720 gives 57.6 px. Any exception is logged as a warning and null is
		// returned.
		int dispWidth = disp.getWidth();
		int dispHeight = disp.getHeight();
		
		//write for icon display
		float scale;
		if(kind == IconKind.INPUT){
			if(dispWidth < dispHeight){
				scale = ((float)dispWidth / 12.5f);
			}else{
				scale = ((float)dispHeight / 12.5f);
			}
		}else{
			scale = ((float)dispWidth / 12.5f);
		}
		
		//create icon image
		// ContentResover 取得
		ContentResolver mContentResolver = context.getContentResolver();
		// オプション設定
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		Bitmap resizeBitmap = null;
		//画像作成
		try{
			String filePath = new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/icon/" + FileName);
			
			Bitmap bitmap;
			// A missing icon file falls back to the icon_not_icon resource instead of failing.
			if(new File(filePath).exists()){
				Uri iconUri = Uri.fromFile(new File(filePath));
				InputStream is = mContentResolver.openInputStream(iconUri);
				bitmap = BitmapFactory.decodeStream(is, null, mOptions);
				is.close();
			}else{
				Resources res = context.getResources();
				bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_not_icon);
			}
			
			//比率算出
			float resizeScale = scale / bitmap.getWidth();
			
			//マトリックス作成
			Matrix matrix  = new Matrix();
			//拡大率設定
			matrix.postScale(resizeScale , resizeScale);
			
			//拡大率を設定したMatirixをbitmapにセットする
			resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}catch(Exception e){
			
			LogManager.w("ImageUtil", "getIconBitmap WARNING");
			
		}
		
		return resizeBitmap;
	}
	
	/**
	 * Always sizes from the shorter screen side and has no fallback image. Any failure, including
	 * a missing file, returns null.
	 */
	public static Bitmap getIconButtonBitmap(Context context, String bookId, String iconName){
		//画面解像度取得
		WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		
		int dispWidth = disp.getWidth();
		int dispHeight = disp.getHeight();
		
		float scale;
		if(dispWidth < dispHeight){
			scale = ((float)dispWidth / 12.5f);
		}else{
			scale = ((float)dispHeight / 12.5f);
		}
		
		//create icon image
		// ContentResover 取得
		ContentResolver mContentResolver = context.getContentResolver();
		//オプション設定
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		Bitmap resizeBitmap = null;
		
		//画像作成
		try{
			String filePath = new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/icon/" + iconName);
			Uri iconUri = Uri.fromFile(new File(filePath));
			InputStream is = mContentResolver.openInputStream(iconUri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, mOptions);
			is.close();
			
			//比率算出
			float resizeScale = scale / bitmap.getWidth();
			
			//マトリックス作成
			Matrix matrix  = new Matrix();
			//拡大率設定
			matrix.postScale(resizeScale , resizeScale);
			
			//拡大率を設定したMatirixをbitmapにセットする
			resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}catch(Exception e){
			// 失敗時はnullを返す
		}
		
		return resizeBitmap;
	}
		
	
	/**
	 * Scales the picture at uri to 40 pixels wide and saves it in the book's icon folder as
	 * user<yyyyMMddHHmmss>.jpg, compressed as PNG. The name has one-second resolution, so two
	 * icons added within the same second share one file name. Every failure is swallowed, so the
	 * caller gets no signal.
	 */
	public static void addIcon(Context context, long bookId, Uri uri){
		float DEFAULT_WIDTH = 40.0f;
		//create icon image
		// ContentResover 取得
		ContentResolver mContentResolver = context.getContentResolver();
		//オプション設定
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		
		//画像作成
		try{
			InputStream is = mContentResolver.openInputStream(uri);
			//画像URIから画像取得
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, mOptions);
			is.close();
			
			//比率算出
			float resizeScale = DEFAULT_WIDTH / bitmap.getWidth();
			
			//マトリックス作成
			Matrix matrix  = new Matrix();
			//拡大率設定
			matrix.postScale(resizeScale , resizeScale);
			
			//拡大率を設定したMatirixをbitmapにセットする
			Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			// ファイル名用現在日時取得
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String str = sdf.format(date);
			LogManager.d("", "Date=" + str);
			
			//パスの作成
			FileOutputStream os = new FileOutputStream(new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/icon/user" + str + ".jpg")));
			// The finally block closes the stream even when compress or flush throws.
			try {
				//BitmapをPNG形式で出力
				resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
			} finally {
				os.close();
			}
			
		} catch(Exception e){
			// 失敗時は何もしない
		}
	}
	
	/**
	 * Saves the given bitmap at its own size, with no scaling, under the same timestamp naming.
	 * The caller keeps ownership of the bitmap.
	 */
	public static void addIcon(Context context, long bookId, Bitmap bitmap){
		//create icon image
		//画像作成
		try{
			// ファイル名用現在日時取得
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String str = sdf.format(date);
			LogManager.d("", "Date=" + str);
			
			//パスの作成
			FileOutputStream os = new FileOutputStream(new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/icon/user" + str + ".jpg")));
			try {
				//BitmapをPNG形式で出力
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
			} finally {
				os.close();
			}
		} catch(Exception e){
			// 失敗時は何もしない
		}
	}
	
	/**
	 * Writes each ImageUtilConst.drawableId entry to the icon folder, named by getIconName, as PNG
	 * data. Because the try block wraps the whole loop, the first failing file stops the remaining
	 * icons.
	 */
	public static void expandDefaultIcons(Context context, long bookId){
		Resources resource = context.getResources();
		
		try{
			for(int i = 0; i < ImageUtilConst.drawableId.length; i++){
				Bitmap image = BitmapFactory.decodeResource(resource, ImageUtilConst.drawableId[i].getIconId());
				FileOutputStream os = new FileOutputStream(new File(new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/icon/" + ImageUtilConst.drawableId[i].getIconName() + ".jpg")));
				image.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
				
			}
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the file at full size. An exception falls back to default_book_image, but a file
	 * that opens yet does not decode returns null, since decodeStream returns null without
	 * throwing.
	 */
	public static Bitmap getCoverBitmap(Context context, String fileName){
		//create icon image
		// ContentResover 取得
		ContentResolver mContentResolver = context.getContentResolver();
		// オプション設定
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		//画像作成
		Bitmap bitmap;
		try{
			Uri iconUri = Uri.fromFile(new File(fileName));
			InputStream is = mContentResolver.openInputStream(iconUri);
			//画像URIから画像取得
			bitmap = BitmapFactory.decodeStream(is, null, mOptions);
			is.close();
		}catch(Exception e){
			LogManager.e("getCoverBitmap", "Error Book Covor Image Path NG");
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_book_image);
		}
		
		return bitmap;
	}
	
	/**
	 * sizeCode is parsed with Integer.valueOf, so non-numeric text throws NumberFormatException.
	 * Codes 2, 3, 4 and 6 take 0.4, 0.5, 0.7 or 0.9 of the screen width (720 with code 4 gives
	 * 504); code 1 and unknown codes leave the width at 0. The second element is always the screen
	 * width.
	 */
	public static int[] getVideoSize(Context context, String sizeCode){
		int size = Integer.valueOf(sizeCode);
		float pxWidth = 0.0f;
		float pxHeight = 0.0f;
		
		// 画面解像度取得
		WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		
		int width = disp.getWidth();
		switch(size){
		case 2 :
			pxWidth = width * 0.4f;
			break;
		case 3 :
			pxWidth = width * 0.5f;
			break;
		case 4 :
			pxWidth = width * 0.7f;
			break;
		case 6 :
			pxWidth = width * 0.9f;
			break;
		case 1 :
		default :
			break;
		}
		
		pxHeight = width;
		
		int[] lengthArray = {(int)pxWidth, (int)pxHeight};
		return lengthArray;
	}
	
	/**
	 * Converts fixed dp sizes to pixels with the display metrics, keeping width twice the height.
	 * Code 1 and unknown codes share the code-4 size. Example: at density 2.0, code 3 gives
	 * 176x88.
	 */
	public static int[] getSoundSize(Context context, int sizeCode){
		Resources r = context.getResources();
		
		float pxWidth;
		float pxHeight;
		
		switch(sizeCode){
		case 2 :
			pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
			pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, r.getDisplayMetrics());
			break;
		case 3 :
			pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, r.getDisplayMetrics());
			pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, r.getDisplayMetrics());
			break;
		case 4 :
			pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, r.getDisplayMetrics());
			pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, r.getDisplayMetrics());
			break;
		case 6 :
			pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 132, r.getDisplayMetrics());
			pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, r.getDisplayMetrics());
			break;
		case 1 :
		default :
			pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, r.getDisplayMetrics());
			pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, r.getDisplayMetrics());;
		}
		
		int[] lengthArray = {(int)pxWidth, (int)pxHeight};
		return lengthArray;
	}
	
	//アイコン表示区分
	public enum IconKind{
		/**
		 * INPUT makes getIconBitmap use the shorter screen side, and SHOW makes it use the screen
		 * width.
		 */
		INPUT,
		SHOW,
	}
	
	
}
