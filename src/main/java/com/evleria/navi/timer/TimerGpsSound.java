/*
 * TimerTask that calls SetGpsTimerRun on the VNaviDataManager given at construction each time its
 * Timer fires it.
 */
package com.evleria.navi.timer;

import com.evleria.navi.dataprocessing.VNaviDataManager;

import java.util.TimerTask;

public class TimerGpsSound extends TimerTask {
	
	private VNaviDataManager m_VNaviManager = null;
	
	public TimerGpsSound(VNaviDataManager vNaviManager)
	{
		m_VNaviManager = vNaviManager;
	}

	@Override
	public void run() 
	{
		m_VNaviManager.SetGpsTimerRun();
	}

}
