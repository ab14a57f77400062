/*
 * Stops GPS right away, without a delay, on the looper of the thread that constructed it, posting
 * 769 before and 772 after.
 */
package com.evleria.gpstest;

import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.loc.LocModuleInterface;

public class GpsTestStopThread extends Thread{

	private Handler mHandler;
	
	private boolean m_bStop = false;
	
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Stop suppresses both messages but does not prevent StopGPS from running.
			if(!m_bStop){
				mHandler.sendEmptyMessage(769);
			}
			NaviManager.getInstance().getLocModule();
			LocModuleInterface.StopGPS();
			if(!m_bStop){
				mHandler.sendEmptyMessage(772);
			}			
		}
	};

	public GpsTestStopThread(Handler handler){
		mHandler = handler;
	}
	
	public void run(){
		uiHandler.sendEmptyMessage(0);
		super.run();
	}

	
	public void Stop(){
			m_bStop = true;
	}
}
