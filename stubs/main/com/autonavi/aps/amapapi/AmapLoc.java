// Stand-in for the network-location SDK's fix (longitude, latitude in degrees, accuracy in
// metres), as com.evleria.locservice.ApsLocationProvider reads it. The stand-in client never
// makes one (it finds no location).
package com.autonavi.aps.amapapi;

public class AmapLoc {
	private double lon;
	private double lat;
	private float accuracy;

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public float getAccuracy() {
		return accuracy;
	}
}
