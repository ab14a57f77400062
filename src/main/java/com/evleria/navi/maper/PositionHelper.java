package com.evleria.navi.maper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.evleria.maplet.MapCoordinate;

/**
 * Waits for one GPS fix for a screen that asks "where am I": start() listens to the location
 * service's GPS fixes (the local broadcast "gps_loc", its Location in the extra "curloc", already
 * in map units), and the first fix goes to the handler as a MapCoordinate in msg.obj, after which
 * the helper stops listening. The screen's own timer reports a failure (1001) when none comes.
 */
public class PositionHelper {
	/** The message of a fix (Constant.MSG_POI_LOC); 1001 stays the screens' failure. */
	private static final int MSG_LOCATED = 129;

	private final Context context;
	private final Handler handler;
	private boolean registered = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			Location location = intent.getParcelableExtra("curloc");
			if (!registered || location == null) {
				return;
			}
			stop();
			MapCoordinate coordinate = new MapCoordinate((int) location.getLongitude(), (int) location.getLatitude());
			handler.sendMessage(handler.obtainMessage(MSG_LOCATED, coordinate));
		}
	};

	public PositionHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Listens for the next GPS fix; a second call while listening changes nothing. */
	public void start() {
		if (!registered) {
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("gps_loc"));
			registered = true;
		}
	}

	public void stop() {
		if (registered) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			registered = false;
		}
	}

	public boolean isRegistered() {
		return registered;
	}
}
