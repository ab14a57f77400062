package com.evleria.navi.newClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.navi.DriveGuidanceTest;
import com.evleria.navi.net.DownloadListener;
import com.evleria.navi.net.DownloadThread;
import com.evleria.navi.net.FileRequest;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.InternalParamterPass;
import com.evleria.navi.pub.VNaviReqInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RouteDataManager reading the drive route server's binary answer: the route, error codes, broken answers. */
@RunWith(RobolectricTestRunner.class)
public class RouteAnswerTest {
	private final List<String> said = new ArrayList<String>();
	private final Handler ui = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long when) {
			said.add("ui" + msg.arg1 + "/" + msg.arg2);
			return true;
		}
	};

	private RouteDataManager read(byte[] answer) {
		said.clear();
		RouteDataManager m = new RouteDataManager(ui, new VNaviReqInfo(), "4.6");
		m.Analytical(answer, (flag, obj) -> said.add("engine" + flag));
		return m;
	}

	/** The answer with its only occurrence of one byte run replaced by another of the same length. */
	private static byte[] patch(byte[] answer, int[] from, int[] to) {
		byte[] out = answer.clone();
		int at = -1;
		for (int i = 0; i + from.length <= out.length; i++) {
			boolean same = true;
			for (int k = 0; k < from.length && same; k++) {
				same = out[i + k] == (byte) from[k];
			}
			if (same) {
				assertEquals("one occurrence only", -1, at);
				at = i;
			}
		}
		for (int k = 0; k < to.length; k++) {
			out[at + k] = (byte) to[k];
		}
		return out;
	}

	/** Points run on across links, routes keep their ends and icons, and the distance table runs down to 0. */
	@Test
	public void routeIsReadIntoPointsRoutesAndDistances() {
		RouteDataMerge merge = read(DriveGuidanceTest.driveRoute()).getLineInfoPath(0).getVNaviMerg();
		assertEquals("[engine2]", said.toString());
		assertEquals(3, merge.m_PointNum);
		assertEquals(DriveGuidanceTest.X + DriveGuidanceTest.E, merge.m_Point.get(2).x);
		assertEquals(2, merge.m_nSubNum);
		assertEquals(3, merge.m_vSubWay.get(0).m_nIconID);
		assertEquals(1, merge.m_vSubWay.get(0).m_nEndPoint);
		assertEquals(480000, merge.m_NaviTime);
		assertEquals(0, merge.m_pCurToEndDis[2]);
		assertEquals(600, merge.m_pCurToEndDis[0], 10);
	}

	/** A non-zero code ends the answer: the code is kept for the message and the request fails. */
	@Test
	public void errorCodeInTheAnswer() {
		RouteDataManager m = read(DriveGuidanceTest.header(2401).toByteArray());
		assertEquals("[ui3/3, engine4]", said.toString());
		assertEquals(2401, InternalParamterPass.getInstance().GetPathFinderErrorCode());
		assertEquals(0, m.getPathSize());
	}

	/** Cut short inside a string of the header or of a line: the request fails and no line is kept. */
	@Test
	public void shortAnswers() {
		byte[] route = DriveGuidanceTest.driveRoute();
		assertEquals(0, read(new DriveGuidanceTest.Out().i(0).str16("4.6").i(0).i(0).i(0).i(0).s(40).i(0).i(0).i(0).i(0)
				.toByteArray()).getPathSize());
		assertEquals("[engine4, ui3/0]", said.toString());
		assertEquals(0, read(Arrays.copyOf(route, 48)).getPathSize());
		assertEquals("[ui3/3, engine4]", said.toString());
	}

	/** A line with no blocks, or a merge block before its path block, is refused. */
	@Test
	public void linesWithoutTheirBlocks() {
		DriveGuidanceTest.Out o = DriveGuidanceTest.header(0).str16("").str16("1").b(1);
		assertEquals(0, read(o.i(1).b(0).b(1).s(0).b(0).toByteArray()).getPathSize());
		assertEquals("[ui3/3, engine4]", said.toString());
		o = DriveGuidanceTest.header(0).str16("").str16("1").b(1);
		assertEquals(0, read(o.i(1).b(0).b(1).s(0).b(1).b(0xC).i(600).toByteArray()).getPathSize());
		assertEquals("[ui3/3, engine4]", said.toString());
	}

	/** The answer written back by getResult: after the header, no detail and the data type "1" comes the count of the lines read. */
	@Test
	public void theAnswerWrittenBackCountsItsLines() {
		byte[] out = read(DriveGuidanceTest.driveRoute()).getResult();
		// length 4, version 2+3, start and end times 16, session 2+2, time 2, code 2, detail 2, type 2+1
		assertEquals(1, out[38]);
	}

	/** A path of two links written back by getResult is read again with every point where it was. */
	@Test
	public void aPathWrittenBackKeepsItsPoints() {
		int x = DriveGuidanceTest.X, y = DriveGuidanceTest.Y, n = DriveGuidanceTest.N, e = DriveGuidanceTest.E;
		DriveGuidanceTest.Out o = new DriveGuidanceTest.Out().s(2).i(x).i(y);
		o.s(2).i(0).i(0).i(0).i(n).b(0).s(2).i(e).i(0).i(e).i(0).b(0); // the second link goes on from the first one's end
		PathLink path = new PathLink();
		assertTrue(path.Analytical(ByteBuffer.wrap(o.toByteArray()), null));
		PathLink again = new PathLink();
		assertTrue(again.Analytical(ByteBuffer.wrap(path.getResult()), null));
		assertEquals(x + "-" + y + "," + x + "-" + (y + n) + "," + (x + e) + "-" + (y + n) + "," + (x + 2 * e) + "-" + (y + n) + ",",
				again.m_ArrayLink.get(0).toXY() + again.m_ArrayLink.get(1).toXY());
	}

	/** A line written back by getResult, its empty blocks with it, is read again with its lane. */
	@Test
	public void aLineWrittenBackKeepsItsLane() {
		DriveGuidanceTest.Out o = new DriveGuidanceTest.Out().i(1).b(0).b(1).s(0).b(1);
		o.b(9).s(1).b(2).s(0).s(50).s(3).b(0).b(0); // one lane: 50 m to the junction, 3 lanes, no text
		LineInfo line = new LineInfo(null, null, 0);
		assertTrue(line.Analytical(ByteBuffer.wrap(o.toByteArray()), null));
		LineInfo again = new LineInfo(null, null, 0);
		assertTrue(again.Analytical(ByteBuffer.wrap(line.getResult()), null));
		assertEquals(50, again.getM_poLaneInfo().m_ArrayLane.get(0).m_rPos);
	}

	/** A route answer longer than the first read buffer is handed on as the server sent it, with no zero bytes after it. */
	@Test
	public void aLongAnswerIsHandedOnAsSent() throws Exception {
		final byte[] answer = new byte[5000];
		Arrays.fill(answer, (byte) 1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/VNavi4WD", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, 0);
			OutputStream out = new GZIPOutputStream(ex.getResponseBody());
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			Map<String, String> head = new HashMap<String, String>();
			head.put("urlType", "0");
			Map<String, String> data = new HashMap<String, String>();
			data.put("X1", "419040000");
			data.put("Y1", "143640000");
			FileRequest request = new FileRequest(false); // a route request, as NaviEngine2 makes it
			request.SetPostData("enavi_download_path", "route", "http://127.0.0.1:" + server.getAddress().getPort() + "/VNavi4WD",
					head, data, false, true);
			final List<byte[]> got = new ArrayList<byte[]>();
			new DownloadThread(request, new DownloadListener() {
				public void onSaveData(int flag, String key, byte[] bytes) { if (flag == 4) got.add(bytes); }
				public void onPause() {}
				public void isFinish(boolean flag) {}
				public void update(int type, String key, int size, int rate) {}
				public void onTime(String key, int time) {}
				public void onClear(String key) {}
			}).run();
			assertEquals(1, got.size());
			assertTrue(Arrays.equals(answer, got.get(0)));
		} finally {
			server.stop(0);
		}
	}

	/** A plain GET refused by HttpClient is asked again by URLConnection, which reads it plain too. */
	@Test
	public void aPlainGetAskedAgainIsReadPlain() throws Exception {
		final int[] asks = {0};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/poly", ex -> {
			ex.sendResponseHeaders(asks[0]++ == 0 ? 500 : 200, 0);
			ex.getResponseBody().write("v=3".getBytes());
			ex.close();
		});
		server.start();
		try {
			FileRequest request = new FileRequest(true); // as PolyDownLoadManager makes it
			request.SetGetData("enavi_download_poly", "poly", "http://127.0.0.1:" + server.getAddress().getPort() + "/poly", true, false);
			final List<byte[]> got = new ArrayList<byte[]>();
			new DownloadThread(request, new DownloadListener() {
				public void onSaveData(int flag, String key, byte[] bytes) { if (flag == 4) got.add(bytes); }
				public void onPause() {}
				public void isFinish(boolean flag) {}
				public void update(int type, String key, int size, int rate) {}
				public void onTime(String key, int time) {}
				public void onClear(String key) {}
			}).run();
			assertEquals(1, got.size());
			assertEquals("v=3", new String(got.get(0)));
		} finally {
			server.stop(0);
		}
	}

	/** Each of the two routes passes a via point: both via points are kept and the route is read. */
	@Test
	public void twoRoutesWithViaPoints() {
		byte[] route = DriveGuidanceTest.driveRoute(); // each route: time 240000, icon, arrow 0, via 0
		route = patch(route, new int[] { 0x80, 0xA9, 3, 0, 3, 0, 0, 0, 0, 0 }, new int[] { 0x80, 0xA9, 3, 0, 3, 0, 0, 0, 1, 0 });
		route = patch(route, new int[] { 0x80, 0xA9, 3, 0, 1, 0, 0, 0, 0, 0 }, new int[] { 0x80, 0xA9, 3, 0, 1, 0, 0, 0, 2, 0 });
		RouteDataManager m = read(route);
		assertEquals(1, m.getPathSize());
		RouteDataMerge merge = m.getLineInfoPath(0).getVNaviMerg();
		assertEquals(2, merge.m_iViaSize);
		assertEquals("[1, 2]", Arrays.toString(merge.m_iViaIndex));
	}

	/** A route whose first sound is 20 reads no text for the route book, and the route is still read. */
	@Test
	public void routeWhoseFirstSoundIs20() {
		byte[] route = patch(DriveGuidanceTest.driveRoute(), new int[] { 2, '4', '6' }, new int[] { 2, '2', '0' });
		RouteDataManager m = read(route);
		assertEquals(1, m.getPathSize());
		RouteDataMerge merge = m.getLineInfoPath(0).getVNaviMerg();
		assertEquals(2, merge.m_nSubNum);
		assertEquals("", merge.m_RouteBook.m_RouteBookSum.get(0).m_RouteBookInfo.get(1).m_BookInfo);
	}
}
