/*
 * Sets a drawable delivered by ImageLoader on the given ImageView, or the default head image when
 * the download produced null.
 */
package com.evleria.chat.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evleria.R;

public class ImageViewDrawableCallback implements ImageLoader.DrawableCallback {

	private ImageView imageView;
	public ImageViewDrawableCallback(ImageView imageView){
		this.imageView = imageView;
	}
	
	@Override
	public void onDrawableLoaded(Drawable drawable) {
		if(drawable != null){
			imageView.setImageDrawable(drawable);
		}else{
			imageView.setImageResource(R.drawable.ui_headimg_default);
		}
	}

}
