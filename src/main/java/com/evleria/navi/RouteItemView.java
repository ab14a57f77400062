/*
 * Lays out one route step as a horizontal row: a fixed-width label, then the icon, then the name
 * text capped to the space that remains. A resid of -1 selects the default background and a
 * single-line marquee name; any other resid sets that background, black text and vertical margins
 * on the label.
 */
package com.evleria.navi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

public class RouteItemView extends LinearLayout {
	/**
	 * Width in pixels given to the left label; it is also subtracted when sizing the name text.
	 */
	private final int PREVTEXTWIDTH = 120;

	public RouteItemView(Context context, String prevText, Bitmap bmRes,
			String nextText, int resid) {
		super(context);

		if (resid != -1) {
			this.setBackgroundResource(resid);
		} else {
			setBackgroundResource(R.drawable.uitransfer);
		}
		this.setOrientation(LinearLayout.HORIZONTAL);
		final int leftMargin = 0;
		final int topMargin = 2;
		final int rightMargin = 5;
		final int bottomMargin = 2;
		this.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iconImage = new ImageView(context);
		iconImage.setImageBitmap(bmRes);
		iconImage.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);

		TextView prevTV = new TextView(context);
		if (resid != -1) {
			prevTV.setTextColor(R.drawable.black);
		}
		prevTV.setText(new StringBuffer().append(" ").append(prevText)
				.toString());
		prevTV.setTextSize(FontSizeManager.LARGESIZE);
		prevTV.setWidth(PREVTEXTWIDTH);
		addView(prevTV, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(iconImage, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		int nWidth = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Example in portrait at 480 px with a 40 px icon: 480 - 15 - 40 - 120 = 305 px for
			// the name; in landscape half the width is used.
			nWidth = context.getResources().getDisplayMetrics().widthPixels / 2
					- 15 - iconImage.getDrawable().getIntrinsicWidth()
					- PREVTEXTWIDTH;
		} else {
			nWidth = context.getResources().getDisplayMetrics().widthPixels
					- 15 - iconImage.getDrawable().getIntrinsicWidth()
					- PREVTEXTWIDTH;
		}
		TextView nextTV = new TextView(context);
		if (resid == -1) {
			nextTV.setSingleLine();
			nextTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		} else {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this
					.getChildAt(0).getLayoutParams(); // 取控件prevTV
			linearParams.setMargins(0, 10, 0, 10);

			nextTV.setTextColor(R.drawable.black);
		}
		nextTV.setText(nextText);
		nextTV.setTextSize(FontSizeManager.LARGESIZE);
		nextTV.setMaxWidth(nWidth);
		nextTV.setGravity(Gravity.CENTER_VERTICAL);
		addView(nextTV, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

	}

}
