// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): the position attached to what is
// sent to the voice-grammar server, taken from the device's last known network or GPS fix
// (longitude, latitude in micro-degrees); null when the device has none. Only the members that
// ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.common;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiLocation {
	private static WifiLocation instance;
	private final Context context;

	private WifiLocation(Context context) {
		this.context = context;
	}

	public static synchronized WifiLocation getInstance(Context context) {
		if (instance == null) {
			instance = new WifiLocation(context.getApplicationContext());
		}
		return instance;
	}

	private Location last() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return loc != null ? loc : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	public Point getLocation() {
		Location loc = last();
		return loc == null ? null : new Point((int) (loc.getLongitude() * 1e6), (int) (loc.getLatitude() * 1e6));
	}

	public JSONObject getJsonOfLocation() {
		Point p = getLocation();
		if (p == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("lon", p.x);
			obj.put("lat", p.y);
		} catch (JSONException e) {
			return null;
		}
		return obj;
	}
}
