/*
 * Checks the pure rules that guidance rests on by calling static methods and comparing their
 * results: ground distances in the 1/1000 arc-second grid, turn angles at a corner, the icon codes
 * for heading and end direction, and the Chinese wording of spoken distances. The tests share no
 * state, so they can run in any order.
 */
package com.evleria.navi.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The distance, bearing, turn and spoken-distance rules that guidance rests on. */
public class GuidanceRulesTest {
	/**
	 * One degree is 3600 arc-seconds times 1000, so 116 degrees is 417,600,000 in these units.
	 */
	private static final int DEG = 3600000; // coordinates are 1/1000 arc-seconds

	@Test
	public void distancesInMetres() {
		assertEquals(111120, GisToolSet.GetLonLatDist(new GemoPoint(116 * DEG, 39 * DEG),
				new GemoPoint(116 * DEG, 40 * DEG)), 1);
		// At latitude 60 a degree of longitude shrinks by cos 60 = 0.5, to about 55,560 metres.
		assertEquals(55560, GisToolSet.GetLonLatDist(10 * DEG, 60 * DEG, 11 * DEG, 60 * DEG), 50);
		GemoPoint foot = new GemoPoint();
		// (5,3) drops straight onto the segment from (0,0) to (10,0), so the distance is 3 and the
		// foot written into the passed point is (5,0).
		assertEquals(3, GisToolSet.GetPointLineDist(5, 3, 0, 0, 10, 0, foot), 1e-9);
		assertEquals("5,0", foot.x + "," + foot.y);
		assertEquals("beyond the end the foot is the end point", 2,
				GisToolSet.GetPointLineDist(-2, 0, 0, 0, 10, 0, foot), 1e-9);
		assertEquals("0,0", foot.x + "," + foot.y);
	}

	@Test
	public void bearingsAndTurns() {
		assertEquals(45, PubFunction.getAngleToNorth(1, 1), 1e-9);
		assertEquals(135, PubFunction.getAngleToNorth(1, -1), 1e-9);
		assertEquals(225, PubFunction.getAngleToNorth(-1, -1), 1e-9);
		assertEquals(315, PubFunction.getAngleToNorth(-1, 1), 1e-9);
		GemoPoint a = new GemoPoint(0, 0), corner = new GemoPoint(0, 4000);
		// The angle is measured from the incoming leg, which runs north from (0,0) to (0,4000), to
		// the outgoing leg at the same corner.
		assertEquals("straight on", 180, PubFunction.Get2LineAgle(a, corner, corner, new GemoPoint(0, 8000)), 1e-9);
		assertEquals("right turn", 270, PubFunction.Get2LineAgle(a, corner, corner, new GemoPoint(5000, 4000)), 1e-9);
		assertEquals("left turn", 90, PubFunction.Get2LineAgle(a, corner, corner, new GemoPoint(-5000, 4000)), 1e-9);
		// heading icons: 16 sectors of 22.5 degrees paired, north wrapping round
		assertEquals(384, DecideNedds.getDirection(350));
		assertEquals(384, DecideNedds.getDirection(10));
		assertEquals(381, DecideNedds.getDirection(100));
		assertEquals(382, DecideNedds.getDirection(260));
		// end direction: destination to the right 390, to the left 389, none below speed 20
		assertEquals(390, DecideNedds.getEndDirection(350, 10, 30));
		assertEquals(389, DecideNedds.getEndDirection(10, 350, 30));
		assertEquals(-1, DecideNedds.getEndDirection(10, 350, 19));
	}

	@Test
	public void spokenDistances() {
		assertEquals("三百零五米", DecideNedds.TransNumToCh(305));
		assertEquals("十二米", DecideNedds.TransNumToCh(12));
		assertEquals("两米", DecideNedds.TransNumToCh(2));
		// Kilometres round half down: 1500 metres reads as one kilometre and 1501 as two.
		assertEquals("一公里", DecideNedds.TransNumToCh(1500));
		assertEquals("两公里", DecideNedds.TransNumToCh(1501));
		assertNull(DecideNedds.TransNumToCh(0));
	}

	/** Kilometres whose tens digit is 0 read a 零 before the units: 105 km is not 一百五. */
	@Test
	public void spokenKilometresWithAZeroTens() {
		assertEquals("一百零五公里", DecideNedds.TransNumToCh_Aid(105000, false));
	}
}
