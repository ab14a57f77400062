package com.evleria.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the phone's media player (a shadow of MediaPlayer): a player asked its length before it has
 * ever had a clip answers 0, as a phone's does (Robolectric's throws). The speech player can be asked so when
 * its clip was taken away before it played, or by a later run when the player was made in an earlier one.
 */
@Implements(MediaPlayer.class)
public class ShadowPhoneMediaPlayer extends ShadowMediaPlayer {
	@Implementation
	@Override
	protected int getDuration() {
		return getMediaInfo() == null ? 0 : super.getDuration();
	}
}
