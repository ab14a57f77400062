/*
 * Declares two-way conversion between map coordinates and screen pixels, either filling a
 * caller-supplied object or returning the result, plus a distance-to-pixels conversion and the
 * current map envelope.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;

/**
 * 地图屏幕像素坐标与经纬度转换接口
 */
public interface Projection {
	// 经纬度坐标转换为屏幕坐标
	void toPixels(int MCx, int MCy, ScrCoordinate point);

	ScrCoordinate toPixels(int MCx, int MCy);

	void toPixels(MapCoordinate point, ScrCoordinate pixels);

	ScrCoordinate[] toPixels(int[] mapcoordsx, int[] mapcoordsy);

	// 屏幕坐标转换为经纬度坐标
	MapCoordinate fromPixels(int x, int y);

	void fromPixels(int x, int y, MapCoordinate coordinate);

	int metersToEquatorPixels(int dis);

	MapEnvelope getMapEnvelope();

}
