/*
 * Builds a horizontal row for a place, made of an optional icon, a name in the given colour and an
 * address line when one is given. Text widths are capped to the screen width less the icon and
 * margins, and the name's minimum height scales with the screen.
 */
package com.evleria.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PoiItemView extends LinearLayout {
	public PoiItemView(Context context, Drawable icon, String name, String addr,
			String tel, boolean isPoiOverlayIcon, int ResLay, int titleColor) {
		super(context);
		// -1 means the row gets no background resource.
		if (ResLay != -1)
			setBackgroundResource(ResLay);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		if (icon != null) {
			ImageView im = new ImageView(context);
			im.setImageDrawable(icon);
			im.setPadding(0, 2, 5, 2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(im, params);
		}

		// Maximum text width. Example: a 1080 px screen and a 48 px icon give 1080 − 10 − 58 =
		// 1012.
		int hofs = context.getResources().getDisplayMetrics().widthPixels - 10;
		if (icon != null) {
			hofs -= (icon.getIntrinsicWidth() + 10);
		}

		DisplayMetrics dl = getResources().getDisplayMetrics();
		int heightPixels = 0;
		// One eighth of the screen width in landscape or of its height in portrait; a 1920 px tall
		// portrait screen gives 240 px.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			heightPixels = (int) (dl.widthPixels / 8.0f);
		} else {
			heightPixels = (int) (dl.heightPixels / 8.0f);
		}
		
		TextView tvName = new TextView(context);
		tvName.setMinHeight(heightPixels);
		tvName.setGravity(Gravity.CENTER_VERTICAL);
		tvName.setTextColor(titleColor);
		tvName.setText(name);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
		tvName.setMaxWidth(hofs);

		LinearLayout tvLayout = new LinearLayout(context);
		tvLayout.setOrientation(LinearLayout.VERTICAL);
		tvLayout.setGravity(Gravity.CENTER_VERTICAL);
		tvLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tvLayout.addView(tvName, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// tel only feeds this flag; no phone line is added to the layout.
		boolean released = false;
		if ((addr != null && !addr.equals(""))
				|| (tel != null && !tel.equals(""))) {
			released = true;

			if (addr != null && !addr.equals("")) {
				TextView txAddr = new TextView(context);
				txAddr.setText("地址:" + addr);
				txAddr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
				// The address is greyed only under a black title; otherwise it keeps the
				// TextView's default colour.
				if (titleColor == Color.BLACK) {
					txAddr.setTextColor(Color.GRAY);
				}
				txAddr.setMaxWidth(hofs);
				txAddr.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tvLayout.addView(txAddr, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		addView(tvLayout);
		// With no address or phone, the first child (the icon if present, else the text column)
		// gets 10 px top and bottom margins.
		if (released == false) {
			((LinearLayout.LayoutParams) this.getChildAt(0).getLayoutParams())
					.setMargins(0, 10, 0, 10);
		}

	}
}
