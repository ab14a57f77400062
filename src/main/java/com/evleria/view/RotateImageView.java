/*
 * Keeps the current, start and target headings. setOrientation plans a turn, and each onDraw
 * advances the current heading by elapsed time, then redraws until the end time.
 */
package com.evleria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned by a heading in degrees. With animation the image
 * turns the short way round at a fixed speed; without, it jumps to the new heading.
 */
public class RotateImageView extends ImageView implements Orientable {
	private static final int ANIMATION_SPEED = 270; // degrees per second

	private int currentDegree = 0;
	private int startDegree = 0;
	private int targetDegree = 0;
	private boolean clockwise = false;
	private long animationStartTime = 0;
	private long animationEndTime = 0;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOrientation(int degree, boolean animation) {
		// Brings any angle into 0..359: -90 becomes 270, and 450 becomes 90.
		degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
		if (degree == targetDegree) {
			return;
		}
		targetDegree = degree;
		if (animation) {
			startDegree = currentDegree;
			animationStartTime = AnimationUtils.currentAnimationTimeMillis();
			int diff = targetDegree - currentDegree;
			diff = diff >= 0 ? diff : 360 + diff;
			// From 350 to 10: diff -340 becomes 20, which is clockwise and lasts 20 × 1000 / 270 =
			// 74 ms.
			diff = diff > 180 ? diff - 360 : diff;
			clockwise = diff >= 0;
			animationEndTime = animationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
		} else {
			currentDegree = targetDegree;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentDegree != targetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < animationEndTime) {
				int deltaTime = (int) (time - animationStartTime);
				// At 37 ms from 350 clockwise: 350 + 270 × 37 / 1000 = 359.
				int degree = startDegree + ANIMATION_SPEED * (clockwise ? deltaTime : -deltaTime) / 1000;
				currentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
				invalidate();
			} else {
				currentDegree = targetDegree;
			}
		}
		int saveCount = canvas.save();
		// Turned by the negative heading about the view centre.
		canvas.rotate(-currentDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
