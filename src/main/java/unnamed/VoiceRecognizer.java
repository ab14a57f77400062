/*
 * Starts a speech recognizer and relays its callbacks to VoiceRecognitionDialog as Handler
 * messages. Both fields are static, so each new instance replaces the shared recognizer and
 * becomes its listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralvofen.voicesdk.engin.ViaVoiceRecognizer;
import com.ralvofen.voicesdk.interfaces.IViaVoiceRecognizerListener;

public class VoiceRecognizer implements IViaVoiceRecognizerListener{
    public static ViaVoiceRecognizer recognizer;
    /**
     * Read once when this class initializes; a later change to VoiceRecognitionDialog.handler is
     * not seen here.
     */
    public static Handler uiHandler=VoiceRecognitionDialog.handler;
    public VoiceRecognizer(Context context)
     {
          recognizer = new ViaVoiceRecognizer(context);
          recognizer.setListener(this);
          recognizer.setSupportVoiceGrammar(false);
          recognizer.init(RecognitionCallback.OLA_KEY);
     }
    
    @Override
	public void onBeginningOfSpeech() {
	}
    
	@Override
	public void onEndOfSpeech() {
		  uiHandler.sendEmptyMessage(VoiceRecognitionDialog.MSG_STOP);
	}
    
	@Override
	public void onCancel() {

	}

	@Override
	public void onUpdateVolume(int volume)
	{
	    Log.i("voice","volume:" +volume);
		// The volume goes in arg1.
		uiHandler.sendMessage(uiHandler.obtainMessage(VoiceRecognitionDialog.MSG_VOLUME,volume,0));
	}

	@Override
	public void onError(int errorCode) {
		  uiHandler.sendMessage(uiHandler.obtainMessage(VoiceRecognitionDialog.MSG_ERROR,errorCode,0));	
	}
	/**
	 * The recognized text travels as the message object.
	 */
	@Override
	public void onResult(String text, int type) {  
        uiHandler.sendMessage(uiHandler.obtainMessage(257,text));	
	}
}
