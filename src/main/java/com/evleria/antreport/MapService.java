package com.evleria.antreport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The map screen's background service for the guidance report: while guidance runs, the map
 * screen reports each road link that the position is bound to, which the service keeps for the
 * trip. A low battery or an overheating device (BatteryStatMoniter) stops the recording.
 */
public class MapService extends Service {
	public static MapService instance = null;

	private final IBinder binder = new LocalBinder();
	private BatteryStatMoniter batteryMonitor = null;
	/** Each entry: the two link ids and the bound position (x, y). */
	private final List<int[]> boundLinks = new ArrayList<int[]>();
	private boolean warned = false;

	public class LocalBinder extends Binder {
		public MapService getService() {
			return MapService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		batteryMonitor = new BatteryStatMoniter(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (batteryMonitor != null) {
			batteryMonitor.release();
			batteryMonitor = null;
		}
		instance = null;
		super.onDestroy();
	}

	/** Records a link change of the bound position; the same link pair twice in a row counts once. */
	public synchronized void reportBindLink(int link1, int link2, int x, int y) {
		if (warned) {
			return;
		}
		if (!boundLinks.isEmpty()) {
			int[] last = boundLinks.get(boundLinks.size() - 1);
			if (last[0] == link1 && last[1] == link2) {
				return;
			}
		}
		boundLinks.add(new int[] { link1, link2, x, y });
	}

	/** Starts a new trip: the recorded links are dropped. */
	public synchronized void reset() {
		boundLinks.clear();
	}

	public void onDeviceWarning() {
		warned = true;
	}
}
