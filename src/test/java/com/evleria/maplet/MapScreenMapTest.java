/*
 * Starts MapActivity from the package's launch intent and checks the map rule's widgets. The zoom
 * buttons and the scale text must follow the zoom level, and a leftward drag must move the map
 * centre east while keeping its latitude. find walks the view tree and touch dispatches a single
 * motion event.
 */
package com.evleria.maplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The map screen's map, with the native renderer shadowed: its zoom buttons and scale, a drag. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenMapTest {
	/**
	 * Depth-first, parent before children, so out keeps layout order. The test relies on that
	 * order for the button indexes and for the scale being the last TextView.
	 */
	private static void find(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v))
			out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			find(((ViewGroup) v).getChildAt(i), type, out);
	}

	/**
	 * Down time and event time are the same; the drag's pacing comes from the t values the caller
	 * passes.
	 */
	private static void touch(View v, long t, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void theZoomButtonsAndADragMoveTheMapOfTheMapScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MapActivity activity = Robolectric.buildActivity(MapActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		ShadowLooper.idleMainLooper();
		HelloMap map = NaviManager.getInstance().getMap();
		List<View> buttons = new ArrayList<View>(), texts = new ArrayList<View>();
		find(activity.mapPanels.getMapRule(), ImageButton.class, buttons);
		find(activity.mapPanels.getMapRule(), TextView.class, texts);
		TextView scale = (TextView) texts.get(texts.size() - 1);
		// at the closest zoom (where a first start puts it) only zooming out is offered
		map.getController().setZoomLevel(MapConstants.maxValue);
		ShadowLooper.idleMainLooper();
		assertEquals(20, map.getZoom());
		assertEquals("1m", scale.getText().toString());
		assertFalse(buttons.get(0).isEnabled());
		// The second button zooms out one level: zoom 19, scale "2m", and zoom in enabled again.
		buttons.get(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(19, map.getZoom());
		assertEquals("2m", scale.getText().toString());
		assertTrue(buttons.get(0).isEnabled());

		// dragging the map to the left brings what lies east of it into view
		Point2 before = new Point2(), after = new Point2();
		map.getCenter(before);
		View screen = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Down at x = 200, five moves of 20 px each to the left, and up at x = 100: a 100 px drag
		// with y fixed at 235, so the latitude must not change.
		touch(screen, t, MotionEvent.ACTION_DOWN, 200, 235);
		for (int i = 1; i <= 5; i++)
			touch(screen, t + 20 * i, MotionEvent.ACTION_MOVE, 200 - 20 * i, 235);
		touch(screen, t + 200, MotionEvent.ACTION_UP, 100, 235);
		ShadowLooper.idleMainLooper();
		map.getCenter(after);
		assertTrue(after.x > before.x);
		assertEquals(before.y, after.y);
	}
}
