/*
 * A TextSwitcher that makes its own single-line TextViews and slides each new text in from 50 px
 * below while the old text slides 50 px up and out. setText also stores the text, and getText
 * returns that stored value instead of reading the child view. The inner Rotate3dAnimation and its
 * createRotation helper build a camera-based X-axis rotation with a vertical shift. That rotation
 * uses the same 800 ms duration as the slide animations.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evleria.R;

/**
 * AutoTextView类，自动滚动文字
 * 
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private Context context;
	
	/**
	 * The last value passed to setText. It is null until setText is first called, and getText
	 * returns it.
	 */
	private CharSequence currentText;

	public AutoTextView(Context context) {
		this(context, null);

	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is assigned before initAnimations because setFactory calls makeView, and
		// makeView reads this field.
		this.context = context;
		this.initAnimations();
	}

	/**
	 * 初始化动画.
	 */
	private void initAnimations() {
		// setFactory makes makeView supply the two children that the switcher alternates between.
		this.setFactory(this);
		// tan=TranslateAnimation，表示文字显示动画，文字由50的Y轴转义到0，显示可见，并持续时间为800ms
		Animation tan = new TranslateAnimation(0.0f, 0, 50.0f, 0);
		tan.setDuration(800);//800ms
		// tan2=TranslateAnimation，表示文字隐藏动画，文字由0的Y轴转义到-50，显示不可见，并持续时间为800ms
		Animation tan2 = new TranslateAnimation(0.0f, 0, 0.0f, -50);
		tan2.setDuration(800);
		// The incoming child gets the in-animation and the outgoing child gets the out-animation.
		// Both last 800 ms, so the two texts move 50 px together.
		this.setInAnimation(tan);
		this.setOutAnimation(tan2);
	}

	/**
	 * 
	 * @param fromDegrees
	 * @param toDegrees
	 * @param reverse
	 *            whether the translation runs towards the rest position
	 * @param up
	 *            direction of the translation
	 * @return a 3D rotation
	 */
	private Rotate3dAnimation createRotation(final float fromDegrees,
			final float toDegrees, final boolean reverse, final boolean up) {
		// Gives the rotation an 800 ms duration and an accelerating interpolator. Fill-after is
		// off, so the view drops the transform when the animation ends.
		Rotate3dAnimation r = new Rotate3dAnimation(fromDegrees, toDegrees,
				reverse, up);
		r.setDuration(800);
		r.setFillAfter(false);
		r.setInterpolator(new AccelerateInterpolator());
		return r;
	}

	/**
	 * 设置文字.
	 */
	@Override
	public void setText(CharSequence text) {
		super.setText(text);
		// Stored after super.setText, so getText matches the text most recently shown.
		this.currentText = text;
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(context);
		if (null == textView) {
			textView = new TextView(context);
		}
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(2);
		textView.setSingleLine();
		textView.setGravity(Gravity.LEFT);
		// 文字颜色
		textView.setTextColor(context.getResources().getColor(R.color.defaulttextcolor));
		// 18 dip is scaled by screen density, e.g. to 36 px at density 2.0.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		return textView;
	}

	public void pause() {

	}

	public void resume() {

	}

	public CharSequence getText() {
		return this.currentText;
	}

	/**
	 * Rotates the view about its horizontal centre line from fromDegrees to toDegrees while
	 * shifting it vertically by up to half its height. The up flag picks the sign of the shift.
	 * The reverse flag makes the shift run from the offset back to rest instead of from rest
	 * outward.
	 */
	class Rotate3dAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;

		private float centerX;
		private float centerY;
		private final boolean reverse;
		private final boolean up;
		private Camera camera;

		public Rotate3dAnimation(float fromDegrees, float toDegrees,
				boolean reverse, boolean up) {

			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.reverse = reverse;
			this.up = up;

		}

		@Override
		public void initialize(final int width, final int height,
				final int parentWidth, final int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// The centre comes from the enclosing AutoTextView's getWidth and getHeight, not from
			// the width and height arguments. Integer division truncates, so a height of 41 gives
			// 20.
			this.centerY = getHeight() / 2;
			this.centerX = getWidth() / 2;
		}

		@Override
		protected void applyTransformation(final float interpolatedTime,
				final Transformation t) {
			final float fromDegrees = this.fromDegrees;
			// Linear interpolation between the two angles, e.g. 0 to 90 at interpolatedTime 0.5
			// gives 45.
			float degrees = fromDegrees
					+ ((toDegrees - fromDegrees) * interpolatedTime);

			final float centerX = this.centerX;
			final float centerY = this.centerY;
			final Camera camera = this.camera;

			final int direction = up ? 1 : -1;

			final Matrix matrix = t.getMatrix();

			// save and restore scope each frame's translate and rotate to this call, so nothing
			// builds up across frames.
			camera.save();
			// With reverse, the shift goes from -direction*centerY at time 0 to 0 at time 1.
			// Otherwise it goes from 0 to direction*centerY. For example, with centerY 20, up set
			// and reverse clear, the shift is 10 halfway through.
			if (reverse) {
				camera.translate(0.0f, direction * centerY
						* (interpolatedTime - 1.0f), 0.0f);
			} else {
				camera.translate(0.0f, direction * centerY * (interpolatedTime),
						0.0f);
			}
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the origin to the centre before the camera matrix and back after it makes the
			// rotation pivot on the view's centre instead of its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
