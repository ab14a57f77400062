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

/**
 * Stands in for the phone's SMS (a shadow of the SMS manager): while {@link Host} runs, a text message
 * the program sends is reported sent, as a phone's network reports it, after the call (its sent intent,
 * result OK). Robolectric's own stand-in, which still records the message, reports nothing.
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
}
