// Stand-in for the network-location SDK's fix (longitude, latitude in degrees, accuracy in
// metres), as com.evleria.locservice.ApsLocationProvider reads it. The stand-in client makes one
// from the network position that Android's location manager knows.
package com.autonavi.aps.amapapi;

public class AmapLoc {
	private double lon;
	private double lat;
	private float accuracy;

	AmapLoc(double lon, double lat, float accuracy) {
		this.lon = lon;
		this.lat = lat;
		this.accuracy = accuracy;
	}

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
