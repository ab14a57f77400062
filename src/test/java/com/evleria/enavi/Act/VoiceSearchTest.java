/*
 * Opens voice input from the map's search bar and feeds a recognition result straight to the
 * recognizer's listener. It then checks that finishing the dialog stops recognition and starts the
 * search screen with the heard words. On the search screen, its own voice button opens the dialog
 * again, and the other button must also stop recognition. openedVoiceDialog is the shared check
 * that a dialog is showing, carries the finish label and has started the recognizer.
 */
package com.evleria.enavi.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.ralvofen.voicesdk.engin.ViaVoiceRecognizer;
import com.ralvofen.voicesdk.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import unnamed.UscRecognizerListener;

/** Voice input from the search bar: the voice button opens the voice dialog, and the words heard land in the search box. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	/**
	 * Idles the main looper first so the dialog posted by the click is showing before it is looked
	 * up.
	 */
	private static Dialog openedVoiceDialog() {
		ShadowLooper.idleMainLooper();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice.isShowing());
		assertEquals("说完了", ((TextView) voice.findViewById(R.id.btn_cancel)).getText().toString());
		assertTrue("the dialog starts the recognizer", ViaVoiceRecognizer.mSpeechRecognizer.isRecognizing());
		return voice;
	}

	@Test
	public void theVoiceButtonOpensVoiceInputAndTheWordsLandInTheSearchBox() throws Exception {
		// Granted up front because the voice button records audio.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.findViewById(R.id.Img_sound).performClick();
		Dialog voice = openedVoiceDialog();

		// the engine hears the words, then the user says he is done
		Field engine = SpeechRecognizer.class.getDeclaredField("mUSCRecognizerListener");
		engine.setAccessible(true);
		((UscRecognizerListener) engine.get(ViaVoiceRecognizer.mSpeechRecognizer)).onResult("天安门 广场。", true);
		voice.findViewById(R.id.btn_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(voice.isShowing());
		assertFalse(ViaVoiceRecognizer.mSpeechRecognizer.isRecognizing());
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(MapSearchAct.class.getName(), started.getComponent().getClassName());
		MapSearchAct search = Robolectric.buildActivity(MapSearchAct.class, started).setup().get();
		// The space and the trailing full stop of the heard words are gone from the search box, as
		// the expected text shows.
		assertEquals("天安门广场", ((EditText) search.findViewById(R.id.searchInput)).getText().toString());

		search.findViewById(R.id.Img_sound).performClick();
		openedVoiceDialog().findViewById(R.id.btn_ok).performClick(); // 取消 ends the session
		ShadowLooper.idleMainLooper();
		assertFalse(ViaVoiceRecognizer.mSpeechRecognizer.isRecognizing());
	}
}
