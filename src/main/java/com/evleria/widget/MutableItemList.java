package com.evleria.widget;

import com.evleria.pubobj.IndexedBase;

/**
 * A list adapter whose rows can be replaced in place.
 */
public interface MutableItemList {
	/**
	 * Replaces the row at location with base.
	 */
	public void setAt(int location, IndexedBase base);
}
