/*
 * Wraps a GpsAccuracyView in a full-size panel and forwards position and GPS status updates to it.
 * Showing and hiding the panel resume and pause the view only when the visibility actually
 * changes. Showing it also clears the current-position icon from the map addons.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import com.evleria.navi.MainInfo;

public class MapPanelGpsAccuracy extends LinearLayout{
	
	private GpsAccuracyView gav;
	
	public MapPanelGpsAccuracy(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));	
		
		gav = new GpsAccuracyView(context);
		// Starts the view at longitude and latitude 0 until the first real update arrives.
		gav.setLonLat(0, 0);
		
		addView(gav);
	}
	
	public void setLonLat(int iLon, int iLat) {
		gav.setLonLat(iLon, iLat);
	}
	
	public void setGpsStatus(Location location) {
		gav.setGpsStatus(location);
	}

	public void ShowPanel(Activity act){
		if (null == act) {
			return;
		}
		
		// Resumes the view and clears the map's position icon only on the change from not visible,
		// so repeated calls have no further effect.
		if (getVisibility()!=View.VISIBLE) {
			setVisibility(View.VISIBLE);
			
			gav.onResume();
			
			MainInfo.GetInstance().GetMapAddons().ClearCurPositionIcon();
		}
	}
	
	public void HidePanel(Activity act) {
		if (null==act) {
			return;
		}
		
		// Pauses the view only when it was visible, matching the resume in ShowPanel.
		if (getVisibility()==View.VISIBLE) {
			setVisibility(View.INVISIBLE);
			gav.onPause();
		}
		
	}


}
