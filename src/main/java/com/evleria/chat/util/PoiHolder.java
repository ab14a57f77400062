/*
 * Holds a mutable PoiBase that PoiHandler edits. notifyChanged is empty here, so updates have no
 * visible effect unless a subclass overrides it.
 */
package com.evleria.chat.util;

import com.evleria.pubobj.PoiBase;

public class PoiHolder {
	public PoiBase poi;
	
	public PoiHolder(PoiBase poi){
		this.poi = poi;
	}
	public void notifyChanged(){};
}
