package com.evleria.maplet.mapex;

/**
 * A screen point in pixels, held in shorts as MapCoordinateMgr stores its screen arrays.
 */
public class ScrCoordinate {
	public short x;
	public short y;

	public ScrCoordinate() {
	}

	public ScrCoordinate(short x, short y) {
		this.x = x;
		this.y = y;
	}
}
