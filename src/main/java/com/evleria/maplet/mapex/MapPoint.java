package com.evleria.maplet.mapex;

public class MapPoint {
	public float latitudeE6;
	public float longitudeE6;
	
	public MapPoint(){
		longitudeE6 = latitudeE6 = 0;
	}
	
	public MapPoint(float lat,float lon)
	{
		latitudeE6 = lat;
		longitudeE6 = lon;
	}
	
	/**
	 * Squared planar distance over the raw fields. It needs no square root, so it is enough for
	 * comparing which point is nearer.
	 */
	public float distanceSquared(MapPoint to)
	{
		return (latitudeE6 - to.latitudeE6) * (latitudeE6 - to.latitudeE6) + (longitudeE6 - to.longitudeE6) * (longitudeE6 - to.longitudeE6);  
	}
}
