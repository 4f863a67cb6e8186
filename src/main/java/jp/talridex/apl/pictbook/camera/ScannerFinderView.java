/*
 * Draws the scanner overlay: translucent bands around a square target, a white frame with corner
 * brackets, and an optional error text. The two-argument constructor computes all geometry once
 * from the default display size, in eighths of the display height; the square spans x from
 * height*2/8 to height, and the right band fills from there to the display width. QRDecode calls
 * setMessageKind from its worker thread, and onDraw reads messageKind to choose blue or red bands
 * and whether to draw the text.
 */
package jp.talridex.apl.pictbook.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import jp.talridex.apl.pictbook.R;

/**
 * 
 * QRコードスキャンUI
 *
 */
public class ScannerFinderView extends View {
	
	/** 表示フレーム領域左横 */
	private Rect rectLeft   = null;
	/** 表示フレーム領域上横 */
	private Rect rectTop    = null;
	/** 表示フレーム領域下横 */
	private Rect rectBottom = null;
	/** 表示フレーム領域右横 */
	private Rect rectRight  = null;
	/** 表示フレーム領域照準部 */
	private Rect rectSide   = null;
	
	/** 照準部左上 */
	private Path pathLT     = null;
	/** 照準部左下 */
	private Path pathLB     = null;
	/** 照準部右上 */
	private Path pathRT     = null;
	/** 照準部右下 */
	private Path pathRB     = null;
	
	/** メッセージ表示種別 管理 */
	private int messageKind = MESSAGE_NON;
	/** メッセージ表示 座標 X */
	private int messageX    = 0;
	/** メッセージ表示 座標 Y */
	private int messageY    = 0;
	/** メッセージ表示 フォントサイズ */
	private int messageFont = 8;
	/** メッセージ更新時間 */
	private long updateTime = 0L;
	/** エラーメッセージ処理 */
	private boolean colorFlag = false;
	
	/** メッセージ非表示 */
	public static final int MESSAGE_NON    = 0;
	/** URL以外スキャンエラーメッセージ表示 */
	public static final int MESSAGE_NOTURL = 1;
	
	/** 表示領域X */
	private int displayWidth   = 0;
	/** 表示領域Y */
	private int displayHeight  = 0;
	
	/** コンストラクタ */
	public ScannerFinderView(Context context) {
		// Only the display size is read here; the rects, paths and message position are built only
		// by the two-argument constructor.
		super(context);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
 		Display display = wm.getDefaultDisplay();
		displayWidth  = display.getWidth();
		displayHeight = display.getHeight();
	}
	
	/** コンストラクタ */
	public ScannerFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
 		Display display = wm.getDefaultDisplay();
		displayWidth  = display.getWidth();
		displayHeight = display.getHeight();
		
		int sx = 0, sy = 0, ex = 0, ey = 0;
		// For a display height of 480: left band x 0-120, top band x 120-480 and y 0-60, bottom
		// band y 420-480, right band x 480 to the width, and the target square 120-480 by 60-420.
		sx = 0;                  sy = 0;                  ex = displayHeight * 2 / 8; ey = displayHeight;
		rectLeft   = new Rect(sx, sy, ex, ey);
		sx = displayHeight * 2 / 8; sy = 0;                    ex = displayHeight;        ey = displayHeight * 1 / 8;
		rectTop =    new Rect(sx, sy, ex, ey);
		sx = displayHeight * 2 / 8; sy = displayHeight * 7 / 8; ex = displayHeight;        ey = displayHeight;
		rectBottom = new Rect(sx, sy, ex, ey);
		sx = displayHeight;        sy = 0;                  ex = displayWidth;         ey = displayHeight;
		rectRight =  new Rect(sx, sy, ex, ey);
		sx = displayHeight * 2 / 8; sy = displayHeight * 1 / 8; ex = displayHeight;        ey = displayHeight * 7 / 8;
		rectSide =   new Rect(sx, sy, ex, ey);
		
		// スキャンライン左上
		int sLx = 0, sLy = 0, eLx = 0, eLy = 0;
		// Each corner is an L drawn with two segments; for height 480 the top-left runs (180,180)
		// to (180,120) to (240,120), and the other three mirror it about the square's centre.
		sLx = displayHeight * 3 / 8; sLy = displayHeight * 3 /8; eLx = displayHeight * 4 / 8; eLy = displayHeight * 2 / 8;
		pathLT = new Path();
		pathLT.moveTo(sLx, sLy);
		pathLT.lineTo(sLx, eLy);
		pathLT.lineTo(eLx, eLy);
		// スキャンライン左下
		sLx = displayHeight * 3 / 8; sLy = displayHeight * 5 /8; eLx = displayHeight * 4 / 8; eLy = displayHeight * 6 / 8;
		pathLB = new Path();
		pathLB.moveTo(sLx, sLy);
		pathLB.lineTo(sLx, eLy);
		pathLB.lineTo(eLx, eLy);
		// スキャンライン右上
		sLx = displayHeight * 6 / 8; sLy = displayHeight * 2 /8; eLx = displayHeight * 7 / 8; eLy = displayHeight * 3 / 8;
		pathRT = new Path();
		pathRT.moveTo(sLx, sLy);
		pathRT.lineTo(eLx, sLy);
		pathRT.lineTo(eLx, eLy);
		// スキャンライン右下
		sLx = displayHeight * 6 / 8; sLy = displayHeight * 6 /8; eLx = displayHeight * 7 / 8; eLy = displayHeight * 5 / 8;
		pathRB = new Path();
		pathRB.moveTo(sLx, sLy);
		pathRB.lineTo(eLx, sLy);
		pathRB.lineTo(eLx, eLy);
		
		// The text baseline sits at 78/80 of the height, inside the bottom band; for height 480 it
		// is at x=120, y=468 with font size 36.
		messageX    = displayHeight * 2 / 8;
		messageY    = displayHeight * 78 / 80;
		messageFont = displayHeight * 6 / 80;
	}
	
	/**
	 * 表示画面処理
	 */
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		
		if (messageKind == MESSAGE_NON) { // メッセージ以外
			paint.setColor(Color.BLUE);
			colorFlag = false;
		} else {
			paint.setColor(Color.RED);
			colorFlag = true;
		}
		// Alpha must follow setColor, since setColor replaces the whole ARGB value; 120 of 255
		// keeps the camera image visible through the bands.
		paint.setAlpha(120);
		canvas.drawRect(rectLeft,  paint);
		canvas.drawRect(rectTop,   paint);
		canvas.drawRect(rectBottom,   paint);
		canvas.drawRect(rectRight, paint);
		
		Paint paintCenter = new Paint();
		paintCenter.setAntiAlias(false);
		paintCenter.setStrokeWidth(3);
		// STROKE draws only the outline of rectSide and the bracket lines, three pixels wide.
		paintCenter.setStyle(Paint.Style.STROKE);
		paintCenter.setColor(Color.WHITE);
		canvas.drawRect(rectSide, paintCenter);
		canvas.drawPath(pathLT,   paintCenter);
		canvas.drawPath(pathLB,   paintCenter);
		canvas.drawPath(pathRT,   paintCenter);
		canvas.drawPath(pathRB,   paintCenter);
		
		// The text is drawn only for MESSAGE_NOTURL, with its own anti-aliased paint so the band
		// settings do not apply to it.
		if (messageKind == MESSAGE_NOTURL) { // エラーメッセージ
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(1);
			paint.setColor(Color.WHITE);
			paint.setTextSize(messageFont);
			canvas.drawText(getContext().getString(R.string.QRScannerActivity_message_QRCodeInvalid), messageX, messageY, paint); 
		}
	}
	
	/**
	 * メッセージ表示種別設定
	 * @param kind 表示メッセージ種別
	 */
	public void setMessageKind(int kind) {
		// invalidate is not called here, so the new kind appears on the next draw.
		messageKind = kind;
	}
}
