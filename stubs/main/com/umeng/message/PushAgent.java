// Stand-in for the Umeng push SDK (com.umeng.message): the push agent of the application. There
// is no push server here, so enabling never registers the device: the agent stays unregistered and
// no message arrives. Only the members that PushManager uses.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	String registrationId = null;
	private boolean enabled = false;
	private boolean debugMode = false;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public void onAppStart() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return registrationId != null;
	}

	/** Registration needs the push server; without it the callback is never called. */
	public void enable(IUmengRegisterCallback callback) {
	}

	public void disable(IUmengUnregisterCallback callback) {
		enabled = false;
		callback.onUnregistered(registrationId);
	}

	public String getMessageAppkey() {
		return "";
	}

	public String getMessageSecret() {
		return "";
	}

	public String getPushIntentServiceClass() {
		return null;
	}
}
