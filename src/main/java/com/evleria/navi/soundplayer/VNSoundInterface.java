/*
 * Declares the callback for the end of playback, implemented by VNSoundControler.
 */
package com.evleria.navi.soundplayer;

public interface VNSoundInterface {
	/**
	 * @brief 播放完毕通知
	 */
	public void onCompletion();
}
