/*
 * Draws a horizontal row of dots, one per page, with the active page shown in a different image.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageIndicatorView extends LinearLayout {

	private Context context;

	public PageIndicatorView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Rebuilds all dots on each call. For example, (1, 3) gives off, on, off. A count of zero or
	 * less leaves the row empty, and an index outside the range highlights no dot.
	 */
	public void showPageIndicators(int activited, int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(context);
			if (i == activited) {
				imageView.setImageResource(android.R.drawable.ic_notification_overlay);
			} else {
				imageView.setImageResource(android.R.drawable.radiobutton_off_background);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			params.gravity = Gravity.CENTER;
			addView(imageView, params);
		}
	}

}
