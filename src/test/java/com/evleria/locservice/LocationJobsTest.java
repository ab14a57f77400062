/*
 * Checks that GPS fixes reach the program and that the boot broadcast starts the Wi-Fi location
 * service. Fixes are fed in through Robolectric's shadowed location manager. Each fix must show up
 * as the map screen's current point in 1/3600000-degree units. While LocationService is locating,
 * it must also be sent as a local "gps_loc" broadcast. startProgram and gpsFix are public static
 * helpers, and both idle the main looper so work posted by listeners has run before a test
 * asserts.
 */
package com.evleria.locservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ct.bri.wifi.service.CtbriWifiLocService;
import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.navi.pub.GemoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GPS receiver is a device: its fixes are given through Android's location manager. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	/** The program's start: the map screen, which binds the location service. */
	public static MapActivity startProgram() {
		// setup() takes the activity through create, start and resume, and the location service is
		// bound during that start-up.
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Posted start-up work, binding included, runs only when the main looper is idled; without
		// this, no listener may yet be registered for the fix that follows.
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	/** A fix in degrees from the GPS receiver, then the main thread runs what it posted. */
	public static void gpsFix(double lon, double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadowed manager hands the fix to the listeners registered for the GPS provider.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gpsFixBecomesMapScreensPosition() {
		startProgram();
		// In map units: 116.25 * 3600000 = 418500000 for x (longitude) and 39.75 * 3600000 =
		// 143100000 for y (latitude).
		gpsFix(116.25, 39.75);
		GemoPoint point = NaviManager.getInstance().getMapController().getCurrentPoint();
		assertEquals(418500000, point.x);
		assertEquals(143100000, point.y);
	}

	@Test
	public void fixesBroadcastWhileLocatingAndLastKnownIsTheFallback() {
		LocationService service = Robolectric.setupService(LocationService.class);
		LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		Location known = new Location(LocationManager.GPS_PROVIDER);
		known.setLongitude(120.5);
		known.setLatitude(30.25);
		// With no live fix yet, getLastLocation falls back to the manager's stored fix, already
		// converted: 120.5 * 3600000 = 433800000.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
		assertEquals(433800000, service.getLastLocation().getLongitude(), 0);
		// Only a live fix counts as recent, so the stored one leaves this null.
		assertNull(service.getRecentLocation());

		final List<Intent> got = new ArrayList<Intent>();
		// Collects each "gps_loc" intent the service sends through the local broadcast manager.
		LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("gps_loc"));
		gpsFix(116.25, 39.75);
		assertEquals(1, got.size());
		// The broadcast Location under "curloc" is in map units too: 39.75 degrees becomes
		// 143100000.
		assertEquals(143100000, ((Location) got.get(0).getParcelableExtra("curloc")).getLatitude(), 0);
		// Once a live fix has arrived, getLastLocation returns it instead of the stored fallback.
		assertEquals(418500000, service.getLastLocation().getLongitude(), 0);

		service.stopLocating();
		// After stopLocating, the fix at 100 degrees sends no broadcast and does not replace the
		// recent location, which stays at 418500000.
		gpsFix(100, 20);
		assertEquals(1, got.size());
		assertEquals(418500000, service.getRecentLocation().getLongitude(), 0);
	}

	/** At boot the Wi-Fi location service is started, unless it runs already. */
	@Test
	public void bootStartsWifiLocationService() {
		Application app = RuntimeEnvironment.getApplication();
		// Sent application-wide so the program's boot receiver gets it; idling the looper runs its
		// onReceive.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// startedServices drains the recorded starts, so the check after the second broadcast sees
		// only starts made by that broadcast.
		assertTrue(startedServices(app).contains(CtbriWifiLocService.class.getName()));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CtbriWifiLocService.class);
		// The shadowed activity manager now lists the Wi-Fi service as running, and the boot
		// receiver checks that list before starting it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(startedServices(app).contains(CtbriWifiLocService.class.getName()));
	}

	/**
	 * Pops every recorded service start, oldest first, and returns the class names.
	 * getNextStartedService removes each intent as it returns it and gives null once none remain.
	 */
	private static List<String> startedServices(Application app) {
		List<String> names = new ArrayList<String>();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			names.add(started.getComponent().getClassName());
		}
		return names;
	}
}
