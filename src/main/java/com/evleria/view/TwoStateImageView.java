/*
 * Dims an ImageView when it is disabled. setEnabled sets alpha to 255 or to 102 (40%) unless
 * automatic alpha has been switched off.
 */
package com.evleria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 根据该imageview是否enable,自动设置alpha值(0:透明 255:不透明)
 */

public class TwoStateImageView extends ImageView {

	private static final int OPAQUE_ALPHA = 255;
	private static final int DISABLED_ALPHA = 102;

	private boolean alphaEnabled = true;

	public TwoStateImageView(Context context) {
		this(context, null);
	}

	public TwoStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (alphaEnabled) {
			if (enabled) {
				setAlpha(OPAQUE_ALPHA);
			} else {
				setAlpha(DISABLED_ALPHA);
			}
		}
	}

	/**
	 * 设置当前imageview是否自动调整alpha值
	 */
	public void setAlphaEnabled(boolean enabled) {
		// Switching it off leaves the current alpha unchanged and only affects later setEnabled
		// calls.
		alphaEnabled = enabled;
	}

}
