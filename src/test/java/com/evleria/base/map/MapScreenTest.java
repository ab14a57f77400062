package com.evleria.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.enavi.Act.APIMain;
import com.evleria.enavi.Act.MapSearchAct;
import com.evleria.maplet.HelloMap;
import com.evleria.start.Launch;
import com.evleria.tools.CityListUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppState;

/**
 * The program starts from the launcher intent through the start page (its terms agreed) to the map
 * screen, and the map screen's search bar opens the search.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	private MapActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("the manifest declares a launcher", intent);
		assertEquals(APIMain.class.getName(), intent.getComponent().getClassName());
		MapActivity activity = (MapActivity) Launch.toMap(Robolectric.buildActivity(APIMain.class, intent).setup().get());
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static boolean shown(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void theLauncherStartsTheMapScreenWithTheMapAndItsMainPanel() throws Exception {
		MapActivity activity = launch();
		assertFalse(activity.isFinishing());
		ViewGroup mapLayout = (ViewGroup) activity.findViewById(R.id.mapnavilayout);
		assertTrue("the map sits in the map layout", mapLayout.getChildAt(0) instanceof HelloMap);
		assertTrue(shown(mapLayout.getChildAt(0)));
		View search = activity.findViewById(R.id.txt_info);
		assertNotNull("the search bar", search);
		assertTrue(shown(search));
		assertNotNull("the main menu bar", activity.mapPanels.getMenuMain());
		assertTrue(shown(activity.mapPanels.getMenuMain()));
		assertEquals("the terms agreed, \"don't show again\" ticked as it starts", Integer.valueOf(1), activity.m_App.getIntSettings().get(25));
		// the introduction shows at the first start; its last picture records it as shown
		Gallery intro = (Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.images);
		intro.getOnItemSelectedListener().onItemSelected(intro, null, intro.getCount() - 2, 0);
		assertTrue(activity.getSharedPreferences("enavi_config", 0).getBoolean("enavi_has_show_intrduce", false));
		// the city list's background update is a service of the program
		Intent service;
		do service = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
		while (!"com.evleria.tools.CityListUpdateService".equals(service.getAction()));
		assertEquals(CityListUpdateService.class.getName(),
				activity.getPackageManager().resolveService(service, 0).serviceInfo.name);
		// and links to places open the program
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:39.9,116.4?q=西单")).setPackage(activity.getPackageName());
		assertEquals(APIMain.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// a tap on the map picks the point under the finger
		long t = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 300, 0));
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals("地图点选地点", com.evleria.NaviManager.getInstance().getLastPoi().name);
	}

	@Test
	public void aTapOnTheSearchBarOpensTheSearchScreen() throws Exception {
		MapActivity activity = launch();
		TextView search = (TextView) activity.findViewById(R.id.txt_info);
		search.performClick();
		ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(MapSearchAct.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
		assertEquals(search.getText().toString(), AppState.keyword);
		// a new user, without a search history, sees the categories
		MapSearchAct searchScreen = Robolectric.buildActivity(MapSearchAct.class, started.intent).setup().get();
		assertTrue(shown(searchScreen.findViewById(R.id.layoutAround)));
	}
}
