/*
 * Holds one position in engine units and the points that MapView.getPointsAt returns there,
 * fetched once in the constructor. HelloMap.getRegionInfo builds it after dividing its coordinates
 * by 3.6. getTiles returns the same public list the field holds, so a change made through either
 * shows in both.
 */
package com.evleria.maplet;

import com.evleria.maplet.mapex.OverlayItem;
import com.lanraria.mapqmt.MapView;

import java.util.ArrayList;

public class RegionInfo {
	private int tileX, tileY;
	public ArrayList<OverlayItem> tiles;
	private String province;
	private boolean provinceLoaded;
	private String city;
	private boolean cityLoaded;
	private String district;
	private boolean districtLoaded;

	public RegionInfo(MapView target, int iOffsetX, int iOffsetY) {
		tileX = iOffsetX;
		tileY = iOffsetY;
		tiles = target.getPointsAt(iOffsetX, iOffsetY);
	}

	public int getTileX() {
		return tileX;
	}

	public int getTileY() {
		return tileY;
	}

	public String getProvince() {
		if (!provinceLoaded) {
			provinceLoaded = true;
		}
		return province;
	}

	public String getCity() {
		if (!cityLoaded) {

			cityLoaded = true;
		}

		return city;
	}

	public String getDistrict() {

		if (!districtLoaded) {

			districtLoaded = true;
		}

		return district;
	}

	public String getCountry() {

		return "中国";
	}

	public ArrayList<OverlayItem> getTiles() {
		return tiles;
	}
}
