/*
 * Map overlay that places friend labels on each draw, before the base overlay drawing; it draws no
 * labels until a group is set with SetFriendLocGroup.
 */
package com.evleria.Gnavi;

import android.graphics.Canvas;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Overlay;

public class FriendOverlay extends Overlay {

	FriendLocGroup mFlocGroup = null;
	
	@Override
	public void draw(Canvas canvas, HelloMap mapview, boolean shadow) {
		
		if(null!=mFlocGroup){
			mFlocGroup.DrawFriends(mapview);
		}
		super.draw(canvas, mapview, shadow);
	}
	void SetFriendLocGroup(FriendLocGroup FLocList){
		this.mFlocGroup = FLocList;
	}

}
