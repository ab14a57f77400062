/*
 * Switches the shared map between night and day display once a minute while navigation is active,
 * using two HHMM times read from the application's integer settings. register() starts listening
 * for the system minute tick and reloads the settings, and unregister() stops listening. On each
 * tick the receiver compares the current time with the loaded window and calls setNightMode and
 * refresh only when the display state must change.
 */
package com.evleria.base.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.maplet.HelloMap;

import java.util.Date;

public class NightModeController {

	private Handler handler = null;
	private Context context;
	private boolean nightModeEnabled = false;
	/**
	 * Times are stored as hours*100+minutes, e.g. 18:30 is 1830; -1 means not set.
	 */
	private int nightStartTime = -1;
	private int nightEndTime = -1;
	private HelloMap map;
	private boolean receiverUnregistered = true;
	
	public NightModeController(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	// Checks every minute whether the map's day/night display must be switched
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			if (MapNaviState.isNaviActive()) {
				if (NaviManager.getInstance().getMapController().isNightSwitchEnabled() 
						&& nightModeEnabled){
					Date date = new Date();
					int currentTime = date.getHours()*100 + date.getMinutes();
					if (map == null) {
						map = NaviManager.getInstance().getMap();
					}
					
					// With start 600 and end 1800, 1900 meets currentTime >= end and turns night
					// mode on, while 1000 turns it off; if both times are -1, every time meets
					// currentTime >= -1, so night mode is set.
					if (nightEndTime >= nightStartTime) {
						if (currentTime >= nightEndTime || currentTime < nightStartTime) {
							if(!map.isNightMode()) {
								map.setNightMode(true);
								map.refresh();
							}
						} else {
							if(map.isNightMode()) {
								map.setNightMode(false);
								map.refresh();
							}
						}
					} else {
						// Window wraps past midnight, e.g. start 1800 and end 600: 2300 or 500
						// turn night mode off, 1200 turns it on.
						if (currentTime < nightEndTime || currentTime >= nightStartTime) {
							if(map.isNightMode()) {
								map.setNightMode(false);
								map.refresh();
							}
						} else {
							if(!map.isNightMode()) {
								map.setNightMode(true);
								map.refresh();
							}
						}
					}
				}
			}
		}
	};
	
	
	public void loadNightSettings() {
		EnaviAplication app = (EnaviAplication)context.getApplicationContext();
		
		if (app.getIntSettings().containsKey(8)) {
			// The switch is enabled only when setting 8 equals 2; keys 19 and 20 then supply the
			// start and end times.
			nightModeEnabled = (app.getIntSettings().get(8) == 2);
		} else {
			nightModeEnabled = false;
		}
		
		if (nightModeEnabled) {
			if (app.getIntSettings().containsKey(19)) {
				nightStartTime = app.getIntSettings().get(19);
			} else {
				nightStartTime = -1;
			}
			
			if (app.getIntSettings().containsKey(20)) {
				nightEndTime = app.getIntSettings().get(20);
			} else {
				nightEndTime = -1;
			}
		} else {
			nightStartTime = -1;
			nightEndTime = -1;
		}
	}
	
	
	public void register() {
		// Flag keeps the receiver from being registered twice; settings are reloaded on every call
		// so changed times take effect.
		if (receiverUnregistered) {
			receiverUnregistered = false;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			context.registerReceiver(timeTickReceiver, filter); 
		}
		
		loadNightSettings();
	}
	

	public void unregister() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so the flag guards this call.
		if (!receiverUnregistered) {
			receiverUnregistered = true;
			context.unregisterReceiver(timeTickReceiver);
		}
	}
}
