package com.evleria.poi.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.APIMain;
import com.evleria.pubobj.PoiBase;
import com.evleria.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;

/** A home-screen shortcut that starts the navigation to a chosen place. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	private static ActivityController<MapActivity> map;

	private static ShortCutGenerateAct open(PoiBase dest) throws Exception {
		map = Robolectric.buildActivity(MapActivity.class).setup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortCutGenerateAct.class);
		if (dest != null) intent.putExtra("onekeypoi", dest);
		return Robolectric.buildActivity(ShortCutGenerateAct.class, intent).setup().get();
	}

	private static List<Intent> installs() {
		List<Intent> installs = new ArrayList<Intent>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) installs.add(sent);
		}
		return installs;
	}

	@Test
	public void generatingInstallsAShortcutThatNavigatesToThePlace() throws Exception {
		ShortCutGenerateAct act = open(new PoiBase("首都机场", "机场路", 419040000, 143640000));
		act.findViewById(R.id.btn_generate).performClick();
		Intent install = installs().get(0);
		assertEquals("首都机场", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.evleria.enavi.Act.APIMain", target.getComponent().getClassName());
		assertEquals(116.4f, target.getFloatExtra("lon", 0), 1e-4);
		assertEquals(39.9f, target.getFloatExtra("lat", 0), 1e-4);
		assertEquals("机场路", target.getStringExtra("address"));
		// the shortcut's launch hands the place to the map screen, which navigates to it
		Host.nameNetworks(act);
		APIMain api = Robolectric.buildActivity(APIMain.class, target).setup().get();
		map.newIntent(shadowOf(api).getNextStartedActivity());
		assertEquals(419040000, AppState.destPoi.x, 100);
		assertEquals(143640000, AppState.destPoi.y, 100);
	}

	@Test
	public void withoutAPlaceNoShortcutIsMade() throws Exception {
		ShortCutGenerateAct act = open(null);
		((TextView) act.findViewById(R.id.tv_name)).setText("回家");
		act.findViewById(R.id.btn_generate).performClick();
		assertEquals("目的地为空,请选择目的地!",
				((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
		assertTrue(installs().isEmpty());
	}
}
