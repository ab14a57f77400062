/*
 * Plays a 2000 ms fade-out while the view slides up by one view height, then sets it to GONE.
 * setViewSize must be called before show(), because show() reads the height.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * 
 * 按上滑出去动画。
 *
 */
public class SlideUpOutAnimator implements ViewAnimator {

	private View view = null;
	private AnimationBuilder builder = null;
	private AnimationSet animationSet = null;
	private ViewSizeMeasurer sizeMeasurer = null;
	private ViewSize size = null;

	public SlideUpOutAnimator(View view) {
		this.view = view;
	}

	@Override
	public void setViewSize(ViewSize size) {
		this.size = size;
	}

	@Override
	public void show() {
		builder = new AnimationBuilder();
		view.setVisibility(View.VISIBLE);
		// 动画参数
		builder.setAlpha(1.0f, 0.0f);
		// With height 80, the view moves from offset 0 to -80 px, leaving upward.
		builder.setTranslate(0.0f, 0.0f, 0.0f, -size.getHeight());
		builder.setDuration(2000);
		builder.setRepeatCount(0);

		animationSet = builder.build();
		view.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE keeps the view from snapping back into sight when the animation's transform
				// is dropped.
				view.setVisibility(View.GONE);
			}
		});
	}
}
