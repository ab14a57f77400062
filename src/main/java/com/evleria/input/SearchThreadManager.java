/*
 * Holds one lazily created shared manager that owns at most one keyword search thread at a time,
 * and starts each new search with the current city code from TransferData.
 */
package com.evleria.input;

import com.evleria.data.TransferData;

import java.util.List;

public class SearchThreadManager 
{
	private static SearchThreadManager m_SManager = null;
	
	//POI Input search
	private POIInputSearchThread m_tPOIInput = null;
	
	public static SearchThreadManager GetInstance()
	{
		if(m_SManager != null)
		{
			return m_SManager;
		}
		else 
		{
			m_SManager = new SearchThreadManager();
			return m_SManager;
		}
	}
	
	//启动输入搜索
	public void StartPOIInputSearch(List<String> resList, String strKey)
	{
		// The previous search is only flagged to stop, not interrupted, so it may finish its
		// request and then just notify its own list.
		if(m_tPOIInput != null) 
		{
			m_tPOIInput.ThreadStop();
			m_tPOIInput = null;
		}
		
		m_tPOIInput = new POIInputSearchThread(resList, strKey, TransferData.citycode);
		m_tPOIInput.start();
	}
	
	//获取输入搜索线程
	public POIInputSearchThread GetPOIInputSearchT() {
		
		return m_tPOIInput;
	}
}
