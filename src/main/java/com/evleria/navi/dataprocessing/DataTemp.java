/*
 * Supplies simulated position data: integer points from the data array, and points read from
 * gps.txt under the base path for step-by-step playback. The handler and data manager are static,
 * so each constructor call replaces them for every instance.
 */
package com.evleria.navi.dataprocessing;

import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class DataTemp {
	private static Handler m_hHandler = null;
	private static VNaviDataManager m_pVNaviDataManager = null;
	public  static String tempData[][] = {};
	public DataTemp(VNaviDataManager pVNaviDataManager){
		m_pVNaviDataManager = pVNaviDataManager;
	}
	
	public void SetHandler(Handler hHandler)
	{	m_hHandler = hHandler;
	}
	public static void SetPoi()
	{	
	}
	
	/**
	 * Needs a DataTemp to have been constructed first, or the static manager is still null.
	 */
	public static void SetRestartNavi(){
		m_pVNaviDataManager.VNBIndReNavi(20);
	}
	/**
	 * Each entry is split on '|' into two integers, and each point is also shown as a history
	 * marker.
	 */
	public GemoPoint[] getPoint(){
		
		GemoPoint point[] = new GemoPoint[data.length];
		for(int i = 0;i<point.length;i++)
		{	String[] pt = data[i].split("\\|");
			int x = Integer.parseInt(pt[0]);
			int y = Integer.parseInt(pt[1]);
			point[i] = new GemoPoint(x, y);
			PoiBase poiBase = new PoiBase("", "", point[i].x,point[i].y);
			NaviManager.getInstance().getMapInfo().showHistoryMarker(poiBase, false, true);
		}
		return point;
	}

	int index = 0;
	List<GemoPoint> mPoint = new ArrayList<GemoPoint>();
	/**
	 * Reads the file lazily when the list is empty, then returns points in order and null after
	 * the last one.
	 */
	public GemoPoint getSimGemoPoint(){
		GemoPoint gPoint = null;
		if(mPoint.size() == 0)
		{	ReadGpsFile();
		}
		if(mPoint != null && index < mPoint.size())
		{	
			index++;
			gPoint = mPoint.get(index-1);
		}
		return gPoint;
	}
	
	public void ReadGpsFile()
	{
		BufferedReader reader;
		try {
			index = 0;
			// A missing or bad file is only printed, leaving the list empty, so the next call
			// tries again.
			reader = new BufferedReader(new FileReader(NaviManager.getInstance().getBasePath()+ File.separator+"gps.txt"));
			String line;
			while((line = reader.readLine()) != null)
			{	String[] sPoint = line.split(",");
				double dx = Double.parseDouble(sPoint[0]);
				double dy = Double.parseDouble(sPoint[1]);
				// Scales and truncates, e.g. 116.5 becomes 419400000; speed is fixed at 40.
				int x = (int)(dx * 3600000);
				int y = (int)(dy * 3600000);
				GemoPoint gPoint = new GemoPoint(x, y);
				gPoint.m_Speed = 40;
				mPoint.add(gPoint);
			}
			reader.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	
	String data[] = {}; 
}
