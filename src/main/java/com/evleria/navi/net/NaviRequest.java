/*
 * A lazily created singleton; creation and map updates are synchronized, so requests can be added
 * and removed from different threads, and a request with an existing key replaces the earlier one.
 */
package com.evleria.navi.net;

import com.evleria.navi.pub.VNaviReqInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 进行中的路线计算请求：请求信息按其 key 登记，请求结束或中止时删除。
 */
public class NaviRequest {
	private static NaviRequest m_Interface = null;
	private Map<String, VNaviReqInfo> m_ReqInfo = new HashMap<String, VNaviReqInfo>();

	public static synchronized NaviRequest getInterface() {
		if (m_Interface == null) {
			m_Interface = new NaviRequest();
		}
		return m_Interface;
	}

	public synchronized void addVNaviReqInfo(VNaviReqInfo info) {
		m_ReqInfo.put(info.key, info);
	}

	public synchronized void deleteVNaviReqInfo(String key) {
		m_ReqInfo.remove(key);
	}
}
