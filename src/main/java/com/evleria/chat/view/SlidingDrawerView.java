package com.evleria.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal drawer: its first child is the handle, its second the content. Open, it shows
 * both; closed, it slides right by the content's width so only the handle stays in view. A tap
 * on the handle opens or closes it.
 */
public class SlidingDrawerView extends LinearLayout {

	private static final long SLIDE_MS = 250L;

	private boolean open = true;

	public SlidingDrawerView(Context context) {
		this(context, null);
	}

	public SlidingDrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View handle = getHandle();
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
		}
	}

	public View getHandle() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	public View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	public boolean isOpen() {
		return open;
	}

	public void toggle() {
		setOpen(!open, true);
	}

	/** animate slides there; otherwise the drawer jumps to the new place. */
	public void setOpen(boolean open, boolean animate) {
		this.open = open;
		float target = open ? 0f : closedOffset();
		if (animate) {
			animate().translationX(target).setDuration(SLIDE_MS);
		} else {
			setTranslationX(target);
		}
	}

	private float closedOffset() {
		View content = getContent();
		return content == null ? 0f : content.getWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A closed drawer keeps only its handle in view when the content is resized.
		if (!open) {
			setTranslationX(closedOffset());
		}
	}
}
