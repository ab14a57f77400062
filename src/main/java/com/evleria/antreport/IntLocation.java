/*
 * Copies a Location and adds its longitude and latitude cast to int, dropping fractions toward
 * zero.
 */
package com.evleria.antreport;

import android.location.Location;

public class IntLocation extends Location {

    public int longitude;
    public int latitude;

    public IntLocation(Location location) {
	super(location);
	longitude = (int) location.getLongitude();
	latitude = (int) location.getLatitude();
    }

}
