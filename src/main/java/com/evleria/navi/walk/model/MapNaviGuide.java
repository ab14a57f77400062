/*
 * Holds one guide point's time, length, icon type, name and coordinate; the shown code only sets
 * these fields, through plain setters.
 */
package com.evleria.navi.walk.model;

import com.evleria.navi.pub.GemoPoint;

/**
 * 步行引导点：出发地、每个转向点和目的地。
 */
public class MapNaviGuide {
	private int time;
	private int length;
	private int iconType;
	private String name;
	private GemoPoint coord;

	public void setTime(int time) {
		this.time = time;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCoord(GemoPoint coord) {
		this.coord = coord;
	}
}
