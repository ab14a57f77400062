/*
 * Tests of the application object against a real local HTTP server and in-memory databases. Before
 * each test a server starts on a free port and answers "/ok" with 200 and any other path with 500;
 * after each test it stops. Requests built by request write either the decoded text or the error
 * into the shared delivered slot, and awaitDelivery polls that slot while running the main looper,
 * where the queue posts its results. Other tests cover settings and car records saved through the
 * database, removal of a collected place, keyword suggestions, and a schema upgrade.
 */
package com.evleria.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.evleria.R;
import com.evleria.input.SearchThreadManager;
import com.evleria.testing.LocalServer;
import com.evleria.volley.toolbox.HttpHeaderParser;
import com.evleria.widget.CarInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseHelper;
import unnamed.NaviDbHelper;
import unnamed.NetworkResponse;
import unnamed.Request2;
import unnamed.RequestError;
import unnamed.RequestQueue;
import unnamed.Response2;
import unnamed.ServerError;

@RunWith(RobolectricTestRunner.class)
public class EnaviAplicationTest {
	/**
	 * Recreated for every test, so each test gets its own port.
	 */
	private HttpServer server;
	/**
	 * Holds the success text or the error object, whichever arrives; null means nothing was
	 * delivered yet.
	 */
	private final AtomicReference<Object> delivered = new AtomicReference<Object>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress when building
		// URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean ok = exchange.getRequestURI().getPath().equals("/ok");
			// Encoding in GBK and naming GBK in Content-Type makes the "北京" assertion pass only if
			// decoding uses the charset from the headers.
			byte[] body = (ok ? "北京" : "down").getBytes("GBK");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=GBK");
			exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** A request of text, decoded in the charset the answer names. */
	private Request2<String> request(String path) {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		// The error listener writes into the same slot as deliverResponse, so a caller sees either
		// outcome through awaitDelivery.
		return new Request2<String>(0, url, error -> delivered.set(error)) {
			@Override
			protected Response2<String> parseNetworkResponse(NetworkResponse response) {
				try {
					return Response2.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					// A decoding failure is returned as an error response instead of being thrown
					// out of the parse.
					return Response2.error(new RequestError(e));
				}
			}

			@Override
			protected void deliverResponse(String response) {
				delivered.set(response);
			}
		};
	}

	/**
	 * Polls up to 100 times with 50 ms pauses, about five seconds, idling the main looper each
	 * round so posted deliveries run; it returns null if nothing came.
	 */
	private Object awaitDelivery() throws InterruptedException {
		for (int i = 0; i < 100 && delivered.get() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return delivered.get();
	}

	@Test
	public void anIntSettingAndACarAreSavedAndReadBackFromTheDatabase() {
		EnaviAplication app = EnaviAplication.getInstance();
		app.saveIntSetting(9001, 5);
		// Dropping the value from the in-memory map forces the next read to come from the database
		// after reloadMapConfig.
		app.getIntSettings().remove(9001);
		app.reloadMapConfig();
		assertEquals(Integer.valueOf(5), app.getIntSettings().get(9001));

		CarInfo car = new CarInfo();
		car.plate = "京A12345";
		car.plateSerial = "E123";
		car.vin = "V456";
		car.state = 1;
		app.insertCarInfo(car);
		// The count of 1 relies on the database starting empty for this test.
		assertEquals(1, app.getCarInfoCount());
		assertEquals("V456", app.getCarInfo("京A12345").vin);
		assertEquals("京A12345", app.getDefaultCarPlate());
	}

	@Test
	public void aCollectedPlaceWithParenthesesInItsNameIsRemoved() {
		EnaviAplication app = EnaviAplication.getInstance();
		// The parentheses in the name are the case under test for removal.
		com.evleria.pubobj.PoiBase place = new com.evleria.pubobj.PoiBase("西单(北门)", "", 419040000, 143640000);
		app.addPoiRecord(place, true);
		app.removeCollectionItem(place);
		assertEquals(0, app.getCollectionCache().size());
	}

	@Test
	public void keywordSuggestionsComeFromTheServerThatTheApplicationNames() throws Exception {
		// The body holds two entries split by "|", the first carrying a further "$" field; the
		// expected list shows only the CN names are kept.
		LocalServer server = new LocalServer("CN=天安门$X=1|CN=天坛", R.string.enavi_server);
		List<String> found = new ArrayList<String>();
		try {
			// wait needs the monitor of found, and returns when found is notified or after ten
			// seconds.
			synchronized (found) {
				SearchThreadManager.GetInstance().StartPOIInputSearch(found, "天");
				found.wait(10000);
			}
		} finally {
			// Stopped in finally so a failed or timed-out search still frees the server.
			server.stop();
		}
		assertEquals(Arrays.asList("天安门", "天坛"), found);
	}

	@Test
	public void theManifestsApplicationAnswersThroughItsQueue() throws Exception {
		// Confirms the application Robolectric built from the manifest is the same object the code
		// reaches through getInstance.
		assertSame(RuntimeEnvironment.getApplication(), EnaviAplication.getInstance());
		EnaviAplication.getInstance().getRequestQueue().add(request("/ok"));
		assertEquals("北京", awaitDelivery());
	}

	@Test
	public void aServerFailureReachesTheErrorListenerAndACanceledTagNothing() throws Exception {
		RequestQueue queue = EnaviAplication.getInstance().getRequestQueue();
		queue.add(request("/fail"));
		Object error = awaitDelivery();
		assertTrue(error instanceof ServerError);
		// The error carries the raw response, so its status code is checked directly.
		assertEquals(500, ((ServerError) error).networkResponse.statusCode);

		// Clearing the slot keeps the earlier error from being read as this request's result.
		delivered.set(null);
		Request2<String> canceled = request("/ok");
		canceled.setTag("page");
		queue.add(canceled);
		// Cancelling by tag right after adding means no result is delivered, so awaitDelivery runs
		// its full wait and returns null.
		queue.cancelAll("page");
		assertNull(awaitDelivery());
	}

	/** An upgrade of a database made at the current version keeps its around-search categories. */
	@Test
	public void anUpgradeOfANewDatabaseKeepsTheDiningCategory() {
		// A null path gives an in-memory database that disappears on close.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.createTables(db);
		// Upgrading from one version below the current one runs the upgrade step over tables that
		// are already current.
		helper.upgradeTables(db, NaviDbHelper.DB_VERSION - 1, NaviDbHelper.DB_VERSION);
		Cursor c = db.rawQuery("select typeName from aroundType where id in (3, 8) order by id", null);
		assertTrue(c.moveToFirst());
		assertEquals("餐饮美食", c.getString(0));
		assertTrue(c.moveToNext());
		assertEquals("营业厅", c.getString(0));
		c.close();
		db.close();
	}
}
