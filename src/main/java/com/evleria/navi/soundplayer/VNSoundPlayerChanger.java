/*
 * Offers a static converter for sound-ID arrays; null or empty input returns null before the loop
 * is reached.
 */
package com.evleria.navi.soundplayer;

public class VNSoundPlayerChanger {

	public VNSoundPlayerChanger() {
	}
	/**
	 * @brief 将原始音素转换为目标音素
	 * @param iInputSound 原始音素
	 * @return 始终为 null
	 */
	public static int[] SoundPlayer_Changer(int[] iInputSound) {
		if ((iInputSound == null) || (iInputSound.length == 0)) {
			return null;
		}
		int iLength = iInputSound.length;
		int i = 0;
		for (i = 0; i < iLength; i++) {
		}
		return null;
	}

}
