package com.evleria.maplet.mapex;

/**
 * 地图网络请求通告接口
 */
public interface NetStateSubject {

	//注册监听
	public void registerListener(NetStateListener listener);

	//注销监听
	public void unRegisterListener(NetStateListener listener);

	//通告事件
	public void reportNetState(NetStateListener.NetState state);
}
