/*
 * Adapts a camera bitmap for ZXing. The constructor copies the bitmap's ARGB pixels once into a
 * ZXing RGBLuminanceSource, and getRow and getMatrix pass their calls to it.
 */
package jp.talridex.apl.pictbook.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of a camera frame's bitmap, for the QR code reader.
 */
public class RGBLuminanceSource extends LuminanceSource {

	private final com.google.zxing.RGBLuminanceSource source;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		// One int per pixel, row by row, with a stride equal to the width.
		int[] pixels = new int[getWidth() * getHeight()];
		bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		source = new com.google.zxing.RGBLuminanceSource(getWidth(), getHeight(), pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
