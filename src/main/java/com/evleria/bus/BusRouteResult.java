/*
 * Carries a parsed plan result: status 0 means success to the query thread, mode records the
 * display setting, and rect points collect in a list the constructor creates empty.
 */
package com.evleria.bus;

import com.evleria.navi.dataprocessing.RectPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 线路详情运算结果
 */
public class BusRouteResult
{
	public int status = 0;

	public int mode = 0;

	public Vector<Vector<Object>> routeData;
	
	public String lineName;
	
	public List<RectPoint> rectPoints;
	
	public BusRouteResult()
	{
		rectPoints = new ArrayList<RectPoint>();
	}
	
	public void addRectPoint(RectPoint point)
	{
		rectPoints.add(point);
	}
	
}
