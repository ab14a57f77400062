/*
 * Receives route results as an integer flag plus an optional payload.
 */
package com.evleria.navi.dataprocessing;

/**
 * 导航引擎接口
 */
public interface NaviEngineInterface {
	void handleMessage(int flag, Object object);
}
