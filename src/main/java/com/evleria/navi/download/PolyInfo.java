/*
 * Holds a poly.dat version, the entry count read from the file, and a map from primitive name to
 * entry. SetMapValue replaces any entry with the same name.
 */
package com.evleria.navi.download;

import java.util.HashMap;
import java.util.Map;

/**
 * PolyInfo.java
 * 文件描述：PolyInfo 类型
 */
public class PolyInfo {
	
	public int version;
	public int Size;
	Map<String,PolyPhoneInfo> map = null;
	
	public PolyInfo(){
		map = new HashMap<String, PolyPhoneInfo>();
	}
	
	public void SetMapValue(String name,PolyPhoneInfo phoneInfo){
		map.put(name, phoneInfo);
	}
	
	/**
	 * Returns the map itself, so callers see later changes to it.
	 */
	public Map<String,PolyPhoneInfo> getMapValue(){
		return map;
	}
	
	public void clearData(){
		if(map != null){
			map.clear();
		}
	}
	
}
