package com.evleria.navi.obj;

/**
 * The constructor overwrites every default, including desc.
 */
public class BusPoi {

	public int lon = 0;
	public int lat = 0;
	public String desc = ""; //station name
	
	public BusPoi( int lon, int lat, String desc)
	{
		this.lon = lon;
		this.lat = lat;
		this.desc = desc;
	}
}
