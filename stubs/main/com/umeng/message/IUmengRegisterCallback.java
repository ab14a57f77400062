// Stand-in for the Umeng push SDK (com.umeng.message): called when the device has registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
