/*
 * Checks that MapCoordinate reports error codes for zero and negative positions. Also checks how
 * MapEnvelope grows from points, coordinates and other envelopes, and that touching borders count
 * for intersect but not for include.
 */
package com.evleria.maplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evleria.navi.pub.GemoPoint;

import org.junit.Test;

/**
 * The rules of map coordinates and envelopes (1/3600000 degree).
 */
public class MapCoordinateTest {
	@Test
	public void aCoordinateReportsAZeroOrNegativePosition() {
		// A position with both values positive carries error code -1.
		assertEquals(-1, new MapCoordinate(419050000, 143690000).m_ierrorCode);
		assertEquals(GemoPoint.POINT_ERROR_CODE_0, new MapCoordinate(0, 143690000).m_ierrorCode);
		// negative wins over zero
		assertEquals(GemoPoint.POINT_ERROR_CODE_1, new MapCoordinate(-5, 0).m_ierrorCode);
	}

	@Test
	public void envelopeBordersIntersectButDoNotInclude() {
		MapEnvelope a = new MapEnvelope(), b = new MapEnvelope();
		// Each ext2inc widens the envelope to take in the point, so start becomes (100, 200) and
		// end (300, 400).
		a.ext2inc(100, 200);
		a.ext2inc(300, 400);
		b.ext2inc(new MapCoordinate(300, 400));
		b.ext2inc(new MapCoordinate(500, 600));
		assertEquals(100, a.m_iStartLon);
		assertEquals(200, a.m_iStartLat);
		// a and b share only the corner (300, 400), which is enough to intersect.
		assertTrue(a.intersect(b));
		assertFalse(a.intersect(null));
		// (300, 300) lies on a's end border and is left out, while (299, 399) inside it is
		// included.
		assertFalse(a.include(new MapCoordinate(300, 300)));
		assertTrue(a.include(new MapCoordinate(299, 399)));
		// Growing by a whole envelope takes a's start, so b spans 100..500 by 200..600.
		b.ext2inc(a);
		assertEquals(100, b.m_iStartLon);
		assertEquals(600, b.m_iEndLat);
	}
}
