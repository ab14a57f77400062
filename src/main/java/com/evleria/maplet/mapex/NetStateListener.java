/*
 * Callback for network state changes, each tagged with the module that reported it; MapWebServer
 * always passes MAP.
 */
package com.evleria.maplet.mapex;

/**
 * 监听模块网络状态接口
 */

public interface NetStateListener {
	// 使用此模块枚举网络的状态
	public enum NetState {
		BYSY, IDLE,
	};

	// 用于网络繁忙状态传递
	public enum MapletModel {
		MAP, ROADCONDITION
	};

	// 网络状态变化通知
	public void onNetStateChanged(MapletModel model, NetState state);

}
