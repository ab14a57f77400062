package com.mellerex.network.net;

/** Base64 of a text's UTF-8 bytes, on one line (the proxy's Basic authorization). */
public class Base64 {
	private Base64() {
	}

	public static String encode(String text) {
		try {
			return android.util.Base64.encodeToString(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
