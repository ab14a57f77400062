/*
 * Holds the four map points of a 3D junction arrow: twist point, next turn point, turning point
 * and previous turn point.
 */
package com.evleria.navi.data;

import com.evleria.maplet.MapCoordinate;

class TurnPoints {
	// 立体路口箭头
	public MapCoordinate point1; // 箭头扭转点
	public MapCoordinate point2; // 下一转点
	public MapCoordinate point3; // 转向点（最大扭转点)
	public MapCoordinate point4; // 上一转点

	public TurnPoints(){
		point1 = new MapCoordinate();
		point2 = new MapCoordinate();
		point3 = new MapCoordinate();
		point4 = new MapCoordinate();
	}
}
