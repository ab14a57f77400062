// Stand-in for the Umeng push SDK (com.umeng.message): called when the device has unregistered.
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
