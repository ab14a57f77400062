/*
 * Groups the four points of a turn marker: the arrow tip and the left, middle and right base
 * points, each created empty by the constructor.
 */
package com.evleria.navi.dataprocessing;

import com.evleria.navi.pub.GemoPoint;

class TurnPoints {
	// 1 箭头
	public GemoPoint point1;
	// 2 左底座
	public GemoPoint point2;
	// 3 中底座
	public GemoPoint point3;
	// 4 右底座
	public GemoPoint point4;

	TurnPoints() {
		point1 = new GemoPoint();
		point2 = new GemoPoint();
		point3 = new GemoPoint();
		point4 = new GemoPoint();
	}
}
