/*
 * Drives the search screen under Robolectric against a LocalServer that is given ANSWER and
 * records each request it gets. Each test opens the map screen, then the search screen and its
 * search dialog. It then types a keyword or builds an around-search intent and follows the started
 * activities to the result list or detail screen. Results that arrive off the test thread are
 * waited for by polling for a started activity while idling the main looper. The server is created
 * before each test and stopped after it.
 */
package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.locservice.ApsLocationProvider;
import com.evleria.pubobj.PoiBase;
import com.evleria.widget.PoiListItem;
import com.evleria.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;

/** The keyword search of the search screen, answered by the place search server of the settings. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
	/**
	 * Two places in the answer's XML; the list assertions expect exactly these two names in this
	 * order, so a change here must be mirrored in those expected strings.
	 */
	private static final String ANSWER = "<RESULT><POINT><CNAME>西单加油站</CNAME><ADDR>西长安街1号</ADDR>"
			+ "<XY>POINT(116.37 39.91)</XY></POINT><POINT><CNAME>复兴门加油站</CNAME><ADDR>复兴门内大街</ADDR>"
			+ "<XY>POINT(116.35 39.90)</XY></POINT></RESULT>";
	private LocalServer server;
	private NaviSearch search;
	/**
	 * The dialog captured in openSearch; searchFor types into it, so every test that uses
	 * searchFor depends on that setup step.
	 */
	private Dialog box;

	@Before
	public void openSearch() throws Exception {
		// Set up before any screen is built, with the answer and the two server address resources
		// the searches use.
		server = new LocalServer(ANSWER, R.string.poi_search_server, R.string.poi_around_server);
		// the network-location SDK is the process's one: it reads this phone, which knows no position
		ApsLocationProvider.getInstance(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MapActivity.class).setup();
		search = Robolectric.buildActivity(NaviSearch.class).setup().get();
		search.findViewById(R.id.searchbtn).performClick();
		// The latest dialog shown is taken as the search box that the button click just opened.
		box = ShadowDialog.getLatestDialog();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Types the keyword and presses the dialog's search button; callers then wait with awaitStart
	 * instead of expecting a started activity at once.
	 */
	private void searchFor(String keyword) {
		((EditText) box.findViewById(R.id.searchInput)).setText(keyword);
		box.findViewById(R.id.btnSearch).performClick();
	}

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each round so results
	 * posted back to it are handled. Returns the next started intent, or null if none came in
	 * time, in which case callers fail on getComponent.
	 */
	private static Intent awaitStart(android.app.Activity act) throws InterruptedException {
		for (int i = 0; i < 200 && shadowOf(act).peekNextStartedActivity() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(act).getNextStartedActivity();
	}

	/** The names of the places a list shows. */
	private static ArrayList<String> names(ListView places) {
		// Only PoiListItem rows that carry a poi are counted, so any other adapter rows are left
		// out of the names.
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < places.getAdapter().getCount(); i++) {
			Object item = places.getAdapter().getItem(i);
			if (item instanceof PoiListItem && ((PoiListItem) item).poi != null) names.add(((PoiListItem) item).poi.name);
		}
		return names;
	}

	@Test
	public void aKeywordSearchListsThePlacesOfTheAnswer() throws Exception {
		searchFor("加油站");
		Intent next = awaitStart(search);
		assertEquals(SearchList.class.getName(), next.getComponent().getClassName());
		// The trailing space keeps a longer path that merely starts with /poi/search from
		// matching.
		assertTrue(server.requests.get(0).startsWith("/poi/search "));

		SearchList list = Robolectric.buildActivity(SearchList.class, next).setup().get();
		assertEquals("[西单加油站, 复兴门加油站]", names((ListView) list.findViewById(R.id.poilist)).toString());
	}

	@Test
	public void theDetailOfAListedPlaceShowsIt() throws Exception {
		searchFor("加油站");
		SearchList list = Robolectric.buildActivity(SearchList.class, awaitStart(search)).setup().get();
		ListView places = (ListView) list.findViewById(R.id.poilist);
		// Row 0's view is built fresh from the adapter; its detail click starts PoiDetail at once,
		// so no wait is needed before reading the started intent.
		places.getAdapter().getView(0, null, places).findViewById(R.id.iv_detail).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(PoiDetail.class.getName(), next.getComponent().getClassName());
		PoiDetail detail = Robolectric.buildActivity(PoiDetail.class, next).setup().get();
		assertEquals("西单加油站", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("西长安街1号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void aSearchAroundAPlaceListsThePlacesNearIt() throws Exception {
		Intent intent = new Intent(search, AroundActivity.class);
		intent.putExtra("aroundpoi", new PoiBase("天安门", "", 419040000, 143676000));
		intent.putExtra("typeName", "加油站");
		AroundActivity act = Robolectric.buildActivity(AroundActivity.class, intent).setup().get();
		assertEquals("停车场", ((TextView) act.findViewById(R.id.ll_car_00)).getText().toString()); // category 060000, by its name
		// A centre and typeName in the intent make the screen search by itself, so the test only
		// waits, with no click.
		Intent next = awaitStart(act);
		assertEquals(AroundList.class.getName(), next.getComponent().getClassName());
		assertTrue(server.requests.get(0).startsWith("/poi/around "));
		AroundList list = Robolectric.buildActivity(AroundList.class, next).setup().get();
		assertEquals("[西单加油站, 复兴门加油站]", names((ListView) list.findViewById(R.id.poilist)).toString());
	}

	@Test
	public void positioningForASearchAroundMyPositionLetsTheScreenDimWhenTheFixArrives() throws Exception {
		unnamed.AppState.companyPoi = null; // the centre is my position, and the phone has no fix yet
		AroundActivity act = Robolectric.buildActivity(AroundActivity.class, new Intent(search, AroundActivity.class)).setup().get();
		act.findViewById(R.id.ll_car_00).performClick(); // 停车场
		// The newest wake lock is taken as the one held while the positioning wait shows.
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		assertTrue(bright != null && bright.isHeld()); // while 正在定位... shows
		Location fix = new Location("network");
		fix.setLongitude(419040000);
		fix.setLatitude(143676000);
		// The fix is delivered through the local broadcast action and extra the screen reacts to;
		// idling the looper afterwards runs the receiver, so the release can be observed.
		LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("cur_loc").putExtra("curloc", fix));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!bright.isHeld());
	}

	@Test
	public void aSearchAroundWithoutACentreStillEndsItsWait() {
		unnamed.AppState.companyPoi = null;
		final ArrayList<Integer> got = new ArrayList<Integer>();
		// Handler's send and post calls all end in sendMessageAtTime, so this override records
		// every message's what without dispatching it.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message m, long when) {
				got.add(m.what);
				return true;
			}
		};
		// run() is called directly on the test thread, so the task completes before the assertion.
		new unnamed.PoiSearchTask(h, "060000", null, null).run(); // 3841 shows the wait, 3842 ends it
		assertEquals("[3841, 3842]", got.toString());
	}

	@Test
	public void anEmptyKeywordIsRefused() throws Exception {
		// Only whitespace, which must count as an empty keyword and bring up the refusal dialog
		// instead of a request.
		searchFor("   ");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(84, (int) shadowOf(search).getLastShownDialogId());
		// The pause gives a wrongly sent request time to reach the server before checking that
		// none arrived.
		Thread.sleep(200);
		assertEquals(null, server.bodyFor("/poi/search"));
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}
}
