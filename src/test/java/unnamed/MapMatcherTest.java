/*
 * Tests map matching against road data fetched over HTTP from a local server on a free port. The
 * server answers "/mp?id=…" with a tile index or a road list, both built here as little-endian
 * binary, and answers 404 for anything else. Before each test, setup polls the matcher's road
 * index until it reports routes at a point on the roads. The tests then check snapping without
 * history, a track staying on its own road, the speed cut-off, and the hash equality of
 * TimedCoordinate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Map matching against road tiles that a local map-matching server hands out: two parallel
 * east-west roads 36 m apart (link 1 at lat 35.04, link 2 at lat 35.0401), not joined.
 */
@RunWith(RobolectricTestRunner.class)
public class MapMatcherTest {
	/**
	 * U converts degrees into the integer units of the tile data. For example, 0.02° = 72000 units
	 * and 0.001° = 3600 units.
	 */
	private static final int TILE = 527940, U = 3600000;
	private static final int LON0 = (int) (139.05 * U), LAT0 = (int) (35.04 * U);
	private HttpServer server;
	private MapMatcher mm;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mp", ex -> {
			// Keeps only the digits after "id=" and drops the rest, so the query must begin with
			// id=.
			long pos = Long.parseLong(ex.getRequestURI().getQuery().replaceAll("id=(\\d+).*", "$1"));
			// Ids are the tile number shifted left 16 bits plus an entry number: entry 0 is the
			// index and entry 1 the roads. TILE << 16 = 34599075840 needs a long, because it
			// overflows an int.
			byte[] body = pos == (long) TILE << 16 ? index() : pos == ((long) TILE << 16) + 1 ? roads() : null;
			// A 404 with length -1 sends no body. ex.close() then ends the exchange, since no
			// response stream was closed on this path.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
			ex.close();
		});
		server.start();
		mm = new MapMatcher(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/mp");
		// Waits up to 100 × 50 ms = 5 s for the fetched roads to show up as routes at 35.04,
		// 139.06.
		for (int i = 0; i < 100 && mm.roadIndex.queryRoutes(35.04, 139.06).routes.isEmpty(); i++) {
			Thread.sleep(50);
		}
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Writes the leading int 1 before returning, so each size passed in includes those 4 bytes.
	 */
	private static ByteBuffer buf(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putInt(1);
	}

	private static byte[] index() {
		// Seven ints (28 bytes). The box runs from LON0 to LON0 + 72000 (139.05° to 139.07°) and
		// from LAT0 ± 3600 (35.039° to 35.041°).
		return buf(28).putInt(LON0).putInt(LAT0 - 3600).putInt(LON0 + 72000).putInt(LAT0 + 3600).putInt(0).putInt(0).array();
	}

	/** Entry 1: two 2-point roads 0.02 degrees long, both ways (class 0), 8-byte delta coding. */
	private static byte[] roads() {
		ByteBuffer b = buf(16 + 2 * 51).putInt(1).putInt(0).putInt(2);
		for (int id = 1; id <= 2; id++) {
			// Coordinates are offsets from the box's south-west corner, which is (LON0, LAT0 −
			// 3600). Road 1 gets dy 3600, giving 35.04, and road 2 gets 3960, giving 35.0401, as
			// the snap assertions expect.
			int dy = 3600 + (id - 1) * 360;
			b.putLong(id).putLong(id * 10).putLong(id * 10 + 1).put(new byte[] {0, 1, 0, 0});
			b.put((byte) (2 * 8 + 7)).put((byte) 0).put((byte) 0);
			// The first point is stored as its interleaved code, and the second as the difference
			// from the first.
			b.putLong(interleave(0, dy)).putLong(interleave(72000, dy) - interleave(0, dy));
		}
		return b.array();
	}

	/**
	 * Bit i of x goes to bit 2i and bit i of y to bit 2i+1. For example, interleave(3, 1) = 1 + 4
	 * + 2 = 7.
	 */
	private static long interleave(int x, int y) {
		long v = 0;
		for (int i = 0; i < 32; i++) {
			// The bit is cast to long before the shift, because shifts up to 63 are beyond an int.
			v |= ((long) (x >> i & 1)) << (2 * i) | ((long) (y >> i & 1)) << (2 * i + 1);
		}
		return v;
	}

	@Test
	public void withoutHistoryAPointSnapsToTheNearestRoad() {
		// 17 m north of road 1, 14 m south of road 2
		MapMatcher.MatchResult r = mm.match(35.04016, 139.06, 0, 1000, 5);
		// With no history, 35.04016 lies 0.00006° from road 2 but 0.00016° from road 1, so road 2
		// wins.
		assertEquals(2, r.getLinkId());
		assertEquals(35.0401, r.getSnapLng(), 1e-6);
	}

	@Test
	public void aTrackStaysOnItsRoadWhenAPointDriftsNearerTheOther() {
		// Five points on road 1, 0.001° apart, give the track a history on link 1. The later point
		// that lies nearer to road 2 is then kept on link 1.
		for (int i = 0; i < 5; i++) {
			assertEquals(1, mm.match(35.04, 139.055 + i * 0.001, 1, 1000 + i, 5).getLinkId());
		}
		MapMatcher.MatchResult r = mm.match(35.04016, 139.06, 1, 2000, 5);
		assertEquals(1, r.getLinkId());
		assertEquals(35.04, r.getSnapLng(), 1e-6);
		// too fast (over 15) or standing: the raw point is returned, not matched
		assertEquals(0, mm.match(35.04016, 139.061, 1, 3000, 16).getLinkId());
	}

	@Test
	public void aPointEqualButForARoundingErrorFindsWhatWasKeptForIt() {
		// as the candidate cache keeps a point's candidates
		Map<TimedCoordinate, String> kept = new HashMap<>();
		// In double arithmetic, 0.1 + 0.2 is 0.30000000000000004, not 0.3. The lookup only
		// succeeds if TimedCoordinate's equals and hashCode treat the two as equal.
		kept.put(new TimedCoordinate(0.1 + 0.2, 139.06, 1000), "candidates");
		assertEquals("candidates", kept.get(new TimedCoordinate(0.3, 139.06, 1000)));
	}
}
