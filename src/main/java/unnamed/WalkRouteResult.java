/*
 * A parsed foot route: error code and text, length, origin and destination, polyline points with
 * their count and bounding rectangle, and the requested endpoints. Coordinate strings arrive as
 * comma-separated degree pairs and are stored as ints scaled by 3600000, with the fraction
 * truncated toward zero. The constructor is protected, so instances come from same-package code
 * such as RouteXmlParser.
 */
package unnamed;

import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.pub.GemoPoint;

import java.io.Serializable;
import java.util.ArrayList;

/** path */
public class WalkRouteResult implements Serializable {
	
	/**
	 * Set by setEndpoints; WalkRouteManager.isSameRoute compares against these.
	 */
	GemoPoint fromPoint = null;
	GemoPoint toPoint = null;

	// 错误编码
	public String errorInfo="";
	public int errorCode = 0;

	// 基本参数
	public int length = 0; // 路径长度
	public GemoPoint origin = new GemoPoint(); // 起点坐标
	public GemoPoint destination = new GemoPoint(); // 目的地坐标

	public ArrayList<GemoPoint> polyline = new ArrayList<GemoPoint>(); // 存线点
	public int pointCount = 0; // 点的个数

	// 路径矩形
	public RectPoint boundingRect = null;

	protected WalkRouteResult() {
	}

	/**
	 * 返回路径矩形
	 */
	public RectPoint getBoundingRect() {
		return boundingRect;
	}

	/**
	 * 设置错误信息，便于显示
	 * 
	 * @param info 错误信息
	 */
	public void setErrorInfo(String info) {
		errorInfo = info;
	}

	/**
	 * 设置长度
	 * 
	 * @param l 长度
	 */
	public void setLength(int l) {
		length = l;
	}

	/**
	 * 设置端点
	 * 
	 * @param fromPoint 起点
	 * @param toPoint 目的地
	 */
	public void setEndpoints(GemoPoint fromPoint, GemoPoint toPoint) {
		this.fromPoint = new GemoPoint(fromPoint);
		this.toPoint = new GemoPoint(toPoint);
	}

	/**
	 * 设置起点坐标
	 * 
	 * @param orv 字符串，以度记的，逗号分隔
	 */
	public void setOrigin(String orv) {
		if (orv != null) {
			String[] coords = orv.split(",");
			// For example, "116.5,39.5" gives x = 419400000 and y = 142200000. A value with no
			// comma throws on coords[1].
			origin.x = (int) (Double.parseDouble(coords[0]) * 3600000);
			origin.y = (int) (Double.parseDouble(coords[1]) * 3600000);
		}
	}

	/**
	 * 设置目的地
	 * 
	 * @param dnv 字符串，以度记的，逗号分隔
	 */
	public void setDestination(String dnv) {
		if (dnv != null) {
			String[] coords = dnv.split(",");
			destination.x = (int) (Double.parseDouble(coords[0]) * 3600000);
			destination.y = (int) (Double.parseDouble(coords[1]) * 3600000);
		}
	}

	/**
	 * 设置经过的点
	 */
	public void parsePolyline(String xys) {
		if (xys != null) { // 分析点
			// A fresh rectangle is made on each call, but polyline is not cleared, so a second
			// call appends to the earlier points.
			boundingRect = new RectPoint();
			// Points are separated by "$", escaped because split takes a regex; each point is an
			// "x,y" pair in degrees.
			String[] points = xys.split("\\$"); // 点与点的分隔，$
			for (int i = 0; i < points.length; i++) {
				String xy = points[i];
				String[] coords = xy.split(",");
				GemoPoint gp = new GemoPoint();
				gp.x = (int) (Double.parseDouble(coords[0]) * 3600000);
				gp.y = (int) (Double.parseDouble(coords[1]) * 3600000);
				// 顺便设置矩形范围
				boundingRect.setM_RectMaxLat(gp.y);
				boundingRect.setM_RectMaxLon(gp.x);
				boundingRect.setM_RectMinLat(gp.y);
				boundingRect.setM_RectMinLon(gp.x);
				polyline.add(gp);
			}
			// Counts every point in polyline, including any added by earlier calls.
			pointCount = polyline.size();
		}
	}

}
