package com.evleria.stubs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the part of the phone's system that runs started services: on a phone,
 * startService creates the service once and hands it each start (onStartCommand) on the main
 * thread, and stopService ends it when nothing else is bound to it; Robolectric only records the
 * intents. While {@link Host} runs, a service of this program that it starts is created and started
 * so. It is the one instance that binding gives (Robolectric's real bound services,
 * -Drobolectric.bindRealServices=true): the start holds a binding of its own to it until stopService.
 * Everything else is Robolectric's context.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowStartedServices extends ShadowContextImpl {
	/** The started services, each with the binding that keeps it; null while Host is not running. */
	static Map<ComponentName, ServiceConnection> started;
	private static int startId;

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		ComponentName name = super.startService(service);
		final ComponentName component = component(service);
		if (component == null) return name;
		final Intent start = new Intent(service).setComponent(component);
		final int id;
		synchronized (ShadowStartedServices.class) {
			if (started == null) return name;
			if (!started.containsKey(component)) {
				ServiceConnection keep = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				};
				started.put(component, keep);
				RuntimeEnvironment.getApplication().bindService(start, keep, Context.BIND_AUTO_CREATE); // creates it
			}
			id = ++startId;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Service running = running(component);
				if (running != null) running.onStartCommand(start, 0, id);
			}
		});
		return name;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent service) {
		boolean stopped = super.stopService(service);
		ComponentName component = component(service);
		ServiceConnection keep = null;
		synchronized (ShadowStartedServices.class) {
			if (component != null && started != null) keep = started.remove(component);
		}
		if (keep != null) RuntimeEnvironment.getApplication().unbindService(keep);
		return stopped;
	}

	/** The program's service that the intent names, while Host runs. */
	private static ComponentName component(Intent service) {
		Context app = RuntimeEnvironment.getApplication();
		ResolveInfo info = started == null ? null : app.getPackageManager().resolveService(service, 0);
		if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) return null;
		return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	/** The instance that Robolectric's real bound services created for the component. */
	private static Service running(ComponentName component) {
		Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
		Map<ComponentName, Object> records = ReflectionHelpers.getField(bound, "records");
		synchronized (bound) {
			Object record = records.get(component);
			return record == null ? null : ReflectionHelpers.<Service>getField(record, "service");
		}
	}
}
