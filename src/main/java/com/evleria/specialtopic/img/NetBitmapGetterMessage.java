/*
 * Carries a URL and its decoded bitmap, or null, to the handler.
 */
package com.evleria.specialtopic.img;

import android.graphics.Bitmap;

class NetBitmapGetterMessage {
	String url;
	Bitmap bitmap;
}
