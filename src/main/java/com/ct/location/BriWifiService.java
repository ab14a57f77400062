/*
 * Bound service that serves Wi-Fi data from a WifiLocationManager. onCreate fetches the manager,
 * onBind starts its scanner, and the public methods read its location collector, its scan
 * collector or an SSID/BSSID match. onDestroy drops the manager reference.
 */
package com.ct.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import unnamed.WifiLocationManager;

public class BriWifiService
  extends Service
{
  private Context context;
  private final IBinder binder = new BriWifiBinder(this);
  private WifiLocationManager locator;

  protected Map buildErrorMap(Exception exception)
  {
    HashMap errorMap = new HashMap();
    errorMap.put("error", String.format("[Type: %s]%s", new Object[] { exception.getClass().getName(), exception.getLocalizedMessage() }));
    return errorMap;
  }

  public Map getWifiInfo(String paramString)
  {
    // Only a null result becomes an error map here; unlike in getWifiScan, an exception from
    // collect reaches the caller.
    Map collected = this.locator.getLocationCollector().collect();
    Map wifiInfo = collected;
    if (collected == null) {
      wifiInfo = buildErrorMap(new NullPointerException());
    }
    return wifiInfo;
  }

  public boolean matchWifi(String ssid, String bssid)
  {
    return this.locator.match(ssid, bssid);
  }

  public Map getWifiScan(String paramString)
  {
    Map scan;
    try
    {
      // Any exception is logged and returned as an error map rather than thrown.
      scan = this.locator.getScanCollector().collect();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      scan = buildErrorMap(e);
    }
    return scan;
  }

  public IBinder onBind(Intent intent)
  {
    System.out.println("onBind");
    // onCreate runs before onBind, so locator is already set when the scanner is started.
    this.locator.getScanner().start();
    return this.binder;
  }

  public void onCreate()
  {
    this.context = getApplicationContext();
    this.locator = WifiLocationManager.getInstance(this.context);
    super.onCreate();
  }

  public void onDestroy()
  {
    this.locator = null;
    super.onDestroy();
  }

  public boolean onUnbind(Intent intent)
  {
    return super.onUnbind(intent);
  }
}
