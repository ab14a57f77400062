// Stand-in for the speech-recognition engine's SDK (the USC recognizer that SpeechRecognizer drives;
// its cloud service can't be had). A session starts and ends as the engine's would, but nothing is
// recognized: stop() ends the session with no result text and no error, which SpeechRecognizer
// reports as "nothing recognized". Only the members that SpeechRecognizer uses.
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class UscRecognizer {
	private UscRecognizerListener listener;
	private boolean running;
	private int sampleRate;
	private String language;
	private String engine;
	private int vadFrontMs, vadBackMs;

	public UscRecognizer(Context context, String appKey) {
	}

	public void setSampleRate(int rate) {
		sampleRate = rate;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean selectEngine(String engine) {
		this.engine = engine;
		return true;
	}

	public void setTimeouts(int frontMs, int backMs) {
		vadFrontMs = frontMs;
		vadBackMs = backMs;
	}

	public void setListener(UscRecognizerListener listener) {
		this.listener = listener;
	}

	public void start() {
		running = true;
		if (listener != null) {
			listener.onRecognizerStart();
		}
	}

	public void stop() {
		if (!running) {
			return;
		}
		running = false;
		if (listener != null) {
			listener.onRecordingStop(new ArrayList<byte[]>());
			listener.onEnd(null);
		}
	}

	public void cancel() {
		running = false;
	}
}
