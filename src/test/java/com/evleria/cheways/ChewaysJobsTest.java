package com.evleria.cheways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.evleria.R;
import com.evleria.locservice.LocationJobsTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car-device server is ChewaysApi's address on this machine (127.0.0.1:7191). */
@RunWith(RobolectricTestRunner.class)
public class ChewaysJobsTest {

	@Test
	public void manualBindAsksTokenOfTerminal() throws Exception {
		final List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7191), 0);
		server.createContext("/GetUserTokenByImsi", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) body.write(b);
			asked.add(body.toString("UTF-8"));
			byte[] out = "{\"Success\":true,\"Result\":\"t-1\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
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
			assertTrue(asked.get(0), asked.get(0).contains("imsi=460031234567890"));
		} finally {
			server.stop(0);
		}
	}
}
