package com.evleria.maplet.tools;

/**
 *	线段的起点(sx, sy)和终点(ex, ey)
 */
public class AEELine {
	/**
	 * Shorts limit each coordinate to the range -32768 to 32767.
	 */
	public short sx, sy, ex, ey;
}
