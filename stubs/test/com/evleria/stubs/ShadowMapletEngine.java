package com.evleria.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evleria.maplet.MapletEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the older 2D map engine "m5" (libm5.so / libm5_u.so) behind MapletEngine. It holds
 * no map data: queries find nothing, the data and theme versions are 0, and a rendered map image is
 * a plain land-coloured background. Its bitmaps are ordinary Bitmaps.
 */
@Implements(MapletEngine.class)
public class ShadowMapletEngine {

	@Implementation
	protected static String getMapEngineVersion() {
		return "m5-stand-in";
	}

	@Implementation
	protected static Bitmap allocLocBitmap(int w, int h) {
		return Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
	}

	@Implementation
	protected static void freeLocBitmap(Bitmap btm) {
		if (btm != null)
			btm.recycle();
	}

	/** Paints the image with the background colour; 0 is success. */
	@Implementation
	protected static int getMapImg(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int rotateangle,
			int mapopt, int[] poifilter, Bitmap res) {
		if (res != null && !res.isRecycled())
			res.eraseColor(Color.rgb(242, 239, 233));
		return 0;
	}
}
