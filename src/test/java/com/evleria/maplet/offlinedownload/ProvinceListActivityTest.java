package com.evleria.maplet.offlinedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Offline map data, opened from the map screen, against the offline data server of the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProvinceListActivityTest {
	/**
	 * The content that is compressed into gz and served as the province file.
	 */
	private final byte[] data = "offline tiles of 北京".getBytes();
	private byte[] gz;
	private HttpServer server;

	@Before
	public void start() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		GZIPOutputStream z = new GZIPOutputStream(b);
		z.write(data);
		z.close();
		gz = b.toByteArray();
		// The list's download URL names port 8090, so the port is fixed. Binding is retried every
		// 100 ms while the port is still held; attempt 601 rethrows, after about a minute.
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
			} catch (BindException busy) {
				if (i == 600) throw busy;
				Thread.sleep(100);
			}
		}
		server.createContext("/map_server_offline/", ex -> {
			// A POST is the list request and anything else is the file download. The list's
			// fileSize is gz.length, the compressed size, and its URL points back to this server.
			boolean list = ex.getRequestMethod().equals("POST");
			byte[] body = list ? ("<mapdata ver=\"3\"><prov ver=\"3\" protype=\"1\"><areaCode>11</areaCode><name>北京</name><fileSize>" + gz.length
					+ "</fileSize><url>http://127.0.0.1:8090/map_server_offline/11.gz</url></prov></mapdata>").getBytes("UTF-8") : gz;
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Polls up to 400 times at 25 ms, about 10 s, idling the main looper each time so results
	 * posted from background threads are handled. It fails if the condition is still false at the
	 * end.
	 */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aProvinceListedByTheServerIsDownloadedAndUnpacked() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with a card that has room
		// Stats registered for "/" so free-space queries on the root path report room.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// The shadow records the started activity instead of launching it; its intent is then
		// built into a real activity.
		map.startActivityForResult(new Intent(map, ProvinceListActivity.class), 0);
		Intent opened = Shadows.shadowOf(map).getNextStartedActivity();
		ProvinceListActivity act = Robolectric.buildActivity(ProvinceListActivity.class, opened).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		// The listed province is at adapter position 1.
		ProvinceDownloadTask beijing = (ProvinceDownloadTask) list.getAdapter().getItem(1);
		assertEquals("北京", beijing.name);

		// A row built by getView; clicking its button starts that item's download.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn).performClick();
		await(() -> beijing.state == DownloadTask.State.FINISHING); // unpacked by the map engine
		assertEquals("已下载", beijing.message);
		// Once unpacked, the downloaded file named altFileName no longer exists in saveDir.
		assertFalse(new File(beijing.saveDir, beijing.altFileName).exists());
	}
}
