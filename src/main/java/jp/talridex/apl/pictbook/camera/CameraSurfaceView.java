/*
 * Shows the camera preview on a SurfaceView and starts the QR scan loop, driven by the surface's
 * lifecycle callbacks. surfaceCreated opens the camera if none is held, builds a QRDecode and a
 * CameraOnePreviewCallback, registers that callback for one frame and attaches the surface.
 * surfaceChanged then picks a preview size that fits the view and starts the preview, and
 * surfaceDestroyed stops and releases the camera. A failure to open the camera or attach the
 * surface finishes the host Activity, so the context must be an Activity. The chosen size goes to
 * the decoder, the camera parameters and the view's layout.
 */
package jp.talridex.apl.pictbook.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import jp.talridex.apl.pictbook.log.LogManager;

/*=== Class-Description Start ===*/
/**
 * カメラSurfaceViewクラス<br>
 */
/*=== Class-Description End ===*/
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Tag for every log line of this class.
     */
    private final String CLASS_NAME = CameraSurfaceView.class.getSimpleName();
    /** SurfaceHolder */
    private SurfaceHolder holder;
    /** コンテキスト */
    private Context context = null;
    /** Camera */
    protected Camera camera;
    /** QRコード読み取りクラスオブジェクト */
    private QRDecode qrDecode = null;
    /** カメラPreviewCallbackクラス */
    private CameraOnePreviewCallback cameraOnePreviewCallback = null;
    /** Handler */
    private Handler handler = null;
    /** スキャン時のイメージ描画ViewSurface */
    private ScannerFinderView scannerFinderView = null;
     //------------------------------------------------------------------------
     // Constructor
     //------------------------------------------------------------------------
    /**
     * コンストラクタ
     */
     public CameraSurfaceView(Context context, Handler handler, ScannerFinderView scannerFinderView) {
          // The three fields set next are later passed to QRDecode when a camera is opened.
          super(context);
          this.context                   = context;
          this.handler                   = handler;
          this.scannerFinderView         = scannerFinderView;

          // SurfaceHolder取得
          holder = getHolder();
          // SurfaceHolderにCallbackを登録
          holder.addCallback(this);
          // SurfaceView設定
          holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
     }
     
     //------------------------------------------------------------------------
     // Method(surfaceCreated)
     //------------------------------------------------------------------------
     /**
      * サーフェス生成(抽象メソッド)<br>
      */
     @Override
     public void surfaceCreated(SurfaceHolder holder) {
         LogManager.d(CLASS_NAME,"surfaceCreated >>>>>>");
        LogManager.d(CLASS_NAME,"camera(1) = " + camera);
        
        // カメラオブジェクトの取得
        if (camera == null) {
            // カメラ取得
            try {
            	// Camera.open throws a RuntimeException when the camera is in use or unavailable.
            	// Then camera stays null, the Activity is finished, and the registration and
            	// display steps below are skipped.
            	camera = Camera.open();
            } catch (RuntimeException e) {
                // 例外発生時
                // カメラ利用でエラー発生を通知したい
                // ここでは、暫定対応とする
                ((Activity) context).finish();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
    	}
    	LogManager.d(CLASS_NAME,"camera(2) = " + camera);
        
        // カメラ取得成功の場合、コールバック設定
        if (camera != null) {
            // アナライズオブジェクト生成
            qrDecode = new QRDecode(handler,scannerFinderView);
            // A new decoder and callback are made on each surface creation, so setCancelScanner
            // reaches only the latest pair.
            cameraOnePreviewCallback = new CameraOnePreviewCallback(camera,qrDecode);
            // コールバック登録
            camera.setOneShotPreviewCallback(cameraOnePreviewCallback);            
            // Camera errors are only logged here, and scanning is not stopped by them.
            camera.setErrorCallback(new Camera.ErrorCallback() {
                public void onError(int error, Camera camera) {
                    LogManager.d(CLASS_NAME,"onError: error="+error);
                }
            });
        }

        if (camera != null) {
            try {
            	// Attaching the surface can fail with IOException. Then the camera is released and
            	// set to null, so surfaceChanged finishes the Activity and surfaceDestroyed does
            	// not release it a second time.
            	camera.setPreviewDisplay(holder);
            } catch (IOException e) {
            	// IO例外発生時
            	// カメラ利用でエラー発生を通知したい
            	// ここでは、暫定対応とする
            	LogManager.e(CLASS_NAME, "IOException");
            	if(camera != null){
            		camera.release();
            	}
            	camera = null;
            	((Activity) context).finish();
              	Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        LogManager.d(CLASS_NAME,"surfaceCreated <<<<<<");
     }

     //------------------------------------------------------------------------
     // Method(surfaceChanged)
     //------------------------------------------------------------------------
    /**
     * サーフェス変更(抽象メソッド)<br>
     * カメラサイズ設定
     * プレビュー開始
     */
     @Override
     public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	LogManager.d(CLASS_NAME,"surfaceChanged >>>>>>");
		// Camera is null here when opening or attaching failed in surfaceCreated. Otherwise the
		// size is set before startPreview, so the preview starts at the chosen size.
		LogManager.d(CLASS_NAME,"camera(3) = " + camera);

		// カメラオブジェクトの確認
		if (camera == null) {
			// カメラ取得失敗
	
			// カメラ利用でエラー発生を通知したい
			// ここでは、暫定対応とする
			((Activity) context).finish();
	    } else {

	   		// カメラサイズの設定
	   		setPreviewSize(width,height);
	   
	   		// カメラプレビュー開始
	   		camera.startPreview();
	
	    }
        LogManager.d(CLASS_NAME,"surfaceChanged <<<<<<");
     }

     //------------------------------------------------------------------------
     // Method(surfaceDestroyed)
     //------------------------------------------------------------------------
    /**
     * サーフェス破棄(抽象メソッド)<br>
     * カメラプレビュー停止、カメラリソース値破棄
     */
     @Override
     public void surfaceDestroyed(SurfaceHolder holder) {
         LogManager.d(CLASS_NAME,"surfaceDestroyed >>>>>>");

         // カメラオブジェクトの破棄
         if (camera != null) {
              // The preview is stopped before release, and the field is cleared so the next
              // surfaceCreated opens the camera again.
              camera.stopPreview();
              camera.release();
              camera = null;
         }
         
         LogManager.d(CLASS_NAME,"surfaceDestroyed <<<<<<");
     }

     //------------------------------------------------------------------------
     // Method(setPreviewSize)
     //------------------------------------------------------------------------
    /**
     * プレビューサイズ設定<br>
     * 表示サイズに収まるプレビューサイズを選択し、カメラとレイアウトに設定する
     */
    protected void setPreviewSize(int width, int height) {
		// Relies on surfaceCreated having set both camera and qrDecode, which holds because
		// surfaceChanged calls this only when camera is not null.
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

		if (supportedPreviewSizes != null) {

			LogManager.d(CLASS_NAME," Disp Wight  = " + width);
			LogManager.d(CLASS_NAME," Disp Height = " + height);

			// The chosen position is recorded only for the log lines.
			int   index    = 0;
			for(int i=0; i<supportedPreviewSizes.size(); i++) {
				Camera.Size s = supportedPreviewSizes.get(i);
				LogManager.d(CLASS_NAME,"[" + i + "] Size Wight  = " + s.width);
				LogManager.d(CLASS_NAME,"[" + i + "] Size Height = " + s.height);
			}

			// Comparing the first two widths tells whether the camera lists sizes largest first or
			// smallest first. Each way, the list is walked from its large end, so the first size
			// that fits is the largest that fits. For a 1280x800 view, both 1920x1080, 1280x720,
			// 640x480 and the reverse order end on 1280x720.
			if (supportedPreviewSizes.size() > 1) {
				Camera.Size s0    = supportedPreviewSizes.get(0);
				Camera.Size s1    = supportedPreviewSizes.get(1);

				if (s0.width > s1.width) {
					for (int i=0; i<supportedPreviewSizes.size(); i++) {
						Camera.Size s = supportedPreviewSizes.get(i);
						// Both sides must fit the view. If no size fits, nothing is set, and the
						// camera keeps its default preview size while the decoder gets no size.
						if (s.width <= width && s.height <= height) {
							index     = i;
							
							LogManager.d(CLASS_NAME,"[" + index + "] Size Wight  = " + s.width);
							LogManager.d(CLASS_NAME,"[" + index + "] Size Height = " + s.height);

							// The decoder gets the size first, so it matches the frames the camera
							// will send at that size.
							qrDecode.setPreviewSize(s.width, s.height);

							parameters.setPreviewSize(s.width, s.height);
							// The picture size is only set where the camera takes that size, so setParameters
							// does not fail and leave the preview at another size than the decoder's.
							if (parameters.getSupportedPictureSizes().contains(s)) {
								parameters.setPictureSize(s.width, s.height);
							}
							
							try {
								// A failure is only logged, and the loop still ends at the break,
								// so no smaller size is tried.
								camera.setParameters(parameters);
								ViewGroup.LayoutParams layoutParams = getLayoutParams();

								// Resizes the view to the preview's pixel size, so the surface and
								// the frames have the same dimensions.
								layoutParams.width    = s.width;
								layoutParams.height   = s.height;
								setLayoutParams(layoutParams);
							} catch(Exception e) {
								LogManager.d(CLASS_NAME,"Exception !!");
							}

							break;
						}
					}
				} else {
					for (int i=supportedPreviewSizes.size()-1; i>=0; i--) {
						Camera.Size s = supportedPreviewSizes.get(i);
						if (s.width <= width && s.height <= height) {
							index     = i;
							
							LogManager.d(CLASS_NAME,"[" + index + "] Size Wight  = " + s.width);
							LogManager.d(CLASS_NAME,"[" + index + "] Size Height = " + s.height);
							
							qrDecode.setPreviewSize(s.width, s.height);

							parameters.setPreviewSize(s.width, s.height);
							if (parameters.getSupportedPictureSizes().contains(s)) {
								parameters.setPictureSize(s.width, s.height);
							}

							try {
								camera.setParameters(parameters);
								ViewGroup.LayoutParams layoutParams = getLayoutParams();
								
								layoutParams.width    = s.width;
								layoutParams.height   = s.height;
								setLayoutParams(layoutParams);
							} catch(Exception e) {
								LogManager.d(CLASS_NAME,"Exception !!");
							}
							
							break;
						}
					}
				}
			} else {
				// Reached for a list with one size or none. The single size is used only if it
				// fits, and an empty list sets nothing.
				for (Camera.Size size : supportedPreviewSizes) {
					if (size.width <= width && size.height <= height) {
						
						LogManager.d(CLASS_NAME,"[ ] Size Wight  = " + size.width);
						LogManager.d(CLASS_NAME,"[ ] Size Height = " + size.height);
						
						qrDecode.setPreviewSize(size.width, size.height);

						parameters.setPreviewSize(size.width, size.height);
						if (parameters.getSupportedPictureSizes().contains(size)) {
							parameters.setPictureSize(size.width, size.height);
						}
						
						try {
							camera.setParameters(parameters);
							ViewGroup.LayoutParams layoutParams = getLayoutParams();
							
							layoutParams.width    = size.width;
							layoutParams.height   = size.height;
							setLayoutParams(layoutParams);
						} catch(Exception e) {
							LogManager.d(CLASS_NAME,"Exception !!");
						}
						
						break;
					}
				}
			}
		}
	}

     //------------------------------------------------------------------------
     // Method(setCancelScanner)
     //------------------------------------------------------------------------
    /**
     * QRコードのスキャンを中止する<br>
     * カメラPreviewCallbackに中止を通知する<br>
     */
    public void setCancelScanner() {
        // Works only after surfaceCreated has opened a camera, because the callback field is null
        // until then.
        cameraOnePreviewCallback.setCancelScanner();
    }

}
