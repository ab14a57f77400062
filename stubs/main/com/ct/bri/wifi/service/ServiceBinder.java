// Stand-in for the Wi-Fi location SDK's binder type of its location service (the SDK itself is not
// part of this project): the binder that CtbriWifiLocService returns to a client.
package com.ct.bri.wifi.service;

import android.os.Binder;

public class ServiceBinder extends Binder {
}
