/*
 * Process-wide singleton that turns text into a sound file through TTSEngine and plays it with one
 * SoundPlayer. Priority levels decide whether new speech may cut off what is playing. playInThread
 * runs createMediaFile and then play on a new thread. createMediaFile stops lower-priority audio
 * and has the engine write the file numbered DEST_FILENAME. play starts the file and arms a timer
 * that stops it after a time limit. A file's level becomes the current level only once its
 * playback starts. destroy frees the player and engine and clears the singleton.
 */
package com.evleria.tts;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayerControler
{
	/**
	 * Navigation levels carry the 0x100 bit, so they outrank the plain levels: LEVEL_NAVI_LOW is
	 * 0x101 (257), above LEVEL_HIGN at 3.
	 */
	public static final int LEVEL_NAVI_BASE = 0x100;
	public static final int LEVEL_NAVI_LOW = LEVEL_NAVI_BASE | 0x1;
	public static final int LEVEL_NAVI_HIGH = LEVEL_NAVI_BASE | 0x2;
	public static final int LEVEL_LOW = 0x1;
	public static final int LEVEL_MEDIUM = 0x2;
	public static final int LEVEL_HIGN = 0x3;

	/**
	 * Used as the base file name, giving 2000.dat or 2000.mp3.
	 */
	private static final int DEST_FILENAME = 2000;

	private SoundPlayer mPlayer = null;
	private static SoundPlayerControler mControler = null;

	/**
	 * mLevel is the priority of the sound now playing and mLevel_file that of the file generated
	 * but not yet played; -1 means none.
	 */
	private int mLevel = -1;
	private int mLevel_file = -1;
	private Timer mTimer = null;

	private boolean mDestroyed = false;

	private SoundPlayerControler()
	{
		mPlayer = new SoundPlayer();
		mLevel = -1;
		mTimer = new Timer();
		mDestroyed = false;
	}
	
	public void initTTS(String strLibName){
		TTSEngine.init(strLibName);
	}
	
	public static SoundPlayerControler getInstance()
	{
		if (mControler == null)
		{
			mControler = new SoundPlayerControler();
		}
		return mControler;
	}
	
	public int getCurSoundDataIfExist_InApp(String filedir,String m_sfileName)
	{
		return 0;
	}
	
	public void setTTSDataStyle(boolean isdefault){
		TTSEngine.setAutoPrepare(isdefault);
	}
	
	public void setTTSDataPath(String filedir){
		// The engine mode decides which directory setter gets the path.
		if(TTSEngine.usesMediaDat()){
			TTSEngine.setSourceDirectory(filedir);
		}else{
			TTSEngine.setDataDirectory(filedir);
		}
	}
	
	public void setTTSEngineDesDir(String path)
	{
		if(TTSEngine.usesMediaDat()){
			TTSEngine.setDestDirectory(path);
		}
		else{
			TTSEngine.setTempDirectory(path);
		}
	}
	
	public void setTTSParams(int paramId,int paramValue)
	{
		TTSEngine.setParameter(paramId,paramValue);
	}
	
	public void setWaveDir(String filedir)
	{
		if(TTSEngine.usesMediaDat()){
			// Uses the same DEST_FILENAME number that createMediaFile passes to the engine, with
			// the extension picked by the engine mode.
			mPlayer.setDataFile(filedir +  File.separator + DEST_FILENAME +".dat");
		}
		else{
			mPlayer.setDataFile(filedir +  File.separator + DEST_FILENAME +".mp3");
		}
	}

	public boolean canOverrideMediaFile(int level, boolean overrideAnyPriority)
	{
		// While playing, a higher level always wins and an equal level wins only with
		// overrideAnyPriority. Example: playing at 2, a request at 3 is allowed, one at 2 only
		// with the flag, and one at 1 never.
		return (!mPlayer.isPlaying()) || level >= mLevel && (overrideAnyPriority || level != mLevel);
	}
	
	public synchronized boolean createMediaFile(int level,String data, boolean overrideAnyPriority)
	{
		
		Log.d("freeze",data);
		
		if (mPlayer.isPlaying())
		{
			
			// Same rule as canOverrideMediaFile; the current sound is stopped before the file is
			// replaced.
			if (level >= mLevel && (overrideAnyPriority || level != mLevel))
			{
				mPlayer.Stop();
			}
			else
			{
				return false;
			}
		}
		
		boolean ret = false;
		if(!TTSEngine.usesMediaDat()){
			ret = TTSEngine.getInstance(null).initData(data, DEST_FILENAME);
		}else{
			TTSEngine.getInstance(null);
			ret = TTSEngine.generate(data, DEST_FILENAME);
		}
		if (ret)
		{
			// The level is kept aside and becomes mLevel only if play starts this file.
			mLevel_file = level;
		}
		return ret;
	}

	public void setPlayInThreadMute(boolean bMute)
	{
		mbMute = bMute;
	}


	private boolean mbMute = false;
	public synchronized void playInThread(final int level, final String data, final long timeOut, final boolean overrideAnyPriority)
	{
		Thread ttsThread = new Thread()
		{
			
			@Override
			public void run()
			{
				// When muted, no file is generated and nothing plays.
				if(!mbMute && createMediaFile(level, data, overrideAnyPriority))
				{
					play(timeOut);
				}
			}
		};
		
		ttsThread.start();
	}
	
	public synchronized void playInThread(final Handler handler,
			final int level, final String data, final long timeOut, final boolean overrideAnyPriority)
	{
		Thread ttsThread = new Thread()
		{
			
			@Override
			public void run()
			{
				// Each outcome is reported to the handler with the text in obj: MSG_MUTE_PLAY,
				// MSG_READY_PLAY sent before playback, or MSG_CANNOT_PLAY when the request was
				// refused or generation failed.
				if(mbMute)
				{
					if(handler != null)
					{
						Message msg = new Message();
						msg.what = MSG_MUTE_PLAY;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}
				else if(createMediaFile(level, data, overrideAnyPriority))
				{
					if(handler != null)
					{
						Message msg = new Message();
						msg.what = MSG_READY_PLAY;
						msg.obj = data;
						handler.sendMessage(msg);
					}
					play(timeOut);
				}
				else
				{
					if(handler != null)
					{
						Message msg = new Message();
						msg.what = MSG_CANNOT_PLAY;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}
			}
		};
		
		ttsThread.start();
	}
	
	public static final int MSG_READY_PLAY = 1;
	public static final int MSG_CANNOT_PLAY = 2;
	public static final int MSG_MUTE_PLAY = 3;

	public boolean play(long time)
	{
		if (mTimer != null)
		{
			// A cancelled java.util.Timer cannot be scheduled again, so each call makes a new one,
			// and this also drops any pending stop from an earlier call.
			mTimer.cancel();
		}

		mTimer = new Timer();

		// A limit of zero or less means the sound plays to its end. Example: 5000 stops it after
		// five seconds.
		if (time > 0)
		{
			mTimer.schedule(new TimerTask()
			{
				public void run()
				{
					if (mPlayer.isPlaying())
					{

						mPlayer.Stop();
					}
				}
			}, time);
		}

		// After destroy nothing plays and false is returned.
		if (!mDestroyed && mPlayer.Start())
		{
			mLevel = mLevel_file;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public int getduration(){
		int duration = 0;
		if(mPlayer != null){
			duration = mPlayer.getDuration();
		}
		return duration;
	}

	public void stopPlay()
	{
		mPlayer.Stop();
		// Cancelling the timer keeps a pending stop from hitting a later sound.
		mTimer.cancel();
	}

	public void destroy()
	{
		mDestroyed = true;
		// Clears the singleton so the next getInstance builds a new controller.
		mControler = null;

		mTimer.cancel();
		mPlayer.SoundPlayerFree();

		TTSEngine.cleanUp();
	}
}
