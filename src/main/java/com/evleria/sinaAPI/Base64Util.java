// Stand-in for the Sina Weibo SDK's helper (com.evleria.sinaAPI.Base64Util): Base64 for the
// request signatures, and the user look-ups, which need the Weibo server. There is no Weibo
// service here, so no user is found.
package com.evleria.sinaAPI;

import android.content.Context;
import android.util.Base64;

public class Base64Util {

	public static char[] encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	/** The account id of an access token, or null when the server can't be asked. */
	public static String fetchUid(Context context, String token, String appKey) {
		return null;
	}

	/** The user of an account id, or null when the server can't be asked. */
	public static WeiboUser fetchUser(Context context, String token, String uid, String appKey) {
		return null;
	}
}
