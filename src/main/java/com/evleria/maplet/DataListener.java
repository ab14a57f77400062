/*
 * Callback taking an int type; HelloMap registers these with the MapView as traffic-data
 * listeners.
 */
package com.evleria.maplet;

public interface DataListener {
	public void onData(int type);
}
