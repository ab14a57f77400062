/*
 * Holds one bus line: its TID, a description, and vecRD, which stays null when the two-argument
 * constructor is used.
 */
package com.evleria.bus;

import java.util.Vector;

//线路
public class BusInfo {
	public String TID;
	public String desc;
	public Vector<String> vecRD = null;
	
	public BusInfo(String TID, String desc){
		this.TID = TID;
		this.desc = desc;
	}
	
	public BusInfo(String TID, String desc, Vector<String> vecRD){
		this.TID = TID;
		this.desc = desc;
		this.vecRD = vecRD;
	}
}
