/*
 * Groups an int id with two PoiBase references, held as given without copying.
 */
package com.evleria.pubobj;

public class PoiPair {
	public int id;
	public PoiBase poi;
	public PoiBase otherPoi;
	
	public PoiPair(int id, PoiBase poi, PoiBase other) {
		this.id = id;
		this.poi = poi;
		this.otherPoi = other;
	}

}
