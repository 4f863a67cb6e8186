package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.camera.CameraSurfaceView;
import jp.talridex.apl.pictbook.camera.ScannerFinderView;

/**
 * QRコード読み取り画面: shows the camera preview under the finder and hands the book file address
 * read from a QR code back to the download screen as "SCAN_RESULT". Back cancels.
 */
public class QRScannerActivity extends Activity {

	/** how often the finder is redrawn, so the message the decoder sets shows */
	private static final int FINDER_REDRAW_MILLIS = 500;

	private CameraSurfaceView cameraView = null;
	private ScannerFinderView finder = null;
	private boolean surfaceCreated = false;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", msg.getData().getString("RESULT"));
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private final Runnable redrawFinder = new Runnable() {
		@Override
		public void run() {
			finder.invalidate();
			handler.postDelayed(this, FINDER_REDRAW_MILLIS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The finder and the decoder's crop assume a frame wider than high.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_qrscanner);

		finder = (ScannerFinderView) findViewById(R.id.QRScannerActvity_finder);
		cameraView = new CameraSurfaceView(this, handler, finder);
		cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceCreated = true;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceCreated = false;
			}
		});
		((ViewGroup) findViewById(R.id.QRScannerActivity_surface)).addView(cameraView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(redrawFinder, FINDER_REDRAW_MILLIS);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(redrawFinder);
		// The scan is stopped before the surface and its camera go away.
		if (surfaceCreated) {
			cameraView.setCancelScanner();
		}
		super.onPause();
	}
}
