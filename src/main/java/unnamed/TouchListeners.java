package unnamed;

import android.view.MotionEvent;

import com.evleria.maplet.mapex.OverlayItem;

public class TouchListeners {
	public static abstract interface TouchListener {
		public abstract void onTouch(OverlayItem paramOverlayItem,
				MotionEvent paramMotionEvent);
	}
}
