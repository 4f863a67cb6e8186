/*
 * Runs a QR scan loop one preview frame at a time. The camera hands a single frame to
 * onPreviewFrame, which passes it together with this callback to QRDecode.analyze.
 * onAnalyzeFinished then waits 700 ms and registers this object again as the one-shot preview
 * callback, so the camera delivers the next frame and the loop repeats. setCancelScanner sets a
 * flag that stops this re-registration and so ends the loop.
 */
package jp.talridex.apl.pictbook.camera;

import android.hardware.Camera;

import jp.talridex.apl.pictbook.log.LogManager;

/*=== Class-Description Start ===*/
/**
 * カメラ割り込みコールバック<br>
 */
/*=== Class-Description End ===*/
public class CameraOnePreviewCallback implements Camera.PreviewCallback {
    /**
     * クラス名格納用
     */
    private final String CLASS_NAME = CameraOnePreviewCallback.class.getSimpleName();
    /**
     * Camera
     * android.hardware.Cameraのオブジェクト
     */
    private Camera camera = null;
    /**
     * カメラストップ要求フラグ
     * 設定中はonPreviewFrameで解析を行わない<br>
     */
    private boolean stopRequested = false;
    /**
     * QRコード解析用
     */
    private QRDecode qrDecode = null;
    /**
     * QRコードスキャン中止フラグ
     */
    private boolean cancelScannerFlag = false;
     //------------------------------------------------------------------------
     // Constructor
     //------------------------------------------------------------------------
     public CameraOnePreviewCallback(Camera camera, QRDecode qrDecode) {
          // Kept so onAnalyzeFinished can ask this camera for the next frame. onPreviewFrame
          // replaces it with the camera that delivered the frame.
          this.camera             = camera;
          this.qrDecode           = qrDecode;
          this.cancelScannerFlag  = false;
     }
     //------------------------------------------------------------------------
     // Method(onPreviewFrame)
     //------------------------------------------------------------------------
    /**
     * カメラからpreviewデータイメージを受け取る。<br>
     * ここではQRDecodeに解析を依頼する。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        LogManager.d(CLASS_NAME,"onPreviewFrame Start");
        LogManager.d(CLASS_NAME,"data.length = " + data.length);
        if (stopRequested == false) {
            // Stores the camera that sent this frame, because that is the one re-armed after
            // analysis.
            this.camera = camera;
            qrDecode.analyze(data,this);
        }
    }
     //------------------------------------------------------------------------
     // Method(onAnalyzeFinished)
     //------------------------------------------------------------------------
    /**
     * QRコード解析終了の通知
     * 一定時間待機後、スキャン中止でなければ次のプレビューを要求する<br>
     */
    public void onAnalyzeFinished() {
        // Checked before sleeping so a cancelled scan ends without the 700 ms wait.
        if (cancelScannerFlag == true) {
            LogManager.d(CLASS_NAME,"onAnalyzeFinished Cancel");
        } else {
            LogManager.d(CLASS_NAME,"onAnalyzeFinished Sleep");
            try {
                // Spaces scans about 700 ms apart, and blocks whichever thread called
                // onAnalyzeFinished for that time.
                Thread.sleep(700);
            } catch(Exception e) {
                e.printStackTrace();
            }
            LogManager.d(CLASS_NAME,"onAnalyzeFinished wakeup");

            // Checked again because setCancelScanner may have been called during the sleep.
            if (cancelScannerFlag == true) {
                LogManager.d(CLASS_NAME,"onAnalyzeFinished Cancel");
            } else {
                if(camera != null) {
                    // フォーカス調整
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                         public void onAutoFocus(boolean success, Camera camera) {
                              LogManager.d(CLASS_NAME,"Auto Focus >> ");
                         }
                    });

                    // A one-shot callback fires once and is then removed, so this call is what
                    // makes the next frame arrive.
                    camera.setOneShotPreviewCallback(this);
                    camera.autoFocus(null);
                } else {
                    LogManager.d(CLASS_NAME,"Camera is Null");
                }
            }
         }
    }

     //------------------------------------------------------------------------
     // Method(setCancelScanner)
     //------------------------------------------------------------------------
    /**
     * QRコードのスキャンを中止する
     */
    public void setCancelScanner() {
        // Only onAnalyzeFinished reads this flag, so a frame already handed to analyze is still
        // processed before the loop stops.
        this.cancelScannerFlag = true;
    }
}
