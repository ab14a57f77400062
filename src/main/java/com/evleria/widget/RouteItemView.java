/*
 * Builds a horizontal row of icon, a title-over-subtitle column and an action button, and lets the
 * same row be refilled later. The constructor creates the child views once and then calls update,
 * which rewrites every piece of content and state. A row can therefore be reused for another item
 * by calling update again with new values.
 */
package com.evleria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of a RouteItem: icon, title over subtitle, and an action button on the right. The
 * title parts named by dimensions, pairs of start and end offsets, are drawn in blue.
 */
public class RouteItemView extends LinearLayout {
	/**
	 * Public; update shows it only when it receives a left or a right icon, and hides it
	 * otherwise.
	 */
	public ImageButton actionButton;
	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;

	public RouteItemView(Context context, Drawable icon, String title, String subtitle, int[] dimensions,
			boolean enabled, boolean highlighted, Drawable leftIcon, Drawable rightIcon) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 10, 10, 10);
		iconView = new ImageView(context);
		iconView.setPadding(0, 0, 10, 0);
		addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		subtitleView = new TextView(context);
		subtitleView.setTextColor(Color.GRAY);
		subtitleView.setTextSize(14);
		texts.addView(titleView);
		texts.addView(subtitleView);
		// Width 0 with weight 1 gives the text column all the space left between the icon and the
		// button, so a long title cannot push the button out of the row.
		addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		actionButton = new ImageButton(context);
		addView(actionButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// This runs last because update writes into the child views created above.
		update(context, icon, title, subtitle, dimensions, enabled, highlighted, leftIcon, rightIcon);
	}

	public void update(Context context, Drawable icon, String title, String subtitle, int[] dimensions,
			boolean enabled, boolean highlighted, Drawable leftIcon, Drawable rightIcon) {
		iconView.setImageDrawable(icon);
		iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
		// A null title becomes empty text, so no highlight pair can fit and nothing is coloured.
		SpannableString text = new SpannableString(title == null ? "" : title);
		if (dimensions != null) {
			// Pairs are read from even indexes; a trailing odd element is ignored, so {2, 5, 9}
			// colours only characters 2 to 4.
			for (int i = 0; i + 1 < dimensions.length; i += 2) {
				// The end is clamped to the title length: on "Main St" (7 chars) the pair (4, 20)
				// colours 4 to 6, while (8, 10) gives end 7, fails 8 < 7 and is skipped.
				int end = Math.min(dimensions[i + 1], text.length());
				if (dimensions[i] >= 0 && dimensions[i] < end) {
					text.setSpan(new ForegroundColorSpan(Color.rgb(0x1e, 0x6e, 0xd2)), dimensions[i], end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		titleView.setText(text);
		subtitleView.setText(subtitle);
		subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
		actionButton.setImageDrawable(leftIcon);
		actionButton.setBackgroundDrawable(rightIcon);
		// The button is hidden only when both icons are null; leftIcon is its image and rightIcon
		// its background.
		actionButton.setVisibility(leftIcon == null && rightIcon == null ? View.GONE : View.VISIBLE);
		setEnabled(enabled);
		// The non-highlighted case sets transparent explicitly, so a reused row loses an earlier
		// highlight.
		setBackgroundColor(highlighted ? Color.rgb(0xdd, 0xea, 0xf8) : Color.TRANSPARENT);
	}
}
