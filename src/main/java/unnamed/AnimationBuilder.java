/*
 * Collects settings for up to four Android view animations (fade, rotate, scale and translate) and
 * combines the ones that were switched on into a single AnimationSet. Each setter stores its
 * values and switches its animation on. build() then creates all four animations from the current
 * values, but adds only the switched-on ones, and gives each the same duration and repeat count.
 * Rotation and scaling share one pivot, so whichever of setRotate or setScale runs last sets the
 * pivot for both. build() creates new objects on every call, so setters called after it affect
 * only the next build().
 */
package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 简易Animation构建工具类。
 *
 */
public class AnimationBuilder {

	private Animation alphaAnim = null;
	private Animation scaleAnim = null;
	private Animation translateAnim = null;
	private Animation rotateAnim = null;

	private AnimationSet set = null;

	private float alphaFrom = 1.0f;
	private float alphaTo = 1.0f;
	private float rotateFrom = 0.0f;
	private float rotateTo = 0.0f;
	/**
	 * Both rotate and scale read these four pivot fields. A later setScale overwrites a pivot
	 * given to setRotate, and the reverse.
	 */
	private int pivotXType = Animation.RELATIVE_TO_SELF;
	private int pivotYType = Animation.RELATIVE_TO_SELF;
	private float pivotX = 0.0f;
	private float pivotY = 0.0f;
	private float scaleFromX = 0.0f;
	private float scaleToX = 0.0f;
	private float scaleFromY = 0.0f;
	private float scaleToY = 0.0f;
	private float translateFromX = 0.0f;
	private float translateToX = 0.0f;
	private float translateFromY = 0.0f;
	private float translateToY = 0.0f;

	/**
	 * -1 equals Animation.INFINITE, so animations repeat forever unless setRepeatCount is called.
	 * The duration is in milliseconds.
	 */
	private int repeatCount = -1;
	private int duration = 500;

	/**
	 * Only the matching setter sets each flag, and nothing in this class clears it again.
	 */
	private boolean alphaEnabled = false;
	private boolean rotateEnabled = false;
	private boolean scaleEnabled = false;
	private boolean translateEnabled = false;

	public AnimationBuilder() {

	}

	/**
	 * All four animations are constructed on every call, but only enabled ones are added. If no
	 * setter ran, the returned set is empty.
	 */
	public AnimationSet build() {
		alphaAnim = new AlphaAnimation(alphaFrom, alphaTo);
		rotateAnim = new RotateAnimation(rotateFrom, rotateTo, pivotXType, pivotX, pivotYType, pivotY);
		scaleAnim = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, pivotXType, pivotX, pivotYType, pivotY);
		// This four-float TranslateAnimation constructor takes absolute pixel offsets, not
		// fractions of the view size.
		translateAnim = new TranslateAnimation(translateFromX, translateToX, translateFromY, translateToY);

		// true makes the children share the set's interpolator.
		set = new AnimationSet(true);
		if (alphaEnabled) {
			alphaAnim.setRepeatCount(repeatCount);
			alphaAnim.setDuration(duration);
			set.addAnimation(alphaAnim);
		}

		if (rotateEnabled) {
			rotateAnim.setRepeatCount(repeatCount);
			rotateAnim.setDuration(duration);
			set.addAnimation(rotateAnim);
		}

		if (scaleEnabled) {
			scaleAnim.setRepeatCount(repeatCount);
			scaleAnim.setDuration(duration);
			set.addAnimation(scaleAnim);
		}

		if (translateEnabled) {
			translateAnim.setRepeatCount(repeatCount);
			translateAnim.setDuration(duration);
			set.addAnimation(translateAnim);
		}

		return set;
	}

	public void setAlpha(float alphaFrom, float alphaTo) {
		this.alphaFrom = alphaFrom;
		this.alphaTo = alphaTo;
		alphaEnabled = true;
	}

	public void setRotate(float rotateFrom, float rotateTo, int pivotXType, float pivotX, int pivotYType, float pivotY) {
		this.rotateFrom = rotateFrom;
		this.rotateTo = rotateTo;
		this.pivotX = pivotX;
		this.pivotXType = pivotXType;
		this.pivotY = pivotY;
		this.pivotYType = pivotYType;
		rotateEnabled = true;
	}

	public void setScale(float scaleFromX, float scaleToX, float scaleFromY, float scaleToY, int pivotXType, float pivotX, int pivotYType, float pivotY) {
		this.scaleFromX = scaleFromX;
		this.scaleToX = scaleToX;
		this.scaleFromY = scaleFromY;
		this.scaleToY = scaleToY;
		this.pivotXType = pivotXType;
		this.pivotX = pivotX;
		this.pivotYType = pivotYType;
		this.pivotY = pivotY;
		scaleEnabled = true;
	}

	public void setTranslate(float translateFromX, float translateToX, float translateFromY, float translateToY) {
		this.translateFromX = translateFromX;
		this.translateToX = translateToX;
		this.translateFromY = translateFromY;
		this.translateToY = translateToY;
		translateEnabled = true;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
