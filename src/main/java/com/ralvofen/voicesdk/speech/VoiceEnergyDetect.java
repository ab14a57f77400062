/*
 * Binds three static native detection calls, loading their native library at class initialization.
 */
package com.ralvofen.voicesdk.speech;

public class VoiceEnergyDetect {
	static {
		System.loadLibrary("VoiceEnergyDetect");
	}
	
	public static native void startDetect();
	
	public static native long addData(byte[] data, int value);
	
	public static native void stopDetect();
}
