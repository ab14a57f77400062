/*
 * Wraps a route-book payload. Analytical hands the buffer to a VRouteBookData built from the
 * stored request info and handler and tagged with the data version. It then reports whether that
 * parser found the data correct, and sends message 1 to the engine when it did not. getResult
 * writes the type byte plus whatever getBookDataResult returns. Free resets the fields and asks
 * the parser and the request info to release their data.
 */
package com.evleria.navi.newClass;

import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.routebook.VRouteBookData;

import java.util.List;

/**
 * 录书数据结构
 *
 */
public class BookInfo{
	public byte m_bDataType;					// 唯一标识 			1 字节
	public int m_nDataLength;					// 整个数据总长度 	4 字节
	public int m_nAnywayDistance;				// 路线总长度 		4 字节
	
	public short m_TrafficLightNum;				// 信号灯个数 		2 字节
	public short m_ChargsNum;					// 收费站个数 		2 字节
	public short m_SubwayNum;					// 隧道个数 			2 字节
	public short m_SubwayPreNum;				// 收费站前隧道个数 2 字节
	public int m_nPX;							// 起点 			4 字节
	public int m_nPY;							// 起点 			4 字节			
	public short m_rSoundNameLen;	
	public String m_uStartCityName;				// 搜索起点的城市
	public String m_uEndCityName;
	public List<Integer> m_ArrayViaIndex;
	public List<String> m_ArrayViaCityName;
	/**
	 * Passed to the parser as text by string concatenation, e.g. 4.6 becomes "4.6".
	 */
	public double m_DataVer;
	// 加载路书路线
	public Handler m_handler = null;
	public VRouteBookData m_poVNaviDataRoute = null;
	public VNaviReqInfo m_ReqInfo;
	public BookInfo(Handler handler, VNaviReqInfo reqInfo, double dataVer) {
		m_DataVer = dataVer;
		m_handler = handler;
		m_ReqInfo = reqInfo;
	}

	public void Free() {
		m_bDataType = 0;					// 唯一标识 			1 字节
		m_nDataLength = 0;				// 整个数据总长度 	4 字节
		m_nAnywayDistance = 0;			// 路线总长度 		4 字节
		
		m_TrafficLightNum = 0;			// 信号灯个数 		2 字节
		m_ChargsNum = 0;				// 收费站个数 		2 字节
		m_SubwayNum = 0;				// 隧道个数 		2 字节
		m_SubwayPreNum = 0;				// 收费站前隧道个数 2 字节
		m_nPX = 0;						// 起点 			4 字节
		m_nPY = 0;						// 起点 			4 字节	
		m_rSoundNameLen = 0;	

		m_uStartCityName = null;				// 搜索起点的城市
		m_uEndCityName =null;
		if(m_ArrayViaCityName != null){
			m_ArrayViaCityName.clear();
		}
		m_ArrayViaCityName = null;
		
		if(m_ArrayViaIndex != null)
			m_ArrayViaIndex.clear();
		m_ArrayViaIndex = null;
						
		// clearData is called, but the reference is kept, so the same parser object stays attached
		// after Free.
		if(m_poVNaviDataRoute != null)
			m_poVNaviDataRoute.clearData();
		if(m_ReqInfo != null){
			m_ReqInfo.Free();
		}
	}
	public boolean Analytical(ByteBuffer buffer, NaviEngineInterface eng)
	{
		boolean bRet = false;	
		// Records how far the method got so the exception log can name the step: 0 before the
		// parser exists, 1 after it is built, 2 after the version is set.
		int line = 0;
		try
		{
			m_poVNaviDataRoute = new VRouteBookData(m_ReqInfo, m_handler);
			line = 1;
			if (m_poVNaviDataRoute == null) {					
				NaviManager.getInstance().writeNaviPathLog("BookInfo toMath RouteParser No.0 ");
			} else {				
				//版本号
				m_poVNaviDataRoute.VNaviDataVersion(m_DataVer+"");
				line = 2;
				//录书数据解析
				m_poVNaviDataRoute.DatResult(buffer);		
				// Checked only after DatResult has run; a false result tells the engine through
				// handleMessage(1, null) and leaves bRet false.
				if (!m_poVNaviDataRoute.getDataCorrect()) {	
					NaviManager.getInstance().writeNaviPathLog("BookInfo toMath RouteParser No.1 ");
					VLogInterface.getInterface().LogAdd(" navi engine 4");
					eng.handleMessage(1 , null);
					
				} else {					
					NaviManager.getInstance().writeNaviPathLog("BookInfo toMath RouteParser No.2 ");
					VLogInterface.getInterface().LogAdd(" navi engine 5");
					bRet = true;
				}				
			}
		}catch(Exception e)
		{
			// Any exception during parsing is logged together with the step number, and the method
			// returns false.
			e.printStackTrace();
			NaviManager.getInstance().writeNaviPathLog("BookInfo toMath RouteParser No.3 ");
			VLogInterface.getInterface().LogAdd(" RouteBookInfo 数据解析错误  ,错误行数 : "+line+
					"\n 错误内容 ："+e.getMessage());
		}
		
		return bRet;

	}
	public byte[] getResult() {
		byte[] group = getBookDataResult();
		// The first byte holds m_bDataType. Since getBookDataResult returns null, the result is a
		// single byte.
		int len = 1;
		if(group != null){
			len += group.length;
		}
    	ByteBuffer abyBuffer = ByteBuffer.wrap(new byte[len]);   
    	abyBuffer.order(ByteOrder.LITTLE_ENDIAN);
    	abyBuffer.put(m_bDataType);
    	if(group != null){
    		abyBuffer.put(group);
    	}    	 
		return ByteTools.ByteBufferToByte(abyBuffer);
	}
	
	public byte[] getBookDataResult()
	{
		return null;
	}
}
