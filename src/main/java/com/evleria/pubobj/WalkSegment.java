package com.evleria.pubobj;

import com.evleria.navi.pub.GemoPoint;

import java.util.Vector;

/**
 * A walk between two bus legs of a bus plan (a "froute" of the plan XML that XmlResponseParser
 * reads): where it starts and ends, its length in metres and its points.
 */
public class WalkSegment {
	public GemoPoint start;
	public GemoPoint end;
	public int length;
	public Vector<GemoPoint> points;
}
