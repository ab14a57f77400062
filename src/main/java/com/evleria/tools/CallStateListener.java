package com.evleria.tools;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evleria.tts.TtsManager;

/**
 * Listens to the phone's call state for a screen that speaks (the map screen, the traffic
 * broadcast): a ringing or active call pauses the voice, and the end of the call resumes it.
 */
public class CallStateListener extends PhoneStateListener {
	public CallStateListener(Context context) {
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			TtsManager.getInstance().resume();
			break;
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			TtsManager.getInstance().pause();
			break;
		default:
			break;
		}
	}
}
