/*
 * Declares an empty interface in the sound player package.
 */
package com.evleria.navi.soundplayer;

public interface VNSoundPlayerInterface {
}
