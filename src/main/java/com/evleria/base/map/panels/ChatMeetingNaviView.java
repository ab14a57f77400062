/*
 * A left-aligned bar that holds one image button, which toggles the map activity's chat-meeting
 * views. The click handler flips state between STATE_NORMAL and STATE_SELECTED and hides or shows
 * those views through NaviManager's map activity. It then swaps the button background through
 * updateIcon. Top padding is recomputed from the density-scaled icon margin on construction and
 * again on each show.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;

public class ChatMeetingNaviView extends LinearLayout {
	private ImageButton naviButton;
	/**
	 * 16 dip converted to pixels. updatePadding uses 11 of these as the top padding, e.g. 176 px
	 * at density 1.0 or 352 px at 2.0.
	 */
	float iconMargin =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
	int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_SELECTED = 1;
	/**
	 * The current toggle state. The constructor's click handler reads and flips it, and reset sets
	 * it back.
	 */
	private int state = 0;
	
	public ChatMeetingNaviView(Context context) {
		super(context);
	
		FrameLayout layoutContainer = new FrameLayout(context);	
		
		LinearLayout layoutNavi = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParamsNavi = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutNavi.setLayoutParams(layoutParamsNavi);
		layoutNavi.setOrientation(LinearLayout.HORIZONTAL);
		
		naviButton = new ImageButton(context);
		naviButton.setBackgroundResource(R.drawable.chat_meet_navi_icon_p);
		layoutNavi.addView(naviButton);
		
		layoutContainer.addView(layoutNavi);

		this.setGravity(Gravity.LEFT);
		this.addView(layoutContainer);
		updatePadding();
		// A click in NORMAL hides the meeting views and moves to SELECTED. The next click shows
		// them again and returns to NORMAL.
		naviButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(state==STATE_NORMAL){
					state = STATE_SELECTED;
					NaviManager.getInstance().getMapActivity().hideChatMeetingViews();
				}else{
					state = STATE_NORMAL;
					NaviManager.getInstance().getMapActivity().showChatMeetingViews();
				}
				updateIcon(state);
			}});
	}

	public void updatePadding(){
		int paddingRight = 0;
		int paddingBottom = 0;
		int paddingTop = 0;
		int orientation = EnaviAplication.getInstance().getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			paddingTop = (int) (iconMargin * 11);
		} else {
			paddingTop = (int) (iconMargin * 11);
		}
		// Right and bottom padding are always zero, and left padding is the fixed 8 dip value.
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * Replaces the toggle listener set in the constructor with one that only shows the meeting
	 * views. The new listener changes neither state nor icon, and the activity argument is not
	 * read.
	 */
	public void setOnClickListener(Activity activity) {
		naviButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviManager.getInstance().getMapActivity().showChatMeetingViews();
			}
		});
	}

	/**
	 * A null activity makes this a no-op. Otherwise the padding is recomputed from the current
	 * configuration before the view is made visible.
	 */
	public void show(Activity activity) {
		if (activity == null)
			return;
		updatePadding();
		if (getVisibility() != View.VISIBLE)
			setVisibility(View.VISIBLE);
	}

	/**
	 * Uses INVISIBLE, so the view keeps its layout space while hidden.
	 */
	public void hide(Activity activity) {
		if (activity == null)
			return;
		if (getVisibility() == View.VISIBLE)
			setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 更新图标
	 * @param state
	 */
	public void updateIcon(int state){
		// Any value other than the two state constants leaves the background unchanged.
		switch (state) {
			case STATE_NORMAL:
				naviButton.setBackgroundResource(R.drawable.chat_meet_navi_icon);
				break;
			case STATE_SELECTED:
				naviButton.setBackgroundResource(R.drawable.chat_meet_navi_icon_p);
				break;
			default:
				break;
		}
	}

	/**
	 * 重置为非选中状态
	 */
	public void reset() {
		// Sets state back to NORMAL and sets the background directly, without going through
		// updateIcon.
		state = STATE_NORMAL;
		naviButton.setBackgroundResource(R.drawable.chat_meet_navi_icon_p);
		
	}
	
}
