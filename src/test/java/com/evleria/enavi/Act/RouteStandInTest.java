/*
 * Drives the route screen twice against the route server that Host starts. First it uses a start
 * and an end that share one coordinate pair and expects a refusal dialog with no next screen. Then
 * it routes from the square to the bank and expects the guidance screen plus a route book with
 * fixed turns and distances. Host.start runs before any route is picked, and stop() shuts the
 * server down after the test.
 */
package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.RouteBookSumInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.stubs.Host;
import com.evleria.tools.ServerUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A car route planned from the route screen through the stand-in route server, and one whose ends coincide. */
@RunWith(RobolectricTestRunner.class)
public class RouteStandInTest {
	// two places of the place data (stubs/data/place/places.txt)
	private static final PoiBase SQUARE = new PoiBase("天安门广场", "", 419031000, 143651880); // 116.3975, 39.9033
	private static final PoiBase BANK = new PoiBase("中国银行西单支行", "", 418946400, 143679600); // 116.3740, 39.9110

	@After
	public void stop() {
		// Runs after the test whether it passes or fails, so the server from Host.start does not
		// outlive it.
		Host.stop();
	}

	/**
	 * Collects, depth first, the text of every TextView under v, each followed by a space, so a
	 * dialog's message can be searched without knowing its layout.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		// The instanceof test in the loop condition ends the loop at once for a View that is
		// neither a TextView nor a ViewGroup, which then yields an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void carRouteListsTheTurnsComputedForItsPlacesAndSameEndsAreRefused() throws Exception {
		Host.start();
		// The second place reuses BANK's x and y under a different name, so only the coordinates
		// make the two ends equal.
		RouteActivity same = RouteJobsTest.pickRoute(BANK, new PoiBase("西单北大街110号", "", BANK.x, BANK.y));
		same.findViewById(R.id.selfdrive).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("起点和终点相同"));
		// No activity was started, so the refusal comes before any routing.
		assertNull(Shadows.shadowOf(same).peekNextStartedActivity());

		RouteActivity act = RouteJobsTest.pickRoute(SQUARE, BANK);
		// the address the program sets when its guidance engine starts (an earlier test may have pointed it elsewhere)
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL, ServerUrls.getInstance().getRouteServer() + "/VNavi4WD");
		act.findViewById(R.id.selfdrive).performClick();
		// Polls up to 200 times with 50 ms sleeps, about 10 seconds, and stops as soon as the next
		// screen has been started.
		for (int i = 0; i < 200 && Shadows.shadowOf(act).peekNextStartedActivity() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		RouteBookInfo book = NaviManager.getInstance().getNaviInterface().VNIntefaceGetRouteBook();
		List<String> turns = new ArrayList<String>();
		// Each entry becomes "text distance", so the list's toString gives the bracketed,
		// comma-separated form compared below.
		for (RouteBookSumInfo entry : book.m_RouteBookSum.get(0).m_RouteBookInfo) turns.add(entry.m_BookInfo + " " + entry.m_NextDis);
		// north along 南北池子大街 (855 m), left turn, west along 长安街 to the bank (2003 m)
		assertEquals("[出发地:天安门广场 855, 左转,进入长安街 2003, 到达目的地:中国银行西单支行 0]", turns.toString());
		assertEquals("南北池子大街", book.m_RouteBookSum.get(0).m_Title);
	}
}
