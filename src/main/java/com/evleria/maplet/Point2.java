/*
 * Serializable pair of ints, used by HelloMap both as lon/lat and as screen x/y.
 */
package com.evleria.maplet;

import java.io.Serializable;

public class Point2 implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public Point2() {

	}

	public Point2(int aX, int aY) {
		x = aX;
		y = aY;
	}

	@Override
	public String toString() {
		return "x=" + x + " y=" + y;
	}

}
