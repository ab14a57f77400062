package com.evleria.maplet.mapex;

import android.view.ViewGroup;

import com.evleria.maplet.Point2;

/**
 * Where HelloMap lays out a child view: c is the mode (0: at the map point d, shifted by e/f pixels;
 * otherwise at the screen pixel e/f), g the gravity that aligns the child on that spot.
 */
public class MapLayoutParams extends ViewGroup.LayoutParams {
	public int c;
	public Point2 d;
	public int e;
	public int f;
	public int g;

	public MapLayoutParams(int width, int height, Point2 point, int x, int y, int gravity) {
		super(width, height);
		c = 0;
		d = point;
		e = x;
		f = y;
		g = gravity;
	}

	public MapLayoutParams(int width, int height, int x, int y, int gravity) {
		super(width, height);
		c = 1;
		e = x;
		f = y;
		g = gravity;
	}
}
