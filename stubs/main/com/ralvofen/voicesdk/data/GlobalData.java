// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): its global settings. Mode 0 is the
// SDK's own server. Only the members that ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.data;

public class GlobalData {
	private static int softwareMode = 0;

	public static int getSoftwareMode() {
		return softwareMode;
	}
}
