package com.evleria.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.enavi.Act.MapSearchAct;
import com.evleria.maplet.HelloMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppState;

/** The program starts on the map screen from the launcher intent, and its search bar opens the search. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	private MapActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("the manifest declares a launcher", intent);
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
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
	}
}
