package unnamed;

import com.evleria.navi.pub.GemoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level route search result: header values from the root and scalar tags, plus the list of
 * candidate bus routes.
 */
public class RouteResult {
	public String version = "";
	public String versionName = "";
	public String serverName = "";
	public String searchTime = "";
	public int reason = 0;
	public int count = 0;
	public boolean cache = false;    //是否使用缓存 "真"还是"假" 
	public GemoPoint startPoint = null;    //开始点的经纬度表示 
	public GemoPoint endPoint = null;    //结束点的经纬度表示
	public int startEndDistance = 0;    //直线距离
	public String isNight = "";    //是否夜乘车
	public List<BusRoute> buses = null;
	
	/**
	 * The list is created on the first add, so buses stays null when the result has no bus.
	 */
	public void addBus(BusRoute bus){
		if( buses == null )
			buses = new ArrayList<BusRoute>();
		buses.add(bus);
	}

	/**
	 * Clears only version, reason, count, isNight and buses; the other fields keep their values.
	 */
	public void reset() {
		version = "";
		reason = 0;
		count = 0;
		isNight = "";
		if( buses != null )
			buses.clear();
		buses = null;
	}
}
