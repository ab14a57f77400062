/*
 * Wraps one MediaPlayer to play a single file and reports start, pause, resume, stop, error and
 * timeout through a PlayerListener. play creates the player lazily, starts the file and arms a
 * Timer that fires after the clip length plus timeoutMillis; if playback is not running by then,
 * the listener gets EVENT_TIMEOUT. pause, resume and stop rearm or cancel that timer, and the
 * stopped flag turns pause and resume into no-ops after stop until the next successful play. reset
 * releases the player, deletes the played file and drops the listener.
 */
package com.evleria.tts;

import android.media.MediaPlayer;

import com.evleria.NaviManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音Player的封装
 * 
 *
 */
public class TtsPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Player状态返回事件定义
	 *
	 */
	public interface PlayerListener {
		/** 空闲 */
		int EVENT_IDLE = 0x1000;
		/** 开始播放 */
		int EVENT_START = 0x1001;
		/** 停止播放 */
		int EVENT_STOP = 0x1002;
		/** 播放超时 */
		int EVENT_TIMEOUT = 0x1003;
		/** 播放错误,由于文件问题 */
		int EVENT_ERROR = 0x1004;
		/** 检查是否正在播放 */
		int EVENT_CHECK_PLAYING = 0x1005;
		/** 暂停 */
		int EVENT_PAUSE = 0x1006;
		/** 恢复播放 */
		int EVENT_RESUME = 0x1007;

		/**
		 * 事件触发
		 * @param event 事件定义
		 */
		public void onEvent(int event);
	}

	/** Player对象 */
	private MediaPlayer mediaPlayer = null;
	/** 播放文件路径 */
	private String filePath = null;
	/** 音量大小 左 */
	private float volumeLeft = 1;
	/** 音量大小 右 */
	private float volumeRight = 1;
	/** 回调接口调（状态） */
	private PlayerListener listener = null;
	/** 超时设定 */
	private int timeoutMillis = 1000;
	/** 暂停的时候，保存当前播放位置 */
	private int pausePosition = -1;
	/**
	 * 调用了stop
	 */
	private boolean stopped = false;

	/**
	 * Both are replaced by resetTimer on every start, pause, resume, stop and error, since a Timer
	 * cannot be scheduled again after cancel.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * 设定要播放的语音文件路径
	 * @param path
	 */
	protected void setFilePath(String path) {
		this.filePath = path;
	}

	/**
	 * 播放音量设置
	 * @param vol (0~100)
	 */
	protected void setVolume(int vol) {
		// Maps 0 to 100 onto MediaPlayer's 0 to 1 scale, e.g. 50 becomes 0.5f; the values are kept
		// for a player created later.
		volumeLeft = vol / 100f;
		volumeRight = vol / 100f;

		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volumeLeft, volumeRight);
		}
	}

	/**
	 * 启动播放
	 * @return 是否成功启动
	 */
	protected boolean play() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setVolume(volumeLeft, volumeRight);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
		}

		// When filePath is null or unreadable nothing is started, yet EVENT_START still fires and
		// true is returned; false comes only from a failing prepare or start.
		if (filePath != null) {
			File playFile = new File(filePath);
			if (playFile.exists() && playFile.isFile() && playFile.canRead()) {
				FileInputStream fis;
				try {
					mediaPlayer.reset();
					fis = new FileInputStream(playFile);
					mediaPlayer.setDataSource(fis.getFD());
					mediaPlayer.prepare();
					mediaPlayer.start();
					stopped = false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		// 返回事件消息

		if (mediaPlayer != null && listener != null) {
			try {
				listener.onEvent(PlayerListener.EVENT_START);

				// 每次启动的时候，都重置Timer
				resetTimer();

				// Example: a 3000 ms clip with the default 1000 ms timeout runs the check at 4000
				// ms.
				timer.schedule(timerTask, getDuration() + timeoutMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * 是否正在播放中
	 * @return
	 */
	protected boolean isPlaying() {
		boolean playing = false;
		if(mediaPlayer == null){
			return false;
		}else {
			try {
				playing = mediaPlayer.isPlaying();
			} catch (Exception e) {
				// An exception from the player counts as still playing, so a timeout check
				// reaching here reports no timeout.
				playing = true;
				e.printStackTrace();
			}

			// 返回事件消息
			if (mediaPlayer != null && listener != null){
				listener.onEvent(PlayerListener.EVENT_CHECK_PLAYING);
			}
		}

		return playing;
	}

	/**
	 * 获取声音文件长度
	 * @return
	 */
	protected int getDuration() {
		return mediaPlayer == null ? -1 : mediaPlayer.getDuration();
	}

	/**
	 * 暂停播放
	 */
	protected void pause() {
		if (!stopped) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				// The position is kept for resume; -1 means nothing was playing to return to.
				pausePosition = mediaPlayer.getCurrentPosition();
			} else {
				pausePosition = -1;
			}

			// 返回事件消息
			if (mediaPlayer != null && listener != null) {
				listener.onEvent(PlayerListener.EVENT_PAUSE);
				// 暂停时取消超时检测
				resetTimer();
			}
		}
	}

	/**
	 * 恢复播放
	 */
	protected void resume() {
		if (!stopped) {
			if (mediaPlayer != null && pausePosition != -1) {
				try {
					mediaPlayer.seekTo(pausePosition);
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 返回事件消息
			if (mediaPlayer != null && listener != null) {
				listener.onEvent(PlayerListener.EVENT_RESUME);

				//开始计算播放的时间差
				resetTimer();
				if(timer != null && timerTask != null){
					if(pausePosition != -1){
						// Rearms for the remaining time: duration 5000 ms paused at 2000 gives
						// 3000 + 1000 = 4000 ms.
						timer.schedule(timerTask, getDuration() - pausePosition + timeoutMillis);
					}else{
						timer.schedule(timerTask, timeoutMillis);
					}
				}
			}
		}
	}

	/**
	 * 停止播放
	 */
	protected void stop() {
		// Set first so later pause and resume calls do nothing; only a successful play clears it.
		stopped = true;
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					mediaPlayer.stop();
				}

				// 重置Timer，取消超时检测
				resetTimer();

				// 返回事件消息
				if (listener != null){
					listener.onEvent(PlayerListener.EVENT_STOP);
				}
			} catch (Exception e) {
				// Repeats the stop steps so listeners still get EVENT_STOP when isPlaying throws.
				mediaPlayer.pause();
				mediaPlayer.stop();

				// 重置Timer，取消超时检测
				resetTimer();

				// 返回事件消息
				if (listener != null){
					listener.onEvent(PlayerListener.EVENT_STOP);
				}
				e.printStackTrace();
			}

		}
	}

	/**
	 * 释放数据资源
	 */
	private void releaseResources() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Also deletes the played file, so its path cannot be played again after reset.
		if (filePath != null) {
			File playFile = new File(filePath);
			if (playFile.exists() && playFile.isFile()) {
				playFile.delete();
			}
			filePath = null;
		}

		if (timer != null) {
			timer.cancel();//清理当前的线程
			timer.purge();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		// No event reaches any listener until setListener is called again.
		listener = null;
	}

	protected void reset(){
		releaseResources();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();

		// 重置Timer，取消超时检测
		resetTimer();

		// 返回事件消息
		if (listener != null){
			listener.onEvent(PlayerListener.EVENT_ERROR);
		}
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		// The finished player is released and dropped, so the next play builds a new one.
		mp.release();
		mediaPlayer = null;

		if(NaviManager.getInstance().getNaviInterface().VNInterfaceSoundInterface() != null){
			NaviManager.getInstance().getNaviInterface().VNInterfaceSoundInterface().onCompletion();	// 通知播放完成
		}
	}

	/**
	 * 设定事件消息回调接口
	 * @param aListener
	 */
	public void setListener(PlayerListener aListener) {
		listener = aListener;
	}

	/** 
	 * timer的重置
	 */
	private void resetTimer() {
		if (timer != null) {
			timer.cancel();//清理当前的线程
			timer.purge();
			timer = null;
		}
		timer = new Timer();

		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isPlaying()) {
					listener.onEvent(PlayerListener.EVENT_TIMEOUT);
				}
			}
		};
	}
}
