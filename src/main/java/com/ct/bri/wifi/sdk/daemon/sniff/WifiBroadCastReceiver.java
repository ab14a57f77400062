/*
 * Hands each Wi-Fi broadcast to a SniffTask while holding its lock: refresh the Wi-Fi state, then
 * process the scan results.
 */
package com.ct.bri.wifi.sdk.daemon.sniff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiBroadCastReceiver
  extends BroadcastReceiver
{
  private SniffTask worker;
  
  public WifiBroadCastReceiver(SniffTask sniffTask)
  {
    this.worker = sniffTask;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      this.worker.lock.lock();
      this.worker.updateWifiState();
      this.worker.processScanResults();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    finally
    {
      // Runs even after an exception, so the scan is finished and the lock released.
      this.worker.finishScan();
      this.worker.lock.unlock();
    }
  }
}
