/*
 * Holds an integer lon/lat rectangle with a zoom level, built from a center point and a full width
 * and height.
 */
package com.evleria.maplet.mapex;

public class AreaBlock {
	
	private int startlon;
	private int startlat;
	private int endlon;
	private int endlat;
	private int zoom;
	
	public AreaBlock(int centerlon,int centerlat,int dlon,int dlat,int zoom )
	{
		// Half-sizes use integer division, so odd sizes lose one: center 1000 with dlon 7 gives
		// 997 to 1003, a span of 6.
		startlon = centerlon - dlon/2;
		startlat = centerlat - dlat/2;
		endlon = dlon/2 + centerlon;
		endlat = dlat/2 + centerlat;
		this.zoom = zoom;
	}

	public int getStartlon() {
		return startlon;
	}

	public void setStartlon(int startlon) {
		this.startlon = startlon;
	}

	public int getStartlat() {
		return startlat;
	}

	public void setStartlat(int startlat) {
		this.startlat = startlat;
	}

	public int getEndlon() {
		return endlon;
	}

	public void setEndlon(int endlon) {
		this.endlon = endlon;
	}

	public int getEndlat() {
		return endlat;
	}

	public void setEndlat(int endlat) {
		this.endlat = endlat;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	
	

}
