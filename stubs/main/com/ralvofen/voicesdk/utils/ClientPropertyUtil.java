// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): the client properties sent to the
// voice-grammar server (device model, Android version, package). Only the members that
// ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientPropertyUtil {
	public static JSONObject getJsonObject(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("model", Build.MODEL);
			obj.put("os_version", Build.VERSION.RELEASE);
			obj.put("package", context.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
