/*
 * Carries one navigation request: start and end coordinates, via points, plate number and scheme
 * settings, plus a previous set of coordinates and via points kept beside the current set.
 * equals_Req compares two requests, and ViaPreCurjudge compares the current via points with the
 * previous ones. CloneMapPoint and CloneMapViaPoint copy between the two sets in either direction.
 * Clone builds a new request that shares the point objects, and Free and close drop references.
 */
package com.evleria.navi.pub;

import android.util.Log;

import java.util.ArrayList;

public class VNaviReqInfo {
	/**
	 * Replaced in the constructor by the creation time in milliseconds, so requests built in the
	 * same millisecond get the same ID.
	 */
	public long m_VNaviID = 0;
	public int  m_PathType     = 16;
	public int  m_nNaviSchemeID = 0;     //路线方案
	public int  m_nPathScheme       = 2;
	public String plateNumble       = null;
	public String key              = "key";
	public GemoPoint m_Coordinate1;
	public GemoPoint m_Coordinate2;
	public GemoPoint m_PreCoordinate1;
	public GemoPoint m_PreCoordinate2;
	public ArrayList<Integer> PathList;
	public GemoPoint[] pathPointList   = null;    //途径点列表
	public GemoPoint[] m_PrePathPointList = null;
	

	/**
	 * Every coordinate starts as a fresh GemoPoint and both via arrays get one slot, so close,
	 * Clone and the copy methods can index slot 0 directly.
	 */
	public VNaviReqInfo()  {
		m_VNaviID = System.currentTimeMillis();
		m_Coordinate1      = new GemoPoint();
		m_Coordinate2      = new GemoPoint();
		m_PreCoordinate1   = new GemoPoint();
		m_PreCoordinate2   = new GemoPoint();
		PathList           = new ArrayList<Integer>();
		pathPointList      = new GemoPoint[1];
		m_PrePathPointList = new GemoPoint[1];
	
	}
    
	/**
	 * Compares only the plate, the x and y of start and end, and the via points; scheme fields,
	 * path type, PathList and the previous set are ignored. The via loop runs over this request's
	 * array length and reads req's array at the same positions.
	 */
	public boolean equals_Req(VNaviReqInfo req){
		if(req == null){
			Log.d("xubin","req = null");
			return false;
		}
		Log.d("xubin","req not null");
		
		Log.d("xubin"," PLate = "+this.plateNumble+" -- "+req.plateNumble);
		//plateNumble
		if(this.plateNumble!=null||req.plateNumble!=null){
			if(this.plateNumble==null||this.plateNumble.equals("")){
				if(req.plateNumble==null||req.plateNumble.equals("")){
					
				}else{
			  	 return false;
				}
			}else{
				if(req.plateNumble==null){
					return false;
				}
				if(!req.plateNumble.equals(this.plateNumble)){
					return false;
				}
			}
		}

		if(this.m_Coordinate1.x!=req.m_Coordinate1.x){
	    	return false;
		}
		if(this.m_Coordinate2.x!=req.m_Coordinate2.x){
	    	return false;
		}
		
		if(this.m_Coordinate1.y!=req.m_Coordinate1.y){
	    	return false;
		}
		if(this.m_Coordinate2.y!=req.m_Coordinate2.y){
	    	return false;
		}
		
		// If either via array is null, via points are not compared and the result rests on plate
		// and coordinates alone.
		if(this.pathPointList!=null&&req.pathPointList!=null){
		  for(int i =0;i<this.pathPointList.length;i++){
			  if(this.pathPointList[i]!=null&&req.pathPointList[i]==null){
				  return false;
			  }
			  if(this.pathPointList[i]==null&&req.pathPointList[i]!=null){
				  return false;
			  }
			 if(this.pathPointList[i]!=null&&req.pathPointList[i]!=null){
			  if(!this.pathPointList[i].equals(req.pathPointList[i])){
				  return false;  
			  }
			 }
		   }
		}
		return true;
		
	}
	
	/**
	 * After this, the coordinates are null, so equals_Req and Clone on this object throw
	 * NullPointerException.
	 */
	public void Free() {
		m_Coordinate1     = null;
		m_Coordinate2     = null;
		m_PreCoordinate1  = null;
		m_PreCoordinate2  = null;
		PathList          = null;
		close();
	}
	
	/**
	 * Clears only slot 0 of each via array; the arrays themselves stay allocated.
	 */
	public void close() {
		for(int i=0;i<1;i++){
		   pathPointList[i] = null;
		    m_PrePathPointList[i] = null;
		}
		
	}
	
	/**
	 * Returns true when either array is null or every slot pair is both null, or both present with
	 * equal x, equal y and x above 0. Example: previous (5,7) and current (5,7) give true; (0,7)
	 * and (0,7) give false because x is not positive.
	 */
	public boolean ViaPreCurjudge(){
		boolean flag = false;
		if (m_PrePathPointList==null||pathPointList==null) {
			return true;
		}
		if (m_PrePathPointList!=null&&pathPointList!=null) {
			if (pathPointList.length != m_PrePathPointList.length) {
				return flag;
			}
		}

		if (m_PrePathPointList!=null&&pathPointList!=null) {
			for (int i = 0; i < pathPointList.length; i++) {
				if (m_PrePathPointList[i]==null&&pathPointList[i]==null) {
					continue;
				}else {
					if (m_PrePathPointList[i]!=null && pathPointList[i]==null) {
						return flag;
					}
					if (m_PrePathPointList[i]==null && pathPointList[i]!=null) {
						return flag;
					}
				}

				if ((m_PrePathPointList[i].x != pathPointList[i].x)
						||(m_PrePathPointList[i].y != pathPointList[i].y)
						||(	(m_PrePathPointList[i].x == pathPointList[i].x)&&(pathPointList[i].x <= 0))
						||(	(m_PrePathPointList[i].y != pathPointList[i].y)&&(pathPointList[i].y <= 0))
					) {
					return flag;
				}

            }
		}

		return true;
	}
	
	/**
	 * true copies previous via points into the current array, false the reverse; element
	 * references are copied, and a null target gets a one-slot array first.
	 */
	public void CloneMapViaPoint(boolean PreCurMap){
		if (PreCurMap) {
			if (m_PrePathPointList!=null) {
				if (pathPointList==null) {
					pathPointList = new GemoPoint[1];
				}
				for (int i = 0; i < m_PrePathPointList.length; i++) {
					pathPointList[i] = m_PrePathPointList[i];	
				}
			}
		}else {
			if (pathPointList!=null) {
				if (m_PrePathPointList==null) {
					m_PrePathPointList = new GemoPoint[1];
				}
				
				for (int i = 0; i < pathPointList.length; i++) {
					m_PrePathPointList[i] = pathPointList[i];	
				}
			}
		}
	}
	
	/**
	 * true rebuilds the current coordinates from the previous ones, false the reverse; nothing
	 * changes when either source coordinate is null.
	 */
	public void CloneMapPoint(boolean flag){
		if (flag) {
			if (m_PreCoordinate1==null||m_PreCoordinate2==null) {
				return ;
			}
			if (m_Coordinate1==null) {
				m_Coordinate1 = new GemoPoint();
			}
			if (m_Coordinate2==null) {
				m_Coordinate2 = new GemoPoint();
			}
			m_Coordinate1 = new GemoPoint(m_PreCoordinate1);
			m_Coordinate2 = new GemoPoint(m_PreCoordinate2);
		}else {
			
			if (m_Coordinate1==null||m_Coordinate2==null) {
				return ;
			}
			if (m_PreCoordinate1==null) {
				m_PreCoordinate1 = new GemoPoint();
			}
			if (m_PreCoordinate2==null) {
			  m_PreCoordinate2 = new GemoPoint();
			}
			m_PreCoordinate1 = new GemoPoint(m_Coordinate1);
			m_PreCoordinate2 = new GemoPoint(m_Coordinate2);
		}
		
	}
	
	/**
	 * The copy gets its own timestamp ID, and m_PathType, key and PathList keep their defaults.
	 * Coordinates and via slot 0 are the same objects as in this request, so changing a point
	 * through either object changes both.
	 */
	public VNaviReqInfo Clone() {
		VNaviReqInfo Vreq = new VNaviReqInfo();
		Vreq.m_Coordinate1 = this.m_Coordinate1;
		Vreq.m_Coordinate2 = this.m_Coordinate2;
		Vreq.m_PreCoordinate1 = this.m_PreCoordinate1;
		Vreq.m_PreCoordinate2 = this.m_PreCoordinate2;
		Vreq.m_nNaviSchemeID = this.m_nNaviSchemeID;
		Vreq.m_nPathScheme = this.m_nPathScheme;
		Vreq.plateNumble = this.plateNumble;
		for (int i = 0; i < 1; i++) {
			    Vreq.pathPointList[i] = this.pathPointList[i];
			}
		for (int i = 0; i < 1; i++) {
			Vreq.m_PrePathPointList[i] = this.m_PrePathPointList[i];
			}	
		return Vreq;
	}

}
