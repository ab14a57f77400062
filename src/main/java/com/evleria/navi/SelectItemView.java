package com.evleria.navi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds one selectable row: an optional icon, then either a name with a description stacked under
 * it or the name alone with a minimum height. The text width depends on orientation, isHalf and
 * the icon width, and the row height depends on the screen type.
 */
public class SelectItemView extends LinearLayout {
	ImageView leafImage;

	/**
	 * Minimum row height in pixels for name-only rows: 90 by default, 60 on HVGA and 51 on QVGA.
	 */
	private int ITEMHEIGHT = 90;

	public SelectItemView(Context context, Drawable drawable, String itemName,
			String itemDescribe, boolean hasLeaf, int resid, int color,
			boolean isHalf) {
		super(context);
		if (Constant.SCR_TYPE == Constant.SCR_TYPE_HVGA) {
			ITEMHEIGHT = 60;
		} else if (Constant.SCR_TYPE == Constant.SCR_TYPE_QVGA) {
			ITEMHEIGHT = 51;
		}
		// A resid of -1 keeps the default background.
		if (resid != -1) {
			this.setBackgroundResource(resid);
		}

		// 右边的图标
		this.leafImage = new ImageView(context);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		final int leftMargin = 0, topMargin = 2, rightMargin = 5, bottomMargin = 2;
		// 图片
		if (drawable != null) {
			ImageView iconImage = new ImageView(context);
			iconImage.setImageDrawable(drawable);
			iconImage.setPadding(leftMargin, topMargin, rightMargin,
					bottomMargin);
			addView(iconImage, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Example in landscape with isHalf at 800 px and a 48 px icon: 800 / 2 - 10 = 390, then
		// 390 - 48 - 10 = 332 px.
		int nWidth = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isHalf) {
				nWidth = context.getResources().getDisplayMetrics().widthPixels / 2
						- 10;
			} else {
				nWidth = context.getResources().getDisplayMetrics().widthPixels
						- 10;
			}
		} else {
			nWidth = context.getResources().getDisplayMetrics().widthPixels
					- 10;
		}
		if (drawable != null) {
			nWidth = nWidth - drawable.getIntrinsicWidth() - 10;
		}

		TextView nameText = new TextView(context);
		// Only black is applied; every other colour leaves the TextView default.
		if (color == android.graphics.Color.BLACK) {
			nameText.setTextColor(color);
		}
		nameText.setText(itemName);
		nameText.setTextSize(FontSizeManager.LARGESIZE);
		nameText.setMaxWidth(nWidth);
		// A description that is null or only spaces counts as absent and gives the name-only
		// layout.
		if (itemDescribe != null && !itemDescribe.trim().equals("")) {
			nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// Names shorter than 10 characters are kept on one line, and longer ones may wrap
			// within nWidth; itemName must be non-null on this path.
			if (itemName.length() < 10)
				nameText.setSingleLine();
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setGravity(Gravity.CENTER_VERTICAL);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textLayout.addView(nameText, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView describeText = new TextView(context);
			if (color == android.graphics.Color.BLACK) {
				describeText.setTextColor(color);
			}
			describeText.setText(itemDescribe);
			describeText.setTextSize(FontSizeManager.MIDDLESIZE);
			describeText.setMaxWidth(nWidth);
			// Descriptions shorter than 12 characters are kept on one line.
			if (itemDescribe.length() < 12)
				describeText.setSingleLine();

			describeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			textLayout.addView(describeText, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			addView(textLayout);

		} else {
			// Without a description, the minimum height keeps the row at ITEMHEIGHT and centres
			// the single name vertically.
			nameText.setMinHeight(ITEMHEIGHT);
			nameText.setGravity(Gravity.CENTER_VERTICAL);
			addView(nameText, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

	}
}
