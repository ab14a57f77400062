package com.evleria.stubs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the GPS status part of the device's location manager. Android blocks the GpsStatus
 * listeners and getGpsStatus only for apps that target Android 11 or later; Robolectric blocks them
 * on every app from API 31 on. This program targets an older Android, so here its listeners are kept
 * and getGpsStatus answers (no satellite status is ever reported); for an app that targets Android 11
 * or later they stay blocked. Everything else is Robolectric's location manager.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> listeners = new LinkedHashSet<GpsStatus.Listener>();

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

	/** As a phone answers before any satellite status: the status given, or an empty one. */
	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		check();
		return status != null ? status : ReflectionHelpers.<GpsStatus>callStaticMethod(GpsStatus.class, "createEmpty");
	}
}
