/*
 * A TimerTask that calls the manager's SimTimer on each tick until Stop sets a flag; stopping does
 * not cancel the timer, so later ticks just do nothing.
 */
package com.evleria.navi.data.timer;

import com.evleria.navi.data.VNaviDataManager;

import java.util.TimerTask;

/** 
 * 模拟导航定时器
 * **/
public class TimerTaskSimNavi extends TimerTask {
	VNaviDataManager pVNMger = null;
	boolean m_bStop = false;
	
	public TimerTaskSimNavi(VNaviDataManager poVNMgr)
	{
		pVNMger = poVNMgr;
	}
	
	public void Stop()
	{
		m_bStop = true;
	}
	
	public void SetVNaviDataManager(VNaviDataManager poVNMgr)
	{
		pVNMger = poVNMgr;
	}
	
	public void run()
	{
		if (pVNMger != null && !m_bStop)
		{
			pVNMger.SimTimer();
		}

	}

}
