/*
 * A Handler bound to the Looper passed in, adding nothing else.
 */
package com.evleria.navi;

import android.os.Handler;
import android.os.Looper;

public class NavitoHandler extends Handler{

	public NavitoHandler(Looper looper) {
		super(looper);
	}
}
