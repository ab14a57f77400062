// Stand-in for the Wi-Fi location SDK's binder of CtbriWifiLocService (the SDK itself is not part of
// this project).
package com.ct.bri.wifi.service;

public class LocServiceBinder extends ServiceBinder {
	public LocServiceBinder(CtbriWifiLocService service) {
	}
}
