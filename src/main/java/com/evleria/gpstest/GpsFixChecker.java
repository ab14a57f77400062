/*
 * Waits two seconds on its own thread, then hands control to a Handler bound to the looper of the
 * thread that built this object. There the app's location service is restarted and asked whether
 * it is locating, and the answer goes to resultHandler as MSG_GPS_LISTEN_OK or
 * MSG_GPS_LISTEN_FAILED unless cancel() was called first.
 */
package com.evleria.gpstest;

import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;

public class GpsFixChecker extends Thread {

	private Handler resultHandler;
	/**
	 * Set by cancel(); it only suppresses the result message, and the service restart in
	 * handleMessage still runs.
	 */
	private boolean cancelled = false;
	
	public GpsFixChecker(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}
	
	@Override
	public void run() {
		
		try {
			Thread.sleep(2*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		fixCheckHandler.sendEmptyMessage(0);
		
		super.run();
	}
	
	private Handler fixCheckHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			((EnaviAplication)NaviManager.getInstance().getContext()).restartLocationService();

			boolean isFixed = false;
			
			if (((EnaviAplication)NaviManager.getInstance().getContext()).getLocationService() != null) {
				isFixed = ((EnaviAplication)NaviManager.getInstance().getContext()).getLocationService().isLocating();
			}
			
			if (!cancelled) {
				if (isFixed) {
					resultHandler.sendEmptyMessage(GpsTestView.MSG_GPS_LISTEN_OK);
				} else {
					resultHandler.sendEmptyMessage(GpsTestView.MSG_GPS_LISTEN_FAILED);
				}
			}
		}
		
	};
	
	public void cancel() {
		cancelled = true;
	}
}
