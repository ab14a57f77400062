package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Reads the answer of the platform's speech recognizer, which the screens start with request
 * code 4096: the recognized texts, best first.
 */
public class VoiceRecognition {

	public static final int REQUEST_CODE = 4096;

	public VoiceRecognition(Context context) {
	}

	/** The texts recognized, or null when the result isn't a successful recognition. */
	public ArrayList<String> getVoiceRecognitionResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		return data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	}
}
