/*
 * Holds a float pixel position and gives the squared distance to another point, avoiding a square
 * root.
 */
package com.evleria.maplet.mapex;

public class MapPoint {
	public float pixelX;
	public float pixelY;
	
	public MapPoint(){
		pixelY = pixelX = 0;
	}
	
	public MapPoint(float x,float y)
	{
		pixelX = x;
		pixelY = y;
	}
	
	public float distanceSquared(MapPoint to)
	{
		return (pixelX - to.pixelX) * (pixelX - to.pixelX) + (pixelY - to.pixelY) * (pixelY - to.pixelY);  
	}
}
