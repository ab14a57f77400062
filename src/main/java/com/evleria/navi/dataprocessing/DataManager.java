/*
 * Keeps route-data managers for navigation: a planned-route manager, a live-navigation manager,
 * and a pool of merged results keyed by "pathScheme|naviSchemeID". A merged result can also be
 * pinned in m_poNaviMerge; getMerge returns the pinned one first and otherwise the pool entry for
 * the current scheme fields. Most getters go from getMerge to the LineInfo at the current path
 * index and return one of its parts, or null when either step finds nothing. Scheme fields must be
 * set before putNaviMerge, because they form the pool key.
 */
package com.evleria.navi.dataprocessing;

import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.navi.newClass.AfterLine;
import com.evleria.navi.newClass.AloneDisplayContent;
import com.evleria.navi.newClass.CameraInfo;
import com.evleria.navi.newClass.LaneInfo;
import com.evleria.navi.newClass.LineInfo;
import com.evleria.navi.newClass.PathLink;
import com.evleria.navi.newClass.RouteDataManager;
import com.evleria.navi.newClass.RouteDataMerge;
import com.evleria.navi.newClass.TrafficLights;
import com.evleria.navi.newClass.TrfcSign;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.walk.WalkDataManager;
import com.evleria.navi.walk.model.MapNaviGuide;
import com.evleria.navi.walk.model.MapNaviPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {

	RouteDataManager m_poBookData = null;		//规划线管理
	RouteDataManager m_poNaviData = null;		//导航中动态线管理
	public WalkDataManager walkManager;
	public WalkDataManager m_poWalkMerge = null;
	
	/**
	 * Pool key is built from the current m_nPathScheme and m_nNaviSchemeID fields, not from the
	 * request, e.g. scheme 2 and ID 0 give "2|0".
	 */
	Map<String,RouteDataManager> m_poMerge = new HashMap<String, RouteDataManager>();
	
	/**
	 * When non-null this overrides the pool in getMerge; JudgmentEqual and clearNaviData unpin it.
	 */
	RouteDataManager m_poNaviMerge = null;
	
	VNaviReqInfo m_poVNaviReqInfo = null;

	public int m_nNaviSchemeID = 0;
	public int m_nPathScheme = 2;
	
	/**
	 * Scheme values that clearNaviData restores; set by ResetBookPathType and by putNaviMerge for
	 * path types other than 0 and 2.
	 */
	private int m_nRouteBookNaviSchemeID = 0;
	private int m_nRouteBookPathScheme = 2;
	
	public int m_nPreNaviSchemeID;
	public int m_nPreNaviScheme;


	private int m_BaseID;
	
	public int getBaseID() {
		return m_BaseID;
	}
	
	public void setBaseID(int m_BaseID) {
		this.m_BaseID = m_BaseID;
	}

	/**
	 * For path types 2 and 0 the same object is both pinned and pooled. If the stored request
	 * differs, it returns early after pinning, leaving the pool and stored request unchanged.
	 */
	public void putNaviMerge(Object InData,VNaviReqInfo poVNaviReqInfo){
		if(poVNaviReqInfo.m_PathType == 2 
			|| poVNaviReqInfo.m_PathType == 0){
			m_poNaviMerge = null;
			m_poNaviMerge = (RouteDataManager)InData;
			m_poNaviMerge.setPathType(m_nNaviSchemeID,m_nPathScheme);
			m_poNaviMerge.SetPathIndex(0);
			m_poNaviMerge.m_poVNaviReqInfo = poVNaviReqInfo.Clone();
			
			if(m_poVNaviReqInfo != null)
			{	if(m_poVNaviReqInfo.equals_Req(poVNaviReqInfo) == false)
				{	// 数据合并数据和规划线路请求不一致
					NaviManager.getInstance().writeNaviPathLog("DataManager toMath putNaviMerge NO.1");
					return;
				}
			}
		}else{
			NaviManager.getInstance().writeNaviPathLog("DataManager toMath putNaviMerge NO.2");
			Log.d("navitrace", " m_nPathScheme " + m_nPathScheme);
			// Other path types only save the current scheme values for clearNaviData; nothing is
			// pinned.
			m_nRouteBookNaviSchemeID = m_nNaviSchemeID;
			m_nRouteBookPathScheme = m_nPathScheme;
		}
		if(m_poVNaviReqInfo != null)
		{	if(m_poVNaviReqInfo.equals_Req(poVNaviReqInfo) == false)
			{	// 删除数据合并池子
				// A different request makes every pooled entry stale, so the pool is cleared
				// before adding.
				m_poMerge.clear();
			}
		}
		m_poVNaviReqInfo = poVNaviReqInfo.Clone();
		
		// 数据合并池子内增加数据
		if(null != m_poMerge.get(m_nPathScheme + "|" + m_nNaviSchemeID)){
			m_poMerge.remove(m_nPathScheme + "|" + m_nNaviSchemeID);
		}

		NaviManager.getInstance().writeNaviPathLog("DataManager toMath putNaviMerge NO.3");
		RouteDataManager InDataTmp = (RouteDataManager)InData;
		
		InDataTmp.setPathType(m_nNaviSchemeID, m_nPathScheme);
		// Path index goes back to 0, the first route, whatever index the data carried.
		InDataTmp.ResetPathIndex();
		InDataTmp.SetPathIndex(0);
		InDataTmp.m_poVNaviReqInfo = poVNaviReqInfo.Clone();
		
		m_poMerge.put(m_nPathScheme + "|" + m_nNaviSchemeID , InDataTmp);

		return;
	}

	/**
	 * Clears the previous manager's data before replacing it; the request is stored as passed,
	 * whereas putNaviMerge stores Clone() results.
	 */
	public void putBookData(Object InData,VNaviReqInfo poVNaviReqInfo){
		if(m_poBookData != null)
		{	m_poBookData.clearData();
		}
		m_poBookData = (RouteDataManager)InData;
		m_poBookData.setPathType(m_nNaviSchemeID,m_nPathScheme);
		m_poBookData.SetPathIndex(0);
		m_poBookData.m_poVNaviReqInfo = poVNaviReqInfo;
	}

	public void putNaviData(Object InData,VNaviReqInfo	poVNaviReqInfo){
		if(m_poNaviData != null){
			m_poNaviData.clearData();
		}
		m_poNaviData = (RouteDataManager)InData;
		m_poNaviData.setPathType(m_nNaviSchemeID,m_nPathScheme);
		m_poNaviData.SetPathIndex(0);
		m_poNaviData.m_poVNaviReqInfo = poVNaviReqInfo;
	}
	
	/**
	 * Pins whatever getMerge resolves now: an existing pin stays, otherwise the pool entry for the
	 * current key; returns false when neither exists.
	 */
	public boolean putNaviData() {
		m_poNaviMerge = getMerge();
		return m_poNaviMerge != null;
	}
	
	public void ResetBookPathType()
	{	m_nRouteBookNaviSchemeID = m_nNaviSchemeID;
		m_nRouteBookPathScheme = m_nPathScheme;
	}
	/**
	 * Unpins and restores the saved scheme values, so getMerge falls back to the pool under the
	 * saved key.
	 */
	public void clearNaviData() {
		Log.d("navitrace", " 2 m_nPathScheme " + m_nPathScheme);
		m_poNaviMerge = null;
		m_nNaviSchemeID = m_nRouteBookNaviSchemeID;
		m_nPathScheme = m_nRouteBookPathScheme;
	}
	
	public RouteDataManager getMerge(){
		if(m_poNaviMerge != null)
		{	return m_poNaviMerge;
		} else {
			return m_poMerge.get(m_nPathScheme + "|" + m_nNaviSchemeID);
		}
	}
	
	/**
	 * Returns null when there is no walk manager or it has no path yet.
	 */
	public MapNaviPath getWalkPath() {
		if(walkManager == null || walkManager.naviPath == null)
			return null;
		else
			return walkManager.naviPath;
	}
	
	/**
	 * Only naviPath is checked, so the guide list itself may still be null.
	 */
	public List<MapNaviGuide> getWalkGuide() {
		if(walkManager == null || walkManager.naviPath == null)
			return null;
		else
			return walkManager.guideList;
	}
	
	/**
	 * Unlike the no-argument overload, this reads the given path index instead of the manager's
	 * current one.
	 */
	public LineInfo getLineInfo(int nPath)
	{	LineInfo poLineInfo = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	poLineInfo = poRouteInfo.getLineInfoPath(nPath);
			if(poLineInfo == null)
			{	poLineInfo = null;
			}
		}

		return poLineInfo;
	}

	public LineInfo getLineInfo(){
		LineInfo poLineInfo = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo == null)
			{	poLineInfo = null;
			}
		}

		return poLineInfo;
	}

	public RouteDataMerge getMergeData(){
		RouteDataMerge poMerge = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo != null)
			{	poMerge = poLineInfo.getVNaviMerg();
			}else
			{	poMerge = null;
			}
		}
		return poMerge;
	}
	
	public RouteDataMerge getMergeData(int nIndex){
		RouteDataMerge poMerge = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(nIndex);
			if(poLineInfo != null)
			{	poMerge = poLineInfo.getVNaviMerg();
			}else
			{	poMerge = null;
			}
		}
		return poMerge;
	}
	
	public AfterLine getAfterLine()
	{	
		AfterLine poAfterLine = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo != null)
			{	poAfterLine = poLineInfo.getM_poAfterLine();
			}else
			{	poAfterLine = null;
			}
		}

		return poAfterLine;
	}
	
	public AloneDisplayContent getAloneDisplayContent(){
		AloneDisplayContent poAloneDisplay = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo != null)
			{	poAloneDisplay = poLineInfo.getM_poAloneDisplayContent();
			}else
			{	poAloneDisplay = null;
			}
		}
		return poAloneDisplay;
	}
	
	public CameraInfo getCameraInfo(){
		CameraInfo poCameraInfo = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo != null)
			{	poCameraInfo = poLineInfo.getM_poCameraInfo();
			}else
			{	poCameraInfo = null;
			}
		}
		return poCameraInfo;
	}

	public LaneInfo getLaneInfo() {
		LaneInfo poLaneInfo = null;
		RouteDataManager poRouteInfo = getMerge();
		if (poRouteInfo != null) {
			LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo
					.GetPathIndex());
			if (poLineInfo != null) {
				poLaneInfo = poLineInfo.getM_poLaneInfo();
			} else {
				poLaneInfo = null;
			}
		}
		return poLaneInfo;
	}

	public PathLink getPathLine()
	{	PathLink poPathLine = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo != null)
			{	poPathLine = poLineInfo.getM_poPathLink();
			}else
			{	poPathLine = null;
			}
		}

		return poPathLine;
	}
	
	public PathLink getPathLine(int nIndex)
	{	PathLink poPathLine = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(nIndex);
			if(poLineInfo != null)
			{	poPathLine = poLineInfo.getM_poPathLink();
			}else
			{	poPathLine = null;
			}
		}

		return poPathLine;
	}

	public TrafficLights getTrafficLight(){
		TrafficLights poTrafficLight = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo != null)
			{	poTrafficLight = poLineInfo.getM_poTrafficLights();
			}else
			{	poTrafficLight = null;
			}
		}
		return poTrafficLight;
	}
	
	public TrfcSign getTrfcSign(){
		TrfcSign poTrfcSign = null;
		RouteDataManager poRouteInfo = getMerge();
		if(poRouteInfo != null)
		{	LineInfo poLineInfo = poRouteInfo.getLineInfoPath(poRouteInfo.GetPathIndex());
			if(poLineInfo != null)
			{	poTrfcSign = poLineInfo.getM_poTrfcSign();
			}else
			{	poTrfcSign = null;
			}
		}
		return poTrfcSign;
	}
	
	
	/**
	 * True only when the chosen manager exists and its code is 0; bNaviData selects live data over
	 * planned data.
	 */
	public boolean GetDataNormal(boolean bNaviData)
	{	boolean bResult = true;
		if(bNaviData == true){
			if(m_poNaviData == null 
					|| m_poNaviData.code != 0)
			{	bResult = false;
			}else{
				bResult = true;
			}
		}else{
			if(m_poBookData == null 
					|| m_poBookData.code != 0)
			{	bResult = false;
			}else{
				bResult = true;
			}
		}
		return bResult;
	}
	
	/**
	 * Keeps the pin only if the request is type 2 or 0, matches by equals_Req, scheme and scheme
	 * ID, and the data is under 240 s old (240 * 1000 ms). Example: data fetched 100 s ago gives
	 * 100000 < 240000, kept. Otherwise the pin is dropped and the pool entry for the current key
	 * is checked against the stored request and the same age limit; when it passes, its path index
	 * is reset.
	 */
	public boolean JudgmentEqual(boolean bNaviData,VNaviReqInfo poVNaviReqInfo){
		boolean bResult = true;
		Log.e("navitrace", " 走货 4 ");
		if(poVNaviReqInfo != null
		   && (poVNaviReqInfo.m_PathType == 2 || poVNaviReqInfo.m_PathType == 0)
		   && m_poNaviMerge != null
		   && m_poNaviMerge.m_poVNaviReqInfo.equals_Req(poVNaviReqInfo)
		   && m_poNaviMerge.m_poVNaviReqInfo.m_nPathScheme == poVNaviReqInfo.m_nPathScheme
		   && m_poNaviMerge.m_poVNaviReqInfo.m_nNaviSchemeID == poVNaviReqInfo.m_nNaviSchemeID
		   && m_poNaviMerge != null
		   && System.currentTimeMillis() - m_poNaviMerge.m_DataGetTime < 240 * 1000){
		}else{
			Log.e("navitrace", " 走货 5 ");
			m_poNaviMerge = null;
			if(m_poVNaviReqInfo == null)
			{
				Log.e("navitrace", " m_poVNaviReqInfo = null");
			}
			Log.e("navitrace", " 走货 50 ");
			if(m_poVNaviReqInfo != null && m_poVNaviReqInfo.equals_Req(poVNaviReqInfo) == false)
			{	bResult = false;
				Log.e("navitrace", " 走货 6 ");
			}else
			{	RouteDataManager poRouteData = getMerge();
				if(poRouteData == null)
				{	bResult = false;
				}
				else
				{	Log.e("navitrace", " 走货 7 ");
					if(poRouteData != null
					   && System.currentTimeMillis() - poRouteData.m_DataGetTime < 240 * 1000){
						// 路线更新 ,默认选择主路
						poRouteData.ResetPathIndex();
					}else
					{	bResult = false;
					}
				}
			}
		}
		return bResult;
	}
	
	/**
	 * Sets the same index on planned, merged and live managers so all three stay on the same
	 * route.
	 */
	public void SetPathID(int nPathID)
	{	if(m_poBookData != null)
		{	m_poBookData.SetPathIndex(nPathID);
		}
		RouteDataManager poRouteData = getMerge();
		if(poRouteData != null)
		{	poRouteData.SetPathIndex(nPathID);
		}
		if(m_poNaviData != null)
		{	m_poNaviData.SetPathIndex(nPathID);
		}
	}

	/**
	 * Returns -1 when no merged data is available.
	 */
	public int GetPathID()
	{	RouteDataManager poRouteData = getMerge();
		if(poRouteData == null)
		{	return -1;
		}
		return poRouteData.GetPathIndex();
	}
	private int GetBookPathID()
	{	if(m_poBookData == null)
		{	return -1;
		}
		return m_poBookData.GetPathIndex();
	}
	
	/**
	 * Reads the configuration ID from the merged data, or -1 when there is none; bIsNavi does not
	 * affect the result.
	 */
	public int GetNaviConfigID(boolean bIsNavi)
	{	RouteDataManager poRouteData = getMerge();
		if(poRouteData == null)
		{	return -1;
		}
		else if(poRouteData != null)
		{	return poRouteData.GetNaviConfigID();
		}
		return m_nNaviSchemeID;
	}
	
	/**
	 * Same lookup as GetNaviConfigID but for the path scheme.
	 */
	public int GetPathScheme(boolean bIsNavi)
	{	RouteDataManager poRouteData = getMerge();
		if(poRouteData == null)
		{	return -1;
		}
		else if(poRouteData != null)
		{	return poRouteData.GetPathScheme();
		}
		return m_nPathScheme;
	}
	
	public void Free(){
		
	}
}
