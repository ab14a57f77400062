/*
 * Infers soft-keyboard visibility from its own layout bottom. The first layout records the bottom
 * as the full height and reports KEYBOARD_INITIAL; later layouts keep the largest bottom seen. A
 * smaller bottom reports KEYBOARD_SHOWN, and returning to the full height after that reports
 * KEYBOARD_HIDDEN.
 */
package com.evleria.chat.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenRelativeLayout extends RelativeLayout {
	private static final String TAG = KeyboardListenRelativeLayout.class
			.getSimpleName();

	// 键盘弹起
	public static final byte KEYBOARD_SHOWN = -3;
	// 键盘隐藏
	public static final byte KEYBOARD_HIDDEN = -2;
	// 首次高度
	public static final byte KEYBOARD_INITIAL = -1;

	// 是否已初始化
	private boolean initialized = false;
	// 是否打开键盘
	private boolean keyboardOpen = false;
	// 全屏高度
	private int fullHeight;
	// 监听
	private OnKeyboardStateChangedListener listener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public void setOnKeyboardStateChangedListener(
			OnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// 未初始化
		if (!initialized) {
			initialized = true;
			// 屏幕高度
			fullHeight = b;
			if (listener != null)
				listener.onKeyboardStateChanged(KEYBOARD_INITIAL);
		} else {
			// fullHeight only ever grows, so the reference height is the tallest layout seen so
			// far.
			fullHeight = (fullHeight < b) ? b : fullHeight;
		}

		// 触发键盘弹出监听器
		if (initialized && fullHeight > b) {
			keyboardOpen = true;
			if (listener != null)
				listener.onKeyboardStateChanged(KEYBOARD_SHOWN);
		}

		// 触发键盘隐藏监听器
		if (initialized && keyboardOpen && fullHeight == b) {
			keyboardOpen = false;
			if (listener != null)
				listener.onKeyboardStateChanged(KEYBOARD_HIDDEN);
		}
	}

	public interface OnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
