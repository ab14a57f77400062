package com.evleria.sinaAPI;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/** Base64 for the request signatures, and the look-ups of the account that a token authorizes. */
public class Base64Util {
	public static char[] encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	/** The account id of an access token, or null when the server doesn't give it. */
	public static String fetchUid(Context context, String token, String appKey) {
		JSONObject answer = ask(context, "account/get_uid.json", token, appKey, null);
		return answer == null ? null : answer.optString("uid", null);
	}

	/** The user of an account id, or null when the server doesn't give it. */
	public static WeiboUser fetchUser(Context context, String token, String uid, String appKey) {
		JSONObject answer = ask(context, "users/show.json", token, appKey, uid);
		return answer == null ? null : new WeiboUser(answer.optString("id"), answer.optString("screen_name"));
	}

	private static JSONObject ask(Context context, String path, String token, String appKey, String uid) {
		OAuthParams params = new OAuthParams();
		params.put("source", appKey);
		params.put("access_token", token);
		params.put("uid", uid);
		try {
			return new JSONObject(WeiboAuth.getInstance().execute(context, WeiboAuth.BASE_URL + path, params, "GET",
					new OAuthToken(token, WeiboAuth.getConsumerSecret())));
		} catch (WeiboRequestException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
}
