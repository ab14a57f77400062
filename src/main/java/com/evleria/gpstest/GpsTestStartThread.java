/*
 * Starts GPS after a two-second delay and reports the result to the caller's handler: 770 on
 * success, 771 on failure.
 */
package com.evleria.gpstest;

import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.loc.LocModuleInterface;

public class GpsTestStartThread extends Thread{

	private Handler mHandler;
	
	private boolean m_bStop = false;
	
	/**
	 * Created with the object, so handleMessage runs on the looper of the thread that constructed
	 * it, not on this thread. Stop only suppresses the report; GPS is still started.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			NaviManager.getInstance().getLocModule();
			
			boolean isGpsOk = LocModuleInterface.StartGPS();
			
			if(!m_bStop){
				if(isGpsOk){
					mHandler.sendEmptyMessage(770);
				}else{
					mHandler.sendEmptyMessage(771);
				}
			}
		}
	};
	
	public GpsTestStartThread(Handler handler){
		mHandler = handler;
	}
	
	public void run(){
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		uiHandler.sendEmptyMessage(0);
		super.run();
	}

	public void Stop(){
			m_bStop = true;
	}
}
