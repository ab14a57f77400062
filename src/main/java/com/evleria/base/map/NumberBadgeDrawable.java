/*
 * Draws a resource icon with a white, bold integer label centred on it, sized and bounded to the
 * icon's intrinsic size at the origin. draw hands the work to drawLabel, which paints the icon
 * first and then the number over it; alpha and colour filters are ignored.
 */
package com.evleria.base.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class NumberBadgeDrawable extends Drawable {

	private int number = 0;
	private Drawable icon = null;
	private float offsetX = 0;
	private float offsetY = 0;
	private Context context = null;

	NumberBadgeDrawable(Context context, int i, int markerResID) {
		this.context = context;
		this.number = i;
		icon = context.getResources().getDrawable(markerResID);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		this.setBounds(icon.getBounds());
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}

	@Override
	public void draw(Canvas canvas) {
		drawLabel(canvas, icon, 0, 0);
	}

	private void drawLabel(Canvas canvas, Drawable icon, float x, float y) {
		Paint paint = new Paint();
		canvas.save();
		canvas.translate(x, y);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(255, 255, 255));
		paint.setFakeBoldText(true);
		paint.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, context.getResources()
						.getDisplayMetrics()));
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		icon.draw(canvas);
		// Align.CENTER centres the text on x, and y is the baseline, so for a 40×48 icon the
		// number is centred at x=20 with its baseline at y=25, one pixel below the middle.
		canvas.drawText("" + number, icon.getIntrinsicWidth() / 2,
				icon.getIntrinsicHeight() / 2 + 1, paint);
		canvas.restore();
	}
}
