// Stand-in for the network-location SDK's factory. The SDK locates through its vendor's servers,
// which this machine doesn't have: the client it gives reports the network position that
// Android's location manager knows (getLocation is null while it knows none).
package com.autonavi.aps.amapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class Factory {
	public static IAPS getInstance() {
		return new IAPS() {
			private LocationManager locationManager;

			public void init(Context context) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}

			public void setUseCache(boolean useCache) {
			}

			public void setAuth(String auth) {
			}

			public AmapLoc getLocation() {
				Location known = locationManager == null ? null
						: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				return known == null ? null : new AmapLoc(known.getLongitude(), known.getLatitude(), known.getAccuracy());
			}

			public void destroy() {
				locationManager = null;
			}
		};
	}
}
