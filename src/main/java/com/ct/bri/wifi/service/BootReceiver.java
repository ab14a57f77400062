package com.ct.bri.wifi.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootReceiver
  extends BroadcastReceiver
{
  /**
   * Looks at no more than 50 running services and compares class names without regard to case. A
   * service beyond the first 50 reads as not running.
   */
  public boolean isServiceRunning(Context paramContext, Class paramClass)
  {
    boolean bool = false;
    List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager)paramContext.getSystemService("activity")).getRunningServices(50);
    int i = 0;
    while (i < runningServices.size())
    {
      if (runningServices.get(i).service.getClassName().equalsIgnoreCase(paramClass.getName())) {
        bool = true;
        break;
      }
      i += 1;
    }
    return bool;
  }
  
  /**
   * Starts the location service only if it is not already running. Any failure from startService
   * is printed and swallowed, so this receiver never throws.
   */
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (isServiceRunning(paramContext, CtbriWifiLocService.class)) {
      return;
    }
    try
    {
      paramContext.startService(new Intent(paramContext, CtbriWifiLocService.class));
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
