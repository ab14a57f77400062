package com.evleria.probe;

import android.app.Activity;
import android.content.Intent;

import com.evleria.base.map.MapActivity;
import com.evleria.start.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeScreensTest {
	@Test
	public void probe() throws Exception {
		Launch.bindServices(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MapActivity.class).setup();
		String[] names = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/svc-probe.txt"))).trim().split(",");
		for (String n : names) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
				Activity a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
				System.out.println("PROBE OK " + n + (a.isFinishing() ? " finishing" : ""));
			} catch (Throwable t) {
				Throwable r = t; while (r.getCause() != null) r = r.getCause();
				StackTraceElement[] st = r.getStackTrace();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < Math.min(6, st.length); i++) sb.append(" @ ").append(st[i]);
				System.out.println("PROBE FAIL " + n + " " + r + sb);
			}
		}
	}
}
