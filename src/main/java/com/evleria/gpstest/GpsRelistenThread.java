/*
 * Starts a detection round: run() only posts to a Handler on the looper of the constructing
 * thread. That handler sends MSG_RESTART_CHECK, stops the app's location service, then sends
 * MSG_GPS_RELISTEN so the view restarts listening. cancel() suppresses both messages but not the
 * stop.
 */
package com.evleria.gpstest;

import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;

public class GpsRelistenThread extends Thread {
	private Handler resultHandler;
	private boolean cancelled = false;
	
	public GpsRelistenThread(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}
	
	@Override
	public void run() {
		watchHandler.sendEmptyMessage(0);
		super.run();
	}

	private Handler watchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!cancelled) {
				resultHandler.sendEmptyMessage(GpsTestView.MSG_RESTART_CHECK);
			}
			((EnaviAplication)NaviManager.getInstance().getContext()).stopLocationService();
			if (!cancelled) {
				resultHandler.sendEmptyMessage(GpsTestView.MSG_GPS_RELISTEN);
			}
		}
		
	};
	
	public void cancel() {
		cancelled = true;
	}
}
