package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralvofen.voicesdk.engin.ViaVoiceRecognizer;
import com.ralvofen.voicesdk.interfaces.IViaVoiceRecognizerListener;

public class VoiceRecognizer implements IViaVoiceRecognizerListener{
    public static ViaVoiceRecognizer recognizer;
    public static Handler uiHandler=VoiceRecognitionDialog.handler;
    public VoiceRecognizer(Context paramContext)
     {
          recognizer = new ViaVoiceRecognizer(paramContext);
          recognizer.setListener(this);
          recognizer.setSupportVoiceGrammar(false);
          recognizer.init(RecognitionCallback.OLA_KEY);
     }
    
    @Override
	public void onBeginningOfSpeech() {
	}
    
	@Override
	public void onEndOfSpeech() {
		  uiHandler.sendEmptyMessage(2);
	}
    
	@Override
	public void onCancel() {

	}

	@Override
	public void onUpdateVolume(int paramInt)
	{
	    Log.i("voice","volume:" +paramInt);
		uiHandler.sendMessage(uiHandler.obtainMessage(4,paramInt,0));
	}

	@Override
	public void onError(int paramInt) {
		  uiHandler.sendMessage(uiHandler.obtainMessage(5,paramInt,0));	
	}
	@Override
	public void onResult(String paramString, int paramInt) {  
        uiHandler.sendMessage(uiHandler.obtainMessage(257,paramString));	
	}
}
