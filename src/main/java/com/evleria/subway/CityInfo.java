/*
 * Holds one city's code, name and data version, as filled in by parseCities for each city element.
 */
package com.evleria.subway;

public class CityInfo {
	public int cityCode;

	public String cityName;

	public int version;

	public CityInfo() {

	}
}
