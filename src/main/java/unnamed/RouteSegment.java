package unnamed;

import com.evleria.navi.pub.GemoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a bus route: its own bus item and alternatives, the stop names, and a walking part.
 */
public class RouteSegment {
	public String name = "";
	public String coord = "";
	public GemoPoint startPoint = null;
	public String startCode = "";
	public String endCode = "";
	public GemoPoint endPoint = null;
	public String startName = "";
	public String endName = "";
	public String walkCoord = "";
	public GemoPoint[] walkPoints = null;
	public WalkPlan walkPlan = null;
	/**
	 * The item given directly in the segment; the entries under alterlist go to items.
	 */
	public BusItem alterItem = null;
	public List<BusItem> items = null;
	
	/**
	 * Unlike the other getters, this parses walkCoord even when it is empty and caches any
	 * non-null result.
	 */
	public GemoPoint[] getWalkPoints(){
		if( walkPoints != null )
			return walkPoints;
		else{
			walkPoints = PointUtils.parsePoints(walkCoord);
			return walkPoints;
		}
	}
	
	public void addItem(BusItem item){
		if( items == null )
			items = new ArrayList<BusItem>();
		items.add(item);
	}
}
