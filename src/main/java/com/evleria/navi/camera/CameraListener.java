/*
 * Receives camera results: a type with a value, and announcement text.
 */
package com.evleria.navi.camera;

/**
 * 摄像头回调
 */
public interface CameraListener {

	public void onCameraViewData(int type,Object... obj);
	public void onCameraData(String strData);
}
