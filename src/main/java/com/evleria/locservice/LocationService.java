package com.evleria.locservice;

import android.app.Service;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evleria.NaviManager;
import com.evleria.base.map.MapActivity;
import com.evleria.maplet.Point2;

/**
 * The program's location service, bound by the application (EnaviAplication.bindLocationService).
 * It listens to GPS while locating and, on request, asks the network location (aps) and then the
 * cell-net location (cnet) once. Each fix, turned into map units (1/3600000 degree), goes to the
 * map screen (MapActivity.onLocationUpdate) and out as a local broadcast with the Location in the
 * extra "curloc": "gps_loc" for a GPS fix, "cur_loc" for a network one.
 */
public class LocationService extends Service {

	public class LocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager = null;
	private boolean locating = false;
	private Location recentLocation = null;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		NaviManager.getInstance().setLocationService(this);
		startLocating();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stopLocating();
		NaviManager.getInstance().setLocationService(null);
		super.onDestroy();
	}

	/** Starts listening to GPS, once a second. */
	public void startLocating() {
		if (!locating) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
			locating = true;
		}
	}

	public void stopLocating() {
		if (locating) {
			locationManager.removeUpdates(gpsListener);
			locating = false;
		}
	}

	public boolean isLocating() {
		return locating;
	}

	public boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public GpsStatus getGpsStatus() {
		return locationManager.getGpsStatus(null);
	}

	/** The latest fix this service delivered, or null. */
	public Location getRecentLocation() {
		return recentLocation;
	}

	/** The latest fix, or else the last GPS position the system knows. */
	public Location getLastLocation() {
		if (recentLocation != null) {
			return recentLocation;
		}
		Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return known == null ? null : toMapUnits(known);
	}

	/** Asks the network location, and the cell-net location when that finds nothing, once. */
	public void requestNetworkLocation() {
		new Thread("NetworkLocation") {
			@Override
			public void run() {
				Location location = ApsLocationProvider.getInstance(LocationService.this).getLocation();
				if (location == null) {
					location = CellLocationProvider.getInstance(LocationService.this).getLocation();
				}
				if (location != null) {
					final Location found = location;
					handler.post(new Runnable() {
						@Override
						public void run() {
							deliver(found);
						}
					});
				}
			}
		}.start();
	}

	/** A fix in degrees as the program's map units (gisencoder), which the screens read. */
	private static Location toMapUnits(Location fix) {
		Point2 point = NaviManager.getInstance().getGisEncoder().toGeoPoint(fix, null);
		Location location = new Location(fix);
		location.setLongitude(point.x);
		location.setLatitude(point.y);
		return location;
	}

	private void deliver(Location fix) {
		Location location = toMapUnits(fix);
		recentLocation = location;
		MapActivity map = NaviManager.getInstance().getMapActivity();
		if (map != null) {
			map.onLocationUpdate(location);
		}
		Intent intent = new Intent(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? "gps_loc" : "cur_loc");
		intent.putExtra("curloc", location);
		// The readers of "gps_loc" in the GPS test, satellite view, accident report and camera dog take "gpsloc".
		intent.putExtra("gpsloc", location);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
