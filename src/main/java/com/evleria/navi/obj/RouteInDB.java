/*
 * Holds an integer id with two PoiBase endpoints, initPoi and descPoi, stored as given.
 */
package com.evleria.navi.obj;

public class RouteInDB {

	public int id;
	public PoiBase initPoi;
	public PoiBase descPoi;
		
	public RouteInDB(int id, PoiBase initPoi, PoiBase descPoi)
	{
		this.id = id;
		this.initPoi = initPoi;
		this.descPoi = descPoi;
	}
}
