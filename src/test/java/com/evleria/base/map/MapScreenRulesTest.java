/*
 * Tests of map-screen pieces under Robolectric. MapStatus keeps its mode as static bits shared by
 * the older screens, so each test starts from the default mode and checks how set, add, remove and
 * trace calls change those bits. The member drawer is inflated from its layout and measured to a
 * fixed size before its open state and offset are checked. PositionHelper is fed location
 * broadcasts and must hand one fix to a handler, and the marquee is checked for stopping on reset
 * and restarting on the main looper.
 */
package com.evleria.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.base.map.panels.AutoScrollTextView;
import com.evleria.chat.view.SlidingDrawerView;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.maper.PositionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Rules of the map screen's pieces: the older screens' map mode, the meeting's member drawer, the marquee. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenRulesTest {

	@Before
	public void resetMode() {
		// The mode is static and would otherwise carry over from the previous test.
		MapStatus.m_nMode = MapStatus.MAP_MODE_DEFAULT;
	}

	// --- MapStatus: the mode bits the older screens share ---

	@Test
	public void settingTheModeKeepsMyPositionWhenTheNewModeLacksIt() {
		MapStatus.SetMapStatus(MapStatus.MAP_MODE_MYPOS);
		// MAP_MODE_NV lacks the my-position bit, yet the result keeps it from the earlier mode.
		MapStatus.SetMapStatus(MapStatus.MAP_MODE_NV);
		assertEquals(MapStatus.MAP_MODE_NV | MapStatus.MAP_MODE_MYPOS, MapStatus.GetMapStatus());
	}

	@Test
	public void settingTheModeReplacesTheOtherBits() {
		MapStatus.SetMapStatus(MapStatus.MAP_MODE_NV | MapStatus.MAP_MODE_POILIST);
		// Unlike my-position, the NV and POILIST bits are replaced outright.
		MapStatus.SetMapStatus(MapStatus.MAP_MODE_NV_SIM);
		assertEquals(MapStatus.MAP_MODE_NV_SIM, MapStatus.GetMapStatus());
	}

	@Test
	public void addingAndStoppingTraceDropTheStartConstant() {
		// The start constant is dropped when a bit is added and also when tracing stops, where
		// NO_TRACE is added and MYPOS kept.
		MapStatus.m_nMode = MapStatus.MAP_MODE_START_CONSTANT;
		MapStatus.AddMapStatus(MapStatus.MAP_MODE_NV);
		assertEquals(MapStatus.MAP_MODE_NV, MapStatus.GetMapStatus());

		MapStatus.m_nMode = MapStatus.MAP_MODE_START_CONSTANT | MapStatus.MAP_MODE_MYPOS;
		MapStatus.StopTrace();
		assertEquals(MapStatus.MAP_MODE_MYPOS | MapStatus.MAP_MODE_NO_TRACE, MapStatus.GetMapStatus());
	}

	@Test
	public void removingClearsOnlyTheGivenBits() {
		MapStatus.SetMapStatus(MapStatus.MAP_MODE_NV | MapStatus.MAP_MODE_NV_TEXT);
		// GNAVI was never set, so removing it together with NV_TEXT leaves NV alone.
		MapStatus.RemoveMapStatus(MapStatus.MAP_MODE_NV_TEXT | MapStatus.MAP_MODE_GNAVI);
		assertEquals(MapStatus.MAP_MODE_NV, MapStatus.GetMapStatus());
	}

	@Test
	public void traceIsOnUntilStoppedAndComesBackOnResume() {
		assertTrue(MapStatus.IsTrace());
		MapStatus.StopTrace();
		assertFalse(MapStatus.IsTrace());
		MapStatus.ResumeTrace();
		assertTrue(MapStatus.IsTrace());
		// Resuming clears NO_TRACE, so the mode returns exactly to the default.
		assertEquals(MapStatus.MAP_MODE_DEFAULT, MapStatus.GetMapStatus());
	}

	// --- SlidingDrawerView: the meeting's member strip ---

	/** The drawer of the meeting's member strip, inflated from its layout and laid out. */
	private SlidingDrawerView drawer(Activity activity, int handleWidth, int contentWidth) {
		View root = LayoutInflater.from(activity).inflate(R.layout.chat_meeting_share_location_sliding_drawer, null);
		SlidingDrawerView drawer = (SlidingDrawerView) root.findViewById(R.id.leftPanel);
		// Content 200 px and handle 30 px wide, each 40 px high; the root is measured and laid out
		// at exactly 230 by 40 so translations can be compared in pixels.
		drawer.getContent().setLayoutParams(new LinearLayout.LayoutParams(contentWidth, 40));
		drawer.getHandle().setLayoutParams(new LinearLayout.LayoutParams(handleWidth, 40));
		activity.setContentView(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(handleWidth + contentWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, handleWidth + contentWidth, 40);
		return drawer;
	}

	@Test
	public void aClosedDrawerShowsOnlyItsHandle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingDrawerView drawer = drawer(activity, 30, 200);
		assertTrue(drawer.isOpen());
		assertEquals(0f, drawer.getTranslationX(), 0f);

		drawer.setOpen(false, false);
		assertFalse(drawer.isOpen());
		// Closing shifts the drawer right by the content width, 200, leaving only the 30 px handle
		// in view.
		assertEquals(200f, drawer.getTranslationX(), 0f);

		drawer.setOpen(true, false);
		assertEquals(0f, drawer.getTranslationX(), 0f);
	}

	@Test
	public void tappingTheHandleOpensAndClosesTheDrawer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingDrawerView drawer = drawer(activity, 30, 200);
		drawer.getHandle().performClick();
		assertFalse(drawer.isOpen());
		drawer.getHandle().performClick();
		assertTrue(drawer.isOpen());
	}

	// --- PositionHelper: one GPS fix for the older screens ---

	@Test
	public void theFirstGpsFixGoesToTheScreenOnceAsAMapCoordinate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		// start registers the helper for location broadcasts, as isRegistered then shows.
		PositionHelper helper = new PositionHelper(activity, handler);
		helper.start();
		assertTrue(helper.isRegistered());

		Location fix = new Location("gps");
		// The values are already in map units, and the same numbers come back in the
		// MapCoordinate, so the fix is passed through unscaled.
		fix.setLongitude(419000000);
		fix.setLatitude(143000000);
		Intent intent = new Intent("gps_loc").putExtra("curloc", fix);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		// Sent twice; the helper unregisters after the first fix, so only one message reaches the
		// handler.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		// Runs the posted work so the broadcasts and the handler message are processed.
		ShadowLooper.idleMainLooper();

		assertFalse(helper.isRegistered());
		assertEquals(1, got.size());
		MapCoordinate at = (MapCoordinate) got.get(0).obj;
		assertEquals(419000000, at.x);
		assertEquals(143000000, at.y);
		assertFalse(got.get(0).what == 1001);
	}

	// --- AutoScrollTextView: the marquee ---

	@Test
	public void aResetMarqueeStaysStoppedWhileTheUiThreadRunsOnThenScrollsAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AutoScrollTextView marquee = new AutoScrollTextView(activity);
		marquee.setText("北京市朝阳区建国路");
		marquee.init();
		activity.setContentView(marquee);
		// Scrolling is started first so that reset has a running marquee to stop.
		marquee.startScroll();
		marquee.reset();
		assertFalse(marquee.isStarting); // drawn stopped, not slept through
		// Advancing the main looper clock by 800 ms runs the posted restart, so the restart is
		// scheduled on the UI thread within that time.
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		assertTrue(marquee.isStarting);
	}
}
