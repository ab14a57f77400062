/*
 * Wraps one speech recognizer engine behind a process-wide singleton and relays its callbacks to a
 * registered IRecognizeListener. startRecognize clears the stop and abort flags, marks the state
 * as recording, empties the text buffer and starts the engine. The engine listener appends partial
 * text, scales volume, and on end delivers either an error code or the joined text with one
 * trailing punctuation mark removed. mState is shared by the start, stop, abort and end paths, and
 * isRecognizing reads it. setListener must run before any start or abort, because every callback
 * calls mListener directly.
 */
package com.ralvofen.voicesdk.speech;

import android.content.Context;
import android.media.AudioRecord;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.RecognizeError;
import unnamed.UscRecognizer;
import unnamed.UscRecognizerListener;

public class SpeechRecognizer {
	protected int ISR_EP_LOOKING_FOR_SPEECH = 0; 
	protected int ISR_EP_IN_SPEECH = 1; 
	protected int ISR_EP_AFTER_SPEECH = 3; 
	protected int ISR_EP_TIMEOUT = 4; 
	protected int ISR_EP_ERROR = 5; 
	protected int ISR_EP_MAX_SPEECH = 6;
	protected int ISR_REC_STATUS_SUCCESS = 0;
	protected int ISR_REC_STATUS_NO_MATCH = 1;
	protected int ISR_REC_STATUS_INCOMPLETE = 2; 
	protected int ISR_REC_STATUS_NON_SPEECH_DETECTED = 3;
	protected int ISR_REC_STATUS_SPEECH_DETECTED = 4;
	protected int ISR_REC_STATUS_SPEECH_COMPLETE = 5;
	protected int ISR_REC_STATUS_MAX_CPU_TIME = 6;
	protected int ISR_REC_STATUS_MAX_SPEECH = 7;
	protected int ISR_REC_STATUS_STOPPED = 8;
	protected int ISR_REC_STATUS_REJECTED = 9;
	protected int ISR_REC_STATUS_NO_SPEECH_FOUND = 10;
	
	protected int ISR_AUDIO_SAMPLE_FIRST     = 0x01;
	protected int ISR_AUDIO_SAMPLE_CONTINUE  = 0x02;
	protected int ISR_AUDIO_SAMPLE_LAST      = 0x04;
	
	protected boolean mStopRecord=false, mIsAborted=false, mSaveRecordData=false;
	protected boolean mIsLogined=false;
	protected int mState=STATE_FREE;
	

	protected Thread mRecordingThread,mDetectRecordData,mRecordWriteToList;
	protected int mBufSize;
	protected IRecognizeListener mListener;
	
	protected String mSessionId;
	protected AudioRecord mRecorder;
	
	private static boolean DEBUG_SPEECH=false;
	private static int STATE_FREE=1, STATE_RECORDING=2;
	public static final int ERR_MIC_CREATE = 10001;
	private static final String TAG = "SpeechRecognizer";
	/**
	 * The current* indexes below pick entries from these arrays in the constructor, so index 1 of
	 * arraySample gives 16000 and index 0 gives "general" and "chinese".
	 */
	private static String[] arrayDomain = {"general","poi","song","movietv","medical"};
	private static String[] arrayLanguageParams = {"chinese","english","cantonese"};
	private static int[] arraySample={100,16000,8000};
	private static int currentSample = 1; //默认16k
	private static int currentDomain = 0; //默认general
	private static int currentLanguage = 0; //默认chinese
	
	/**
	 * 使用提示音，true为有提示音，false为没有提示音
	 */
	public static final boolean USE_TONE = true;
	
	/**
	 * 录音相关参数
	 */
	public static final int VOLUME_LEVEL = 12;
	public ArrayList<byte[]> mList = new ArrayList<byte[]>();
	public ArrayList<byte[]> mListToSend = new ArrayList<byte[]>();

	//单例模式，保证整个进程中只存在一个SpeechRecognizer实例
	int j;
	private static SpeechRecognizer mInstance;
	private static Context mContext;
	
	/**
	 * Callbacks are driven by the engine listener built in init_yzs, plus onCancel from abort.
	 */
	public interface IRecognizeListener {
		
		
		
		
		/**
		 * begin to record
		 */
		public void onBeginningOfSpeech();
		
		/**
		 * when user stops to talk
		 */
		public void onEndOfSpeech();
		
		/**
		 * If an error occurs when creating recognition task, or during recognition
		 * @param errCode
		 */
		public void onError(int errCode);
		
		/**
		 * called when results return
		 * @param results
		 * @param nextSessionID
		 */
		public void onResults(String results, String nextSessionID);
		
		/**
		 * called when the volume changes
		 * @param volumeValue
		 */
		public void onVolumeUpdate(int volumeValue);
		public void onCancel();
	}
	
    private UscRecognizerListener mUSCRecognizerListener = null;
    private UscRecognizer uscRecognizer = null;
    private String mResult="";
    String buffer = "";
	/**
	 * Configures the engine from the array indexes, giving 16000, "chinese" and "general" with the
	 * defaults, then attaches the callback bridge through init_yzs.
	 */
	private SpeechRecognizer(Context context) {
		mContext = context;
        uscRecognizer = new UscRecognizer(mContext, "USC_APP_KEY_PLACEHOLDER");
        uscRecognizer.setSampleRate(arraySample[currentSample]);
        uscRecognizer.setLanguage(arrayLanguageParams[currentLanguage]);
        uscRecognizer.selectEngine(arrayDomain[currentDomain]); 
        uscRecognizer.setTimeouts(1000 * 2, 1000);
        init_yzs();

	}
	public boolean setEngine(String engine){
		return uscRecognizer.selectEngine(engine);
	}
	/**
	 * Builds the instance only on the first call and ignores later contexts for construction,
	 * though the static context field is overwritten each time.
	 */
	public static SpeechRecognizer getInstance(Context context) {
		mContext = context;
		if(mInstance == null) {
			mInstance = new SpeechRecognizer(context);
		}
		return mInstance;
	}
	
	public void allowSaveRecoredData(boolean state) {
		mSaveRecordData = state;
	}
	
	/**
	 * True from startRecording until stop, abort or the engine's end callback resets the state to
	 * free.
	 */
	public boolean isRecognizing() {
		return mState!=STATE_FREE;
	}
	
	/**
	 * Cancels the engine and reports onCancel, setting the state to free before cancelling.
	 */
	public void abort() {
		mIsAborted = true;
		mStopRecord = true;
		Log.d(TAG, "abort()");
		mState = STATE_FREE;		
        uscRecognizer.cancel();

		mListener.onCancel();
	}
	/**
	 * The null check builds the bridge only once, while setListener re-attaches it on every call.
	 */
	public void init_yzs() {
		if (mUSCRecognizerListener == null) {
            mUSCRecognizerListener = new UscRecognizerListener() {

            	@Override
                public void onResult(String text, boolean isLast) {
                	// Pieces from successive onResult calls are concatenated, and the buffer is
                	// only reset in startRecording.
                	mResult =mResult+text;
                }

                @Override
                public void onRecognizerStart() {
                    mListener.onBeginningOfSpeech();
                }

                @Override
                public void onUpdateVolume(int volume) {
                	// Engine volume is divided by 8 before it is reported, so 80 becomes 10 and 7
                	// becomes 0.
                	mListener.onVolumeUpdate(volume/8);
                }

                @Override
                public void onVADTimeout() {
                    // A silence timeout stops the engine and tells the listener that speech has
                    // ended.
                    uscRecognizer.stop();
                    mListener.onEndOfSpeech();
                }

                @Override
                public void onEnd(RecognizeError error) {
                    // An engine error wins, and its code is passed through unchanged.
                    if(error != null){
        				mListener.onError(error.errCode);
                    }else{
                    	// No text gathered is reported as error 1 rather than as an empty result.
                    	if(mResult.equals("")){
                    		mListener.onError(1);
                    		
                    	}else{
                    		// strip a trailing punctuation mark from the result
                    		if(mResult.length()>1){
                    			// With "好的。" the last char matches, so "好的" is delivered, but a
                    			// one-char result such as "。" is kept because the length check
                    			// needs more than one char.
                    			char lastChar = mResult.charAt(mResult.length()-1);
                            	if (lastChar == '。' || lastChar == '？' || lastChar == '，' ||lastChar == '！' || lastChar == '.' || lastChar == '?' || lastChar == ',' || lastChar == '!'){
                            		mResult=mResult.substring(0, mResult.length()-1);
                            			
                            	}
                    		}
                    		mListener.onResults(mResult, null);
                    	}
                    }	
                    // Every end path, error or success, frees the state so isRecognizing returns
                    // false.
                    mState = STATE_FREE;
                }
                @Override
                public void onUploadUserData(RecognizeError error) {
                    // User data upload only reports failures, and success is silent.
                    if (error != null) {
                        mListener.onError(error.errCode);
                    }
                }
                @Override
				public void onRecordingStop(List<byte[]> recorded)
				{
				}
				@Override
				public void onSpeechStart() {
				}
            };
        }
		uscRecognizer.setListener(mUSCRecognizerListener);

	}
	/**
	 * The session argument is not read, and the result always comes from startRecording.
	 */
	public boolean startRecognize(long bindSessionID) {
		mIsAborted = false;
		mStopRecord = false;
		return startRecording();
	}
	
	/**
	 * Frees the state at once, before the engine has produced its end callback.
	 */
	public void stopRecognize() {
		mStopRecord = true;
		mState = STATE_FREE;
		uscRecognizer.stop();
	}
	
	public void setListener(IRecognizeListener listener) {
		mListener = listener;
	}
		
	public boolean create() {
		return true;
	}
	public boolean isIsLogined() {
		return mIsLogined;
	}
		
	public void destroy() {
		mIsLogined = false;
	}
	
	private boolean startRecording() {
		mState= STATE_RECORDING;
		// Clears text left over from the previous session before the engine starts.
		mResult =new String("");
        uscRecognizer.start();
		return true;
	}

}
