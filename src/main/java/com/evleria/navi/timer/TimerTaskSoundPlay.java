/*
 * Timer task that asks its sound player to check playback on each run; SetSoundPlayer swaps the
 * player, and a null player skips the check.
 */
package com.evleria.navi.timer;

import com.evleria.navi.dataprocessing.VNSoundPlayer;

import java.util.TimerTask;

public class TimerTaskSoundPlay extends TimerTask {

	VNSoundPlayer poPlayer = null;

	public TimerTaskSoundPlay(VNSoundPlayer pPlayer) {
		poPlayer = pPlayer;
	}

	public void SetSoundPlayer(VNSoundPlayer pPlayer) {
		poPlayer = pPlayer;
	}

	@Override
	public void run() {
		if (poPlayer != null) {

			poPlayer.CheckPlaying();

		}
	}

}
