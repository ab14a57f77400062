package com.ct.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import unnamed.WifiLocationManager;

/**
 * Bound service that reports Wi-Fi info, scan results and matches from the shared locator.
 */
public class BriWifiService
  extends Service
{
  private Context context;
  private final IBinder binder = new BriWifiBinder(this);
  private WifiLocationManager locator;

  /**
   * Same shape as the other services' error map: a single "error" key holding "[Type:
   * <class>]<message>".
   */
  protected Map buildErrorMap(Exception paramException)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("error", String.format("[Type: %s]%s", new Object[] { paramException.getClass().getName(), paramException.getLocalizedMessage() }));
    return localHashMap;
  }

  public Map getWifiInfo(String paramString)
  {
    // A null result becomes the map "[Type: java.lang.NullPointerException]null" instead of null.
    // Exceptions from the collector are not caught here, unlike in getWifiScan.
    Map localMap2 = this.locator.getLocationCollector().collect();
    Map localMap1 = localMap2;
    if (localMap2 == null) {
      localMap1 = buildErrorMap(new NullPointerException());
    }
    return localMap1;
  }

  public boolean matchWifi(String paramString1, String paramString2)
  {
    return this.locator.match(paramString1, paramString2);
  }

  public Map getWifiScan(String paramString)
  {
    Map localMap;
    // Any exception from the scan collector is returned as an error map and not thrown to the
    // binder caller.
    try
    {
      localMap = this.locator.getScanCollector().collect();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localMap = buildErrorMap(localException);
    }
    return localMap;
  }

  public IBinder onBind(Intent paramIntent)
  {
    System.out.println("onBind");
    // onCreate always runs before onBind, so the locator is already set when scanning starts here.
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
    // After this, every method that uses the locator would throw.
    this.locator = null;
    super.onDestroy();
  }

  public boolean onUnbind(Intent paramIntent)
  {
    return super.onUnbind(paramIntent);
  }
}
