// Stand-in for the network-location SDK's factory. The SDK locates through its vendor's servers,
// which this machine doesn't have: the client it gives finds no location (getLocation is null).
package com.autonavi.aps.amapapi;

import android.content.Context;

public class Factory {

	public static IAPS getInstance() {
		return new IAPS() {
			public void init(Context context) {
			}

			public void setUseCache(boolean useCache) {
			}

			public void setAuth(String auth) {
			}

			public AmapLoc getLocation() {
				return null;
			}

			public void destroy() {
			}
		};
	}
}
