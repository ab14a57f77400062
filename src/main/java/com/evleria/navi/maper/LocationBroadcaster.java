/*
 * Listens to the system GPS provider and rebroadcasts each non-null fix as an Intent with action
 * "receiveLocation", carrying the Location under the extra "loc". start and stop are both guarded
 * by m_bGPSStopped, so repeated calls register or remove the listeners only once per transition.
 * stop also raises m_bStop. A later GPS_EVENT_STOPPED then skips the "GPS stopped" prompt and
 * MainInfo.StopGPS. In every stop event the status listener clears the flag and calls RestartGPS.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.navi.MainInfo;

public class LocationBroadcaster {
	private LocationManager mLocationManager;
	private Context			context;
	/**
	 * True until start registers the listeners; stop sets it back, so start only acts after a stop
	 * or at first use.
	 */
	private boolean m_bGPSStopped=true;
	/**
	 * Raised by stop so the status listener can tell a requested stop from an unrequested one; the
	 * listener and onProviderDisabled clear it.
	 */
	private boolean m_bStop=false;
	
	private GpsStatus.Listener m_GpsStatus = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			switch (event)
			{
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Toast t = Toast.makeText(context, R.string.toast_gps_success, 500);
				t.show();
				break;
				
			case GpsStatus.GPS_EVENT_STARTED:
				Toast l = Toast.makeText(context, R.string.toast_gps_open, 500);
				l.show();
				break;
				
			case GpsStatus.GPS_EVENT_STOPPED:
			{
				// Only a stop that stop() did not request shows the prompt and shuts GPS down
				// through MainInfo.
				if(false==m_bStop)
				{
					System.out.println("  GPS Status Listener ...  GpsStatus.GPS_EVENT_STOPPED ");						
					Toast ll = Toast.makeText(context, R.string.toast_prompt_gps_stopped, 3000);
					ll.show();

					MainInfo.GetInstance().StopGPS();
				}
				// Cleared here so only the first stop event after stop() counts as requested.
				m_bStop=false;

				// Runs in both branches, after StopGPS in the unrequested case.
				MainInfo.GetInstance().RestartGPS();
				
			}
			break;

			}
		}
	};

	
	/**
	 * Only onLocationChanged does work here; the provider callbacks just log, and the class's own
	 * public onProviderEnabled/Disabled are separate methods.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {
			System.out.println("  LocationBroadcaster ...  onProviderEnabled ");

		}

		@Override
		public void onProviderDisabled(String provider) {
			System.out.println("  LocationBroadcaster ...  onProviderDisabled ");
			
		}

		@Override
		public void onLocationChanged(Location loc) {
			// Null fixes are dropped rather than broadcast.
			if (loc != null) {
				Intent i = new Intent("receiveLocation");
				i.putExtra("loc", loc);
				context.sendBroadcast(i);
			}
		}
	};

	public LocationBroadcaster(Context con) {
		mLocationManager = (LocationManager)con.getSystemService(Context.LOCATION_SERVICE);
		context=con;
	}

	public void onProviderEnabled(String strIn) {
		// Only the GPS provider restarts updates, and a null name is ignored; start does nothing
		// if updates are already running.
		if (strIn != null && strIn.equals(LocationManager.GPS_PROVIDER)) {
			this.start();
		}
	}

	/**
	 * Reacts the same way for any provider name; it does not unregister the listeners, so
	 * m_bGPSStopped stays as it was.
	 */
	public void onProviderDisabled(String strIn) {
		Toast ll = Toast.makeText(context, R.string.toast_prompt_gps_stopped, 3000);
		ll.show();
		
		MainInfo.GetInstance().StopGPS();
		
		m_bStop=false;
	}

	public void start() {
		if(m_bGPSStopped)
		{
			Log.v("GPS"," - - - LocationBroadcaster.start - - - S");
			if (mLocationManager != null) {
				if (mLocationListener != null) {
					mLocationManager.addGpsStatusListener(m_GpsStatus);
					// Zero minimum time and zero distance ask for every fix the provider produces.
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
				}
			}
			
			if(m_bGPSStopped)
			{
				m_bGPSStopped=false;
			}
		}
	}

	public void stop() {
		
		if(!m_bGPSStopped)
		{
			// Raised before removal so the following GPS_EVENT_STOPPED is treated as requested.
			m_bStop = true;
			if (mLocationManager != null) {
				if (mLocationListener != null) {
				    mLocationManager.removeUpdates(mLocationListener);
				}
			}
					
			mLocationManager.removeGpsStatusListener(m_GpsStatus);
			
			m_bGPSStopped=true;
		}
	}
}
