// Stand-in for the network-location SDK's client interface that
// com.evleria.locservice.ApsLocationProvider imports. Only the members ApsLocationProvider calls.
package com.autonavi.aps.amapapi;

import android.content.Context;

public interface IAPS {
	void init(Context context);

	void setUseCache(boolean useCache);

	void setAuth(String auth);

	AmapLoc getLocation();

	void destroy();
}
