/*
 * Callback with an int and a string; HelloMap registers these with the MapView as city-data
 * listeners.
 */
package com.evleria.maplet;

public interface OnValueListener {
	public void onValue(int what, String variable);
}
