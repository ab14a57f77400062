/*
 * Stores voice XML strings by integer id, along with a list of ids flagged when they were stored.
 * getVoiceXml returns a string only when the given version lies within [minVersion, maxVersion];
 * for example, with min 1 and max 3, version 4 returns null.
 */
package com.evleria.navi.download;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NaviVoiceXml.java
 * 文件描述：NaviVoiceXml 类型
 */
public class NaviVoiceXml {
	public int NaviVersion = 0;
	public int VoiceVersion = 0;
	public int minVersion = 0;
	public int maxVersion = 0;
	public int count = 0;
	boolean version_update = false;
	Map<Integer,String> m_Map = null;
	List<Integer> m_List = null;
	
	@SuppressLint("UseSparseArrays")
	public NaviVoiceXml(){
		m_Map = new HashMap<Integer,String>();
		m_List = new ArrayList<Integer>();
	}
	
	/**
	 * Each call with flag true appends the id to m_List, so storing the same id twice lists it
	 * twice.
	 */
	public void setVoiceXml(int id,String xml,boolean flag){
		m_Map.put(id, xml);
		if(flag){
			m_List.add(id);
		}
	}
	
	public boolean isDisID(int id){
		if(m_List != null){
			return m_List.contains(id);
		}else{
			return false;
		}
	}
	
	public String getVoiceXml(int id,int version){
		if(version >= minVersion && version <= maxVersion){
			if(m_Map != null&&m_Map.containsKey(id)){
				return m_Map.get(id);
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Clears only the XML map; flagged ids stay in m_List.
	 */
	public void clearVoiceXml(){
		if(m_Map != null){
			m_Map.clear();
		}
	}
}
