/*
 * Describes a whole walk navigation path: its total length and time, the step count, the via
 * points and their indexes, the full point list, its steps, the bounding rectangle, and the start,
 * end and centre points. Only the point list and the rectangle can be read back through getters.
 */
package com.evleria.navi.walk.model;

import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.pub.GemoPoint;

import java.util.List;

/**
 * 一条步行导航路线，由 VoiceTool.speechTextMerge 从 WalkRoute 生成。
 */
public class MapNaviPath {
	private int allLength;
	private int allTime;
	private int stepsCount;
	private int[] wayPointIndex;
	private List<GemoPoint> wayPoint;
	private List<GemoPoint> coordList;
	private List<MapNaviStep> steps;
	private RectPoint rectPoint;
	private GemoPoint startPoint;
	private GemoPoint endPoint;
	private GemoPoint centerForPath;

	public void setAllLength(int allLength) {
		this.allLength = allLength;
	}

	public void setAllTime(int allTime) {
		this.allTime = allTime;
	}

	public void setStepsCount(int stepsCount) {
		this.stepsCount = stepsCount;
	}

	/**
	 * The caller's array is stored by reference, not copied, so later changes to it show through
	 * here.
	 */
	public void setWayPointIndex(int[] wayPointIndex) {
		this.wayPointIndex = wayPointIndex;
	}

	public void setWayPoint(List<GemoPoint> wayPoint) {
		this.wayPoint = wayPoint;
	}

	public List<GemoPoint> getCoordList() {
		return coordList;
	}

	/**
	 * The list is stored by reference, and getCoordList returns that same list, so edits through
	 * either side affect both.
	 */
	public void setCoordList(List<GemoPoint> coordList) {
		this.coordList = coordList;
	}

	public void setSteps(List<MapNaviStep> steps) {
		this.steps = steps;
	}

	public RectPoint getRectPoint() {
		return rectPoint;
	}

	public void setRectPoint(RectPoint rectPoint) {
		this.rectPoint = rectPoint;
	}

	public void setStartPoint(GemoPoint startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(GemoPoint endPoint) {
		this.endPoint = endPoint;
	}

	public void setCenterForPath(GemoPoint centerForPath) {
		this.centerForPath = centerForPath;
	}
}
