/*
 * Draws a speedometer as a 270° arc of 48 segments that starts at 135°, measured clockwise from
 * three o'clock. Segments up to the current progress are filled orange and the rest carry a gold
 * sweep gradient, with 19 tick marks, a "km/h" label, the speed text, a line image and a rotated
 * pointer. setSpeech turns a speed into progress in segment units (0–48). onSizeChanged derives
 * the radius, centre, rects and text sizes that onDraw uses.
 */
package com.evleria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evleria.R;

import java.text.DecimalFormat;

public class CarSpeechView extends View {

	private static final int SEGMENT_COUNT = 48;
	private static final int TICK_COUNT = 19;
	private static final float MAX_SPEED = 180.f;
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;
	private static final int[] SWEEP_COLORS = { Color.parseColor("#FCCD69"),
			Color.parseColor("#FFFFAA"), Color.parseColor("#FCCD69") };
	SweepGradient sweepGradient;
	int viewWidth, viewHeight;
	int radius, centerX, centerY;
	private float gapAngle = 1.5f;
	private int arcWidth = 20;
	/**
	 * Measured in segments; a fractional part fills only part of one segment.
	 */
	private float progress = 0f;
	private int tickSweep = 1;
	private int tickInset = 30;
	/**
	 * Set in the constructor. segmentSweep = (270 − 1.5·47) / 48 ≈ 4.156° and tickStep = (270 −
	 * 19·1) / 18 ≈ 13.94°, the gap between ticks.
	 */
	private float segmentSweep, tickStep;
	private Paint arcPaint;
	Path arcPath;
	Paint activePaint;
	int activeColor;
	Drawable pointerDrawable;
	Drawable lineDrawable;
	Matrix rotateMatrix;
	RectF outerRect, innerRect;
	private int dialSize, pointerHeight;
	private String speedText="0";
	private TextPaint unitPaint;
	private TextPaint valuePaint;

	public CarSpeechView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CarSpeechView(Context context) {
		this(context,null);
	}

	public CarSpeechView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rotateMatrix = new Matrix();
		float totalGapAngle = gapAngle * (SEGMENT_COUNT - 1);
		segmentSweep = (SWEEP_ANGLE - totalGapAngle) / SEGMENT_COUNT;
		tickStep = (SWEEP_ANGLE - TICK_COUNT * tickSweep) / (TICK_COUNT - 1);
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPath = new Path();

		activeColor = Color.parseColor("#FA703B");

		activePaint = new Paint();
		activePaint.setColor(activeColor);
		activePaint.setAntiAlias(true);
		pointerDrawable = context.getResources().getDrawable(
				R.drawable.sppech_progress);
		lineDrawable = context.getResources().getDrawable(R.drawable.speech_line);
		unitPaint = new TextPaint();
		unitPaint.setColor(Color.WHITE);
		unitPaint.setTextAlign(Paint.Align.CENTER);
		unitPaint.setAntiAlias(true);
		valuePaint = new TextPaint();
		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setAntiAlias(true);
		int pw = pointerDrawable.getIntrinsicWidth(), ph = pointerDrawable
				.getIntrinsicHeight();
		// The pointer is scaled to dialSize = 20 + 30 = 50 px wide, and pointerHeight keeps the
		// image's aspect ratio at that width.
		dialSize = (int) (arcWidth + 1.5f * arcWidth);
		pointerHeight = (int) (1.f * dialSize / pw * ph);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		// The radius fits half the usable width, or 4/7 of the usable height because the dial is
		// 7/4 radius tall. Example: a 400×400 spec with a 30 px margin gives min(185, 211) = 185
		// and a measured size of 400×353.
		radius = (int) Math
				.min((sizeWidth - (dialSize - arcWidth)) / 2,
						(sizeHeight - (dialSize - arcWidth)) * 4 / 7);
		int width = 2 * radius + (dialSize - arcWidth);
		int height = 7 * radius / 4 + (dialSize - arcWidth);
		centerX = radius + (dialSize - arcWidth) / 2;
		centerY = centerX;

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		// The radius is recomputed from the actual width alone, replacing the value from
		// onMeasure.
		radius = (viewWidth - (dialSize - arcWidth)) / 2;
		centerX = radius + (dialSize - arcWidth) / 2;
		centerY = centerX;

		sweepGradient = new SweepGradient(centerX, centerY, SWEEP_COLORS, null);

		// The gradient starts at three o'clock; rotating it 90° puts its matching end colours at
		// the bottom gap and the light middle colour at the top.
		rotateMatrix.setRotate(90f, centerX, centerY);

		sweepGradient.setLocalMatrix(rotateMatrix);

		arcPaint.setShader(sweepGradient);

		// centerX is used for both axes because centerY always equals it. The band between
		// outerRect and innerRect, arcWidth thick, is the segment ring.
		outerRect = new RectF(centerX - radius, centerX - radius, centerX
				+ radius, centerX + radius);
		innerRect = new RectF(centerX - radius + arcWidth, centerX - radius
				+ arcWidth, centerX + radius - arcWidth, centerX + radius
				- arcWidth);
		// Label and value text sizes are 2/9 and 2/3 of the radius.
		unitPaint.setTextSize(0.22222222f * radius);
		valuePaint.setTextSize(0.66666667f * radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF rect;
		float startAngle = START_ANGLE, sweepAngle;

		for (int i = 0; i < SEGMENT_COUNT; i++) {
			arcPath.reset();
			if (i > 0)
				startAngle += gapAngle;
			sweepAngle = segmentSweep;

			// This handles a partly filled segment. Example: progress 10.25 gives segment 10 about
			// 1.04° of active colour and the remaining 3.12° in the gradient.
			if (progress - i > 0 && progress - i < 1f) {
				sweepAngle = (progress - i) * sweepAngle;
				// draw active color
				arcPath.arcTo(outerRect, startAngle, sweepAngle);
				arcPath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
				canvas.drawPath(arcPath, activePaint);

				arcPath.reset();
				arcPath.arcTo(outerRect, (startAngle + sweepAngle), segmentSweep
						- sweepAngle);
				// The inner edge runs backward from the segment's end to the split point, closing
				// the remainder shape.
				arcPath.arcTo(innerRect, startAngle + sweepAngle
						+ (segmentSweep - sweepAngle),
						-(segmentSweep - segmentSweep * (progress - i)));
				canvas.drawPath(arcPath, arcPaint);
			} else {
				arcPath.arcTo(outerRect, startAngle, sweepAngle);
				arcPath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
				arcPath.close();

				// Segments whose index is at or below progress are fully active; the progress != 0
				// test keeps segment 0 inactive at zero speed.
				if (progress >= i && progress != 0) {
					canvas.drawPath(arcPath, activePaint);
				} else {
					canvas.drawPath(arcPath, arcPaint);
				}

			}
			startAngle += segmentSweep;

		}
		startAngle = START_ANGLE;
		sweepAngle = tickSweep;

		// The tick ring sits 2·arcWidth plus half the margin, 55 px, inside the view edge.
		rect = new RectF(2 * arcWidth + (dialSize - arcWidth) / 2,
				2 * arcWidth + (dialSize - arcWidth) / 2, viewWidth
						- (2 * arcWidth + (dialSize - arcWidth) / 2), viewWidth
						- (2 * arcWidth + (dialSize - arcWidth) / 2));

		for (int i = 0; i < TICK_COUNT; i++) {
			if (i > 0) {
				startAngle += tickStep;
			}
			arcPath.reset();
			arcPath.arcTo(rect, startAngle, sweepAngle);
			// The rect shrinks by tickInset to form each tick's inner edge and is restored
			// afterwards, so every tick is 30 px long and 1° wide.
			rect.inset(tickInset, tickInset);
			arcPath.arcTo(rect, startAngle + sweepAngle, -sweepAngle);
			arcPath.close();
			canvas.drawPath(arcPath, arcPaint);
			rect.inset(-tickInset, -tickInset);
			startAngle += sweepAngle;
		}
		
		float unitY = 2f/3f*radius;
		float valueY = 4f/3f*radius;
		canvas.drawText("km/h", centerX, unitY, unitPaint);
		if(!TextUtils.isEmpty(speedText))
			canvas.drawText(speedText, centerX, valueY, valuePaint);
		float lineWidth = lineDrawable.getIntrinsicWidth();
		float lineHeight = lineDrawable.getIntrinsicHeight();
		// The line image is scaled to the radius width and placed 40 px below the value baseline.
		float rate = radius/lineWidth;
		lineWidth = rate*lineWidth;
		lineHeight = rate*lineHeight;
		lineDrawable.setBounds((int)(centerX-lineWidth/2), (int)(valueY+40), (int)(lineWidth/2+centerX), (int)(valueY+40+lineHeight));
		lineDrawable.draw(canvas);
		
		int pw = dialSize, ph = pointerHeight;
		if (progress > 0) {
			// This uses the same layout as the segments. Example: progress 24 gives 135 + 24·1.5 +
			// 24·4.156 ≈ 270.75°, which points straight up.
			float pointerAngle = START_ANGLE
					+ ((int) Math.floor(progress) * gapAngle + progress
							* segmentSweep);
			canvas.save();
			canvas.rotate(pointerAngle, centerX, centerY);
			// The pointer is bounded at the right edge of the view, and the canvas rotation about
			// the centre turns it to pointerAngle.
			pointerDrawable.setBounds(viewWidth-pw, radius-ph/2, viewWidth, radius+ph/2);
			pointerDrawable.draw(canvas);
			canvas.restore();
		}

	}
	
	/**
	 * The text shows the unclamped speed with at most one decimal, while progress is capped. 90
	 * gives progress 24, and 200 shows "200" with progress 48.
	 */
	public void setSpeech(float speech){
		DecimalFormat df = new DecimalFormat("#.#"); 
		this.speedText = df.format(speech);
		float progress = speech>MAX_SPEED?MAX_SPEED:speech;
		setProgress(SEGMENT_COUNT * progress / MAX_SPEED);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// invalidate schedules onDraw so the new progress appears.
		invalidate();
	}
	
}
