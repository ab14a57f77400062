/*
 * Plays one audio file through a MediaPlayer that is created on first Start and reused after that.
 * setDataFile and setVolumeLevel only store values, and Start reads them. Start resets the player,
 * loads the file and prepares it on the calling thread. Realease and onCompletion release the
 * player and set it to null, so the next Start builds a fresh one, and Realease also deletes the
 * data file.
 */
package com.evleria.tts;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class SoundPlayer implements MediaPlayer.OnErrorListener,

MediaPlayer.OnCompletionListener {
	private MediaPlayer mPlayer = null;
	private String mStrDataFile = null;
	/**
	 * Volume per channel as a fraction from 0 to 1.
	 */
	private float mVolumeL = 1;
	private float mVolumeR = 1;

	protected void setDataFile(String strDataFile) {
		mStrDataFile = strDataFile;
		return;
	}

	protected void setVolumeLevel(int iVolume) {
		// Example: 50 gives 0.5 on both channels. The value is stored, so a player created later
		// by Start still gets it.
		mVolumeL = iVolume / 100f;
		mVolumeR = iVolume / 100f;
		if (mPlayer != null) {
			mPlayer.setVolume(mVolumeL, mVolumeR);
		}
		return;
	}

	protected boolean Start() {
		Exception catchedException = null;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setVolume(mVolumeL, mVolumeR);
			mPlayer.setOnErrorListener(this);
		}


		// With no path, or a file that is missing or unreadable, nothing is played and the method
		// still returns true.
		if (mStrDataFile != null) {
			File dataFile = new File(mStrDataFile);
			if (dataFile != null && dataFile.exists() && dataFile.isFile()
					&& dataFile.canRead()) {
				try {
					// A MediaPlayer that has already played must be reset to idle before it
					// accepts a new data source.
					mPlayer.reset();
					FileInputStream fi = new FileInputStream(dataFile);
					mPlayer.setDataSource(fi.getFD());
					// prepare is synchronous and blocks the calling thread until the file is ready
					// to play.
					mPlayer.prepare();
					mPlayer.start();
				} catch (Exception err) {
					err.printStackTrace();
					catchedException = err;
				}
			}
		}


		if (catchedException != null) {
			return false;
		}
		return true;
	}

	protected boolean isPlaying() {
		boolean TTSPlaying = false;
		if(mPlayer == null){
			TTSPlaying = false;
		}else{
			try{
				TTSPlaying =mPlayer.isPlaying();
			}catch(Exception e){
				// Any exception from the player counts as still playing.
				TTSPlaying = true;
				e.printStackTrace();
			}
			
		}
		
		return TTSPlaying;
		
	}

	protected int getDuration() {
		// Returns -1 while no player exists.
		return mPlayer == null ? -1 : mPlayer.getDuration();
	}

	protected void Stop() {
		// Does nothing unless playing; after stop the player needs the reset in Start before it
		// can play again.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayer.stop();
		}
		return;
	}

	private void Realease() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}

		if (mStrDataFile != null) {
			File dataFile = new File(mStrDataFile);
			// Deletes the audio file, so a new one must be generated before the next Start.
			if (dataFile != null && dataFile.exists() && dataFile.isFile()) {
				dataFile.delete();
			}
			mStrDataFile = null;
		}
		return;
	}

	protected void SoundPlayerFree() {
		Realease();
		return;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Resetting returns the player to idle so Start can reuse it, and returning true marks the
		// error as handled.
		mp.reset();
		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		mp.release();
		mPlayer = null;
		return;
	}
}
