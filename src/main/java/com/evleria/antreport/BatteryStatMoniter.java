/*
 * Watches battery level and device temperature for a MapService, and calls its onDeviceWarning
 * when a battery broadcast reports a level below 10 or a temperature reading exceeds 40. The
 * constructor registers for battery-change broadcasts and, when the device has a temperature
 * sensor, for its readings; release unregisters both.
 */
package com.evleria.antreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class BatteryStatMoniter extends BroadcastReceiver
  implements SensorEventListener
{
  /**
   * Starts at 100, so getBatteryLevel reads as full before the first broadcast arrives.
   */
  private int batteryLevel = 100;
  private MapService mapService;
  private SensorManager sensorManager = null;
  private Sensor temperatureSensor = null;
  private float temperature = 0.0F;

  public BatteryStatMoniter(MapService mapService)
  {
    this.mapService = mapService;
    this.mapService.registerReceiver(this, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    this.sensorManager = ((SensorManager)mapService.getSystemService(Context.SENSOR_SERVICE));
    if (this.sensorManager != null)
    {
      // sensor type 7: temperature
      this.temperatureSensor = this.sensorManager.getDefaultSensor(7);
      // Without this sensor, temperature stays 0 and never triggers a warning.
      if (this.temperatureSensor != null)
        this.sensorManager.registerListener(this, this.temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  public int getBatteryLevel()
  {
    return this.batteryLevel;
  }

  public float getTemperature()
  {
    return this.temperature;
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED"))
    {
      // A missing "level" extra reads as 0 and so triggers a warning; the value is compared
      // without scaling.
      this.batteryLevel = intent.getIntExtra("level", 0);
      // The warning repeats on every broadcast while the level stays below 10; for example, levels
      // 9 then 8 warn twice.
      if (this.batteryLevel < 10)
        this.mapService.onDeviceWarning();
    }
  }

  public void onSensorChanged(SensorEvent event)
  {
    // Only readings from the registered sensor that carry at least one value are used.
    if ((event.values != null) && (event.values.length >= 1) && (event.sensor == this.temperatureSensor))
    {
      this.temperature = event.values[0];
      if (this.temperature > 40.0F)
        this.mapService.onDeviceWarning();
    }
  }

  public void release()
  {
    this.mapService.unregisterReceiver(this);
    if ((this.sensorManager != null) && (this.temperatureSensor != null))
      this.sensorManager.unregisterListener(this, this.temperatureSensor);
    this.temperatureSensor = null;
  }
}
