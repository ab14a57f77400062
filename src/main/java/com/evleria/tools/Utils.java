/*
 * Scales a bitmap to an exact width and height into a new filtered bitmap.
 */
package com.evleria.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Utils {

	/**
	 * 把图片缩放到 w×h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		Matrix matrix = new Matrix();
		// A 200×100 image scaled to 100×100 uses factors 0.5 and 1.0.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
