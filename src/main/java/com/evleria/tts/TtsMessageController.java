/*
 * Passes TTS voice-data checks to a CheckSoundData instance and maps its result codes onto
 * dialogs. The codes TTS_CHECK_T to TTS_CHECK_SOUND_NOT are 0x0601 to 0x0605. The other methods
 * forward to m_checkTTS and return false or -1 when it is null.
 */
package com.evleria.tts;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evleria.tts.downcheck.CheckSoundData;

 public class TtsMessageController{
    
    public static final  int TTS_CHECH_BASE=0x0600;
    public static final  int TTS_CHECK_T=TTS_CHECH_BASE+1;
    public static final  int	TTS_CHECK_T_SOUND=TTS_CHECH_BASE+2;
    public static final  int	TTS_CHECK_SUCCESS=TTS_CHECH_BASE+3;
    public static final  int	TTS_CHECK_SOUND_IT=TTS_CHECH_BASE+4;
    public static final  int	TTS_CHECK_SOUND_NOT=TTS_CHECH_BASE+5;
   CheckSoundData m_checkTTS=null;
   /** Whether a voice check is under way: checkSound sets it, a screen clears it when the check has answered. */
   private boolean checking = false;
	
	public TtsMessageController() {
		m_checkTTS = new CheckSoundData();

	}	

	/**
	 * Returns true only for TTS_CHECK_T and TTS_CHECK_SOUND_NOT. The message code doubles as the
	 * dialog id, so the activity's onCreateDialog must build dialogs for those same ids.
	 */
	public static boolean dispatchDialog(Message msg, Activity act){
		
		boolean    handled=true;
		
		
		switch(msg.what){
		case TTS_CHECK_T:
			act.showDialog(TTS_CHECK_T);
			break;
		case TTS_CHECK_SOUND_NOT:
			act.showDialog(TTS_CHECK_SOUND_NOT);
			break;		
		default:
			handled=false;
			break;		
		
		}
		
		return handled;
		
	}
	
	
	/**
	 * Recreates the checker if it is null, so the handler is never dropped.
	 */
	public void setHandler(Handler handler) {
		if(m_checkTTS==null){
			m_checkTTS = new CheckSoundData();
		}

		m_checkTTS.setHandler(handler);
	}

    public void checkSound(String path, String m_sfileName){
    	checking = true;
    	if(m_checkTTS!=null){
    		m_checkTTS.getCurSoundDataIfExist_InApp(path, m_sfileName);
    	}
    }

	
	public void setChecking(boolean checking) {
		this.checking = checking;
	}

	public boolean setResCurSound(String path, String m_sfileName) {
		if (m_checkTTS==null) {
			return false;
		}
		return m_checkTTS.setResCurSound(path, m_sfileName);
	}	
	
	
	public void getCurSoundDataIfExist_Setting(String m_sfileName) {
		if (m_checkTTS!=null) {
			m_checkTTS.getCurSoundDataIfExist_Setting(m_sfileName);
		}
	}
	
	public boolean getCurSoundDataIfExist_Download(String path, String m_sfileName) {
		if (m_checkTTS==null) {
			return false;
		}
		return m_checkTTS.getCurSoundDataIfExist_Download(path, m_sfileName);
	}	

	 public  boolean getDataPathT() {
		 if (m_checkTTS==null) {
				return false;
			}
			return m_checkTTS.getDataPathT();	
	}	
	
	/**
	 * -1 signals that no checker exists, distinct from any size it returns.
	 */
	public double getCurSoundDataSize(String path, String m_sfileName) {
		if (m_checkTTS==null) {
			return -1;
		}
		return m_checkTTS.getCurSoundDataSize(path, m_sfileName);
	}
	
	public boolean deletCurSoundDataIfExist(String path, String m_sfileName) {
		if (m_checkTTS==null) {
			return false;
		}
		return m_checkTTS.deletCurSoundDataIfExist(path, m_sfileName);
	}

	

}
