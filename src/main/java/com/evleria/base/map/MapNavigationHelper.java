/*
 * Runs map-screen route, search and navigation requests through the NaviManager singleton and the
 * static AppState fields. A bus route either starts a BusQueryThread at once or, when the version
 * string is "201", hands messageHandler to the fee manager and queries an order first.
 * messageHandler then shows or swaps dialogs, opens a purchase screen, or applies the result to
 * the map controller. Search helpers resolve city and region names to a POI group id, centre the
 * map on the matched region, and post the text to the map panels' handler. Many entry points call
 * clearRouteState first, and the navigation ones also call resetNaviState, so MapNaviState starts
 * from a known value.
 */
package com.evleria.base.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.panels.MapPanelManager;
import com.evleria.bus.BusQueryThread;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.enavi.Act.PersonalCenter;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.CityList;
import com.evleria.tools.CityLookup;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.traffic.act.TrafficRuteActivity;
import com.evleria.tts.TTSListActivity;
import com.evleria.widget.BaseDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.AppState;
import unnamed.CommonDialogs;

public class MapNavigationHelper {

	/**
	 * Holds the most recently started bus query thread; each new query replaces the reference.
	 */
	private BusQueryThread busRouteTask;

	/**
	 * Read from NaviManager at construction and possibly null then; getCurrentActivity fills it
	 * lazily, and startBusRoute replaces it so later handler dialogs open on the caller's
	 * activity.
	 */
	Activity currentActivity = NaviManager.getInstance().getMapActivity();

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this helper, so
	 * every branch below runs there and may touch views.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			
			switch (msg.what) {
			
			// obj is either a String, shown as a message dialog, or a number that picks which
			// dialog replaces 904. For example, 83 removes 904 and shows 907, while 3841 removes
			// 904 and shows it again so it is rebuilt. Other numbers leave 904 open.
			case 3859:
			{
				
				if(msg.obj instanceof String){
					getCurrentActivity().removeDialog(904);
					CommonDialogs.createMessageDialog(getCurrentActivity(),msg.obj.toString()).show();
										
				}else
				{
					// obj must be non-null numeric text here; otherwise toString or parseInt
					// throws.
					switch(Integer.parseInt(msg.obj.toString())){
					
					case 82:
					
						getCurrentActivity().removeDialog(904);
						getCurrentActivity().showDialog(906);
						
						break;
					
					case 83:

						getCurrentActivity().removeDialog(904);
						getCurrentActivity().showDialog(907);
					
						break;
					
					case 84:

						getCurrentActivity().removeDialog(904);
						getCurrentActivity().showDialog(908);						
					
						break;	
					
					case 3841:
						
						getCurrentActivity().removeDialog(904);
						getCurrentActivity().showDialog(904);
						
						break;
					
					default:
						break;
					}
				}
			}
				break;
			
			// Fee status "0" starts the bus query from the stored AppState.searchPoi and destPoi.
			// Any other status opens a purchase activity chosen by HttpHelper.cxcc, reusing
			// msg.obj as the request code, so obj must be an Integer.
			case 8197:
				
				String strFeeStatus = NaviManager.getInstance().getFeeHelper().getFeeBusRoute();
	
				if ("0".equals(strFeeStatus)) {
					
					getCurrentActivity().showDialog(904);

					GemoPoint startPoint = NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi);
					GemoPoint endPoint = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
					String busServer = ServerUrls.getInstance().getBusPlanEngineServer();
					
					busRouteTask = new BusQueryThread(getCurrentActivity(), messageHandler, startPoint, endPoint, busServer);
					busRouteTask.start();
				}
				else {
					Intent intent = new Intent();
					
					if (HttpHelper.cxcc.equals("0")) {
						
						intent.setClass(getCurrentActivity(), BuyActivity.class);
						intent.putExtra("CHECK_FEE", true);
						getCurrentActivity().startActivityForResult(intent, (Integer) msg.obj);
					}
					else {
						intent.setClass(getCurrentActivity(), BuyForGnetActivity.class);
						intent.putExtra("CHECK_FEE", true);
						getCurrentActivity().startActivityForResult(intent, (Integer) msg.obj);
					}
				}
				
				break;
				
			// Only 8208, the value startBusRoute passes to queryOrderIfEnabled, starts the bus
			// query here; every other code is ignored.
			case 8196:

				switch((Integer)msg.obj)
				{
				case 8208:
					
					getCurrentActivity().showDialog(904);

					GemoPoint startPoint = NaviManager.getInstance().getMapController().toGemoPoint(AppState.searchPoi);
					GemoPoint endPoint = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
					String busServer = ServerUrls.getInstance().getBusPlanEngineServer();
					
					busRouteTask = new BusQueryThread(getCurrentActivity(), messageHandler, startPoint, endPoint, busServer);
					busRouteTask.start();
					
					break;
				}
				
				break;
				
			case 8198:
				CustomToast.makeToast(getCurrentActivity(), "网络暂时无法连接，请稍后再试！", 0).show();
				break;

			// Clears the application's destination and via points, selects index 1 and sets start
			// and end from AppState. It then closes dialog 904, replaces the whole state with
			// 8388608, refreshes flags, and restarts MapActivity with extra "intent" = 258 only
			// when the current activity is a MapActivity.
			case 3845:
			{
				EnaviAplication liteApplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
				liteApplication.clearDestPoint();
				liteApplication.clearViaPoint();
				NaviManager.getInstance().getMapController().setSelectedIndex(1);
				NaviManager.getInstance().getMapController().setStartFromPoi(AppState.searchPoi);
				NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
				
				getCurrentActivity().removeDialog(904);
				MapNaviState.setState(8388608L);
				NaviManager.getInstance().getMapActivity().refreshFlags();
				
				if (getCurrentActivity() instanceof MapActivity) {
					
					Intent intent = new Intent(NaviManager.getInstance().getMapActivity(),MapActivity.class);
					intent.putExtra("intent", 258);
					NaviManager.getInstance().getMapActivity().startActivity(intent);
				}
			}
				break;

			default:
				break;

			}

		}
	};

	/**
	 * 地址拼装复用函数
	 */
	private String joinAddressParts(String cityName, String regionName, String address) {
	    // Region and city are each prefixed only if the original address lacks them, region first.
	    // For example, city "Beijing", region "Haidian" and address "Road 1" give "HaidianRoad 1",
	    // then "BeijingHaidianRoad 1". With a blank address, null parts become spaces and the
	    // result is trimmed: a null city with region "X" gives "X".
	    String addr;
	    if (address != null && !"".equalsIgnoreCase(address.trim())) {
	        addr = address;
	        if (regionName != null && !"".equalsIgnoreCase(regionName.trim()) && !address.contains(regionName)) {
	            addr = regionName + address;
	        }
	        if (cityName != null && !"".equalsIgnoreCase(cityName.trim()) && !address.contains(cityName)) {
	            addr = cityName + addr;
	        }
	    } else {
	        String tmp = "";
	        tmp += (cityName != null) ? cityName : " ";
	        tmp += (regionName != null) ? regionName : " ";
	        addr = tmp;
	    }
	    return addr.trim();
	}

	/**
	 * 发送状态消息
	 */
	public void sendStatusMessage(String statusMsg, int pageId) {
	    // Route state is cleared before MSG_SEARCH_RESULT carries the text in obj and the page id
	    // in arg1.
	    clearRouteState();
	    Message msg = new Message();
	    msg.obj = statusMsg;
	    msg.arg1 = pageId;
	    msg.what = MapPanelManager.MSG_SEARCH_RESULT;
	    NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendMessage(msg);
	}

	/**
	 * 解析POI分组ID
	 */
	public int resolvePoiId(String address, String cityName, String regionName) {
	    // Returns -1 unless a region or an address lookup matches. A city-name match alone sets
	    // only cityCode, never the returned id.
	    RegionNode city = null;
	    String tmpCity = cityName;
	    int cityCode = 0;
	    int poiGroupId = -1;
	    boolean hasLocatablePoi = false;
	    
	    // 解析城市名称
	    if (tmpCity == null || tmpCity.trim().equals("")) {
	        // 空城市名称，使用默认值
	    } else {
	        String[] a_cname = NaviManager.getInstance().getStatsCollector().getCityNames();
	        int[] a_ccode = NaviManager.getInstance().getStatsCollector().getCityCodes();
	        // Every name containing the given city overwrites cityCode, so the last match wins;
	        // with no match cityCode stays 0, and that is what getChildCities receives.
	        for (int i = 0; i < a_cname.length; ++i) {
	            if (a_cname[i].contains(tmpCity)) {
	                cityCode = a_ccode[i];
	                if (a_cname[i].equals(tmpCity)) {
	                }
	                else {
	                    tmpCity = a_cname[i];
	                }
	            }
	        }
	    }
	    // 解析区域名称
	    if (regionName == null || regionName.trim().equals("")) {
	        // 空区域名称，使用默认值
	    } else {
	        Vector city_list = NaviManager.getInstance().getStatsCollector().getChildCities(cityCode);
	        city = null;
	        hasLocatablePoi = false;
	        // The last child whose name contains regionName wins.
	        for (int i = 0; i < city_list.size(); ++i) {
	            if (((RegionNode)city_list.get(i)).name.contains(regionName)) {
	                city = (RegionNode)city_list.get(i);
	                poiGroupId = city.AC;
	                hasLocatablePoi = true;
	            }
	        }
	    }
	    // 如果还未定位，使用查找器查找
	    if (city == null && address != null) {
	        new CityList();
	        CityList.loadCities();
	        RegionNode matchedCity = CityLookup.findCityByAddress(address);
	        if (matchedCity != null) {
	            city = matchedCity;
	            poiGroupId = city.AC;
	            hasLocatablePoi = true;
	        } else {
	            hasLocatablePoi = false;
	        }
	    }
	    // 保存城市偏好
	    if (hasLocatablePoi) {
	        // Matching here has a side effect: applyPoiSelection stores the city choice and moves
	        // the map centre.
	        applyPoiSelection(city);
	    }
	    return poiGroupId;
	}

	/**
	 * 应用POI选择
	 */
	private void applyPoiSelection(RegionNode target) {
		// Does nothing when the node's AC is -1 or its name is null; otherwise saves the choice
		// with setCity(target, 0) and centres the map on mapcoord[0], mapcoord[1].
		if (target == null)
			return;

		int _poi_gid = target.AC;
		String _cityName = target.name;

		if (_poi_gid != -1 && _cityName != null) {
			/**
			 * 更新记录用户选择的城市设置
			 */
			((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).setCity(target, 0);

			/**
			 * 更新当前地理中心
			 */
			NaviManager.getInstance().getMap().setCenter(target.mapcoord[0], target.mapcoord[1]);
		}

	}
	
	/**
	 * 发送地址搜索结果
	 */
	public void sendSearchResult(String address, String cityName, String regionName) {
	    clearRouteState();
	    
	    int poiGroupId = resolvePoiId(address, cityName, regionName);
	    
	    // 构建地址字符串
	    String addressWithPrefix = address;
	    // -1 means no region matched, so the city and region are folded into the text; on a match
	    // the raw address is sent, because the map was already centred.
	    if (poiGroupId == -1) {
	        addressWithPrefix = joinAddressParts(cityName, regionName, address);
	    }
	    
	    // 发送消息
	    Message msg = new Message();
	    msg.what = 12;
	    msg.obj = addressWithPrefix;
	    NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendMessage(msg);
	}

	/**
	 * Looks up the region by code and centres on it when found; an unknown code leaves the map as
	 * it is, but the address is still posted with what 12.
	 */
	public void sendPoiResult(String address, int cityCode) {
		clearRouteState();
		RegionNode selectecCity = null;
		
		selectecCity = NaviManager.getInstance().getStatsCollector().getCityByCode(cityCode);
		if (selectecCity != null)
		{
			applyPoiSelection(selectecCity);
		}
		Message msg = new Message();
		msg.what = 12;
		msg.obj = address;
		NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendMessage(msg);
	}

	/**
	 * The fallback takes the AC of the first city choice, or 110000 when that element is null.
	 * getCityChoices must therefore hold at least one element.
	 */
	public void startSearch(Handler handler, Activity act, String search_name, String cityname, String areaname) {
		int poi_gid = resolvePoiId(search_name, cityname, areaname);
		if (poi_gid == -1)// 匹配不到区域或城市时，拼接地址并到缺省城市去查
		{
			String str_dest = joinAddressParts(cityname, areaname, search_name);
			EnaviAplication liteApplication = (EnaviAplication) act.getApplicationContext();
			if (liteApplication.getCityChoices().get(0) != null)
				poi_gid = ((RegionNode) liteApplication.getCityChoices().get(0)).AC;
			else
				poi_gid = 110000;
			// / 开始搜索
			NaviManager.getInstance().startRouteTask(handler, act, str_dest, poi_gid);
		} else {
			// / 开始搜索
			NaviManager.getInstance().startRouteTask(handler, act, search_name, poi_gid);
		}
	}
	
	/**
	 * Passes index as "typeCode" with request code 0. Unlike openAroundSearchByType, this does not
	 * clear route state first.
	 */
	public void openAroundSearch(PoiBase start, int index) {
		NaviManager.getInstance().setLastPoi(start);
		AppState.companyPoi = start;
		Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), AroundActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("typeCode", index);
		intent.putExtras(bundle);
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);

	}
	
	public void openAroundSearchByType(PoiBase start, String str){
		this.clearRouteState();

		NaviManager.getInstance().setLastPoi(start);
		AppState.companyPoi = start;
		Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), AroundActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("typeName", str);
		intent.putExtras(bundle);
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
	}
	
	public void openNaviSearch(String search_name) {
		
		this.clearRouteState();
		
		EnaviAplication liteApplication = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
		
		// Same fallback as startSearch: 110000 unless the first city choice is non-null, in which
		// case its AC is used.
		int poi_gid =110000;
		if(liteApplication.getCityChoices().get(0) != null){
			poi_gid = ((RegionNode) liteApplication.getCityChoices().get(0)).AC;
		}
		Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), NaviSearch.class);
		Bundle bundle = new Bundle();
		bundle.putString("navi_search_key", search_name);
		bundle.putInt("citycode", poi_gid);
		intent.putExtras(bundle);
		NaviManager.getInstance().getMapActivity().startActivityForResult(intent, 0);
	}

	/**
	 * A null start keeps the previous last POI but still sets AppState.companyPoi to null. The
	 * keyword travels as the third argument, while searchPoiByCode passes its code as text in the
	 * second.
	 */
	public void searchPoi(Handler handler, Activity act, PoiBase start, String search_name) {
		if (start != null) {
			NaviManager.getInstance().setLastPoi(start);
		}
		AppState.companyPoi = start;

		NaviManager.getInstance().startSearchTask(handler, null, search_name);
	}
	
	public void searchPoiByCode(Handler handler, Activity act, PoiBase start, int typeCode) {
		if (start != null) {
			NaviManager.getInstance().setLastPoi(start);
		}
		AppState.companyPoi = start;

		NaviManager.getInstance().startSearchTask(handler, typeCode+"", null);
	}
	/**
	 * AppState is set before clearRouteState, and bit 32 is added after it, because
	 * clearRouteState replaces the state with 1 or 3. The waypoint is loaded into path slot 0
	 * before the route book load, which reads start and end back from the controller rather than
	 * from the parameters.
	 */
	public void startRouteWithWaypoint(PoiBase start, PoiBase wp, PoiBase end) {
		AppState.searchPoi = start;
		AppState.destPoi = end;

		this.clearRouteState();

		// / 更新当前选中的起点终点
		NaviManager.getInstance().getMapController().setStartFromPoi(start);
		NaviManager.getInstance().getMapController().setEndFromPoi(end);
		MapNaviState.addState(32);

		NaviManager.getInstance().getMapActivity().showDialog(1281);
		NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
		NaviManager.getInstance().getNaviInterface().setNavi_Handler(NaviManager.getInstance().getMapActivity().getMapHandler());
		NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
		NaviManager.getInstance().getMapController().setNavigating(true);
		if (wp != null) {
			AppState.viaPoi = wp;			
			GemoPoint viaPoiGeoPoint = NaviManager.getInstance().getMapController().toGemoPoint(AppState.viaPoi);
			
			NaviManager.getInstance().getNaviInterface().VNInterfaceLoadPathData(viaPoiGeoPoint, 0);									
			if (AppState.viaPoi != null) {
				NaviManager.getInstance().getMapController().setSlotPoi(AppState.viaPoi, 0, false);
			} else {
				NaviManager.getInstance().getMapController().clearSlot(0, false);
			}		
		}

		GemoPoint start_point = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getStartPoi());
		GemoPoint end_point = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getEndPoi());

		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(32, start_point, end_point);	
	}
	
	/**
	 * Falls back to the map activity only while the field is null; once startBusRoute sets it,
	 * that activity is kept.
	 */
	public Activity getCurrentActivity() {

		if (currentActivity == null) {
			currentActivity = NaviManager.getInstance().getMapActivity();
		}
		return currentActivity;
	}

	/**
	 * The activity is stored first so that dialogs raised later by messageHandler appear on it.
	 */
	public void startBusRoute(PoiBase start, PoiBase end, Activity fatherAct) {
		this.currentActivity = fatherAct;
	
		AppState.searchPoi = start;
		AppState.destPoi = end;
		
		this.clearRouteState();
		
	
		// In version "201" the query waits for the fee manager to report back on messageHandler
		// with code 8208; other versions show dialog 904 and query at once.
		if(FeatureFlags.getVersionString().equals("201"))
		{
			NaviManager.getInstance().getFeeManager().setHandler(this.messageHandler);
			NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context)fatherAct, 8208);
		}else{
		
			fatherAct.showDialog(904);

			GemoPoint startPoint = NaviManager.getInstance().getMapController().toGemoPoint(start);
			GemoPoint endPoint = NaviManager.getInstance().getMapController().toGemoPoint(end);
			String busServer = ServerUrls.getInstance().getBusPlanEngineServer();
			
			busRouteTask = new BusQueryThread(fatherAct, messageHandler, startPoint, endPoint, busServer);
			busRouteTask.start();
		}
	}

	/**
	 * setState(64) replaces the whole state rather than adding a bit. AppState receives new
	 * PoiBase objects built from start and end.
	 */
	public void startNaviRoute(PoiBase start, PoiBase end) {

		this.clearRouteState();
		NaviManager.getInstance().getMapController().setStartFromPoi(start);
		NaviManager.getInstance().getMapController().setEndFromPoi(end);
		MapNaviState.setState(64L);

		NaviManager.getInstance().getMapActivity().showDialog(1281);
		NaviManager.getInstance().getNaviInterface().setNavi_Handler(NaviManager.getInstance().getMapActivity().getMapHandler());
		NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
		NaviManager.getInstance().getMapController().setNavigating(true);

		NaviManager.getInstance().getMapController().clearSlot(0, false);

		GemoPoint start_point = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getStartPoi());
		GemoPoint end_point = NaviManager.getInstance().getMapController().toGemoPoint(NaviManager.getInstance().getMapController().getEndPoi());

		AppState.searchPoi = new PoiBase(start);
		AppState.destPoi = new PoiBase(end);

		NaviManager.getInstance().getNaviInterface().VNInterfaceLoadRouteBookData(32, start_point, end_point);
	}

	/*
	 * 以单个地点作为途经点组设置路线
	 */
	public void setSinglePoiRoute(PoiBase end){
		
		// resetNaviState leaves the state at exactly 1, so clearRouteState then finds bit 2 clear
		// and sets 1 again.
		this.resetNaviState();
		this.clearRouteState();
	
		// An existing group 4 that takes points (BIT_16) just gets end appended and the route
		// refreshed. Otherwise a one-element group replaces it and the navi action runs with state 65536.
		if (NaviManager.getInstance().getMapController().getPoiGroup(4) != null
				&& (RouteMapState.getFlags() & RouteMapState.BIT_16) > 0) {
			NaviManager.getInstance().getMapController().setGroupKey(4);
			NaviManager.getInstance().getMapController().addPoiToGroup(end);
			NaviManager.getInstance().getMapInfo().refreshSearchPois();
		}
		else{
			// The new one-element list is stored after group 4 is cleared, keyed and its first
			// entry selected.
			ArrayList<PoiBase> ar = new ArrayList<PoiBase>();
			ar.add(end);
			NaviManager.getInstance().getMapController().clearPoiGroup(4);
			NaviManager.getInstance().getMapController().setGroupKey(4);
			NaviManager.getInstance().getMapController().selectPoiInGroup(0, 4);
			NaviManager.getInstance().getMapController().storePois(ar, 0);
			
			MapNaviState.setState(65536L);
			MapNaviState.handleNaviAction(NaviManager.getInstance().getMapActivity());
		}
	}
	
	/*
	 * 以多个地点作为途经点组设置路线
	 */
	public void setRoutePoints(ArrayList<PoiBase> points){
		
		// Unlike setSinglePoiRoute, group 4 is not cleared before the points are stored at index
		// 0.
		this.resetNaviState();
		this.clearRouteState();
			
		NaviManager.getInstance().getMapController().setGroupKey(4);
		NaviManager.getInstance().getMapController().selectPoiInGroup(0, 4);
		NaviManager.getInstance().getMapController().storePois(points, 0);
		
		MapNaviState.setState(65536L);
		MapNaviState.handleNaviAction(NaviManager.getInstance().getMapActivity());
		
	}
	
	public void navigateToPoint(PoiBase poi, int naviMode) {

		// poi must be non-null; only its name, address, coordinates and id are carried into the
		// new object.
		PoiBase endPoi = new PoiBase(poi.name, poi.address, poi.x, poi.y, poi.id);
		
		resetNaviState();
		this.clearRouteState();
		
		NaviManager.getInstance().getNaviInterface().VNInterfaceDeleteAllPathData();
		NaviManager.getInstance().getMapController().setNavigating(false);
		NaviManager.getInstance().getMapController().clearSlot(0, true);
		NaviManager.getInstance().getMapController().clearSlot(0, false);
		
		NaviManager.getInstance().getMapController().setGpsActive(false);
		NaviManager.getInstance().getMapController().setRouteHidden(false);
		NaviManager.getInstance().getMapController().setSearchActive(false);
		
		// Offline, dialog 316 is removed before being shown so it is rebuilt, and nothing else
		// changes besides the resets above.
		if (!HttpHelper.isNetworkAvailable(getCurrentActivity())) {
			NaviManager.getInstance().getMapActivity().removeDialog(316);
			NaviManager.getInstance().getMapActivity().showDialog(316);

		} else {

			// name为空时，置默认值
			if (endPoi.name == null || endPoi.name.equals("")) {
				endPoi.name = "地图点选目的地";
			}	
			if (endPoi != null) {
				AppState.homePoi = endPoi;
				EnaviAplication liteApp = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
				liteApp.addPoiRecord(AppState.homePoi, false);
			}

			AppState.destPoi = new PoiBase(endPoi);

			// The destination point takes its flow and source types from the data loader right
			// after setRoute(2, 2, 400012). The chosen navi mode is saved under setting key 14.
			NaviManager.getInstance().getDataLoader().setRoute(2, 2, 400012);
			GemoPoint pt = NaviManager.getInstance().getMapController().toGemoPoint(AppState.destPoi);
			pt.SetMapFlowSource(NaviManager.getInstance().getDataLoader().getFlowType(), NaviManager.getInstance().getDataLoader().getSourceEndType());
			
			EnaviAplication liteApp = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
			liteApp.saveIntSetting(14, naviMode);

			// Version "201" routes through the fee manager with code 8218 on the map handler.
			// Other versions set state 256, set the end point and check the TTS sound resources
			// directly.
			if (FeatureFlags.getVersionString().equals("201")) 
			{
				NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
				NaviManager.getInstance().getFeeManager().queryOrderIfEnabled((Context)NaviManager.getInstance().getMapActivity(), 8218);
			} else {
				NaviManager.getInstance().getMapController().setMarkersVisible(true);
				MapNaviState.setState(256L);

				NaviManager.getInstance().getMapController().setEndFromPoi(AppState.destPoi);
				NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
				NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
				
			}


			NaviManager.getInstance().getMapActivity().resetState();

		}
		
	}
	/**
	 * act must be a BaseActivity or the cast throws; dialog 318 is removed only when it is a
	 * MapActivity.
	 */
	public void openTtsList(Context act){

		if (act instanceof MapActivity)
			((MapActivity) act).removeDialog(318);
		((BaseActivity)act).startActivity(new Intent(act, TTSListActivity.class), true);
	}
	
	/**
	 * The timestamp is kept in AppState.lastTime and, outside version "201", sent as
	 * "widgetChannelID". That path casts act to MapActivity.
	 */
	public void openTrafficRoute(Context act, long timeStamp) {
		resetNaviState();
		this.clearRouteState();
		AppState.lastTime = timeStamp;

		if(FeatureFlags.getVersionString().equals("201")) 
		{
				NaviManager.getInstance().getFeeManager().setHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
				NaviManager.getInstance().getFeeManager().queryOrderInfoWithFlag(NaviManager.getInstance().getMapActivity(), 8215, true);

		} else {
			MapActivity appAct = (MapActivity) act;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putLong("widgetChannelID", timeStamp);
			intent.putExtras(bundle);
			intent.setClass(appAct, TrafficRuteActivity.class);
			appAct.startActivityForResult(intent, 0);
		}
	}
	
	
	/**
	 * Does nothing for any context that is not a MapActivity.
	 */
	public void openMapPanel(Context act) {
		if (act instanceof MapActivity) {
			NaviManager.getInstance().getShManager().startSistantLoad((MapActivity) act);
		}
	}

	public void openPersonalCenter(Context act) {
		((BaseActivity)act).startActivity(new Intent(act, PersonalCenter.class), true);
	}
	
	/**
	 * An empty or null title becomes a default heading. The message is rendered as HTML, and the
	 * button only cancels the dialog.
	 */
	public void showPushMessageDialog(BaseActivity context, String title, String message) {
		String text = title;
		if (TextUtils.isEmpty(text)) {
			text = "提示";
		}

		// / 显示消息窗口
		final BaseDialog dlgMessage = new BaseDialog(context);
		LayoutInflater inflator =  LayoutInflater.from(context);
		View view = inflator.inflate(R.layout.customdialog_view_pushmsg, null);
		ScrollView mSVMsg = (ScrollView) view.findViewById(R.id.sv_message);
		PaddingFixer.getInstance().fixScrollViewPadding(mSVMsg);
		
		TextView txv_title = (TextView) view.findViewById(R.id.tv_title1);
		TextView txv_message = (TextView) view.findViewById(R.id.tv_message);
		
		txv_title.setText(text);
		txv_message.setText(Html.fromHtml(message));
		
		TextView btnOK = (TextView) view.findViewById(R.id.btn_ok);
		btnOK.setText("已阅");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dlgMessage != null) {
					dlgMessage.cancel();
				}
			}
			
		});
			
		dlgMessage.setContentView(view);
		dlgMessage.show();
	}
	

	public static void resetNaviState() {

		// Any of bits 0x10, 0x80, 0x100 or 0x400 stops navigation and the navi thread before the
		// state is touched.
		if ((MapNaviState.getState() & 0x10L) > 0L || (MapNaviState.getState() & 0x80L) > 0L
				|| (MapNaviState.getState() & 0x100L) > 0L || (MapNaviState.getState() & 0x400L) > 0L) {
			NaviManager.getInstance().getMapController().setNavigating(false);
			NaviManager.getInstance().getNaviInterface().VNInterfaceStopThread();
		}

		AppState.tempPoi = null;

		NaviManager.getInstance().getMapActivity().sendPanelMessage(24);

		if (0L < (MapNaviState.getState() & 0x10L)) {
			MapNaviState.clearState(16L);
		} else if (0L < (MapNaviState.getState() & 0x80L)) {
			MapNaviState.clearState(128L);
		} else if (0L < (MapNaviState.getState() & 0x100L)) {
			MapNaviState.clearState(256L);
		} else if (0L < (MapNaviState.getState() & 0x400L)) {
			MapNaviState.clearState(1024L);
		}

		if (NaviManager.getInstance().getMapController().isGpsActive()
				&& (0x20L & MapNaviState.getState()) == 0L) {
			MapNaviState.addState(32);
		}

		// Whatever the bits above became, the state ends as exactly 1, and pending 1281 and 1280
		// messages are dropped.
		MapNaviState.setState(1L);
		NaviManager.getInstance().getMapActivity().getMapHandler().removeMessages(1281);
		NaviManager.getInstance().getMapActivity().getMapHandler().removeMessages(1280);
	}

	// 重置路线
	public static void clearRouteState() {
		
		NaviManager.getInstance().getMapActivity().removeDialog(99);
		// Clears calculation and dialog 99, enables GPS if it is off, then keeps only bit 2 as
		// state. For example, 0x42 becomes 3 and also sends panel message 6, while 0x41 becomes 1.
		NaviManager.getInstance().getMapController().setCalculating(false);
		NaviManager.getInstance().getMapController().removeFlags(0);
		NaviManager.getInstance().getMapActivity().sendPanelMessage(3);
		// / 没有gps，激活gps
		if (!MapNaviState.isGpsEnabled()) {
			MapNaviState.enableGps();
		}

		// / 刷新路线
		if (0L < (MapNaviState.getState() & 2L)) {
			MapNaviState.setState(3L);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(6);
		} else {
			MapNaviState.setState(1L);
		}

		NaviManager.getInstance().getMap().postInvalidate();
	}

}
