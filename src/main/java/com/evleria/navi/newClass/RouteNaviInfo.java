/*
 * Wraps a VNaviData parser for whole-route navigation data. Analytical creates VNaviData with the
 * stored request and handler, passes it the data version as a string and parses the buffer; if the
 * result is flagged incorrect it sends NAVI_PATHFIND_ERROR to the handler and message 1 to the
 * engine interface. getResult serializes the type byte ahead of the VNaviData bytes, and Free
 * releases the parser and request and zeroes the counters.
 */
package com.evleria.navi.newClass;

import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.navi.VNInterface;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.dataprocessing.VNaviData;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.VNaviReqInfo;

/* class RouteNaviInfo: 全程导航信息 */
public class RouteNaviInfo
{
	public VNaviData        m_poVNaviData;          //VNaviData

	public byte             m_bDataType;
	public int m_iPointNum;
	public int m_nPX;   //原起点的x
	public int m_nPY; //原起点的y
	public int              m_nDistance;            //浏览模式下的导航距离(Meter)
	public short   m_rLength;          //小程数
	public short  m_rSubNum;           //大程数
	public short  m_rIntNameLen;    //长度
	public short  m_rImageLength;        //预留
	public int m_nImageMinVersion;		//路书放大图版本
	public boolean m_bSameNameRoad;   //是否同名道路
	public String m_lastName;	//上次同名道路名称
	public boolean bWinMoblie = false;	
	public Handler m_handler = null; //数据解析出错时通过此句柄发UI消息
	private static final int SUBROUTE = 20;
	/**
	 * Allocates payload length plus one byte and writes the type byte first in little-endian
	 * order; with getVNaviDatagetResult returning null the result is the single m_bDataType byte.
	 */
	public byte[] getResult()   //数据拼结
	{
		byte[]  DataResult ;
		byte[]  VNaviData; 
		int     nLen = 0;
		
		VNaviData = getVNaviDatagetResult();
		if(VNaviData != null)
		{
			nLen = VNaviData.length;
		}
		
		nLen++; //添加m_bDataType字节
	
		ByteBuffer thebb = ByteBuffer.wrap(new byte[nLen]);
		thebb.order(ByteOrder.LITTLE_ENDIAN); 
		thebb.put(this.m_bDataType);
		if(VNaviData != null)
		{	
			thebb.put(VNaviData);
		}
		
		DataResult = ByteTools.ByteBufferToByte(thebb);
		
		return  DataResult;	
	}
	
	public boolean Analytical(ByteBuffer  theBuff,NaviEngineInterface pEngineInterface) //数据分解
	{			
		// Becomes 1 after construction and 2 after the version is set, and is written to both
		// error logs in the catch.
		int ErrorLine = 0;	//记录解析进行到哪一步,用于出错日志
		try
		{
			m_poVNaviData = new VNaviData(this.m_ReqInfo,m_handler);
			ErrorLine = 1;
			if(m_poVNaviData == null)
			{
	            NaviManager.getInstance().writeNavitoLog("RouteNaviInfo toMath Analytica No.3 ");
				return false;
			}
			else
			{					
				// data version switch
				m_poVNaviData.VNaviDataVersion(m_DataVer+"");
				ErrorLine = 2;
				
				m_poVNaviData.VNaviDataParser(theBuff);
				if(!m_poVNaviData.getDataCorrect())
				{
					VLogInterface.getInterface().LogAdd(" navi engine 6");
					NaviManager.getInstance().writeNavitoLog("RouteNaviInfo toMath Analytica No.1 ");
					m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR,-1));
					pEngineInterface.handleMessage(1, null);

					return false;
				}		
					NaviManager.getInstance().writeNavitoLog("RouteNaviInfo toMath Analytica No.2 ");
					VLogInterface.getInterface().LogAdd(" navi engine 7");
					return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			NaviManager.getInstance().writeNavitoLog("RouteNaviInfo toMath Analytical NO.0 "+ "错误行数 : " + ErrorLine + "\n "+ "错误内容 ："+ e.getMessage());
			VLogInterface.getInterface().LogAdd(" RouteNaviInfo 数据解析错误  "+ ",错误行数 : " + ErrorLine + "\n "+ "错误内容 ："+ e.getMessage());
			return false;
			
		
		}	
	}	  
	private byte[] getVNaviDatagetResult()
	{
		
		return null;
	}
	public VNaviData getVNaviData(){
		return m_poVNaviData;
	}
	/**
	 * Releases the parser and the request through their own Free methods; both references stay set
	 * afterwards.
	 */
	public void Free()
	{
		if(m_poVNaviData != null)
		{
			m_poVNaviData.VNaviDataFree();
		}		
		
		if(m_ReqInfo != null)
		{
			m_ReqInfo.Free();
		}
		
		m_bDataType = 0;
		m_rLength = 0;
		m_nDistance = 0;
		m_rSubNum = 0;
		m_iPointNum = 0;
		m_rIntNameLen = 0;
		m_rImageLength = 0;
		m_nImageMinVersion = 0;
		m_nPX = 0;
		m_nPY = 0;
	}	
	     
	public VNaviReqInfo m_ReqInfo=null;

	public double m_DataVer;//数据版本
	
	public RouteNaviInfo(Handler hHandle, VNaviReqInfo poReq,double dataVer)    //数据初始化
	{
		m_DataVer = dataVer;
		this.m_handler = hHandle;
		this.m_ReqInfo = poReq;
	}
}
