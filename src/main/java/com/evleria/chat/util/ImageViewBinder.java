package com.evleria.chat.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evleria.tools.BitmapUtils;

/**
 * Shows a bitmap that the image loader fetched into its view: cut round if asked, faded when not in
 * colour. A failed fetch (no bitmap) leaves the view as it is.
 */
public class ImageViewBinder {
	private final ImageView view;
	private final boolean round;
	private final boolean isColor;
	public Bitmap sourceBitmap;

	public ImageViewBinder(ImageView view) {
		this(view, false, true);
	}

	public ImageViewBinder(ImageView view, boolean round) {
		this(view, round, true);
	}

	public ImageViewBinder(ImageView view, boolean round, boolean isColor) {
		this.view = view;
		this.round = round;
		this.isColor = isColor;
	}

	public void display() {
		if (sourceBitmap != null) {
			ChatHelper.setHeadImage(view, round ? BitmapUtils.toRoundedBitmap(sourceBitmap) : sourceBitmap,
					isColor, 0);
		}
	}
}
