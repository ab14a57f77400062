/*
 * Holds the Android context, activity, status callback, image route manager and JS interface class
 * name for other navigation code, through plain getters and setters. Nothing is checked or copied,
 * and each getter returns null until its setter runs or after finish().
 */
package com.evleria.navi.config;

import android.app.Activity;
import android.content.Context;

import com.evleria.navi.NaviStatusCallBack;
import com.evleria.navi.imagepack.ImageRouteManager;

public class Navi_SystemConfig{
	
	private Context m_poContext;//上下文内容对象
	private Activity m_poAct;//导航的Activity对象
	private NaviStatusCallBack m_poCallBack;//导航回调类
	private ImageRouteManager m_poImageManager;//请求图片线路管理类
	private String m_WebClassName ;//JS接口的类名
	
	/**
	 * Dropping these references lets the context and activity be collected once nothing else holds
	 * them; every getter returns null afterwards.
	 */
	public void finish() {
		m_poContext = null;
		m_poAct = null;
		m_poCallBack = null;
		m_poImageManager = null;
		m_WebClassName = null;
		System.gc();
	}
	
	public Context getM_poContext() {
		return m_poContext;
	}
	public void setM_poContext(Context m_poContext) {
		this.m_poContext = m_poContext;
	}
	public Activity getM_poAct() {
		return m_poAct;
	}
	public void setM_poAct(Activity m_poAct) {
		this.m_poAct = m_poAct;
	}
	public NaviStatusCallBack getM_poCallBack() {
		return m_poCallBack;
	}
	public void setM_poCallBack(NaviStatusCallBack m_poCallBack) {
		this.m_poCallBack = m_poCallBack;
	}
	public ImageRouteManager getM_poImageManager() {
		return m_poImageManager;
	}
	public void setM_poImageManager(ImageRouteManager m_poImageManager) {
		this.m_poImageManager = m_poImageManager;
	}
	public String getM_WebClassName() {
		return m_WebClassName;
	}
	public void setM_WebClassName(String m_WebClassName) {
		this.m_WebClassName = m_WebClassName;
	}
	
	
}
