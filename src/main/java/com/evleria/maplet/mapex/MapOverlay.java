/*
 * Holds only the callback for a touch on an overlay item.
 */
package com.evleria.maplet.mapex;

import android.view.MotionEvent;

public class MapOverlay {
	public static abstract interface TouchListener {
		public abstract void onTouch(OverlayItem item,
				MotionEvent event);
	}
}
