/*
 * Keeps GPS location updates running and rebroadcasts every fix as an ACTION_RECEIVELOCATION
 * intent with the Location in extra loc, which LocModuleInterface's receiver consumes. start and
 * stop are guarded by m_bGPSStopped, so repeated calls do nothing. start registers a status
 * listener and requests GPS updates every 1000 ms with no minimum distance. When GPS stops without
 * stop having been called, the status listener restarts it.
 */
package com.evleria.loc;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationBroadcaster {
	
	private LocationManager mLocationManager; 
	private Context context;
	private boolean m_bGPSStopped = true;
	/**
	 * Marks a deliberate stop so the GPS_EVENT_STOPPED handler does not restart. stop sets it, and
	 * only the restart path and onProviderDisabled clear it.
	 */
	private boolean m_bStop = false;
	
	
	private GpsStatus.Listener m_GpsStatus =new GpsStatus.Listener(){
		public void onGpsStatusChanged(int event) {			
			switch(event){
			case GpsStatus.GPS_EVENT_STARTED:	
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				do {
					if(m_bStop)
					{
						break;
					}
					
					// GPS意外停止时重新启动
					System.out.println("  GPS Status Listener ...  GpsStatus.GPS_EVENT_STOPPED ");
					// stop sets m_bStop, so it is cleared before start to keep later unexpected
					// stops restartable.
					stop();
					m_bStop = false;
					start();
				} while (false);			
				break;
			}
		}
	};
		
	
	public LocationBroadcaster(Context con)
	{
		mLocationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		context = con;
	}
	
	public void onProviderEnabled(String strIn)
	{
		if (strIn!=null)
		{
			if (strIn .equals("gps"))
			{
				start();
			}
		}
		
	}
	
	/**
	 * Shuts GPS down through LocModuleInterface, which stops this broadcaster too.
	 */
	public void onProviderDisabled(String strIn)
	{
		LocModuleInterface.StopGPS();
		m_bStop = false;
	}

	
	public synchronized boolean start() {
		boolean bRet = false;
		
		if (m_bGPSStopped) {
			do {			
				if(mLocationManager == null || mLocationListener == null) {
					break;				
				}
				
				
				bRet = mLocationManager.addGpsStatusListener(m_GpsStatus);
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
			} while(false);			
			
			if (m_bGPSStopped) {
				m_bGPSStopped = false;
			} 			
		}

				
		return bRet;
	}	

	public void stop() {
		if (false == m_bGPSStopped) {
			do {
				m_bStop = true;
				if(mLocationManager == null || mLocationListener == null) {
					break;
				}
				mLocationManager.removeUpdates(mLocationListener);			
			} while (false);			

			mLocationManager.removeGpsStatusListener(m_GpsStatus);
			m_bGPSStopped = true;
		}
	}	
	
	private LocationListener mLocationListener =new LocationListener(){


		@Override
		public void onLocationChanged(Location location) {
			if (location!=null)
			    {
				Intent intent = new Intent(LocModuleInterface.ACTION_RECEIVELOCATION);
				intent.putExtra("loc", location);
				context.sendBroadcast(intent);
			    }
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		
		
	};
		
	
}//LocationBroadcaster
