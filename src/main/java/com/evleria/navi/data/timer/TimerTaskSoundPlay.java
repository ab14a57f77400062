/*
 * A TimerTask that asks the current sound player, swappable through SetSoundPlayer, to
 * CheckPlaying on every tick; a null player makes ticks no-ops.
 */
package com.evleria.navi.data.timer;

import com.evleria.navi.data.VNSoundPlayer;

import java.util.TimerTask;

public class TimerTaskSoundPlay extends TimerTask {
	VNSoundPlayer poPlayer = null;
	
	public TimerTaskSoundPlay(VNSoundPlayer pPlayer)
	{
		poPlayer = pPlayer;
	}
	
	public void SetSoundPlayer(VNSoundPlayer pPlayer)
	{
		poPlayer = pPlayer;
	}
	
	public void run()
	{
		if (poPlayer != null)
		{
			poPlayer.CheckPlaying();
		}
	}
}
