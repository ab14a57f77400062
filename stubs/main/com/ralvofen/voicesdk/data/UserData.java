// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): the user and device a session is
// opened for (the device's Android id, the user's nickname). Only the members that
// ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.data;

import android.content.Context;
import android.provider.Settings;

public class UserData {
	public static String[] getUserInfo(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new String[] { device, AppLoginData.getNickname(context) };
	}
}
