/*
 * Base class for layers drawn over the map and offered touches by HelloMap before the map sees
 * them. Every event hook returns false, so an un-overridden hook lets the event pass on;
 * drawAnimated draws once and returns false. drawShadowed places a drawable at a pixel, optionally
 * as a flattened shadow.
 */
package com.evleria.maplet;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evleria.maplet.mapex.MapPoint;

public abstract class Overlay {

	public enum OverlayPriority {
		LOWEST, LOW, NORMAL, HIGH, HIGHEST
	}

	public interface OverlayTapListener {
		public boolean onTapAt(final int iLon, final int iLat, final MapPoint simGeoPoint, final HelloMap mapView);
	}

	protected static final float SCALE_Y = 0.5f;
	protected static final float SKEW_X = -0.9f;

	protected OverlayPriority priority = OverlayPriority.NORMAL;

	public OverlayPriority getPriority() {
		return priority;
	}

	public void setPriority(final OverlayPriority priority) {
		if (this.priority != priority) {
			this.priority = priority;
		}
	}

	protected static void drawShadowed(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		// Positions beyond 16000 pixels either way on either axis are skipped and nothing is
		// drawn.
		if (x > 16000 || y > 16000 || x < -16000 || y < -16000)
			return;
		if (shadow) {
			// SRC_IN with colour 0x7f000000 keeps the drawable's shape but paints it
			// half-transparent black.
			drawable.setColorFilter(0x7f << 24, PorterDuff.Mode.SRC_IN);
		}

		// save and restore bracket the translate, skew and scale so the caller's canvas is left
		// unchanged.
		canvas.save();
		canvas.translate(x, y);

		if (shadow) {
			canvas.skew(SKEW_X, 0);
			canvas.scale(1, SCALE_Y);
		}
		drawable.draw(canvas);
		if (shadow) {
			// The filter is cleared so the same drawable draws normally next time.
			drawable.clearColorFilter();
		}
		canvas.restore();
	}

	public boolean onTouch(MotionEvent event, HelloMap mapView) {
		return false;
	}

	public boolean onTouchUp(MotionEvent event, HelloMap mapView) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, HelloMap view) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, HelloMap view) {
		return false;
	}

	public boolean onTap(Point2 p, HelloMap mapView) {
		return false;
	}

	public void draw(Canvas canvas, HelloMap mapView, boolean shadow) {}
	
	public boolean drawAnimated(Canvas canvas, HelloMap helloMap, boolean shadow, long mapAnimTime) {
		draw(canvas, helloMap, shadow);
		return false;
	}

}
