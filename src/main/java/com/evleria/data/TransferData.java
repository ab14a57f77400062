/*
 * Holds process-wide static fields that screens use to pass results to one another: the selected
 * POIs, bus routes and stations, planned bus routes, restaurant detail, a running thread, and city
 * and tag lists. Every field is public and mutable, so a reader sees whatever was last assigned.
 * Most start as null or -1 until a screen sets them.
 */
package com.evleria.data;

import com.evleria.base.BaseThread;
import com.evleria.pubobj.BusRoute;
import com.evleria.pubobj.BusStation;
import com.evleria.pubobj.City;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiDepthRestaurantInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class TransferData {
	public static String SearchKey=null;
	public static PoiBase m_Poi = null;//选中的POI点信息
	public static PoiBase m_AroundPoi = null;//选中的POI点信息
	public static int m_nMsgWhat_SearchType=-1;
	public static Vector<BusRoute> m_vecBusRoute=null;//选中的公交路线信息
	public static Vector<BusStation> m_vecBusStation=null;//选中的公交站信息
	public static Vector<Vector<BusRoute>> m_vecsBusPlanRoute=null;//公交规划路线
	public static PoiDepthRestaurantInfo m_poiDepthInfo=null;//选中的餐饮POI点深度信息
	public static BaseThread m_Thread=null;
	public static ArrayList<City> m_TravelCityList=null;//传递城市数据 
	public static Map<String, ArrayList<String>> m_TravelMegaeyesMap=null;//同城旅游传递城市对应的标签数据
	public static PoiBase m_EndPoi = null;//选中的POI点信息
	/**
	 * The default city code is 110000 until a screen overwrites it.
	 */
	public static int citycode=110000;
	public static int sid=0;
}
