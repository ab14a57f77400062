/*
 * Pairs an int id with two PoiBase references, initPoi and descPoi, stored as given.
 */
package com.evleria.pubobj;

public class RouteInDB {
	public int id;
	public PoiBase initPoi;
	public PoiBase descPoi;

	public RouteInDB(int id, PoiBase initPoi, PoiBase descPoi) {
		super();
		this.id = id;
		this.initPoi = initPoi;
		this.descPoi = descPoi;
	}
}
