/*
 * Builds a route request from two coordinates, has VNaviThread download it, and turns the bytes
 * into a VNaviData. NaviEngineGetNaviData runs the route download, parse, route-name download and
 * route-name parse in order, checking the thread's stopState before each step. Any failure or stop
 * makes it return null and notify the VNInterface callback.
 */
package com.evleria.navi.data.dataprocessing;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.data.MapFormBase;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.data.VNaviThread.VNaviThread;
import com.evleria.navi.data.pub.VNaviReqInfo;

public class NaviEngine {

	boolean m_bCameraActive = true;
	public static NaviEngine NaviEngineNew() {
		NaviEngine pEngine;
		pEngine = new NaviEngine();
		if (pEngine == null)
			return null;
		return pEngine;
	}

	public static void NaviEngineFree(NaviEngine pEngine) {
	}

	public static VNaviData NaviEngineGetNaviData(VNaviReqInfo pReq, 
			VNaviThread m_pVNaviThread, boolean reNavi, String Routelayout, boolean m_bCameraActive) {
		String m_RouLayout;
		VNaviData pRouteData = null;
		if (m_pVNaviThread == null) return pRouteData;
		m_pVNaviThread.stopState = false;
		// 拼接请求路径参数
		String navigateAddress = Routelayout + "&X1=" + pReq.m_Coordinate1.x + "&Y1=" + pReq.m_Coordinate1.y + "&X2="
				+ pReq.m_Coordinate2.x + "&Y2=" + pReq.m_Coordinate2.y + "&Edition=V2.0"+"&camera="+m_bCameraActive;
		// Routelayout follows "platform=" in the final URL; e.g. Routelayout "a", points (1,2) and
		// (3,4) and camera true give "a&X1=1&Y1=2&X2=3&Y2=4&Edition=V2.0&camera=true".
		if (!m_pVNaviThread.stopState && navigateAddress != null) {
			m_RouLayout = navigateAddress;
			m_pVNaviThread.onLineNaviData(m_RouLayout, reNavi);
		}
		if (m_pVNaviThread != null && m_pVNaviThread.pbRes == null) {
			m_pVNaviThread.stopState = true;
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 3);// 获取数据失败
			}
		}
		if(m_pVNaviThread.pbRes != null && !m_pVNaviThread.stopState){
			// A body under 32 bytes is treated as a failed fetch and is not parsed.
			if(m_pVNaviThread.pbRes.length < 32){
				ByteBuffer.wrap(m_pVNaviThread.pbRes);
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null) {
					mapbase.VNCallBack(0, 3);// 获取数据失败
				}
				m_pVNaviThread.stopState = true;
			}
		}
		if (!m_pVNaviThread.stopState) {
			pRouteData = new VNaviData(pReq);
			// 表示为在线数据, 默认为在线体验应用 
			pRouteData.m_nDataType = 1;
			// 解析VnaviData 将所有路况信息填充到Routedata中
			pRouteData.VNaviDataParserData(
					m_pVNaviThread.pbRes, m_pVNaviThread.dataLength);
		}
		// 如果路径ID不为空，从网络中获取路径名称数据
		if (!m_pVNaviThread.stopState && pRouteData.routeNameID != null) {
			// Reached only while stopState stayed false, which also means pRouteData was created
			// above; onLineRouteName does not change stopState.
			m_pVNaviThread.onLineRouteName(pRouteData.routeNameID);
		}
		// 如果路径名称数据不为空，则将其填充到VnaviData
		if (!m_pVNaviThread.stopState && m_pVNaviThread.routeName != null) {
				pRouteData.VNaviDataParserRouteName(m_pVNaviThread.routeName);
		}
		// Every failure path above sets stopState, so a failed download sends callback 3 and then
		// 6; the flag is reset here so the thread object can be used again.
		if (m_pVNaviThread.stopState) {
			pRouteData = null;
			m_pVNaviThread.stopState = false;
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 6);// 服务请求停止
			}
		}
		return pRouteData;
	}
}
