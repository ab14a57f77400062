/*
 * One road stretch of a walking plan, with its coordinate string parsed into points on first use.
 */
package unnamed;

import com.evleria.navi.pub.GemoPoint;

public class RouteInfo {
	//途径主路
	public String mainRoad = "";
	//途径辅路
	public String assistRoad = "";
	//途径名路
	public String road = "";
	//该段路长度
	public String distance = "";
	//该段路坐标点序列
	public String coords = "";
	private GemoPoint[] points = null;
	
	/**
	 * Returns null while coords is null or empty. After the first successful parse, the cached
	 * points are returned and later changes to coords are ignored.
	 */
	public GemoPoint[] getPoints(){
		if( points == null && coords != null && !coords.equals("") )
			points = PointUtils.parsePoints(coords);
		return points;
	}
}
