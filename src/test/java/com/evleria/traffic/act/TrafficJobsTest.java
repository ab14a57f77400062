/*
 * Tests of traffic channels, their server answers and accident uploads. Each test gets a
 * LocalServer on the traffic and upload paths: upload requests get "true", and every other request
 * URI is logged in queries and answered with the current answer bytes. broadcast and framed build
 * the binary answers. The tests cover the channel screen, TrafficRequester's status codes for each
 * answer form and a timeout, the channel store's rules, and the upload from the map screen.
 */
package com.evleria.traffic.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.locservice.LocationJobsTest;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.testing.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ChannelItem;
import unnamed.ChannelManager;
import unnamed.MapDialogs;
import unnamed.TrafficRequester;

/** The traffic server is the one the settings name (traffic_navi_voice_server, on this machine). */
@RunWith(RobolectricTestRunner.class)
public class TrafficJobsTest {
	/**
	 * A new server for each test, stopped after it.
	 */
	private LocalServer server;
	/**
	 * URIs of traffic requests in arrival order; the server thread adds to it while the test reads
	 * it.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();
	/**
	 * Read on the server thread, hence volatile; an empty array unless a test sets it.
	 */
	private volatile byte[] answer = new byte[0];

	@Before
	public void startServer() throws Exception {
		// LocalServer binds to the address of the first resource and adds a context for the path
		// of each.
		server = new LocalServer("", R.string.traffic_navi_voice_server, R.string.trafic_upload);
		server.answers = uri -> {
			// Upload requests are not logged, so queries holds only traffic queries and its
			// indexes follow the requester's calls.
			if (uri.startsWith("/trafic_upload/")) return "true".getBytes();
			queries.add(uri);
			return answer;
		};
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A channel's broadcast as the traffic server sends it: seven header ints, then the messages. */
	private static byte[] broadcast(int trafficIndex, String... texts) throws IOException {
		// DataOutputStream writes big-endian values.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The header is fixed except for the sixth int, the traffic index, and the seventh, the
		// message count; broadcast(3, two texts) gives 1, 1000, 5000, 0, 0, 3, 2.
		for (int v : new int[] { 1, 1000, 5000, 0, 0, trafficIndex, texts.length }) {
			out.writeInt(v);
		}
		for (String text : texts) {
			// A short length in chars, then UTF-16 chars of two bytes each; a five-character text
			// takes 2 + 10 bytes.
			out.writeShort(text.length());
			out.writeChars(text);
			// Each message ends with seven ints, 28 bytes, all zero except the third, which is 12.
			for (int i = 0; i < 7; i++) {
				out.writeInt(i == 2 ? 12 : 0);
			}
		}
		return bytes.toByteArray();
	}

	/** The plain form: the payload's length (4 bytes) before it. */
	private static byte[] framed(byte[] payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The length counts only the payload, not its own 4 bytes.
		new DataOutputStream(bytes).writeInt(payload.length);
		bytes.write(payload);
		return bytes.toByteArray();
	}

	/**
	 * Same wait as elsewhere: at most 200 rounds of 25 ms, idling the main looper each round.
	 */
	private static void awaitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The channel id goes in as a long extra under widgetChannelID; id 1 is the channel whose
	 * title the first test checks.
	 */
	private TrafficRuteActivity openChannel(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficRuteActivity.class);
		intent.putExtra("widgetChannelID", id);
		return Robolectric.buildActivity(TrafficRuteActivity.class, intent).setup().get();
	}

	@Test
	public void channelTrafficFromServerShows() throws Exception {
		// Two messages, so the list is expected to reach two rows.
		answer = framed(broadcast(3, "东三环由北向南拥堵", "长安街畅通"));
		LocationJobsTest.startProgram();
		LocationJobsTest.gpsFix(116.25, 39.75);

		TrafficRuteActivity screen = openChannel(1);
		final ListView list = (ListView) screen.findViewById(R.id.trafficInfoList);
		awaitMain(() -> list.getAdapter().getCount() == 2);
		// Row 1 is the second message; its text is in the row's first child.
		TextView row = (TextView) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
		assertEquals("长安街畅通", row.getText().toString());
		assertEquals("周边路况", ((TextView) screen.findViewById(R.id.txt_channel)).getText().toString());
		// Coordinates are sent as degrees times 3,600,000: 116.25 gives 418500000 and 39.75 gives
		// 143100000.
		assertTrue(queries.get(0), queries.get(0).contains("&x=418500000&y=143100000&cid=1&"));
	}

	/** The channel screen, opened from the traffic screen, lists the built-in channels and the user's. */
	@Test
	public void channelScreenListsChannels() {
		LocationJobsTest.startProgram();
		// The expected count of 3 includes this user channel along with the built-in ones.
		new ChannelManager(RuntimeEnvironment.getApplication()).addChannel(new ChannelItem(100, "上班"));
		TrafficRuteActivity screen = openChannel(1);
		screen.findViewById(R.id.title_right).performClick();
		// The channel screen is opened for a result, so the started intent is read from that
		// queue.
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		TrafficWidgetConfActivity channels = Robolectric.buildActivity(TrafficWidgetConfActivity.class, open).setup().get();
		assertEquals(3, ((ListView) channels.findViewById(R.id.poilist)).getAdapter().getCount());
	}

	@Test
	public void noPositionFetchesNothing() {
		LocationJobsTest.startProgram();
		TrafficRuteActivity screen = openChannel(1);
		// No GPS fix was given, so the screen reports a missing position and no query reaches the
		// server.
		assertEquals("频道信息下载失败，没有当前位置信息，请定位成功后重试",
				((TextView) screen.findViewById(R.id.trafficInfo_txtview)).getText().toString());
		assertEquals(0, queries.size());
	}

	/** Answers of the traffic server: gzip, the plain form, an unreadable one (then comp=0), errors. */
	@Test
	public void requesterReadsEachAnswerForm() throws Exception {
		// One-element arrays let the listener lambda store results the test reads.
		final int[] status = { -1 };
		final Object[] result = { null };
		TrafficRequester requester = new TrafficRequester(new ChannelItem(1, "周边路况"));
		requester.setListener((s, r) -> {
			status[0] = s;
			result[0] = r;
		});
		// With x = 0 the requester reports status 3 without sending any request.
		requester.setPoint(new GemoPoint(0, 143100000));
		requester.start();
		awaitMain(() -> status[0] != -1);
		assertEquals(3, status[0]);
		assertEquals(0, queries.size());

		requester.setPoint(new GemoPoint(418500000, 143100000));
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zipped);
		gz.write(framed(broadcast(9, "西二环缓慢")));
		gz.close();
		// Expected statuses, one per answer: gzip 0, plain 0, five unreadable bytes 4, an empty
		// body with HTTP 500 2.
		int[] expected = { 0, 0, 4, 2 };
		// Since the first start sent nothing, queries 0 to 3 belong to these four answers in
		// order.
		byte[][] answers = { zipped.toByteArray(), framed(broadcast(1, "a")), { 1, 2, 3, 4, 5 }, {} };
		for (int i = 0; i < answers.length; i++) {
			answer = answers[i];
			// Only the fourth answer carries HTTP 500.
			server.status = i == 3 ? 500 : 200;
			// Reset before each start so the wait sees this call's result.
			status[0] = -1;
			requester.start();
			awaitMain(() -> status[0] != -1);
			assertEquals(expected[i], status[0]);
		}
		// The request after the unreadable answer asks with comp=0, while the one that got it did
		// not.
		assertTrue(queries.get(3).endsWith("&comp=0"));
		assertTrue(!queries.get(2).contains("comp=0"));
	}

	/** A server that answers after the requester's 15 s read timeout: the listener still hears of it (5). */
	@Test
	public void slowServerReportsTimeout() throws Exception {
		final int[] status = { -1 };
		TrafficRequester requester = new TrafficRequester(new ChannelItem(1, "周边路况"));
		requester.setListener((s, r) -> status[0] = s);
		requester.setPoint(new GemoPoint(418500000, 143100000));
		// The server waits 16 s, past the requester's 15 s read timeout.
		server.answers = uri -> {
			try { Thread.sleep(16000); } catch (InterruptedException e) { }
			return new byte[0];
		};
		requester.start();
		// Up to four waits of about 5 s each, enough time for the 16 s answer.
		for (int i = 0; i < 4 && status[0] == -1; i++) awaitMain(() -> status[0] != -1);
		assertEquals(5, status[0]);
	}

	/** Built-in channels lead; names are unique; every manager sees the store's changes; a removed current channel falls back. */
	@Test
	public void channelRules() {
		// Two managers over the same application store, to show each sees the other's changes.
		ChannelManager a = new ChannelManager(RuntimeEnvironment.getApplication());
		ChannelManager b = new ChannelManager(RuntimeEnvironment.getApplication());
		assertTrue(a.addChannel(new ChannelItem(100, "上班", 418500000, 143100000, "公司")));
		// Refused: the name is already used by a built-in channel.
		assertFalse(a.addChannel(new ChannelItem(101, "周边路况")));
		// b can select channel 100, which was added through a.
		assertTrue(b.selectChannel(100));
		assertEquals("频道3-上班", b.getCurrentLabel());
		// Refused: the new name is taken.
		assertFalse(a.renameChannel(100, "分享播报"));
		a.removeChannel(100);
		// Removing the current channel makes b fall back to the built-in channel named here.
		assertEquals("周边路况", b.getCurrentName());
		// Going back from that channel lands on the other built-in name.
		b.previousChannel();
		assertEquals("分享播报", b.getCurrentName());
	}

	/** The first view under this one that shows the text, or null. */
	public static View withText(View view, String text) {
		// Depth-first in child order; the text must match exactly.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** An accident reported on the map screen goes, with the GPS position, to the settings' upload server. */
	@Test
	public void accidentReportUploads() throws Exception {
		MapActivity map = LocationJobsTest.startProgram();
		LocationJobsTest.gpsFix(116.25, 39.75);
		map.showDialog(315);
		MapDialogs.uploadView.findViewById(R.id.uploadaccident).performClick();
		// Idling lets the confirmation dialog show before its button is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// Waits until a request to the upload path has been logged.
		awaitMain(() -> server.bodyFor("/trafic_upload/") != null);
		assertFalse(server.bodyFor("/trafic_upload/").isEmpty());
	}
}
