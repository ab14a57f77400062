package com.evleria.maplet;

import com.evleria.navi.pub.GemoPoint;

/**
 * A map coordinate (lon/lat in 1/3600000 degree) under its first name: the program's GemoPoint
 * (whose SetMapCoordinate sets it) carries it under the later one.
 */
public class MapCoordinate extends GemoPoint {
	public MapCoordinate() {
	}

	public MapCoordinate(int x, int y) {
		super(x, y);
	}
}
