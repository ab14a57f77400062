/*
 * Tests the voice packs screen against an HTTP server started on the fixed address the screen
 * asks. One handler plays the server's three roles: it answers the version query with the list
 * URL, serves the list of packs, and serves pack bytes from the offset in the request's RANGE
 * header. Each test opens a fresh screen, waits for the list, and may tap a pack's button through
 * `download`. `start` gives every test a mounted card with room, a Wi-Fi connection and an empty
 * voice data directory. The tests also rely on `moreEntries`, `lastRange` and `pack`, which the
 * handler and the tests both use.
 */
package com.evleria.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.download.DownloadTask;
import com.evleria.tts.download.TtsDownloadItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The voice packs screen against the voice pack server of the settings (tts_update, 127.0.0.1:8090),
 * started here: it names the list, the list names two packs, and the Cantonese pack is served.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSListActivityTest {
	private static final String BASE = "http://127.0.0.1:8090/tts_update/";
	/**
	 * Stays all zero except six marker bytes, so a pack saved with bytes at the wrong offset no
	 * longer compares equal.
	 */
	private final byte[] pack = new byte[5000];
	private HttpServer server;
	private String lastRange;
	/** More entries of the served list, after the two packs. */
	private String moreEntries = "";

	@Before
	public void start() throws Exception {
		// Writes 0 to 5 at offsets 0, 800, … 4000.
		for (int i = 0; i < 6; i++) pack[i * 800] = (byte) i;
		// Port 8090 is fixed, so binding is retried every 100 ms while it is busy; the 600th
		// failed retry, after about a minute, is rethrown.
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
			} catch (BindException busy) {
				if (i == 600) throw busy;
				Thread.sleep(100);
			}
		}
		server.createContext("/tts_update/", ex -> {
			String q = ex.getRequestURI().getQuery();
			// The version query gets a RES=0 answer whose URL points at the list below.
			if (q.startsWith("APP=tts2&ttsconfigver=")) {
				send(ex, 200, ("RES=0;URL=" + BASE + "list?FILE=tts.xml").getBytes("UTF-8"));
			} else if (q.equals("FILE=tts.xml")) {
				send(ex, 200, ("<ttsdata ver=\"2\">" + entry("普通话(女声)", "putonghua", 204)
						+ entry("粤语(男声)", "guangdonghua_man", pack.length) + moreEntries + "</ttsdata>").getBytes("UTF-8"));
			} else {
				// Any other query, such as Download?FILENAME=…, is a pack download; the offset is
				// the digits of the RANGE header, so "bytes=2990-" gives 2990 and a 206 answer
				// with bytes 2990 to 4999.
				lastRange = ex.getRequestHeaders().getFirst("RANGE");
				int from = Integer.parseInt(lastRange.replaceAll("\\D", ""));
				send(ex, from == 0 ? 200 : 206, Arrays.copyOfRange(pack, from, pack.length));
			}
		});
		server.start();
		// the device: room on a mounted card, on Wi-Fi; no voice data yet (the data directory is fixed per process)
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The directory stays the same across tests, so its contents from an earlier test are
		// removed here.
		File dir = new File(TTSListActivity.TTS_DATA_DIR);
		if (dir.exists()) {
			// Reverse path order visits each file before its directory, so every directory is
			// empty by the time it is deleted.
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * Builds one `<tts>` element that is not yet downloaded; its URL's query, FILENAME=dir, falls
	 * through to the handler's download branch.
	 */
	private static String entry(String name, String dir, int size) {
		return "<tts ver=\"1.0\"><name>" + name + "</name><filename>" + dir + "</filename><fileSize>" + size
				+ "</fileSize><downloaded>0</downloaded><url>" + BASE + "Download?FILENAME=" + dir + "</url></tts>";
	}

	/**
	 * The declared length is the body's length, and closing the body stream ends the exchange.
	 */
	private static void send(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Polls up to 400 times, 25 ms apart (about 10 s). Each pass also idles the main looper so
	 * that work posted from background threads runs. The assert after the loop fails the test if
	 * the condition never became true.
	 */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The list is filled after a network round trip, so this waits until the adapter holds the two
	 * served packs.
	 */
	private ListView open() throws InterruptedException {
		TTSListActivity act = Robolectric.buildActivity(TTSListActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 2);
		return list;
	}

	private static void download(ListView list, TtsDownloadItem item) throws Exception {
		// Builds a new view for row 1 and clicks its button; the click starts that row's download.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn).performClick();
		await(() -> item.state == DownloadTask.State.FINISHING);
	}

	@Test
	public void listedPacksShowAndAChosenPackIsDownloadedAndSelected() throws Exception {
		ListView list = open();
		TtsDownloadItem cantonese = (TtsDownloadItem) list.getAdapter().getItem(1);
		// 5000 bytes / 1024 = 4.88, which gives the size shown after the name.
		assertEquals("粤语(男声)(4.88K)", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
		download(list, cantonese);
		assertArrayEquals(pack, Files.readAllBytes(new File(cantonese.saveDir, "Resource.irf").toPath()));
		// Choosing the downloaded pack stores its directory name in the application's text
		// settings.
		assertEquals("guangdonghua_man", ((EnaviAplication) RuntimeEnvironment.getApplication()).getTextSettings().get(28));
	}

	/** A part already on disk is resumed 10 bytes before its end, and those 10 bytes are checked. */
	@Test
	public void aPartlyDownloadedPackResumesWhereItStopped() throws Exception {
		File part = new File(TTSListActivity.TTS_DATA_DIR + "guangdonghua_man", "Resource.irf.temp");
		part.getParentFile().mkdirs();
		// Leaves a 3000-byte partial file where the pack's download keeps its temporary data.
		Files.write(part.toPath(), Arrays.copyOf(pack, 3000));
		ListView list = open();
		TtsDownloadItem cantonese = (TtsDownloadItem) list.getAdapter().getItem(1);
		assertEquals(DownloadTask.State.IDEL, cantonese.state);
		download(list, cantonese);
		// Resuming from 3000 − 10 = 2990 means the server sends bytes 2990 to 4999.
		assertEquals("bytes=2990-", lastRange);
		assertArrayEquals(pack, Files.readAllBytes(new File(cantonese.saveDir, "Resource.irf").toPath()));
	}

	/** An entry of the list without a filename element is shown as a third pack beside the other two. */
	@Test
	public void aListedPackWithoutAFileNameIsShownWithTheOthers() throws Exception {
		// The entry has a name, size and URL but no `<filename>`.
		moreEntries = "<tts ver=\"1.0\"><name>四川话</name><fileSize>100</fileSize><downloaded>0</downloaded><url>" + BASE
				+ "Download?FILENAME=sichuanhua</url></tts>";
		TTSListActivity act = Robolectric.buildActivity(TTSListActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 3);
	}
}
