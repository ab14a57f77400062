/*
 * Setter-only holder: start name and coordinates in initname, x1 and y1, destination in desname,
 * x2 and y2, each set separately.
 */
package com.evleria.navi.routerecoder;

/**
 * 轨迹的起终点（road 表的 initname、x1、y1、desname、x2、y2）。
 */
public class PointInfo {
	private String initname;
	private int x1;
	private int y1;
	private String desname;
	private int x2;
	private int y2;

	public void setInitname(String initname) {
		this.initname = initname;
	}

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public void setY1(int y1) {
		this.y1 = y1;
	}

	public void setDesname(String desname) {
		this.desname = desname;
	}

	public void setX2(int x2) {
		this.x2 = x2;
	}

	public void setY2(int y2) {
		this.y2 = y2;
	}
}
