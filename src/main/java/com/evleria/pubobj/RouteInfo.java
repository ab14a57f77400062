/*
 * Describes one route or line in a travel plan: its full-name text, geometry points, stop POIs,
 * start and end points, bounds, price figures and display data. Helpers pull the line name and the
 * last dash-separated part of the bracketed section out of fullName. The constructor gives every
 * list and point field its own fresh object, so the coordinate setters can write into startPoint,
 * endPoint, position and center at once. Those setters take decimal degrees, scale them by 3600000
 * and skip any axis passed as -1.
 */
package com.evleria.pubobj;

import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.pub.GemoPoint;

import java.io.Serializable;
import java.util.Vector;

public class RouteInfo implements Serializable
{
	
	/**
	 * Read in the form name(part-part) by getName and getSegNameInfo, both of which need it
	 * non-null.
	 */
	private String fullName;
	private String alias;
	private int typeCode;
	private int direction;
	private int startIndex;
	private int endIndex;
	private Vector<GemoPoint> points;
	
	private Vector<PoiBase> stops;
	/**
	 * Kept apart from points: setPoints does not update this count, and setPointCount does not
	 * touch the vector.
	 */
	private int pointCount; 
	private int status; 
	private String startStation; 
	private int transportMode; 
	private GemoPoint startPoint; 
	private String prefix; 
	
	private int sortIndex; 
	private GemoPoint endPoint;
	private RectPoint bounds;
	
	private String fullText;

	/** Fare of this ride and of the whole plan, and the ids of the exit and entrance stations. */
	private int price;
	private int totalPrice;
	private int exitId;
	private int entranceId;
	
	public int code;
	public GemoPoint position;
	public String label;
	public int level;
	public GemoPoint center;
	public String note;
	
	
	/**
	 * Allocates new Vectors and GemoPoints for each instance, so two RouteInfo objects never share
	 * a point or list unless a setter passes one in.
	 */
	public RouteInfo()
	{
		fullName = null;
		alias = null;
		typeCode = 0;
		direction = 0;
		startIndex = 0;
		endIndex = 0;
		points = new Vector<GemoPoint>();
		
		stops = new Vector<PoiBase>();
		pointCount = 0;
        status = 0;
        startStation = null;
        transportMode = 0;
        startPoint = new GemoPoint();
        prefix = null;
        
        sortIndex = 0;
        endPoint = new GemoPoint();
        bounds = null;
        
        fullText = null;
        
        code = 0;
        position = new GemoPoint();
        label = null;
        level = 0;
        center = new GemoPoint();
        note = null;
	}
	

	// Getter / Setter


	public String getName() {
		String nameStr = null;
		int bracket = this.fullName.indexOf("(");
		nameStr = (bracket >= 0) ? this.fullName.substring(0, bracket) : this.fullName;
		return nameStr;
	}
	
	public String getFullName() {
		return fullName;
	}


	public void setFullName(String fullName) {
		this.fullName = fullName;
	}


	public String getAlias() {
		return alias;
	}


	public void setAlias(String alias) {
		this.alias = alias;
	}


	public int getTypeCode() {
		return typeCode;
	}


	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}


	public int getDirection() {
		return direction;
	}


	public void setDirection(int direction) {
		this.direction = direction;
	}


	public int getStartIndex() {
		return startIndex;
	}


	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}


	public int getEndIndex() {
		return endIndex;
	}


	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}


	public Vector<GemoPoint> getPoints() {
		return points;
	}


	public void setPoints(Vector<GemoPoint> points) {
		this.points = points;
	}


	public Vector<PoiBase> getStops() {
		return stops;
	}


	public void setStops(Vector<PoiBase> stops) {
		this.stops = stops;
	}


	public int getPointCount() {
		return pointCount;
	}


	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}

	public String getSegNameInfo() {
		 
		 String istart = "(";
		 String iend = ")";
		 String segStr = "";
		 int start = this.fullName.indexOf(istart);
		 int end = this.fullName.indexOf(iend);
	     String strSub = "";
	     if(start>0&&end>0){
	         strSub= this.fullName.substring(start,end);
	     }
	     if(strSub != null){
	    	 // 括号内以"-"分隔，取最后一段
	         String []str = strSub.split("-");
	         if(str.length >= 2){
	             // The loop assigns only on its final pass, so segStr ends as the last piece.
	             for(int i=0; i<str.length; i++){
	                 if((str.length-1) == i){
	                	 segStr = str[str.length-1];
	                 }
	             }
	         } 
	     }
		
	     
		return segStr;
	}


	public void setEndPoint(GemoPoint endPoint) {
		this.endPoint = endPoint;
	}


	public RectPoint getBounds() {
		return bounds;
	}


	public void setBounds(RectPoint bounds) {
		this.bounds = bounds;
	}
	
	public String getSuffix() {
		String str = "";
		
		// Cuts the first prefix.length() characters off fullText whenever fullText contains prefix
		// anywhere; for example, "Bus 12" with prefix "Bus " gives "12". A null value on either
		// side, a prefix not contained in fullText, or an empty prefix gives "".
		if ((fullText != null) && (prefix != null) &&
			(fullText.contains(prefix))) 
		{
			int preLen = prefix.length();
			if (preLen > 0)
			{
				str = fullText.substring(preLen, fullText.length());
			}
		}
				
		return str;
    }
		
	public void setFullText(String fullText) {
		this.fullText = fullText;
	}


	public int getCode() {
		return code;
	}


	public void setCode(int code) {
		this.code = code;
	}


	public GemoPoint getPosition() {
		return position;
	}


	/**
	 * Stores degrees as int degrees times 3600000, truncated, so 2.5 becomes 9000000. An axis
	 * passed as -1 keeps its old value, so -1 degrees itself cannot be stored through this setter.
	 */
	public void setPosition(float x, float y) {
		if (x != -1) {
			this.position.x = (int)(x*3600000);
		}
		if (y != -1) {
			this.position.y = (int)(y*3600000);
		}
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public int getLevel() {
		return level;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public GemoPoint getCenter() {
		return center;
	}


	/**
	 * Same scaling and -1 skip rule as setPosition, applied to center.
	 */
	public void setCenter(float x, float y) {
		if (x != -1) {
			this.center.x = (int)(x*3600000);
		}
		if (y != -1) {
			this.center.y = (int)(y*3600000);
		}
	}


	/**
	 * Replaces the point object, so later setStartPointCoords calls write into the caller's
	 * GemoPoint, which the caller still holds.
	 */
	public void setStartPoint(GemoPoint startPoint) {
		this.startPoint = startPoint;
	}


	/**
	 * Reads and writes the same bounds field as setBounds and getBounds, so setting either pair
	 * replaces the other's value.
	 */
	public void setBoundsAlt(RectPoint boundsAlt) {
		this.bounds = boundsAlt;
	}


	public RectPoint getBoundsAlt() {
		return bounds;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public int getStatus() {
		return status;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}


	public String getStartStation() {
		return startStation;
	}


	public void setTransportMode(int transportMode) {
		this.transportMode = transportMode;
	}


	public int getTransportMode() {
		return transportMode;
	}


	/**
	 * Same degree scaling and -1 skip as setPosition, written into the current startPoint object.
	 */
	public void setStartPointCoords(float x, float y) {
		if (-1 != x) {
			this.startPoint.x = (int) (x * 3600000);
		}
		if (-1 != y) {
			this.startPoint.y = (int) (y * 3600000);
		}
	}


	public GemoPoint getStartPoint() {
		return startPoint;
	}


	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}


	public String getPrefix() {
		return prefix;
	}


	public void setSortIndex(int index) {
		this.sortIndex = index;
	}


	public int getSortIndex() {
		return sortIndex;
	}


	/**
	 * Same rule for endPoint; after setEndPoint, this writes into the object that was passed in.
	 */
	public void setEndPointCoords(float x, float y) {
		if (-1 != x) {
			this.endPoint.x = (int) (x * 3600000);
		}
		if (-1 != y) {
			this.endPoint.y = (int) (y * 3600000);
		}
		
		
	}


	public GemoPoint getEndPoint() {
		return endPoint;
	}

	/**
	 * price, totalPrice, exitId and entranceId have setters only here and stay 0 until set.
	 */
	public void setPrice(int price) {
		this.price = price;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setExitId(int exitId) {
		this.exitId = exitId;
	}

	public void setEntranceId(int entranceId) {
		this.entranceId = entranceId;
	}
}
