/*
 * Callback that reports a flag, a status code and a path string.
 */
package com.evleria.navi.dataprocessing;

/**
 * 语音接口类
 */
public interface NaviVoiceInterface  {
	void onVoiceStatus(int flag, int status, String path);
}
