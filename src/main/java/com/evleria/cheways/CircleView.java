/*
 * Draws a square view: a thin white ring around a faint translucent cyan disc. onMeasure takes the
 * smaller of the offered width and height for both sides. draw derives the outer radius from the
 * width, and the inner radius from innerRatio.
 */
package com.evleria.cheways;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CircleView extends View {
	private float innerRatio =0.01f;	//外环宽度占半径的比例
	/**
	 * An alpha of 25 out of 255 is roughly 10% opacity.
	 */
	private int fillColor = Color.argb(25, 0, 221, 255);
	private int strokeColor = 0xffffffff;
	
	Paint paint = new Paint();
	
	public CircleView(Context context) {
		super(context);
	}
	@Override
	protected void onMeasure(
			int widthMeasureSpec,	//Information about the width measurement.
			int heightMeasureSpec	//Information about the height measurement.
			) {
		// Takes the spec sizes whatever the measure mode is, so the view fills the smaller offered
		// side.
		int dimension = Math.min(
			MeasureSpec.getSize(widthMeasureSpec), 
			MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(dimension, dimension);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// getWidth()/2 is integer division, so a width of 101 gives a radius of 50.
		float sr = getWidth()/2;
		float ir = (1-innerRatio)*sr;
		paint.setAntiAlias(true);
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(sr-ir);
		// The stroke is centered on its radius. With a width of 200: sr=100, ir=99, stroke 1,
		// drawn at radius 99.5, so the ring covers 99 to 100 and the fill stops at 99.
		canvas.drawCircle(sr, sr, ir+(sr-ir)/2, paint);
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(sr, sr, ir, paint);
	}
}
