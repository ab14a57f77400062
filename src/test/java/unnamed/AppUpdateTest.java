package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleria.base.map.MapActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The app update check of the map screen, against the update server of the settings (127.0.0.1:8090). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, so it is volatile.
	 */
	private volatile String asked = "";

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedOnTheMapScreen() throws Exception {
		// Another run may still hold port 8090. Binding is retried every 100 ms, and the 601st
		// failure is rethrown, after about 60 s. The loop ends as soon as a server was created.
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
			} catch (BindException busy) {
				if (i == 600) throw busy;
				Thread.sleep(100);
			}
		}
		// A context path matches by prefix, so the offer's own fileUrl under this path would get
		// the same JSON.
		server.createContext("/update_server/", ex -> {
			asked = ex.getRequestURI().getRawQuery();
			// The JSON is encoded to UTF-8 first so that body.length counts bytes. The description
			// holds multi-byte characters, so its char count would be too small for the
			// Content-Length.
			byte[] body = ("{\"result\":\"00\",\"updateType\":\"0\",\"ver\":\"2_1\",\"fileSize\":\"70000\","
					+ "\"fileUrl\":\"http://127.0.0.1:8090/update_server/enavi.apk\",\"updateDescription\":\"新增粤语语音\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with a card that has room
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		new UpdateController(map, map.getMapHandler(), 0, true).checkAppUpdate();
		String shown = "";
		// Polls for up to 400 × 25 ms = 10 s. Each round runs the tasks posted to the main looper,
		// so a dialog built from the server's answer can appear. It then reads the texts of the
		// latest dialog, if that dialog is showing.
		for (int i = 0; i < 400 && !shown.contains("V2.1"); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			Dialog d = ShadowDialog.getLatestDialog();
			shown = d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
		}
		// The server sent ver "2_1", and the dialog must show it as "V2.1".
		assertTrue(shown, shown.contains("发现新版本") && shown.contains("V2.1") && shown.contains("新增粤语语音"));
		assertTrue("the check names the voice engine's version: " + asked, asked.contains("&TTS=tts2&"));
	}

	/**
	 * Walks the view tree depth-first and appends each TextView's text, followed by "|". Buttons
	 * are TextViews, so their labels are collected too.
	 */
	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
