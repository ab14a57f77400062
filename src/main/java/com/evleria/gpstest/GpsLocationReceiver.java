/*
 * Listens on the local broadcast bus for "gps_loc" intents and turns the first usable one into a
 * one-shot fix result. When a non-null location with latitude above zero arrives while registered,
 * it is converted to a map point, set as the map anchor and passed to the map activity. The
 * receiver then unregisters itself and sends MSG_LOCATION_FIXED carrying the point to the handler.
 * register() and unregister() act only when the registered flag allows, and GpsSearchManager reads
 * that flag to tell a fix from a timeout.
 */
package com.evleria.gpstest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.evleria.NaviManager;
import com.evleria.maplet.Point2;
import com.evleria.navi.pub.GemoPoint;

/**
 * 定位接收监听
 */
public class GpsLocationReceiver {
    private Context context;
    private boolean registered = false;
    private Handler handler = null;
    
    /**
     * 定位接收Receiver
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a broadcast delivered after unregister(), so only the first accepted fix is
            // handled.
            if (registered) {
                String action = intent.getAction();
                if (action.equals("gps_loc")) {
                    // GPS LOC
                    Location location = intent.getParcelableExtra("gpsloc");
                    if (location != null && location.getLatitude() > 0.0
                            && location.getLatitude() > 0.0) {
                        Point2 mp = NaviManager.getInstance().getGisEncoder().toGeoPoint(location, null);
                        GemoPoint gpsData = new GemoPoint(mp);
                        NaviManager.getInstance().getMapController().setAnchorPoint(gpsData);
                        NaviManager.getInstance().getMapActivity()
                                .onLocationUpdate(location);
                        // Unregistering before notifying means registered is already false when
                        // the timeout task checks isRegistered(), so no MSG_LOCATE_TIMEOUT follows
                        // a fix.
                        unregister();

                        // arg1 and arg2 are both 1; obj is the GemoPoint just set as the anchor.
                        Message msg = handler.obtainMessage(GpsSearchManager.MSG_LOCATION_FIXED, 1, 1, gpsData);
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    };
    
    public GpsLocationReceiver(Context context, Handler handler) {
        if (registered) {
            unregister();
        }
        this.context = context;
        this.handler = handler;
        
    }
    
    public void setHandler(Handler handler) {
    	this.handler = handler;
    }

    public void register() {
        if (!registered) {
            // 设置Receivers
            IntentFilter intentToReceiveFilter = new IntentFilter();
            intentToReceiveFilter.addAction("gps_loc");
            try {
                LocalBroadcastManager.getInstance(context).registerReceiver(
                        locationReceiver, intentToReceiveFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even if registration threw, so a later unregister() will still try to remove the
            // receiver.
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                        locationReceiver);
            } catch (Exception e) {
                // ignore if not registered
                e.printStackTrace();
            }
            registered = false;
        }
    }
    
    public boolean isRegistered() {
        return registered;
    }
}
