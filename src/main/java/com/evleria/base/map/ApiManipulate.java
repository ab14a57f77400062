/*
 * Carries outside requests into the navigation app: POI searches by keyword and city, searches
 * around a point, route display, starting navigation, and opening the TTS download, channel and
 * assistant screens. Nearly every method reaches shared state through the NaviManager singleton
 * (map activity, map data, navi interface) or static TransferData fields. The keyword searches
 * first call getCityCode, which can also set the app's current city and recenter the map. When
 * that returns -1, they instead fold province and city into the keyword through addrFilter. The
 * route methods store start and end points in the map data before loading navigation data, because
 * the load reads them back.
 */
package com.evleria.base.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.data.TransferData;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.Sistant;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.CityList;
import com.evleria.tools.CityListParser;
import com.evleria.traffic.act.TrafficWidgetConfActivity;
import com.evleria.tts.downcheck.DataDownLoadTTS;

import java.util.ArrayList;
import java.util.Vector;

/**
 * @see 搜索城市、搜索POI、短途搜索、显示地图、导航、显示路线
 *
 */
public class ApiManipulate {
	
	/**
	 * 地址过滤，优化查询结果
	 * @param province - 省份
	 * @param city - 城市
	 * @param poiName - 关键字
	 * @return 过滤后的地址
	 */
	private String addrFilter( String province , String city , String poiName ){
    	// Builds one search string from the three parts, e.g. province "P", city "C", keyword "X"
    	// gives "CX", then "PCX".
    	String address = "";
		 // With a blank keyword the result is province then city, a null part becoming a space;
		 // both null gives "" after the final trim.
		 if( poiName == null || "".equalsIgnoreCase(poiName.trim()) ){
			 address += ((province==null)?" ":province);
			 address += ((city==null)?" ":city);
		 }
		 else
		 {
			 address = poiName;
			 // The city is prefixed only when it is non-blank and not already inside the keyword,
			 // so "CX" with city "C" stays "CX".
			 if( city != null && !"".equalsIgnoreCase(city.trim()) && !poiName.contains(city))
			 {
				 address = city + poiName;
			 }
			 // Tested against the original keyword, not the string built so far; the province goes
			 // in front of whatever the city step produced.
			 if( province != null && !"".equalsIgnoreCase(province.trim()) && !poiName.contains(province))
			 {
				 address = province + address;
			 }
		 }
		return address.trim();
	}

	/**
	 * 获取城市id
	 * @param province - 省份，可为null
	 * @param city - 城市，可为null
	 * @param poiName - POI名称
	 * @return cityCode
	 */
	private int getCityCode(String poiName , String  province , String city){
		 // Stays -1 unless a city is found; callers treat -1 as "no city".
		 int cityCode = -1;
		 boolean isCityGet = false;
		 RegionNode node = null;
		 // Stays 0 when no province is given or none matches, and that 0 is then passed to
		 // getCities.
		 int provid = 0;
		 if( province != null && !province.trim().equals("") )
		 {
			 String[] provinceList = NaviManager.getInstance().GetCityList().getProvList();
			 int[] provinceCodeList = NaviManager.getInstance().GetCityList().getProvCodeList();
			 for( int i = 0 ; i < provinceList.length ; i++ ){
				 // Substring match over every province: the last matching entry wins, and its full
				 // list name replaces the argument.
				 if( provinceList[i].contains(province))
				 {
					 provid = provinceCodeList[i];
					 if( !provinceList[i].equals(province))
						 province = provinceList[i];
				 }
			 }
		 }
		 if( city != null && !city.trim().equals("") )
		 {
			 Vector<RegionNode> cityList = NaviManager.getInstance().GetCityList().getCities(provid);
			 for( int i = 0 ; i < cityList.size() ; i++ ){
				 // Same substring rule for cities: the last city whose name contains the argument
				 // sets node and the code.
				 if( cityList.get(i).name.contains(city))
				 {
					 node = cityList.get(i);
					 cityCode = node.AC;
					 isCityGet = true;
				 }
			 }
		 }
		 // 未找到城市时，从地址中解析城市
		 if(node == null && poiName != null)
		 {
			 CityList.loadCities();
			 node = CityListParser.parserCityFromAddress(poiName);
			 if(node != null)
			 {
				 isCityGet = true;
				 cityCode = node.AC;
			 }
		 }
		 // Resolving a city has a side effect: the app's city changes and the map recenters.
		 if( isCityGet )
		 		setCity(node);
		 return cityCode;
	 }
	
	/**
	 * 设置城市
	 * @param node
	 */
	private void setCity(RegionNode node)
	{
		 if( node != null )
		 {
			 int cityCode = node.AC;
			 String city = node.name;
			 // Nodes with code -1 or no name are ignored, leaving the app city and map center as
			 // they were.
			 if(cityCode != -1 && city != null)
			 {
			 EnaviAplication m_App =	((EnaviAplication)(NaviManager.getInstance().getContext().getApplicationContext()));
			 m_App.setCity(node, 0);
			 // Centers the map on the node's first two mapcoord values.
			 NaviManager.getInstance().getMap().MapSetCenter(node.mapcoord[0],node.mapcoord[1]);			 
			 }
		 }
	}
	
	/**
	 * 搜索POI -通知地图界面进行POI搜索
	 * @param poiName - POI名称
	 * @param province - 省份
	 * @param city - 城市
	 */
	public void apiSearchPoi( String poiName , String province , String city )
	{
		String content = poiName;
		int cityCode = -1;
		 // The keyword is rewritten only when no city resolves; otherwise the raw keyword is sent
		 // and setCity has already moved the map.
		 if((cityCode = getCityCode( poiName,  province ,  city )) == -1){
			 content = addrFilter(  province ,  city ,  poiName );

		 }
		 // The search is not run here: a message with what 12 and the text is posted to the map
		 // page's handler, which handles it later.
		 Message m = new Message();
		 m.what = 12;
		 m.obj = content;
		 NaviManager.getInstance().getMapActivity().m_MPManger.GetHandler().sendMessage(m);
		 
	}
	

	/**
	 * @see 搜索POI -对poi进行搜索，并返回结果
	 * @param handler - 数据返回Handler
	 * @param act - 接口调用的Activity
	 * @param poiName - poi名称
	 * @param province - 省份
	 * @param city -  城市
	 */
	public void apiSearPoiForResult(Handler handler, Activity act,String poiName , String province , String city){	
			int cityCode = getCityCode( poiName,  province ,  city );
			 // With no city found, the first entry of the app's city choices is used, so that list
			 // must not be empty here.
			 if( cityCode  == -1 )
			 {
				 poiName = addrFilter(  province ,  city ,  poiName );
				 EnaviAplication m_App =((EnaviAplication)act.getApplicationContext());
			     cityCode = ((RegionNode) m_App.getCityChoices().get(0)).AC; 
			 }
		NaviManager.getInstance().StartPOISearchNet(handler, act, poiName, cityCode);	
	}
	
	/**
	 * @see 搜索周边POI -Activity
	 * @param poi - 中心点
	 * @param typeCode - 搜索结果分类
	 */
	public void apiSearPoiAround( PoiBase poi , int typeCode){
		// The center POI is stored both as NaviManager's last POI and in TransferData.m_AroundPoi
		// before the activity starts.
		NaviManager.getInstance().setLastPoi(poi);
		TransferData.m_AroundPoi=poi;
		Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), AroundActivity.class);
		Bundle bundle = new Bundle();
		// This overload passes the category under "typeCode"; the string overload uses "typeName".
		bundle.putInt("typeCode", typeCode);
		intent.putExtras(bundle);
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent,0);
	}
	
	/**
	 * @see -Activity关键字搜索
	 * @param poi - 中心点
	 * @param typeName - 搜索关键字
	 */
	public void apiSearPoiAround( PoiBase poi , String typeName ){
		NaviManager.getInstance().setLastPoi(poi);
		TransferData.m_AroundPoi=poi;
		Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), AroundActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("typeName", typeName);
		intent.putExtras(bundle);
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent,0);
	}
	
	
	/**
	 * @see 搜索周边POI
	 * @param handler - 数据返回Handler
	 * @param act - 接口调用的Activity
	 * @param poi - 中心点，可为null（为null时以当前位置为中心点）
	 * @param typeName - poi分类名
	 */
	public void apiSearPoiAroundForResult(Handler handler, Activity act , PoiBase poi , String typeName )
	{
		// The last POI is only replaced when poi is non-null, but m_AroundPoi is always
		// overwritten, null included.
		if( poi != null )
		 NaviManager.getInstance().setLastPoi(poi);
		TransferData.m_AroundPoi=poi;
	    // Searches by category name with a null code; the int overload passes the code as a string
	    // and a null name.
	    NaviManager.getInstance().StartPOISearchANet(handler, act, null, typeName);
	}

	/**
	 * @see 搜索周边POI
	 * @param handler - 数据返回Handler
	 * @param act - 接口调用的Activity
	 * @param poi - 中心点，可为null（为null时以当前位置为中心点）
	 * @param typeCode - poi分类编号
	 */
	public void apiSearPoiAroundForResult(Handler handler, Activity act , PoiBase poi , int typeCode )
	{		
		if( poi != null )
		 NaviManager.getInstance().setLastPoi(poi);
		TransferData.m_AroundPoi=poi;
		NaviManager.getInstance().StartPOISearchANet(handler, act, typeCode+"", null);
		
	}
	
	/**
	 * @see 显示路线(途径点表)
	 * @param poiStart - 起点
	 * @param poiDest - 终点
	 */
	public void apiShowRouteBook(PoiBase poiStart , PoiBase poiDest ){
		// Both endpoints must be stored first, because the load call below reads them back through
		// GetStartPoint and GetEndPoint.
		NaviManager.getInstance().GetMapData().SetStartPointbyPOI(poiStart);
		NaviManager.getInstance().GetMapData().SetEndPointbyPOI(poiDest);		
		// Sets map status 32 here and 64 in apiShowRoute; both methods then load with mode 32.
		MapStatus.SetMapStatus(32);
		NaviManager.getInstance().getMapActivity().showDialog(1281);
		// The map page's handler is registered before the load starts.
		NaviManager.getInstance().getNaviInterface().setNavi_Handler(NaviManager.getInstance().getMapActivity().GetHandler());
		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(
				32,
				NaviManager.getInstance().GetMapData().GetStartPoint(),
				NaviManager.getInstance().GetMapData().GetEndPoint());
	}
	
	/**
	 * @see 显示路线(离线算路)
	 * @param poiStart - 起点
	 * @param poiDest - 终点
	 */
	public void apiShowRoute(PoiBase poiStart , PoiBase poiDest){		
		NaviManager.getInstance().GetMapData().SetStartPointbyPOI(poiStart);
		NaviManager.getInstance().GetMapData().SetEndPointbyPOI(poiDest);	
		MapStatus.SetMapStatus(64);
		NaviManager.getInstance().getMapActivity().showDialog(1281);
		NaviManager.getInstance().getNaviInterface().setNavi_Handler(NaviManager.getInstance().getMapActivity().GetHandler());
		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadNaviData(
				32 , 
				NaviManager.getInstance().GetMapData().GetStartPoint(),
				NaviManager.getInstance().GetMapData().GetEndPoint());
	}
	
	/**
	 * @see 显示POI
	 * @param poi - 显示poi配置
	 */
	public void apiShowPoi(PoiBase poi)
	{
			// If list type 4 already has a list, the POI is appended to it as an extra marker
			// without a map mode change.
			if(NaviManager.getInstance().GetMapData().getPoiBaseList(4)!=null)
			{	
				NaviManager.getInstance().GetMapData().setPoiListType(4);
				NaviManager.getInstance().GetMapData().setPOILIstSuper(poi);
				NaviManager.getInstance().GetMapAddons().AddPoiListSuper();
			}
			else
			{
				// Otherwise a new list holding four references to the same POI is stored as base
				// list 0, with item settings 0 and 4, before the mode switch.
				ArrayList<PoiBase>   poiBase =new ArrayList<PoiBase>();
				poiBase.add(poi);
				poiBase.add(poi);
				poiBase.add(poi);
				poiBase.add(poi);
				NaviManager.getInstance().GetMapData().setPoiListType(4);
				NaviManager.getInstance().GetMapData().setPoiListItem(0,4);
				NaviManager.getInstance().GetMapData().setPOIListBase(poiBase,0);
				MapStatus.SetMapStatus(16384);
				MapStatus.ExchangeMode(NaviManager.getInstance().getMapActivity());
			}
	}
	
	
	/**
	 * @see 导航
	 * @param addr - 目的地
	 */
	public void apiNavi(PoiBase addr ){		
		// The destination is kept in TransferData.m_EndPoi and set as the map's end point before
		// the voice check.
		MapStatus.SetMapStatus(256);
		TransferData.m_EndPoi = addr;
		NaviManager.getInstance().GetMapData().SetEndPointbyPOI(TransferData.m_EndPoi);		
		NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().GetHandler());
		// Voice data is checked at the resolved TTS path, with the map page's handler registered
		// just before it.
		NaviManager.getInstance().getTtsEngine().checkSound( NaviManager.getInstance().resolveTtsPath() , NaviManager.getInstance().getTtsResourceName());

	}
	
	
	/**
	 * 显示TTS下载页面。
	 * @param act
	 */
	public void apiShowTTSDownLoad(Context act)
	{
		// The download check starts its own thread through ThreadStart and reports to the map
		// page's handler.
		DataDownLoadTTS  datadown =new DataDownLoadTTS(act, NaviManager.getInstance().getMapActivity().GetHandler()); 
		datadown.ThreadStart();
	}
	
	/**
	 * 跳转到频道设置界面
	 * @param act - 调用此订阅功能的Activity
	 */
	public void apiShowChannel(Context act)
	{
		// Casts unconditionally, so a Context that is not a MapActivity throws ClassCastException.
		MapActivity	mapActivity=(MapActivity)act;
		Intent intent=new Intent();
		intent.setClass(mapActivity,TrafficWidgetConfActivity.class);
		mapActivity.startActivityForResult(intent,0);			
	}
	
	/**
	 * TA地图语音导航。
	 * @param mContext
	 */
	public void apiSistant(Context mContext){
		// Unlike apiShowChannel, a Context other than MapActivity is silently ignored.
		if(mContext instanceof MapActivity){
			((MapActivity) mContext).startActivityForResult(new Intent().setClass(mContext, Sistant.class),0);
		}
	}
}
