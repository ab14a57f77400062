/*
 * Bound and startable service that fetches the WifiLocationManager for the application context
 * whenever it is bound or started, and stops that manager when clients unbind. Clients reach it
 * through a LocServiceBinder built over this service.
 */
package com.ct.bri.wifi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import unnamed.WifiLocationManager;

public class CtbriWifiLocService
  extends Service
{
  Context context = null;
  private ServiceBinder binder = new LocServiceBinder(this);
  WifiLocationManager locator;
  
  /**
   * Turns an exception into a one-entry map under "error". For example, an IOException with
   * message timeout gives "[Type: java.io.IOException]timeout".
   */
  protected Map buildErrorMap(Exception exception)
  {
    HashMap errorMap = new HashMap();
    errorMap.put("error", String.format("[Type: %s]%s", new Object[] { exception.getClass().getName(), exception.getLocalizedMessage() }));
    return errorMap;
  }
  
  public IBinder onBind(Intent intent)
  {
    Log.i("wifiloc", "ctbri service is onbind_____________________");
    this.context = getApplicationContext();
    this.locator = WifiLocationManager.getInstance(this.context);
    return this.binder;
  }
  
  public void onRebind(Intent intent)
  {
    Log.i("wifiloc", "ctbri service is rebind____________________");
    super.onRebind(intent);
  }
  
  public void onStart(Intent intent, int startId)
  {
    this.context = getApplicationContext();
    this.locator = WifiLocationManager.getInstance(this.context);
    super.onStart(intent, startId);
  }
  
  public boolean onUnbind(Intent intent)
  {
    Log.i("wifiloc", "ctbri service is unbind______________________");
    // locator is still null if unbinding happens before onBind or onStart has set it.
    if (this.locator != null) {
      this.locator.stop();
    }
    return super.onUnbind(intent);
  }
}
