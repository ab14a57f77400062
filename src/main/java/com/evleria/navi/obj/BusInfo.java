/*
 * Holds a string TID, a terminal description and an optional vector of route descriptions, which
 * stays null when the two-argument constructor is used.
 */
package com.evleria.navi.obj;

import java.util.Vector;

public class BusInfo {
	
	public String TID; //TERMINAL ID 	
	public String desc;  // 终点站名称
	public Vector<String> vecRD = null;  //route description
	
	public BusInfo( String TID, String desc)
	{
		this.TID = TID;
		this.desc = desc;
	}
	
	public BusInfo( String TID, String desc , Vector<String> vecRD  )
	{
		this.TID = TID;
		this.desc = desc;
		this.vecRD = vecRD;
	}
}
