package com.evleria.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evleria.testing.LocalServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.camera.CameraListAct;
import com.evleria.download.DownloadDataItemView;
import com.evleria.enavi.Act.CameradogActivity;
import com.evleria.stubs.Host;
import com.evleria.stubs.ShadowTTSEngine;
import com.evleria.stubs.StandInServer;
import com.evleria.tools.HttpHelper;
import com.evleria.traffic.act.TrafficJobsTest;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.UpdateManager;

/** The start on the phone stand-in: the launcher runs with the SIM and gets the stand-in server's city list. */
@RunWith(RobolectricTestRunner.class)
public class StartOnDeviceTest {
	@After
	public void stopHost() {
		Host.stop();
	}

	@Test
	public void theMapScreenRunsWithTheSimAndKeepsTheServersCityList() throws Exception {
		Host.start();
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Properties device = new Properties();
		device.load(new FileInputStream(new File(StandInServer.DATA, "device.properties")));
		assertEquals(device.getProperty("sim.subscriberId"), HttpHelper.imsi);

		// the city list update that the map screen starts once its intro is past
		NaviManager.getInstance().startBackgroundUpdate(map);
		File kept = new File(UpdateManager.cityListDir, "citylist_201702.dat"); // files/enavi/citylist of the first start in this sandbox (a static)
		for (int i = 0; i < 200 && !kept.isFile(); i++) {
			shadowOf(Looper.getMainLooper()).idle(); // the answer, then the download's end
			Thread.sleep(50);
		}
		assertArrayEquals(StandInServer.data("start/citylist_201702.dat"), Files.readAllBytes(kept.toPath()));
	}

	@Test
	public void aCityListSavedUnderANameWithCapitalsIsKept() throws Exception {
		File dir = new File(UpdateManager.cityListDir);
		dir.mkdirs();
		byte[] list = "110000,北京\n".getBytes("UTF-8");
		Files.write(new File(dir, "CityList_201801.dat.tmp").toPath(), list); // the download, complete
		Handler handler = new Handler(Looper.getMainLooper());
		new UpdateManager(RuntimeEnvironment.getApplication(), handler);
		Bundle answer = new Bundle();
		answer.putString("key", "citylist/CityList_201801.dat");
		answer.putString("all_size", String.valueOf(list.length));
		UpdateManager.handleMessage(handler.obtainMessage(UpdateManager.MSG_DOWNLOAD_SUCCESS, answer), handler);
		assertArrayEquals(list, Files.readAllBytes(new File(dir, "CityList_201801.dat").toPath()));
	}

	/**
	 * On a first run (no voice chosen in the settings yet) a speed camera ahead is announced. The
	 * program keeps its settings, speech and cameras in statics, as one process holds them; instrumenting
	 * the camera package gives this test a sandbox of its own, i.e. a fresh process.
	 */
	@Test
	@Config(instrumentedPackages = "com.evleria.navi.camera")
	public void aSpeedCameraAheadIsAnnouncedOnAFirstRun() throws Exception {
		Host.start();
		Launch.startMap();
		// the camera pack, downloaded from the camera list as a user does (past the mobile-data warning)
		CameraListAct cameras = Robolectric.buildActivity(CameraListAct.class).setup().get();
		ListView packs = cameras.findViewById(R.id.listview);
		await(() -> packs.getAdapter().getCount() > 0);
		((DownloadDataItemView) packs.getAdapter().getView(0, null, packs)).button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TrafficJobsTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载").performClick();
		await(() -> new File(NaviManager.getInstance().getCameraConfigPath()).isFile());
		TrafficJobsTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开启").performClick(); // the camera dog, offered once the pack is in
		Robolectric.buildActivity(CameradogActivity.class, shadowOf(cameras).getNextStartedActivity()).setup();
		// driving east towards the pack's speed camera (116.3650, 39.9068), a fix a second of the receiver's own
		// time (the device's clock stands, so the host's receiver gives none of its own meanwhile)
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (int s = 1; s <= 10; s++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLongitude(116.3620 + 0.0002 * s);
			fix.setLatitude(39.9069);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + s * 1000000000L);
			shadowOf(gps).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String warning = "前方,二百米后,有限速摄像头,限速60公里";
		await(() -> ShadowTTSEngine.spoken().contains(warning));
		assertTrue(ShadowTTSEngine.spoken().toString(), ShadowTTSEngine.spoken().contains(warning));
	}
}
