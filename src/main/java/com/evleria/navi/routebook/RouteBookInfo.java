/*
 * Builds a route book from route data and a navigation request: a list of segments, each holding
 * display entries with text, icon, start and end point, distance to the next entry and voice
 * prompts. Both DataTransferorm overloads compute the time string, take start, end and first via
 * point from the request, then walk every segment. Before the first segment's routes they add a
 * start entry, they add one entry per route, and each new entry sets the distance on the entry
 * before it. The entry ID counter, prompt total and segment list grow across calls and are reset
 * only by Free.
 */
package com.evleria.navi.routebook;

import com.evleria.navi.dataprocessing.Route;
import com.evleria.navi.newClass.RouteDataMerge;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.soundplayer.VNSoundPlayerRes;

import java.util.ArrayList;
import java.util.List;

public class RouteBookInfo {
	/**
	 * Running counter used as the ID of the next entry; it counts the start entry and every added
	 * route entry.
	 */
	public int  m_RouteBookSumInfoSize = 0;   //交通路书信息展开时，项数
	
	public List<RouteBookSum> m_RouteBookSum = null;
	/**
	 * Set to m_RouteBookSum.size() after each segment is added; Free uses it as its loop bound.
	 */
	public int  m_RouteBookNum = 0;
	
	/**
	 * Holds the same list object as the source data, not a copy.
	 */
	public List<GemoPoint> m_Point = null;
	public String m_StartCity = null;
	public String m_EndCity = null;
	public String m_ViaCity = null;
	public GemoPoint m_StartGemo;
	public GemoPoint m_EndGemo;
	public GemoPoint m_ViaGemo;
	
	public int  m_Dis = 0;
	/**
	 * Sum of voice prompts over all entries built so far.
	 */
	public int  m_AnnerNum;
	public String m_Time = null;

	public RouteBookInfo() {
		super();
		
		m_RouteBookSum = new ArrayList<RouteBookSum>();
		m_RouteBookNum = 0;
		m_AnnerNum = 0;
	
		
	}
	

	
	public void Free(){
		
		m_StartCity = null;
		m_EndCity   = null;
		m_ViaCity   = null;
		
		m_StartGemo = null;
		m_EndGemo   = null;
		m_ViaGemo   = null;
		
		m_Dis       = 0;
		m_AnnerNum  = 0;
		m_Time      = null;
		
		
		m_RouteBookSumInfoSize = 0;
		
		// After an earlier Free the list is null and the count 0, so this loop does not run.
		for(int i=0;i<m_RouteBookNum;i++){
			m_RouteBookSum.get(i).Free();
		}
		
		if(m_RouteBookSum!=null){
			m_RouteBookSum.clear();
		}
		m_RouteBookSum = null;
		m_RouteBookNum = 0;
		
		// Because m_Point is the source data's own list, clearing it empties that list for every
		// holder.
		if(m_Point != null){
			m_Point.clear(); 
		}
		m_Point = null;
		
	}
	
	/**
	 * Turns the navigation time in milliseconds into hours and minutes text. Example: 3725000 ms
	 * gives 3725 s, 1 hour and remainder 125 s, so 2 minutes, giving "1小时2分钟". Any type other than
	 * RouteDataMerge is cast to VRouteBookData.
	 */
	private String getRouteBookTimer(Object data){
		int timeSecond = 0;
		if(data instanceof RouteDataMerge){
			timeSecond = ((RouteDataMerge)data).m_NaviTime/1000;
		}else{
			timeSecond = ((VRouteBookData)data).m_NaviTime/1000;
		}
		
		StringBuffer timerStr = null;
		if(timeSecond >0){
			int hour = timeSecond/3600;
			int second = timeSecond%3600;
			
			int minute = second/60;
			timerStr = new StringBuffer();
			if(hour>0){
				timerStr.append(hour);
				timerStr.append("小时");
			}
			// A minute count of 0 or 1 is written as 1, so 3600 s gives "1小时1分钟" and 90 s gives
			// "1分钟".
			if(minute>1){
				timerStr.append(minute);
			}else{
				timerStr.append(1);
			}
			timerStr.append("分钟");
		}
		// Zero or negative time gives an empty string.
		return timerStr!=null?timerStr.toString():"";
	}
	
	
	
	/**
	 * Returns false when the data, its point list or its segment list is null; req must not be
	 * null.
	 */
	public boolean DataTransferorm(VRouteBookData vrouteBookData,VNaviReqInfo req){
		if(vrouteBookData == null){
			return false;
		}
		if(vrouteBookData.m_Point == null || vrouteBookData.m_Subway == null){
			return false;
		}
		
		
		
	    m_Time = getRouteBookTimer(vrouteBookData);
	    
		
		
		// The start and end names are later used in the start and destination labels.
		m_StartGemo = new GemoPoint(req.m_Coordinate1);
		m_EndGemo   = new GemoPoint(req.m_Coordinate2);
		
		if(req.pathPointList != null && req.pathPointList.length > 0){
			m_ViaGemo   = new GemoPoint(req.pathPointList[0]);
		}
	    
		
		if(m_RouteBookSum == null){
			m_RouteBookSum = new ArrayList<RouteBookSum>();
		}
		
		m_Point     = vrouteBookData.m_Point;
		m_StartCity = vrouteBookData.m_StartCity;
	    m_EndCity   = vrouteBookData.m_EndCity;
	    m_ViaCity   = vrouteBookData.m_ViaCity;
	    
	    
	    m_Dis       = vrouteBookData.m_Dis;
	   
	
	    
	    
	    for(int i=0;i<vrouteBookData.m_Subway.size();i++){
	    	
	    	RouteBookSum rbs = new RouteBookSum();
	    	
	    	SubWayRoute sbRoute = vrouteBookData.m_Subway.get(i);
	    	// Returning here leaves the segments already added in m_RouteBookSum and returns
	    	// false.
	    	if(sbRoute == null){
	    		return false;
	    	}
	    	
	    	rbs.m_StatPoint = sbRoute.m_iStartPoint;
	    	rbs.m_EndPoint  = sbRoute.m_iEndPoint;
	    	 rbs.m_Title      = sbRoute.m_SubWayName;
	    	// Segments with a null or empty route list are never added, while m_Index stays i+1,
	    	// so indices can have gaps.
	    	if(sbRoute.m_vSubway == null){
	    		continue;
	    	}
	    	
	    	rbs.m_Index = i+1;
	    	
	    	
		    rbs.m_Type =sbRoute.m_iType;
	    	
	    	rbs.m_RouteBookSumInfoNum = sbRoute.m_vSubway.size();
	    	
	    	
	    	if(sbRoute.m_vSubway==null || sbRoute.m_vSubway.size()==0){
	    		continue;
	    	}
	    	
	    	if(rbs.m_RouteBookInfo == null){
	    	   rbs.m_RouteBookInfo = new ArrayList<RouteBookSumInfo>();
	    	}
	    	
	    	// The start entry is added only when segment 0 is processed; if segment 0 is skipped,
	    	// no start entry exists.
	    	if(i == 0){
	    		RouteBookSumInfo startRBSInfo = new RouteBookSumInfo();
	    		startRBSInfo.m_ID           = m_RouteBookSumInfoSize;
	    		m_RouteBookSumInfoSize++;
	    		startRBSInfo.m_BookInfo     = "出发地:"+m_StartGemo.m_sName;
	    		startRBSInfo.m_StartPoint   = 0;
	    		// End point 0 means the first route's distance is taken from m_pCurToEndDis[0].
	    		startRBSInfo.m_EndPoint     = 0;
	    		startRBSInfo.m_iAnnerNum    = 0;
	    		startRBSInfo.m_ICON         = 501;
	    		
	    		rbs.m_RouteBookInfo.add(startRBSInfo);
	    		rbs.m_RouteBookSumInfoNum++;
	    	}
	    	
	    	
	    	
	    	for(int j=0;j<sbRoute.m_vSubway.size();j++){

	    		RouteBookSumInfo rbsInfo = new RouteBookSumInfo();
	    		
	    		// The counter is raised only after the entry is finished, so IDs follow the order
	    		// entries are added.
	    		rbsInfo.m_ID = m_RouteBookSumInfoSize;
	    		Route route = sbRoute.m_vSubway.get(j);
	    		rbsInfo.m_StartPoint = route.m_nStartPoint;
	    		rbsInfo.m_EndPoint   = route.m_nEndPoint;
	    		rbsInfo.m_ICON       = route.m_nIconID;
	    		
	    		if(rbsInfo.m_AnnerInfo == null){
	    		   rbsInfo.m_AnnerInfo = new ArrayList<AnnerInfo>();
	    		}
	    		for(int k=0;k<route.m_AnnerInfo.size();k++){
	    		  // The same AnnerInfo objects are added, so freeing this entry also resets the
	    		  // route's prompts.
	    		  rbsInfo.m_AnnerInfo.add(route.m_AnnerInfo.get(k));
	    		}
	    		rbsInfo.m_iAnnerNum = route.m_AnnerInfo.size();
	    		m_AnnerNum += rbsInfo.m_iAnnerNum;
	    		
	    		if(route.m_nLength > 0){
		    		StringBuffer tempStr = new StringBuffer();
		    		String ss;
		    		
		    		 boolean shiQuHuSound = false;
		    		 for(int k=0;k<route.m_nLength;k++){
		    			 ss = "";
		    			 // Sound IDs below 1000 are looked up as resources at ID+1000; once an ID
		    			 // of 20 is seen, the flag stays set for the rest of this route. Larger
		    			 // IDs index m_RouteName.
		    			 if(route.m_pSoundList[k] < 1000){
		    				 if(route.m_pSoundList[k] == 20){
		    					 shiQuHuSound = true;
		    				 }
		    				 ss = VNSoundPlayerRes.getResString(route.m_pSoundList[k]+1000,shiQuHuSound);
		    			 }else{
		    				 ss = vrouteBookData.m_RouteName.get(route.m_pSoundList[k]);
		    			 }
		    			
		    			 tempStr.append(ss);
		    		 }
		    		 rbsInfo.m_BookInfo = tempStr.toString();
		    		 // Drops one trailing and then one leading comma from the joined text.
		    		 if(rbsInfo.m_BookInfo!=null&&rbsInfo.m_BookInfo.substring(rbsInfo.m_BookInfo.length()-1,rbsInfo.m_BookInfo.length()).equals(",")){
		    			 rbsInfo.m_BookInfo = rbsInfo.m_BookInfo.substring(0,rbsInfo.m_BookInfo.length()-1);
		    		 }
		    		 if(rbsInfo.m_BookInfo!=null&&rbsInfo.m_BookInfo.substring(0,1).equals(",")){
		    			 rbsInfo.m_BookInfo = rbsInfo.m_BookInfo.substring(1,rbsInfo.m_BookInfo.length());
		    		 }
	    		}
	    		//计算低与上一个路段的距离
	    		if(rbs.m_RouteBookInfo!= null && rbs.m_RouteBookInfo.size()>0){
	    			// The entry before this one gets the drop in remaining distance, at least 1.
	    			// Example: remaining distance 5000 at its end point and 3200 at this end point
	    			// gives 1800.
	    			RouteBookSumInfo routeBookInfo = rbs.m_RouteBookInfo.get(rbs.m_RouteBookInfo.size()-1);

	    			int nextDis = vrouteBookData.m_pCurToEndDis[routeBookInfo.m_EndPoint]-vrouteBookData.m_pCurToEndDis[rbsInfo.m_EndPoint];
	    			if(nextDis < 1){
	    				nextDis = 1;
	    			}
	    			
	    			routeBookInfo.m_NextDis = nextDis;
	    			
	    		}//如果是两条地铁间的距离计算
	    		else if(m_RouteBookSum!=null && m_RouteBookSum.size()>0){
	    			// The first route of a later segment has no earlier entry in its own segment,
	    			// so the distance goes onto the last entry of the previous segment.
	    			RouteBookSum routeBookSum = m_RouteBookSum.get(m_RouteBookSum.size()-1);
	    			if(routeBookSum!=null &&
	    			   routeBookSum.m_RouteBookInfo!=null &&
	    			   routeBookSum.m_RouteBookSumInfoNum > 0){
	    				RouteBookSumInfo routeBookInfo = routeBookSum.m_RouteBookInfo.get(routeBookSum.m_RouteBookInfo.size()-1);
		    			
		    			int nextDis = vrouteBookData.m_pCurToEndDis[routeBookInfo.m_EndPoint]-vrouteBookData.m_pCurToEndDis[rbsInfo.m_EndPoint];
		    			
		    		    if(nextDis < 1){
		    				nextDis = 1;
		    			}
		    			routeBookInfo.m_NextDis = nextDis;
	    			}
	    			
	    		}
	    		
	    		
	    		
	    		// Only the last route of the last segment is relabelled with icon 502 and the
	    		// destination name, with distance display turned off.
	    		if((vrouteBookData.m_Subway.size()) == i+1 && (sbRoute.m_vSubway.size() == j+1) ){
	    			
	    			rbsInfo.m_ICON     = 502;
	    			rbsInfo.m_BookInfo = "到达目的地:"+m_EndGemo.m_sName;
	    			rbsInfo.m_ShowDis = false;
	    		}
	    		m_RouteBookSumInfoSize++;
	    		
	    		rbs.m_RouteBookInfo.add(rbsInfo);
	    	}
	    	
	    	m_RouteBookSum.add(rbs);
	    	m_RouteBookNum = m_RouteBookSum.size();
	    	
	    	
	    	
	    }
		return true;
	}


	/**
	 * Same flow as the other overload, with three differences: m_Point may be null, routes marked
	 * hidden produce no entry, and sound IDs from 1000 up index m_pIntName after subtracting
	 * 20000.
	 */
	public boolean DataTransferorm(RouteDataMerge vrouteBookData,VNaviReqInfo req){
		if(vrouteBookData == null){
			return false;
		}
		if(vrouteBookData.m_Subway == null){
			return false;
		}
		if(m_RouteBookSum == null){
			m_RouteBookSum = new ArrayList<RouteBookSum>();
		}
		
		
	    m_Time = getRouteBookTimer(vrouteBookData);
	    
		
		
		m_StartGemo = new GemoPoint(req.m_Coordinate1);
		m_EndGemo   = new GemoPoint(req.m_Coordinate2);
		
		if(req.pathPointList != null && req.pathPointList.length > 0){
			m_ViaGemo   = new GemoPoint(req.pathPointList[0]);
		}
	    
		
		m_Point     = vrouteBookData.m_Point;
		m_StartCity = vrouteBookData.m_StartCity;
	    m_EndCity   = vrouteBookData.m_EndCity;
	    m_ViaCity   = vrouteBookData.m_ViaCity;
	    
	    
	    m_Dis       = vrouteBookData.m_Dis;
	   
	

	    for(int i=0;i<vrouteBookData.m_Subway.size();i++){
	    	
	    	RouteBookSum rbs = new RouteBookSum();
	    	
	    	SubWayRoute sbRoute = vrouteBookData.m_Subway.get(i);
	    	if(sbRoute == null){
	    		return false;
	    	}
	    	
	    	rbs.m_StatPoint = sbRoute.m_iStartPoint;
	    	rbs.m_EndPoint  = sbRoute.m_iEndPoint;
	    	rbs.m_Title      = sbRoute.m_SubWayName;
	    	if(sbRoute.m_vSubway == null){
	    		continue;
	    	}
	    	rbs.m_Index = i+1;
	    	
		    rbs.m_Type =sbRoute.m_iType;
	    	
	    	rbs.m_RouteBookSumInfoNum = sbRoute.m_vSubway.size();
	    	
	    	
	    	if(sbRoute.m_vSubway==null || sbRoute.m_vSubway.size()==0){
	    		continue;
	    	}
	    	
	    	if(rbs.m_RouteBookInfo == null){
	    	   rbs.m_RouteBookInfo = new ArrayList<RouteBookSumInfo>();
	    	}
	    	
	    	if(i == 0){
	    		RouteBookSumInfo startRBSInfo = new RouteBookSumInfo();
	    		startRBSInfo.m_ID           = m_RouteBookSumInfoSize;
	    		m_RouteBookSumInfoSize++;
	    		startRBSInfo.m_BookInfo     = "出发地:"+m_StartGemo.m_sName;
	    		startRBSInfo.m_StartPoint   = 0;
	    		startRBSInfo.m_EndPoint     = 0;
	    		startRBSInfo.m_iAnnerNum    = 0;
	    		startRBSInfo.m_ICON         = 501;
	    		
	    		rbs.m_RouteBookInfo.add(startRBSInfo);
	    		rbs.m_RouteBookSumInfoNum++;
	    	}
	    	
	    	
	    	
	    	// first hidden route of the current run of hidden routes
	    	Route lastRoute = null;
	    	
	    	for(int j=0;j<sbRoute.m_vSubway.size();j++){

	    		RouteBookSumInfo rbsInfo = new RouteBookSumInfo();
	    		
	    		
	    		
	    		rbsInfo.m_ID = m_RouteBookSumInfoSize;
	    		Route route = sbRoute.m_vSubway.get(j);
	    		
	    		// A hidden route lowers the segment's entry count and its prompts are not copied.
	    		// The first route of a run of hidden routes is remembered so the next shown entry
	    		// can start there.
	    		if(!route.m_RouteBookIsShow){
	    			rbs.m_RouteBookSumInfoNum--;
	    			if(lastRoute==null){
	    				lastRoute = route;
	    			}
	    		}else{
	    		
		    		if(lastRoute == null){
		    		   rbsInfo.m_StartPoint = route.m_nStartPoint;
		    		}else{
		    			// Example: hidden routes 10→20 and 20→30, then shown route 30→40, give a
		    			// single entry from 10 to 40.
		    			rbsInfo.m_StartPoint = lastRoute.m_nStartPoint;
		    		}
	    		
		    		rbsInfo.m_EndPoint   = route.m_nEndPoint;
		    		rbsInfo.m_ICON       = route.m_nIconID;
		    		
		    		
		    		
		    		
		    		
		    		
		    		if(rbsInfo.m_AnnerInfo == null){
		    		   rbsInfo.m_AnnerInfo = new ArrayList<AnnerInfo>();
		    		}
		    		for(int k=0;k<route.m_AnnerInfo.size();k++){
		    		  rbsInfo.m_AnnerInfo.add(route.m_AnnerInfo.get(k));
		    		}
		    		rbsInfo.m_iAnnerNum = route.m_AnnerInfo.size();
		    		m_AnnerNum += rbsInfo.m_iAnnerNum;
		    		
		    		if(route.m_nLength > 0){
			    		StringBuffer tempStr = new StringBuffer();
			    		String ss;

			    		 boolean shiQuHuSound = false;
			    		 for(int k=0;k<route.m_nLength;k++){
			    			 // Joining stops at the first sound ID of 20, which is not added.
			    			 if(route.m_pSoundList[k] == 20){
				    				break;
				    		 }
			    			 ss = "";
			    			 if(route.m_pSoundList[k] < 1000){
			    				 if(route.m_pSoundList[k] == 20){
			    					 shiQuHuSound = true;
			    				 }
			    				 ss = VNSoundPlayerRes.getResString(route.m_pSoundList[k]+1000,shiQuHuSound);
			    			 }else{
			    				 // Example: sound ID 20005 reads m_pIntName[5].
			    				 ss = vrouteBookData.m_pIntName[route.m_pSoundList[k]- 20000];
			    			 }
			    			
			    			 tempStr.append(ss);
			    		 }
			    		 rbsInfo.m_BookInfo = tempStr.toString();
			    		 if(rbsInfo.m_BookInfo!=null&&rbsInfo.m_BookInfo.endsWith(",")){
			    			 rbsInfo.m_BookInfo = rbsInfo.m_BookInfo.substring(0,rbsInfo.m_BookInfo.length()-1);
			    		 }
			    		 if(rbsInfo.m_BookInfo!=null&&rbsInfo.m_BookInfo.startsWith(",")){
			    			 rbsInfo.m_BookInfo = rbsInfo.m_BookInfo.substring(1,rbsInfo.m_BookInfo.length());
			    		 }
		    		}
			    		//计算低与上一个路段的距离
			    		if(rbs.m_RouteBookInfo!= null && rbs.m_RouteBookInfo.size()>0){
			    			RouteBookSumInfo routeBookInfo = rbs.m_RouteBookInfo.get(rbs.m_RouteBookInfo.size()-1);

			    			int nextDis = vrouteBookData.m_pCurToEndDis[routeBookInfo.m_EndPoint]-vrouteBookData.m_pCurToEndDis[rbsInfo.m_EndPoint];
			    			if(nextDis < 1){
			    				nextDis = 1;
			    			}
			    			
			    			routeBookInfo.m_NextDis = nextDis;
			    			
			    		}//如果是两条地铁间的距离计算
			    		else if(m_RouteBookSum!=null && m_RouteBookSum.size()>0){
			    			RouteBookSum routeBookSum = m_RouteBookSum.get(m_RouteBookSum.size()-1);
			    			if(routeBookSum!=null &&
			    			   routeBookSum.m_RouteBookInfo!=null &&
			    			   routeBookSum.m_RouteBookSumInfoNum > 0){
			    				RouteBookSumInfo routeBookInfo = routeBookSum.m_RouteBookInfo.get(routeBookSum.m_RouteBookInfo.size()-1);
				    			
				    			int nextDis = vrouteBookData.m_pCurToEndDis[routeBookInfo.m_EndPoint]-vrouteBookData.m_pCurToEndDis[rbsInfo.m_EndPoint];
				    			if(nextDis < 1){
				    				nextDis = 1;
				    			}
				    			
				    			routeBookInfo.m_NextDis = nextDis;
			    			}
			    			
			    		}
			    		
			    		
			    		
			    		// If the last route of the last segment is hidden, no entry receives the
			    		// destination label.
			    		if((vrouteBookData.m_Subway.size()) == i+1 && (sbRoute.m_vSubway.size() == j+1) ){
			    			
			    			rbsInfo.m_ICON     = 502;
			    			rbsInfo.m_BookInfo = "到达目的地:"+m_EndGemo.m_sName;
			    			rbsInfo.m_ShowDis = false;
			    		}
			    		m_RouteBookSumInfoSize++;
			    		
			    		rbs.m_RouteBookInfo.add(rbsInfo);
			    		// Cleared so the next hidden run starts a new merge.
			    		lastRoute = null;
			    		
		    		}
	    	}
	    	
	    	m_RouteBookSum.add(rbs);
	    	m_RouteBookNum = m_RouteBookSum.size();
	    	
	    	
	    	
	    }
		return true;
	}
	
	

}
