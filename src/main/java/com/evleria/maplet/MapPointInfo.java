/*
 * Gathers the district, city and province names and the map points found at one longitude/latitude
 * pair. It does this either by querying MapletEngine area codes and a MapEngineEx point list, or
 * by copying from a RegionInfo and scaling its tiles. getCity later reads the last area-code
 * lookup to choose between the city and province names.
 */
package com.evleria.maplet;

import com.evleria.maplet.mapex.MapEngineEx;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.OverlayItem;

import java.util.ArrayList;

public class MapPointInfo {

	private int m_LonLatx = 0;// 经纬x

	private int m_LonLaty = 0;// 经纬y

	private String m_Address = null;// 地址

	private String m_Telephone = null;// 电话

	private String m_District = null;// 所属市区

	private String m_City = null;// 所属城市

	private String m_Provience = null;// 所属省份

	private String m_Country;// 所属国家

	private MapCityData m_cityinfo;

	public ArrayList<MapPointEx> m_PointList;

	public MapPointInfo(MapEngineEx hMap, int LonLatx, int LonLaty, int iCntPoint) {
		m_LonLatx = LonLatx;
		m_LonLaty = LonLaty;

		m_cityinfo = MapletEngine.getAreaCode(LonLatx, LonLaty, 1);// 市区
		m_District = (m_cityinfo == null) ? null : m_cityinfo.m_pName;

		m_cityinfo = MapletEngine.getAreaCode(LonLatx, LonLaty, 2);// 城市
		m_City = (m_cityinfo == null) ? null : m_cityinfo.m_pName;

		// This lookup must stay last: m_cityinfo keeps its result, and getCity reads that area
		// code.
		m_cityinfo = MapletEngine.getAreaCode(LonLatx, LonLaty, 3);// 省份
		m_Provience = (m_cityinfo == null) ? null : m_cityinfo.m_pName;

		// A null list from the engine leaves m_PointList empty, not null; each element is cast to
		// MapPointEx, so any other type throws ClassCastException.
		com.evleria.maplet.tools.ArrayList arr = hMap.MapGetMapPointList(LonLatx, LonLaty);

		m_PointList = new ArrayList<MapPointEx>();

		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				m_PointList.add((MapPointEx) arr.get(i));
			}
		}
	}

	/**
	 * The running map's form: the points that it finds at the place (RegionInfo's tiles, in the
	 * engine's units, 1/1000000 degree) and the region's names.
	 */
	public MapPointInfo(RegionInfo region, int LonLatx, int LonLaty) {
		m_LonLatx = LonLatx;
		m_LonLaty = LonLaty;
		m_District = region.getDistrict();
		m_City = region.getCity();
		m_Provience = region.getProvince();
		m_PointList = new ArrayList<MapPointEx>();
		// m_cityinfo stays null on this path, so getCity never swaps in the province name.
		for (OverlayItem item : region.getTiles()) {
			// Tile coordinates are multiplied by 3.6 and truncated toward zero, e.g. 100 becomes
			// 360.
			MapPointEx point = new MapPointEx((int) (item.x * 3.6), (int) (item.y * 3.6), item.name, item.type);
			point.m_ID = item.id;
			m_PointList.add(point);
		}
	}

	public int getLonLatx() {
		return m_LonLatx;
	}

	public int getLonLaty() {
		return m_LonLaty;
	}

	public String getAddress() {
		return m_Address;
	}

	public String getTelephone() {
		return m_Telephone;
	}

	public String getDistrict() {
		return m_District;
	}

	public String getCity() {
		// Without a province lookup, the stored city name is returned as it is.
		if (m_cityinfo == null) {
			return m_City;
		}

		// Integer division keeps the leading digits, e.g. 310115 / 10000 gives 31, which matches
		// below and returns the province name instead of the city.
		int iProvienceCode = m_cityinfo.m_iAreaCode / 10000;
		// 直辖市：重庆 天津 上海 北京
		if (50 == iProvienceCode || 12 == iProvienceCode
				|| 31 == iProvienceCode || 11 == iProvienceCode) {
			return m_Provience;
		}
		return m_City;
	}

	public String getProvience() {
		return m_Provience;
	}

	public String getCountry() {
		return "中国";
	}

	public ArrayList<MapPointEx> getPointList() {
		return m_PointList;
	}

	@Override
	public String toString(){
		String res= "LonLat: "+m_LonLatx+"  "+m_LonLaty+"  "+m_Country+"  "+m_Provience+"  "+m_City+"  "+m_District;
		if( m_PointList!=null ){
			for (int i = 0; i < m_PointList.size(); i++) {
				res +="  "+ m_PointList.get(i).m_pName+" ";				
			}
		}
		return res;
	}
}
