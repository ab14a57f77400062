// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): the user's sign-in data, kept in
// the SDK's preferences (nothing signs in here, so there is no nickname). Only the members that
// ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.data;

import android.content.Context;

public class AppLoginData {
	public static String getNickname(Context context) {
		return context.getSharedPreferences("voicesdk", Context.MODE_PRIVATE).getString("nickname", null);
	}
}
