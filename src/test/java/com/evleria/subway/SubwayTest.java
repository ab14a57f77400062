/*
 * Tests of the subway screen. cityData builds a city's binary .sub file. LocalServer instances
 * answer each request by its URI, giving the city list or the city file, while the tests walk from
 * the personal centre to the subway screen and check its list, title and the parsed
 * SubwayMap.stations. The resume test uses a plain HttpServer that honours a Range header, to
 * check that DownloadTask fills out a partial file.
 */
package com.evleria.subway;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.PersonalCenter;
import com.evleria.testing.LocalServer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.DownloadTask;

/** The subway screen: on a first start the city list and then the chosen city's map come from the subway server. */
@RunWith(RobolectricTestRunner.class)
public class SubwayTest {

	/** A city's .sub file as SubwayMap reads it: checksum, map image, one line, one station on it. */
	private static byte[] cityData(int checksum) throws Exception {
		// The map image is a real PNG, 40 by 30 pixels, so its bytes decode as an image.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The checksum comes first; both callers pass 5, the same number as the version in the
		// city lists and in the request the first test answers.
		BinaryIo.writeInt(out, checksum);
		// The length prefix tells the reader how many of the following bytes belong to the image.
		BinaryIo.writeInt(out, png.size());
		png.writeTo(out);
		// From here the fields are written in the order the reader expects; the two strings are
		// the line name and the station name that the first test asserts.
		BinaryIo.writeInt(out, 1);
		BinaryIo.writeInt(out, 7);
		out.write(new byte[] { 1, 0, 0 });
		BinaryIo.writeString(out, "1号线");
		BinaryIo.writeInt(out, 1);
		for (int v : new int[] { 1, 10, 20 }) BinaryIo.writeInt(out, v);
		BinaryIo.writeString(out, "天安门东");
		out.write(1);
		BinaryIo.writeInt(out, 7);
		out.write(0);
		BinaryIo.writeInt(out, 0);
		// The finished file is returned as one array; the resume test compares a download against
		// it byte for byte.
		return out.toByteArray();
	}

	/**
	 * At most 200 rounds of 25 ms, idling the main looper each time. It returns silently on
	 * timeout, so the next assertion reports the failure.
	 */
	private static void await(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theSubwayEntryShowsTheMapOfTheCityTheServerLists() throws Exception {
		byte[] city = cityData(5);
		String list = "<map version=\"1\"><city><cityname>北京</cityname><citycode>11000</citycode><version>5</version></city></map>";
		LocalServer server = new LocalServer("", R.string.subway_server);
		// Choice by URI: the exact version=5&citycode=11000 query gets the city file, any URI with
		// download=true gets the XML list, and any other URI gets the version=0,errid=2 text. For
		// example, SubwayData?version=5&citycode=11000 returns the city bytes.
		server.answers = uri -> uri.contains("SubwayData?version=5&citycode=11000") ? city
				: (uri.contains("download=true") ? list : "version=0,errid=2").getBytes(UTF_8);
		try {
			// Registers stats for the root path, 100000 blocks in every count, so StatFs queries
			// there report space instead of an unregistered path's values.
			ShadowStatFs.registerStats("/", 100000, 100000, 100000);
			Robolectric.buildActivity(MapActivity.class).setup();
			PersonalCenter centre = Robolectric.buildActivity(PersonalCenter.class).setup().get();
			centre.findViewById(R.id.subwaylayout).performClick();
			// The intent the click started is reused, so the subway screen gets the extras the
			// personal centre really sets.
			Intent open = shadowOf(centre).getNextStartedActivity();
			SubWayActivity subway = Robolectric.buildActivity(SubWayActivity.class, open).setup().get();
			ListView cities = (ListView) subway.findViewById(R.id.listview);
			// The adapter is null until the city list has been read, so this waits on the list's
			// arrival.
			await(() -> cities.getAdapter() != null);
			assertEquals(1, cities.getAdapter().getCount());
			// Choosing the only row starts the fetch of that city's map; the title then changes
			// once the map is shown.
			cities.performItemClick(null, 0, 0);
			TextView title = (TextView) subway.findViewById(R.id.title);
			await(() -> "北京地铁".equals(title.getText().toString()));
			assertEquals("北京地铁", title.getText().toString());
			assertEquals(1, ((ViewGroup) subway.findViewById(R.id.ll_viewArea)).getChildCount());
			// stations is static, filled from the .sub file that was fetched.
			assertEquals("天安门东", SubwayMap.stations.get(0).name);
			assertEquals("1号线", SubwayMap.stations.get(0).lines.get(0).name);
		} finally {
			// Stopped in finally so the port is free; a later LocalServer otherwise waits for the
			// port to come free.
			server.stop();
		}
	}

	/** A saved city whose map is on the device but which the city list no longer names: the screen shows the list, and back closes it. */
	@Test
	public void aSavedCityThatTheListNoLongerNamesFallsBackToTheCityList() throws Exception {
		String list = "<map version=\"1\"><city><cityname>北京</cityname><citycode>11000</citycode><version>5</version></city></map>";
		LocalServer server = new LocalServer("", R.string.subway_server);
		server.answers = uri -> (uri.contains("download=true") ? list : "version=0,errid=2").getBytes(UTF_8);
		try {
			ShadowStatFs.registerStats("/", 100000, 100000, 100000);
			Robolectric.buildActivity(MapActivity.class).setup();
			File dir = new File(NaviManager.getInstance().getBasePath() + "/subway/");
			dir.mkdirs();
			// A device copy of the list that names only city 11000.
			Files.write(new File(dir, "subway.xml").toPath(), list.getBytes(UTF_8));
			// A city file saved under 12000, which that list does not name.
			Files.write(new File(dir, "12000.sub").toPath(), cityData(5));
			// Setting 37 is given 12000, the code of the file written above.
			EnaviAplication.getInstance().saveIntSetting(37, 12000);
			// No intent extras: the screen starts from its saved setting alone.
			SubWayActivity subway = Robolectric.buildActivity(SubWayActivity.class).setup().get();
			ListView cities = (ListView) subway.findViewById(R.id.listview);
			await(() -> cities.getAdapter() != null);
			assertEquals(1, cities.getAdapter().getCount());
			// With the list showing, the back key finishes the screen rather than going back to a
			// map.
			subway.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(subway.isFinishing());
		} finally {
			server.stop();
		}
	}

	/** A partly downloaded city file is resumed: the server sends the rest from the byte range asked for. */
	@Test
	public void aPartlyDownloadedCityIsResumed() throws Exception {
		byte[] city = cityData(5);
		// Port 0 lets the system choose a free port, read back for the URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Accepts only the form bytes=N-; a missing header is matched as an empty string, and
			// a failed match falls back to 0 below.
			Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
			int from = m.matches() ? Integer.parseInt(m.group(1)) : 0;
			// 206 for a range, 200 for the whole file; the length is the rest. For bytes=40-, it
			// sends the city's bytes from offset 40 to the end.
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, city.length - from);
			exchange.getResponseBody().write(city, from, city.length - from);
			exchange.close();
		});
		server.start();
		try {
			File dir = Files.createTempDirectory("subway").toFile();
			File part = new File(dir, "11000.temp");
			// The partial file holds the city's first 40 bytes, as an interrupted download would.
			Files.write(part.toPath(), Arrays.copyOf(city, 40));
			DownloadTask task = new DownloadTask(dir, "11000.temp", new Handler(Looper.getMainLooper()), 8);
			int result = task.resumeDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/SubwayData?citycode=11000");
			assertEquals(779, result);
			// The file must now equal the whole city, which shows the rest was appended after the
			// first 40 bytes.
			assertArrayEquals(city, Files.readAllBytes(part.toPath()));
		} finally {
			server.stop(0);
		}
	}
}
