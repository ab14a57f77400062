package com.evleria.volley.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.RequestQueue;

public class Volley {

	/** A queue of four network threads that delivers on the main thread. */
	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue(new HurlStack(),
				new RequestQueue.HandlerDelivery(new Handler(Looper.getMainLooper())), 4);
	}
}
