/*
 * Draws a vertical A–Z plus "#" index strip for a contact list. onDraw spreads LETTERS evenly down
 * the view and highlights the touched one. dispatchTouchEvent maps the touch height to a letter
 * index, reports each change to the listener and mirrors the letter in an optional overlay
 * TextView. touchedIndex is the state shared by drawing and touch handling; it returns to -1 when
 * the gesture ends.
 */
package com.evleria.chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evleria.R;

@SuppressLint("ResourceAsColor")
public class ChatFriendSideBar extends View {
	private OnTouchingLetterChangedListener listener;
	// 显示的sidebar的字母值
	public static String[] LETTERS = new String[] { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
			getResources().getDisplayMetrics());
	/**
	 * Passed straight to setTextSize, which takes pixels, so 18 means 18px whatever the screen
	 * density.
	 */
	public int paintSize = 18;
	private int touchedIndex = -1;
	private TextView textView;
	public Paint paint = new Paint();

	public ChatFriendSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatFriendSideBar(Context context) {
		super(context);
	}

	public ChatFriendSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setPaintSize(int size) {
		this.paintSize = size;
	}

	public int getPaintSize() {
		return this.paintSize;
	}

	// 绘制
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 获取高度和宽度
		int height = getHeight();
		int width = getWidth();
		// Uses integer division: a 540px view with 27 letters gives 20px rows, and any leftover
		// pixels stay blank at the bottom.
		int singleHeight = height / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.parseColor("#687078"));
			paint.setAntiAlias(true);
			paint.setTextSize(paintSize);

			if (i == touchedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}

			// The letter is centred horizontally, and its baseline sits at the bottom of row i, so
			// row 0 is drawn at y = singleHeight.
			float xpos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float ypos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xpos, ypos, paint);

			// Clears colour, antialiasing, size and bold after each letter, so the highlight never
			// carries over to the next one. This is why every attribute is set again inside the
			// loop.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float pY = event.getY();
		final int oldChoose = touchedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;

		// For y = 250 on a 540px view, 250 / 540 * 27 = 12.5, which truncates to 12 ("M").
		// Truncation toward zero maps a touch slightly above the top to 0, while y at or past the
		// height gives 27 or more and fails the range checks below.
		int c = (int) (pY / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			touchedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;

		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.chat_friend_sidebar_background);
			// The listener fires only when the index changes, so holding still or moving within
			// one row causes no repeated calls.
			if (oldChoose != c) {
				if (c >= 0 && c < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[c]);
					}
					if (textView != null) {
						textView.setText(LETTERS[c]);
						textView.setVisibility(View.VISIBLE);
					}

					touchedIndex = c;
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			setBackgroundResource(R.drawable.chat_friend_sidebar_background);
			if (oldChoose != c) {
				if (c >= 0 && c < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[c]);
					}
					if (textView != null) {
						textView.setText(LETTERS[c]);
						textView.setVisibility(View.VISIBLE);
					}

					touchedIndex = c;
					invalidate();
				}
			}
			break;

		// Cancel and any other action reset the strip exactly as a lift does.
		default:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			touchedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Returning true for every event consumes the whole gesture, so the view keeps receiving
		// the move and up events that follow.
		return true;
	}

	/**
	 * 设置listener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
