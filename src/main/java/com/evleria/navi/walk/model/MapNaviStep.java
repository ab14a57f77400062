/*
 * Holds one step of a walk path: its length, time, traffic-light count, start and end indexes, and
 * its own points; fields are only set.
 */
package com.evleria.navi.walk.model;

import com.evleria.navi.pub.GemoPoint;

import java.util.List;

/**
 * 步行路线中的一步（一个分段）。
 */
public class MapNaviStep {
	private int length;
	private int startIndex;
	private int endIndex;
	private int time;
	private int trafficLightNumber;
	private List<GemoPoint> coords;

	public void setLength(int length) {
		this.length = length;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setTrafficLightNumber(int trafficLightNumber) {
		this.trafficLightNumber = trafficLightNumber;
	}

	/**
	 * The list is stored by reference, not copied.
	 */
	public void setCoords(List<GemoPoint> coords) {
		this.coords = coords;
	}
}
