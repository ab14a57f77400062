/*
 * Holds one entry of a drawn route list: a distance, a direction, a start POI, sound data and
 * colors, all stored as given.
 */
package com.evleria.widget;

import com.evleria.pubobj.PoiBase;

// 路线绘制列表项
public class RoutePoiBase
{
	public int dist;
	public short routeDir;
	public PoiBase poi_start;
	public int[] soundplayer;
	public String soundPlayerString;
	public int[] aloneColor;
	
	public RoutePoiBase(int dist,short routeDir,PoiBase poi_start , int[] soundplayer , String soundPlayerString,int[] alone)
	{
		this.dist = dist;
		this.routeDir = routeDir;
		this.poi_start = poi_start;
		this.soundplayer = soundplayer;
		this.soundPlayerString = soundPlayerString;
		// The arrays are kept by reference, so later changes by the caller show through here.
		this.aloneColor = alone;
	}
	
}
