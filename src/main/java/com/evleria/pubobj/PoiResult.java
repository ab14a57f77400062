package com.evleria.pubobj;

import java.io.Serializable;

/**
 * 周边搜索结果: a POI with its distance from the search centre, passed in Intents as a list.
 */
public class PoiResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private PoiBase poi;
	private int distance;

	public PoiResult(PoiBase poi, int distance) {
		this.poi = poi;
		this.distance = distance;
	}

	public PoiBase getPoi() {
		return poi;
	}

	public int getDistance() {
		return distance;
	}
}
