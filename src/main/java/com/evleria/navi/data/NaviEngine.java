/*
 * Fetches a route between two coordinates through a VNaviThread and parses it into VNaviData. It
 * sends the route request, parses the result, then fetches and parses the road names, and checks
 * the thread's stopState flag before each step so a stop skips the rest. A response under 32 bytes
 * reports callback code 3 and stops. Any stop drops the data, resets the flag and reports code 6,
 * and null is returned.
 */
package com.evleria.navi.data;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.MapFormBase;
import com.evleria.navi.VNInterface;
import com.evleria.navi.VNaviThread.VNaviThread;
import com.evleria.navi.pub.VNaviReqInfo;

/**
 * 导航引擎控制类
 */
public class NaviEngine
{
	boolean m_bCameraActive = true;

	/***************************************************************************
	 * 功能：初始化导航引擎
	 **************************************************************************/
	public static NaviEngine NaviEngineNew()
	{
		NaviEngine engine = new NaviEngine();
		if (engine == null)
		{
			return null;
		}
		return engine;
	}

	/***************************************************************************
	 * 功能：关闭导航引擎
	 **************************************************************************/
	public static void NaviEngineFree(NaviEngine pNaviEngine)
	{
	}

	public static VNaviData NaviEngineGetNaviData(VNaviReqInfo pReqInfo, VNaviThread vNaviThread, boolean bRouteFixPoint, String url)
	{
		VNaviData pRouteData = null;
		{
			if (vNaviThread == null)
			{
				return null;
			}

			// Clears the flag so a stop left from an earlier request does not cancel this one.
			vNaviThread.stopState = false;

			// The parameters start with "&", so url must already hold a query string.
			String route = url + "&X1=" + pReqInfo.m_Coordinate1.x + "&Y1=" + pReqInfo.m_Coordinate1.y
					+ "&X2=" + pReqInfo.m_Coordinate2.x + "&Y2=" + pReqInfo.m_Coordinate2.y + "&Edition=V2.0";

			if (vNaviThread.stopState == false)
			{
				// 取路线数据
				vNaviThread.onLineNaviData(route, bRouteFixPoint);
			}
			// 判断buffer的内容是否为空
			if ((vNaviThread.pbRes != null) && (vNaviThread.stopState == false) && (vNaviThread.pbRes.length < 32))
			{
				ByteBuffer.wrap(vNaviThread.pbRes);
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null)
				{
					mapbase.VNCallBack(0, 3);
				}

				vNaviThread.stopState = true;
			}
			if (vNaviThread.stopState == false)
			{
				// 分析路径数据
				pRouteData = new VNaviData(pReqInfo);
				pRouteData.m_nDataType = 1;
				pRouteData.VNaviDataParserData(vNaviThread.pbRes, vNaviThread.dataLength);
				// 取路名
			}
			if (vNaviThread.stopState == false)
			{
				// The road-name request uses IDs taken from the route data parsed just above.
				vNaviThread.onLineRouteName(pRouteData.routeNameID);
			}
			if (vNaviThread.stopState == false)
			{
				// 分析路名数据
				pRouteData.VNaviDataParserRouteName(vNaviThread.routeName);
			}
			// 已停止：丢弃路线数据并通知
			if (vNaviThread.stopState == true)
			{
				pRouteData = null;
				// Resets the flag so the next request starts unstopped.
				vNaviThread.stopState = false;
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null) mapbase.VNCallBack(0, 6);
			}
		}

		return pRouteData;
	}
}
