// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): the listener that ViaVoiceRecognizer
// reports to. Only the members that ViaVoiceRecognizer and VoiceRecognizer use.
package com.ralvofen.voicesdk.interfaces;

public interface IViaVoiceRecognizerListener {
	void onBeginningOfSpeech();

	void onEndOfSpeech();

	void onCancel();

	void onUpdateVolume(int volume);

	void onError(int errCode);

	void onResult(String text, int type);
}
