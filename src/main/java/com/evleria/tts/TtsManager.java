/*
 * Runs text-to-speech as a single shared manager. Text goes to the static TTSEngine, a TtsPlayer
 * plays from one cache path, and that file is deleted before each synthesis. While something is
 * playing, each utterance's integer id decides whether it may replace the current one.
 * playWithDelay and playWithCallback do synthesis and playback on a new thread, holding the
 * manager's lock so only one utterance is prepared at a time. setCachePath must be called before
 * playing so that synthesis and the player refer to the same file.
 */
package com.evleria.tts;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class TtsManager {

	private static TtsManager instance = null;

	private static final int TIMEOUT_MS = 2000;
	
	
	/**
	 * Static, so it outlives release(): a manager built after release keeps the previous enabled
	 * setting.
	 */
	private static boolean enabled = true;
	
	private TtsPlayer player = null;
	
	/**
	 * playingId is the id the player last started. pendingId is the id just synthesized, and it
	 * becomes playingId only once playback starts.
	 */
	private int playingId   = -1;
	private int pendingId = -1;
	private Timer timer   = null;
	/**
	 * Set only by release. Once it is true, startPlayback on this instance never plays.
	 */
	private boolean stopped = false;
	private boolean muted  = false;

	private String cachePath = "";

	public void setEngineName(String workDir) {
		TTSEngine.init(workDir);
	}

	/**
	 * Creates the instance lazily. After release() clears it, the next call builds a fresh manager
	 * with a new player and timer.
	 */
	public static TtsManager getInstance() {
		if (instance == null) {
			instance = new TtsManager();
		} 
		return instance;
	}

	private TtsManager() {
		player = new TtsPlayer();
		playingId = -1;
		timer = new Timer();
		stopped = false;
	}

	public static final int STATE_IDLE = 0x1;
	public static final int STATE_PLAYING = 0x2;
	public static final int STATE_PAUSED = 0x3;

	public static final int ERROR_NOT_READY = 0x10;
	public static final int ERROR_IO = 0x11;
	public static final int ERROR_SYNTH = 0x12;
	public static final int ERROR_TIMEOUT = 0x13;

	public static final int EVENT_START = 0x100;
	public static final int EVENT_STOP = 0x101;
	public static final int EVENT_ERROR = 0x102;

	public static final int MODE_ONLINE = 0x1;
	public static final int MODE_OFFLINE = 0x2;
	public static final int MODE_AUTO = 0x3;

	public int checkSupport(String dir, String text) {
		return 0;
	}

	public void setOffline(boolean offline) {
		TTSEngine.setAutoPrepare(offline);
	}
	
	public void setResourcePath(String outputFilePath) {
		if(TTSEngine.usesMediaDat()) TTSEngine.setSourceDirectory(outputFilePath);
		else TTSEngine.setDataDirectory(outputFilePath);
	}
	
	public void setTempPath(String outputFilePath){
		if(TTSEngine.usesMediaDat()) TTSEngine.setDestDirectory(outputFilePath);
		else TTSEngine.setTempDirectory(outputFilePath);
	}

	public void setParam(int type, int value) {
		TTSEngine.setParameter(type, value);
	}

	/**
	 * The same path goes to the player and to synthesize, which deletes this file first. The
	 * extension follows the engine's output format.
	 */
	public void setCachePath(String dir) {
		if(TTSEngine.usesMediaDat()){
			cachePath = dir + File.separator + "2000.dat";
			player.setFilePath(dir + File.separator + "2000.dat");
		}else{
			cachePath = dir + File.separator + "2000.mp3";
			player.setFilePath(dir + File.separator + "2000.mp3");
		}
	}

	/**
	 * Example with id 5 playing: 4 gives false, 5 gives true only with force, and 6 gives true.
	 * When nothing is playing, any id is accepted.
	 */
	public boolean canPlay(int id, boolean force) {
		if (!player.isPlaying()) {
			return true;
		} else if (id < playingId || (!force && (id == playingId))) {
			return false;
		}
		return true;
	}

	/**
	 * Stricter than canPlay: without interrupt the id must exceed playingId, and with interrupt an
	 * equal id is enough. For example, with 5 playing, id 5 without interrupt returns false, while
	 * id 5 with interrupt stops the player and carries on.
	 */
	public synchronized boolean synthesize(int id, String text, boolean interrupt) {
		if (player.isPlaying()) {
			if (id < playingId || (!interrupt && (id <= playingId))) {
				return false;
			}
			player.stop();
		}
		// Deleting first means a failed synthesis leaves no stale audio from the previous
		// utterance at the cache path.
		File file = new File(cachePath);
		if (file != null && file.exists()) {
			file.delete();
		}

		boolean success = false;
		if(!TTSEngine.usesMediaDat()) success = TTSEngine.getInstance(null).initData(text, 2000);
		else success = TTSEngine.getInstance(null).generate(text, 2000);
		
		// pendingId changes only on success, so a failure leaves the next startPlayback's id
		// untouched.
		if (success) {
			this.pendingId = id;
			return true;
		}
		return false;
	}

	public void setMuted(boolean mute) {
		this.muted = mute;
	}

	/**
	 * Returns at once. The worker checks muted when it runs, not when this method is called, then
	 * holds the manager's lock through both synthesis and playback so that two calls cannot
	 * interleave. delayMS does not postpone playback: startPlayback plays immediately and stops
	 * the player after delayMS.
	 */
	public synchronized void playWithDelay(final int id, final String text,
			final long delayMS, final boolean interrupt) {
	    if (!isEnabled()) {
	    	return;
	    }
		new Thread() {
			@Override
			public void run() {
				if (muted) {
					return;
				}
				synchronized (TtsManager.this) {

				boolean success = synthesize(id, text, interrupt);

				if (success) {
					startPlayback(delayMS);
				}
				}
			}
		}.start();
	}

	/**
	 * Sends the handler a message with obj set to the text: what 3 when muted, 1 after a
	 * successful synthesis just before playback starts, and 2 when synthesis is refused or fails.
	 * A null handler only skips the messages.
	 */
	public synchronized void playWithCallback(final Handler handler,
			final int id, final String text, final long delayMS,
			final boolean interrupt) {
	    if (!isEnabled()) {
	    	return;
	    }
		new Thread() {
			@Override
			public void run() {
				if (muted) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = text;
						handler.sendMessage(msg);
					}
					return;
				}
				synchronized (TtsManager.this) {
				boolean success = synthesize(id, text, interrupt);
				if (success) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = text;
						handler.sendMessage(msg);
					}
					startPlayback(delayMS);
				} else if (handler != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = text;
					handler.sendMessage(msg);
				}
				}
			}
		}.start();
	}

	public boolean startPlayback(long delayMS) {
	    if (!isEnabled()) {
	    	return false;
	    }
		// A cancelled java.util.Timer accepts no new tasks, so a fresh one is made each time.
		// Cancelling also drops the previous utterance's pending cutoff.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// A delayMS of 0 or less schedules no cutoff, so the audio plays to its end. A value of
		// 3000 stops the player 3 seconds after this call.
		if (delayMS > 0) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (player.isPlaying()) {
						player.stop();
					}
				}
			}, delayMS);
		}
		
		if (!stopped && player.play()) {
			// playingId changes only when play succeeds, so a failed start keeps the earlier id
			// for later checks.
			playingId = pendingId;
			return true;
		}
		return false;
	}

	public int getCurrentPosition() {
		if (player != null) {
			return player.getDuration();
		}

		return 0;
	}

	public void pause() {
		player.pause();
	}

	public void resume() {
		player.resume();
	}

	public void stop() {
		player.stop();
		// Also cancels the cutoff timer. startPlayback makes a new timer, so later playback still
		// works.
		timer.cancel();
	}

	/**
	 * After this, the instance never plays again because stopped stays true, and getInstance
	 * returns a new manager.
	 */
	public void release() {
		stopped = true;
		instance = null;
		timer.cancel();
		player.reset();
		TTSEngine.cleanUp();
	}

	public void setListener(TtsPlayer.PlayerListener listener) {
		if (player != null) {
			player.setListener(listener);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		TtsManager.enabled = enabled;
	}

}
