/*
 * Places a car icon on the shared map as an overlay at the fixed coordinates held in carX and
 * carY. Each draw lets the base overlay draw first and then asks the map to add the car drawable
 * there. onResume attaches the overlay to the map owned by NaviManager and onPause detaches it, so
 * the two calls are meant to be paired.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Overlay;

public class CarPanel extends Overlay {
	HelloMap mapView = NaviManager.getInstance().getMap();
	Context context = null;
	private int carX = 40;
	private int carY = 116;

	public CarPanel(Context context) {
		this.context = context;
		NaviManager.getInstance().getMap().getResources().getDrawable(R.drawable.cheways_car);
	}

	@Override
	public boolean drawAnimated(Canvas canvas, HelloMap mapView, boolean shadow, long when) {
		return super.drawAnimated(canvas, mapView, shadow, when);
	}

	@Override
	public void draw(Canvas canvas, HelloMap map, boolean shadow) {
		super.draw(canvas, map, shadow);
		// carX and carY (40, 116) are never changed in this class, so the icon is always added at
		// the same spot with zero angles.
		map.addIconAt(carX, carY, R.drawable.cheways_car, 0, 0, -1);
	}

	public void onResume(Activity activity) {
		// Resuming also pauses user data on the map, while onPause only removes the overlay.
		NaviManager.getInstance().getMap().addOverlay(this);
		NaviManager.getInstance().getMap().pauseUserData();
	}

	public void onPause(Activity activity) {
		NaviManager.getInstance().getMap().removeOverlay(this);
	}
}
