/*
 * Holds one bus leg of a route as raw strings and numbers that the route parser fills in, and
 * turns the packed coordinate, stop-ID and stop-name strings into arrays when they are first
 * requested. Each getter parses its source string once and keeps the result in a private field.
 * Later calls return that kept array, so changing the public string after the first call does not
 * change what the getter returns.
 */
package unnamed;

import com.evleria.navi.pub.GemoPoint;

public class BusItem {
	public String busId = "";
	public String busName = "";
	public int busType = 0;
	public String startId = "";
	public String endId = "";
	public String startTime = "";
	public String endTime = "";
	public int passDepotCount = 0;
	public String passDepotId = "";
	/**
	 * Filled by getPassDepotIdArray and stays null until a call finds a non-empty passDepotId.
	 */
	private String[] passDepotIdArray = null;
	public String passDepotName = "";
	private String[] passDepotNameArray = null;
	public int driverLength = 0;
	public int driverTime = 0;
	public int footLength = 0;
	public int footTime = 0;
	public String coordinateList = "";
	private GemoPoint[] coordinatePoints = null;
	public String passDepotCoordinate = "";
	private GemoPoint[] passDepotPoints = null;
	
	/**
	 * Returns null when coordinateList is null or empty. If parsePoints yields null, nothing is
	 * kept and the next call parses again.
	 */
	public GemoPoint[] getCoordinates(){
		if( coordinatePoints != null )
			return coordinatePoints;
		else if( coordinateList != null && !coordinateList.equals("") ){
			coordinatePoints = PointUtils.parsePoints(coordinateList);
			return coordinatePoints;
		}
		return null;
	}
	
	public GemoPoint[] getPassDepotPoints(){
		if( passDepotPoints != null )
			return passDepotPoints;
		else if( passDepotCoordinate != null && !passDepotCoordinate.equals("") ){
			passDepotPoints = PointUtils.parsePoints(passDepotCoordinate);
			return passDepotPoints;
		}
		return null;
	}
	
	public String[] getPassDepotIdArray(){
		if( passDepotIdArray != null )
			return passDepotIdArray;
		else if( passDepotId != null && !passDepotId.equals("") ){
			passDepotIdArray = PointUtils.splitSpaces(passDepotId);
			return passDepotIdArray;
		}
		return null;
	}
	
	public String[] getPassDepotNameArray(){
		if( passDepotNameArray != null )
			return passDepotNameArray;
		else if( passDepotName != null && !passDepotName.equals("") ){
			passDepotNameArray = PointUtils.splitSpaces(passDepotName);
			return passDepotNameArray;
		}
		return null;
	}
}
