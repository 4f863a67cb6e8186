/*
 * Decodes QR codes from camera preview frames on a background thread and reports a picture-book
 * URL to a Handler. analyze stores the frame and callback and starts a new thread running run,
 * which calls getUrl; getUrl converts the YUV420SP frame to ARGB with decodeYUV420SP, crops it
 * using the region computed by setPreviewSize, and decodes it with ZXing. setPreviewSize must be
 * called with non-zero sizes first, or every frame counts as a failed decode. On failure or
 * non-matching text the finder view's message state is updated and the callback's
 * onAnalyzeFinished is invoked; on a match only the Handler is notified.
 */
package jp.talridex.apl.pictbook.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import jp.talridex.apl.pictbook.log.LogManager;

/**
 * 
 * QRコード解析
 *
 */
public class QRDecode implements Runnable {
	
	/** クラス名*/
	private final String CLASS_NAME = QRDecode.class.getSimpleName();
	
	/** 画像保持用 */
	private byte[] previewYuv = null;
	/** 画像保持用 */
	private int[]  previewRgb = null;
	/** コールバック機能 */
	private CameraOnePreviewCallback cameraPreviewCallback = null;
	/** SurfaecView幅 */
	private int      screenWidth  = 0;
	/** SurfaecView高さ */
	private int      screenHeight = 0;
	/** QR読み込み幅 */
	private int      recognitionWidth  = 0; 
	/** QR読み込み高さ */
	private int      recognitionHeight = 0; 
	/** QR読み込み開始位置 */
	private int      ofset             = 0; 
	
	/** Handler保持用 */
	private Handler  handler = null;
	
	/** FinderView */
	private ScannerFinderView sfv = null;
	
	/** メッセージ表示カウント */
	private int messageCount = 0;
	/** メッセージ表示時間 */
	private final int MESSAGE_TIME = 3;
	
	/**
	 * QRコード、URL解析クラス
	 * @param handler Handler
	 * @param sfv finderView
	 */
	public QRDecode(Handler handler, ScannerFinderView sfv) {
		this.handler = handler;
		this.sfv     = sfv;
	}
	
	/**
	 * QR解析処理呼び出し用
	 * @param data         カメラ画像
	 * @param callback     コールバック機能
	 */
	public synchronized void analyze(byte[] data, CameraOnePreviewCallback callback) {
		// Each call overwrites the shared frame and callback fields and starts a fresh thread,
		// which reads them through run and getUrl.
		previewYuv = data;
		cameraPreviewCallback = callback;
		
		new Thread(this).start();
	}
	
	/**
	 * QR解析処理
	 */
	public void run() {
		String msg = "QRDecode RUN Start!!";
		LogManager.d(CLASS_NAME, msg);
		
		Result result = null;
		// Zero sizes mean setPreviewSize has not run yet; the frame is then skipped and treated
		// like a failed decode.
		if ((screenWidth != 0) && (screenHeight != 0)) result = getUrl();
		
		if (result == null) {
			LogManager.d(CLASS_NAME, "Retry ");
			// 解析失敗したら再解析
			
			messageCount --;
			if (messageCount < 0) sfv.setMessageKind(ScannerFinderView.MESSAGE_NON);
			
			if (cameraPreviewCallback != null) {
				LogManager.d(CLASS_NAME, "cameraPreviewCallback >>");
				cameraPreviewCallback.onAnalyzeFinished();
			}
			System.gc();
		} else {
			LogManager.d(CLASS_NAME, "End ");
			LogManager.d(CLASS_NAME, "URL = " + result.getText());
			boolean suc = false;
			
			// 解析成功した場合　電子絵本のURLかどうかチェックする
			String url = result.getText();
			if (url != null) {
				// Only text beginning with "http" (so https too) and ending in ".mpb" or ".mpbp"
				// is accepted.
				if (url.startsWith("http")) {
					if ((url.endsWith(".mpb") || url.endsWith(".mpbp"))) {
						suc = true;
					}
				}
			}
			
			if (suc) {
				// The URL travels in the Bundle under key "RESULT"; returning here skips
				// onAnalyzeFinished and the end log.
				Message msg2 = new Message();
				Bundle b = new Bundle();
				b.putString("RESULT", result.getText());
				msg2.setData(b);
				handler.sendMessage(msg2);
				return;
			}
			
			// URL以外だった場合
			LogManager.d(CLASS_NAME, "not QRCode Retry ");
			// A code was read but is not a picture-book URL, so the red error message is shown and
			// its countdown restarted.
			sfv.setMessageKind(ScannerFinderView.MESSAGE_NOTURL);
			messageCount = MESSAGE_TIME;
			
			if (cameraPreviewCallback != null) {
				LogManager.d(CLASS_NAME, "cameraPreviewCallback >>");
				cameraPreviewCallback.onAnalyzeFinished();
			}
		}
		
		msg = "QRDecode RUN End...";
		LogManager.d(CLASS_NAME, msg);
	}
	
	/**
	 * 解析処理
	 * @return 解析結果
	 */
	private Result getUrl() {
		LogManager.d(CLASS_NAME, "Decode Start");
		Result rawResult = null;
		LogManager.d(CLASS_NAME, "previewYuv length          = " + previewYuv.length);
		LogManager.d(CLASS_NAME, "screenWidth * screenHeight = " + (screenWidth * screenHeight));
		
		try {
			Reader reader = new MultiFormatReader();
			// The RGB buffer covers the whole frame, because the crop below picks rows and columns
			// out of it.
			previewRgb = new int[screenWidth * screenHeight];
			decodeYUV420SP(previewRgb, previewYuv, screenWidth, screenHeight);

			Bitmap bmp = Bitmap.createBitmap(recognitionWidth, recognitionHeight, Bitmap.Config.ARGB_8888);
			// setPixels starts at index ofset and steps screenWidth per row, so it copies a
			// recognitionWidth by recognitionHeight block from the left edge, starting
			// screenHeight/8 rows down.
			bmp.setPixels(previewRgb, ofset, screenWidth, 0, 0, recognitionWidth, recognitionHeight);
			
			LogManager.d(CLASS_NAME, "new RGBLuminanceSource >>");
			RGBLuminanceSource source = new RGBLuminanceSource(bmp);
			LogManager.d(CLASS_NAME, "new BinaryBitmap >>");
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			
			rawResult = reader.decode(binaryBitmap);
			LogManager.d(CLASS_NAME, "URL : " + rawResult.getText());
		} catch (NotFoundException e) {
			LogManager.e(CLASS_NAME, "NotFoundException");
			rawResult = null;
		} catch (ChecksumException e) {
			LogManager.e(CLASS_NAME, "ChecksumException");
			rawResult = null;
		} catch (FormatException e) {
			LogManager.e(CLASS_NAME, "FormatException");
			rawResult = null;
		} catch (Exception e){
			LogManager.e(CLASS_NAME, "Exception");
			e.printStackTrace();
			rawResult = null;
		}
		
		LogManager.d(CLASS_NAME, "Decode End");
		return rawResult;
	}
	
	/**
	 * カメラ画像サイズ指定
	 * @param width カメラ画像幅
	 * @param height カメラ画像高さ
	 */
	public void setPreviewSize(int width, int height) {
		screenWidth =  width;
		screenHeight = height;
		
		// For a 640x480 preview: recognitionWidth = 480, recognitionHeight = 360, ofset = 60 * 640
		// = 38400, which selects rows 60 to 419 and columns 0 to 479.
		recognitionWidth  = height;
		recognitionHeight = height * 6 / 8;
		ofset             = (height / 8) * width;
		
		LogManager.d(CLASS_NAME, "screenWidth       = " + screenWidth);
		LogManager.d(CLASS_NAME, "screenHeight      = " + screenHeight);
		LogManager.d(CLASS_NAME, "recognitionWidth  = " + recognitionWidth);
		LogManager.d(CLASS_NAME, "recognitionHeight = " + recognitionHeight);
		LogManager.d(CLASS_NAME, "ofset             = " + ofset);
	}
	
	/**
	 * YUV420SPからRGB変換
	 * @param rgb rgb変換部
	 * @param yuv420sp カメラ画像
	 * @param width カメラ画像横幅
	 * @param height カメラ画像縦幅
	 */
	public static final void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {
		LogManager.d("decodeYUV420SP", "decodeYUV420SP Start");
		final int frameSize = width * height;
		
		
		try {
			for (int j = 0, yp = 0; j < height; j++) {
				// Chroma starts after the width*height luma bytes; each chroma row serves two luma
				// rows (j >> 1) and holds width bytes of interleaved pairs.
				int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
				for (int i = 0; i < width; i++, yp++) {
					int y = (0xff & yuv420sp[yp]) - 16;
					if (y < 0) y = 0;
					// One chroma pair serves two horizontal pixels, read V first and then U.
					if ((i & 1) == 0) {
						v = (0xff & yuv420sp[uvp++]) - 128;
						u = (0xff & yuv420sp[uvp++]) - 128;
					}
					// Channels are fixed-point with 10 fractional bits and clamped to 262143 (18
					// bits), e.g. Y=235, U=V=128 gives y=219, 1192*219 = 261048, and 261048 >> 10
					// = 254 for each channel.
					int y1192 = 1192 * y;
					int r = (y1192 + 1634 * v);
					int g = (y1192 - 833 * v - 400 * u);
					int b = (y1192 + 2066 * u);
					r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
					g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
					b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
					// r << 6, g >> 2 and b >> 10 move the top 8 of the 18 bits into the red, green
					// and blue bytes; alpha is forced opaque.
					rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
				}
			}
		} catch (Exception e) {
			LogManager.e("decodeYUV420SP", "Error");
			return;
		}
			
		LogManager.d("###", "decodeYUV420SP End");
	}
}
