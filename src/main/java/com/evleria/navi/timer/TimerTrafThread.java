/*
 * TimerTask that passes the longitude and latitude arrays given at construction to setTrafRun on
 * its VNaviDataManager every time it runs.
 */
package com.evleria.navi.timer;

import com.evleria.navi.dataprocessing.VNaviDataManager;

import java.util.TimerTask;

public class TimerTrafThread extends TimerTask {
	
	private VNaviDataManager m_VNaviManager = null;
	private int []lons=null;
	private int []lats=null;
		
	public TimerTrafThread(VNaviDataManager VNaviManager,int []lons,int []lats)
	{
		m_VNaviManager = VNaviManager;
		// The arrays are kept by reference, so later changes made by the caller show up in the
		// next run.
		this.lons=lons;
		this.lats=lats;
	} 

	@Override
	public void run() {
		m_VNaviManager.setTrafRun(this.lons,this.lats);
		}
}
