package com.evleria.maplet.tools;

/**
 * Sine and cosine in the map engine's fixed point, where 1024 means 1 (see MapRotator).
 */
public class MathToolSet {
	public static int getSinByArc(double arc) {
		return (int) Math.round(Math.sin(arc) * 1024);
	}

	public static int getCosByArc(double arc) {
		return (int) Math.round(Math.cos(arc) * 1024);
	}
}
