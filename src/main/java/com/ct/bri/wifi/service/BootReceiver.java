/*
 * Starts CtbriWifiLocService on any broadcast it receives, unless ActivityManager already lists a
 * running service with that class name.
 */
package com.ct.bri.wifi.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootReceiver
  extends BroadcastReceiver
{
  public boolean isServiceRunning(Context context, Class serviceClass)
  {
    boolean running = false;
    // At most 50 running services are returned, so a running instance beyond them would not be
    // found.
    List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager)context.getSystemService("activity")).getRunningServices(50);
    int i = 0;
    while (i < runningServices.size())
    {
      // Names are compared without regard to case against the fully qualified class name.
      if (runningServices.get(i).service.getClassName().equalsIgnoreCase(serviceClass.getName())) {
        running = true;
        break;
      }
      i += 1;
    }
    return running;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    if (isServiceRunning(context, CtbriWifiLocService.class)) {
      return;
    }
    try
    {
      context.startService(new Intent(context, CtbriWifiLocService.class));
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
