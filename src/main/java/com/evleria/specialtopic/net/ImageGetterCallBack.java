package com.evleria.specialtopic.net;

import android.graphics.Bitmap;

/** Told when a web image (NettingImageHs) has arrived or could not be had. */
public interface ImageGetterCallBack {
	void onNetRecivedImage(String url, Bitmap bitmap);

	void onNetGetterError();
}
