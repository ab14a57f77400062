package com.evleria.widget;

import com.evleria.pubobj.PoiBase;

import java.io.Serializable;

/**
 * One entry of the route history: its index, the kind of route (1 car, 2 bus, 3 walk) and its
 * start, optional via and destination places.
 */
public class RouteSave implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private int type;
	private PoiBase startPoiBase;
	private PoiBase viaPoiBase;
	private PoiBase destPoiBase;

	public RouteSave(int index, int type, PoiBase startPoiBase, PoiBase viaPoiBase, PoiBase destPoiBase) {
		this.index = index;
		this.type = type;
		this.startPoiBase = startPoiBase;
		this.viaPoiBase = viaPoiBase;
		this.destPoiBase = destPoiBase;
	}

	public int getIndex() {
		return index;
	}

	public int getType() {
		return type;
	}

	public PoiBase getStartPoiBase() {
		return startPoiBase;
	}

	public PoiBase getViaPoiBase() {
		return viaPoiBase;
	}

	public PoiBase getDestPoiBase() {
		return destPoiBase;
	}
}
