/*
 * Shows one friend's name as a map label at the friend's coordinates. addToMap builds the TextView
 * on first use, then removes and re-adds it with fresh layout params so it follows the friend. It
 * takes the label off when the friend is offline, or when the label is the user's own during
 * navigation. Friends are matched by name alone.
 */
package com.evleria.Gnavi;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.FontSizeManager;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.xmpp.Friend;

/**
 * 队友位置信息
 * 
 */
public class FriendLoc {
	private Friend m_Friend = null;
	private TextView mTextView = null;
	private boolean bMyself = false;
	/**
	 * bflg marks this entry as the user's own position.
	 */
	public FriendLoc(Friend pfd,boolean bflg){
		m_Friend = pfd;
		bMyself = bflg;
	}
	public void addToMap(HelloMap map) {
		if (m_Friend != null) {
			// The label is drawn only for online friends, and the user's own label is also hidden
			// while navigation is running.
			if ((!NaviManager.getInstance().GetMapData().getIsNavi() || !bMyself) && m_Friend.isM_bOnline()) {
				MapCoordinate coor = new MapCoordinate(
						m_Friend.getM_iLon(), m_Friend.getM_iLat());
				// Layout params anchor the label at the friend's current map point; they are
				// rebuilt on each call.
				MapLayoutParams lp = new MapLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, new Point2(coor.x, coor.y), 0, 0,
						83);
				boolean bFlg = false;
				// The label view is created and added only once. bFlg records that it has just
				// been added, so it is not added a second time below.
				if (null == mTextView) {
					mTextView = new TextView(
							map.getContext());
					mTextView.setBackgroundResource(R.drawable.pop);
					mTextView.setPadding(4, 0, 11, 15);
					mTextView.setGravity(Gravity.CENTER);
					mTextView
							.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					mTextView.setVisibility(View.VISIBLE);
					map.addView(mTextView, lp);
					bFlg = true;
				}
				mTextView.setText(m_Friend.getM_pName());
				mTextView.setTextColor(Color.BLACK);
				mTextView.setTextSize(FontSizeManager.SMALLTEXTSIZE);
				if(m_Friend.isM_bOnline()){
					// An existing label is removed and added again with the new params, which
					// moves it to the friend's latest position.
					if(!bFlg){
						map.removeView(mTextView);
						map.addView(mTextView, lp);
					}
				}
			}else{
				// The view reference is kept after removal, so a later call takes the re-add path
				// instead of building a new view.
				if(null!=mTextView){
					map.removeView(mTextView);
				}
			}
		}
	}
	public void removeFromMap() {
		HelloMap map = NaviManager.getInstance().getMap();
		map.removeViewInLayout(mTextView);
	}

	/**
	 * Matches on name only, so a newer Friend object with the same name counts as the same entry.
	 */
	public boolean equals(Friend pfd){
		return m_Friend.getM_pName().equals(pfd.getM_pName());
	}
	public void SetFriend(Friend pfd){
		m_Friend = pfd;
	}
	
}
