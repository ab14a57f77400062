/*
 * Serializable wrapper that pairs an int id with a PoiBase; its toString nests the POI's full dump
 * inside an "id, poi" line.
 */
package com.evleria.pubobj;

import java.io.Serializable;

public class PoiInDb implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public PoiBase poi;
	
	public PoiInDb(int id, PoiBase poi) {
		this.id = id;
		this.poi = poi;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PoiBase getPoi() {
		return poi;
	}

	public void setPoi(PoiBase poi) {
		this.poi = poi;
	}

	@Override
	public String toString() {
		return "PoiInDB [id=" + id + ", poi=" + poi + "]";
	}
}
