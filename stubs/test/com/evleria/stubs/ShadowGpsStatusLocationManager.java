package com.evleria.stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the GPS status part of the device's location manager. Android blocks the GpsStatus
 * listeners and getGpsStatus only for apps that target Android 11 or later; Robolectric blocks them
 * on every app from API 31 on. This program targets an older Android, so here its listeners are kept
 * and getGpsStatus answers with the satellites of the last fix, which the device ({@link Host}) reports
 * with each fix, as a phone does; for an app that targets Android 11 or later they stay blocked. Everything else is Robolectric's location manager.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> listeners = new LinkedHashSet<GpsStatus.Listener>();
	/** The satellites of the last fix, or null before the first. */
	private GnssStatus satellites;

	private static void check() {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30)
			throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
	}

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		check();
		listeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		check();
		listeners.remove(listener);
	}

	/** The device's receiver: the satellites used in a fix, told to the status listeners. */
	public void reportSatellites(GnssStatus status) {
		satellites = status;
		for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(listeners))
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}

	/** As a phone answers: the status given (or a new one) with the satellites of the last fix; before any, empty. */
	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		check();
		if (status == null) status = ReflectionHelpers.<GpsStatus>callStaticMethod(GpsStatus.class, "createEmpty");
		if (satellites != null)
			ReflectionHelpers.callInstanceMethod(status, "setStatus", ClassParameter.from(GnssStatus.class, satellites), ClassParameter.from(int.class, 0));
		return status;
	}
}
