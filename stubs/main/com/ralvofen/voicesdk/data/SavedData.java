// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): the values it keeps between
// sessions (server address for other modes, last location sent). Only the members that
// ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.data;

public class SavedData {
	private static String mIP = "127.0.0.1";
	private static int mPort = 0;
	private static String mLastLocation = null;

	public static String getmIP() {
		return mIP;
	}

	public static int getmPort() {
		return mPort;
	}

	public static String getmLastLocation() {
		return mLastLocation;
	}

	public static void setmLastLocation(String location) {
		mLastLocation = location;
	}
}
