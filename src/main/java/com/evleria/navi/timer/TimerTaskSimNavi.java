/*
 * TimerTask that drives simulated navigation by calling SimTimer on its VNaviDataManager at each
 * firing, logging markers 1 to 3 as each check passes.
 */
package com.evleria.navi.timer;

import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.log.VLogInterface;

import java.util.TimerTask;

public class TimerTaskSimNavi extends TimerTask{	
	VNaviDataManager pVNMger=null;
	boolean m_bStop;

	public TimerTaskSimNavi(VNaviDataManager pMger){
		m_bStop = false;
		pVNMger=pMger;
	}
	/**
	 * Only sets a flag that makes later runs skip SimTimer; the task stays scheduled with its
	 * Timer.
	 */
	public void Stop()
	{
		m_bStop = true;
	}
	/**
	 * Passing null makes later runs stop after marker 1 without calling SimTimer.
	 */
	public void SetVNaviDataManager(VNaviDataManager pVNMger)
	{
		this.pVNMger = pVNMger;
	}
	public void run() {
		VLogInterface.getInterface().LogAdd("Timer = 1");
		if(pVNMger!=null)
		{
			VLogInterface.getInterface().LogAdd("Timer = 2");
			if(!m_bStop)
			{
				VLogInterface.getInterface().LogAdd("Timer = 3");
				pVNMger.SimTimer();
			}
		}
		

	}

}
