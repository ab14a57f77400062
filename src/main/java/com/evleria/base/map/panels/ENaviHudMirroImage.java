package com.evleria.base.map.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 镜像界面: the simple guidance view's content, which can be drawn mirrored left to right so that a
 * head-up display reflecting the phone on the windscreen reads it the right way round.
 */
public class ENaviHudMirroImage extends LinearLayout {
	/** The size the simple view takes on screen; the mirror turns around its middle. */
	public int viewWidth = 0;
	public int viewHeight = 0;
	private boolean hudMirror = false;

	public ENaviHudMirroImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setIsHudMirror(boolean mirror) {
		hudMirror = mirror;
	}

	/** Back to the normal, unmirrored drawing. */
	public void resetMirror() {
		hudMirror = false;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!hudMirror) {
			super.dispatchDraw(canvas);
			return;
		}
		int width = viewWidth > 0 ? viewWidth : getWidth();
		canvas.save();
		canvas.scale(-1.0f, 1.0f, width / 2.0f, 0.0f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
