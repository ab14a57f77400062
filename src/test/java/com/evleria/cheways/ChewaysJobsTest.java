package com.evleria.cheways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.evleria.R;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car-device server is ChewaysApi's address of the settings (cheways_server, 127.0.0.1:8090). */
@RunWith(RobolectricTestRunner.class)
public class ChewaysJobsTest {

	@Test
	public void manualBindAsksTokenOfTerminal() throws Exception {
		LocalServer server = new LocalServer("{\"Success\":true,\"Result\":\"t-1\"}", R.string.cheways_server);
		java.util.List<String> asked = server.requests;
		try {
			LocationJobsTest.startProgram();
			ChewaysManualBindAct screen = Robolectric.buildActivity(ChewaysManualBindAct.class).setup().get();
			((EditText) screen.findViewById(R.id.card)).setText("8986");
			((EditText) screen.findViewById(R.id.terminal_serial_number)).setText("460031234567890");
			screen.findViewById(R.id.bind_ok).performClick();
			assertEquals("型号不能为空", ShadowToast.getTextOfLatestToast());
			assertEquals(0, asked.size());

			((EditText) screen.findViewById(R.id.model)).setText("C1");
			screen.findViewById(R.id.bind_ok).performClick();
			for (int i = 0; i < 200 && asked.isEmpty(); i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(asked.get(0), asked.get(0).startsWith("/cheways_server/GetUserTokenByImsi ") && asked.get(0).contains("imsi=460031234567890"));
		} finally {
			server.stop();
		}
	}
}
