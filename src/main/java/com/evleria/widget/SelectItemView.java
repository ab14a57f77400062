/*
 * Lays out a selection row from an optional icon, a name, an optional description and an optional
 * note. Both constructors first set their own background or enabled state and choose the name
 * colour, then share build for the child views. build works out a maximum text width from the
 * screen width so that long names stay on one line.
 */
package com.evleria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One selection row: an optional icon, the name over an optional description, and an optional
 * note on the right.
 */
public class SelectItemView extends LinearLayout {

	/**
	 * resid -1 keeps the default background; isHalf limits the text to half the screen width.
	 */
	public SelectItemView(Context context, Drawable drawable, String itemName, String itemDescribe,
			boolean hasLeaf, int resid, int color, boolean isHalf) {
		super(context);
		// Only a real resource id replaces the background; -1 leaves the default.
		if (resid != -1) {
			setBackgroundResource(resid);
		}
		build(context, drawable, itemName, itemDescribe, color, isHalf, null);
	}

	/**
	 * A disabled row draws its text grey; a highlighted row gets a light blue background.
	 */
	public SelectItemView(Context context, Drawable icon, String title, String subtitle, boolean enabled,
			int index, int textColor, boolean highlighted, String note) {
		super(context);
		setEnabled(enabled);
		if (highlighted) {
			setBackgroundColor(Color.rgb(0xdd, 0xea, 0xf8));
		}
		// A disabled row ignores textColor and always draws its name grey.
		build(context, icon, title, subtitle, enabled ? textColor : Color.GRAY, false, note);
	}

	private void build(Context context, Drawable icon, String title, String subtitle, int color,
			boolean isHalf, String note) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 15, 10, 15);
		// Screen width minus the 20 px of left and right padding; on a 1080 px screen this gives
		// 1060, or 530 when isHalf is set.
		int width = context.getResources().getDisplayMetrics().widthPixels - 20;
		if (isHalf) {
			width = width / 2;
		}
		if (icon != null) {
			ImageView iconView = new ImageView(context);
			iconView.setImageDrawable(icon);
			iconView.setPadding(0, 2, 10, 2);
			addView(iconView);
			// The icon's width and its 10 px right padding come out of the text width, e.g. 530 -
			// 48 - 10 = 472 for a 48 px icon.
			width -= icon.getIntrinsicWidth() + 10;
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(context);
		name.setTextColor(color);
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		name.setText(title);
		name.setMaxWidth(width);
		// Overlong names stay on one line and are cut; Android animates the marquee only while the
		// view is selected.
		name.setSingleLine();
		name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		texts.addView(name);
		// A description of only spaces, or null, adds no second line.
		if (subtitle != null && subtitle.trim().length() > 0) {
			TextView describe = new TextView(context);
			describe.setTextColor(Color.GRAY);
			describe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			describe.setText(subtitle);
			describe.setMaxWidth(width);
			texts.addView(describe);
		}
		// Weight 1 lets the text column fill the gap, which keeps any note at the right edge.
		addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		// Only null skips the note; an empty string still adds an empty view.
		if (note != null) {
			TextView noteView = new TextView(context);
			noteView.setTextColor(Color.GRAY);
			noteView.setText(note);
			addView(noteView);
		}
	}
}
