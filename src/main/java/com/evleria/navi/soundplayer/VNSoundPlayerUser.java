/*
 * Holds one pending announcement string, which the start method returns unchanged and clearData
 * resets to null.
 */
package com.evleria.navi.soundplayer;

/**
 * 用来记录临时的语音信息，提供语音临时存取功能
 **/
public class VNSoundPlayerUser {

	String m_SoundStr = null;

	//返回临时记录的语音信息
	public String VNSoundPlayerUserStart(SoundPlayerInfo playerInfo,
			SoundRouteInfo routeInfo) {
		return m_SoundStr;
	}

	//将临时记录保存的信息清空
	public void clearData() {
		m_SoundStr = null;
	}
}
