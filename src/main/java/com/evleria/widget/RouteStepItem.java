package com.evleria.widget;

import com.evleria.pubobj.PoiBase;

/**
 * One step of the guidance route's list (RouteMapState.buildNaviRouteList): how long the road
 * is, its name, and the id that the list gives the step.
 */
public class RouteStepItem {
	public int distance;
	public String name;
	public int index;

	public RouteStepItem(int distance, short direction, PoiBase end, int[] soundPlayer, String soundFile,
			int[] soundClone, int index) {
		this.distance = distance;
		this.name = end.name;
		this.index = index;
	}
}
