package com.evleria.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Stands in for the phone's SMS (a shadow of the SMS manager): while {@link Host} runs, a text message
 * the program sends is reported sent, as a phone's network reports it, after the call (its sent intent,
 * result OK). Robolectric's own stand-in, which still records the message, reports nothing. A long text is
 * split as a phone splits it (Robolectric's throws).
 */
@Implements(SmsManager.class)
public class ShadowSms extends ShadowSmsManager {
	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		if (ShadowSim.sim == null || sentIntent == null) return;
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				sentIntent.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
			} catch (PendingIntent.CanceledException e) {
				// a cancelled report goes nowhere, as on a phone
			}
		});
	}

	/** One part of up to 70 characters, else parts of 67 (room for the parts' header), as a phone splits a Chinese text. */
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		int size = text.length() <= 70 ? 70 : 67;
		for (int i = 0; i == 0 || i < text.length(); i += size) {
			parts.add(text.substring(i, Math.min(text.length(), i + size)));
		}
		return parts;
	}
}
