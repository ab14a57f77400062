// Stand-in for the speech-recognition engine's SDK (the USC recognizer that SpeechRecognizer drives):
// the error a session ends with. Only the members that SpeechRecognizer uses.
package unnamed;

public class RecognizeError {
	public final int errCode;

	public RecognizeError(int errCode) {
		this.errCode = errCode;
	}
}
