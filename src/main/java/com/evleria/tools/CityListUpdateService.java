package com.evleria.tools;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import unnamed.UpdateManager;

/**
 * The city list's update in the background (action com.evleria.tools.CityListUpdateService): the
 * map screen starts it, NaviManager stops it. It asks the server for a newer city list and
 * downloads it into files/enavi/citylist, where CityList reads it on the next start.
 */
public class CityListUpdateService extends Service {
	private UpdateManager updater;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (updater == null) {
			updater = new UpdateManager(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					UpdateManager.handleMessage(msg, this);
				}
			});
			updater.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (updater != null) {
			updater.cancel();
		}
		super.onDestroy();
	}
}
