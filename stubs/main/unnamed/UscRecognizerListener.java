// Stand-in for the speech-recognition engine's SDK (the USC recognizer that SpeechRecognizer drives):
// the callbacks of one recognition session. Only the members that SpeechRecognizer implements.
package unnamed;

import java.util.List;

public interface UscRecognizerListener {
	void onResult(String text, boolean isLast);

	void onRecognizerStart();

	void onUpdateVolume(int volume);

	void onVADTimeout();

	void onEnd(RecognizeError error);

	void onUploadUserData(RecognizeError error);

	void onRecordingStop(List<byte[]> recorded);

	void onSpeechStart();
}
