/*
 * Pairs an integer id with a PoiBase, both stored as given.
 */
package com.evleria.navi.obj;

public class PoiInDB {

	public int id;
	public PoiBase poi;
	
	public PoiInDB(int id, PoiBase poi)
	{
		this.id = id;
		this.poi = poi;
	}
}
