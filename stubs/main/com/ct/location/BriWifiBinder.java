// Stand-in for the Wi-Fi location SDK's binder of BriWifiService (the SDK itself is not part of this
// project).
package com.ct.location;

import android.os.Binder;

public class BriWifiBinder extends Binder {
	public BriWifiBinder(BriWifiService service) {
	}
}
