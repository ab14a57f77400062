package com.evleria.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.stubs.Host;
import com.evleria.stubs.StandInServer;
import com.evleria.tools.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
