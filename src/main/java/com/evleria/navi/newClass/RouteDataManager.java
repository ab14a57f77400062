/*
 * Holds one route-calculation response. Analytical decodes a little-endian byte buffer into header
 * fields and a list of LineInfo entries, and getResult writes the same fields back in the same
 * order, so the two must change together. Both do work only when the data version given to the
 * constructor is 4.0 or above. Analytical reports its outcome to the engine interface, with 2 and
 * this object on success or 4 on failure, and on failure also posts a path-error message when a
 * Handler is present. The scheme fields pick the current line, ResetPathIndex moves that line to
 * the front, and clearData frees the lines and the request info.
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
import com.evleria.navi.pub.InternalParamterPass;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.VRouteBookData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 路书管理类
 */
public class RouteDataManager {
	/**
	 * Read as-is from the start of the response and written back unchanged by getResult; it is
	 * never computed from the contents.
	 */
	public int 	 m_DataLength = 0;
	public long  m_ServiceStartTime = 0;
	public long  m_ServiceEndTime = 0;
	public long 	m_DataGetTime = 0;
	public String m_nSession;
	public short  m_PathTime = 0;
	public int	 m_ErrorCode = 0;
	public String m_DataDetail = null;
	public String m_DataType = null;
	/**
	 * Set only after every line has parsed, so a parse that stops early leaves the previous count.
	 * getResult and clearData loop up to this count, so it must never exceed m_LineInfo's size.
	 */
	public byte m_LineLen = 0;
	public List<LineInfo> m_LineInfo = null;
	public double  m_DataVer; 
	public Handler m_Handler = null;
	public VNaviReqInfo m_ReqInfo = null;
	public VNaviReqInfo m_poVNaviReqInfo = null;
	/**
	 * Stored and returned by the path-index accessors; nothing else in this class reads it.
	 */
	int m_PathIndex = 0;
	/**
	 * 算路返回的数据
	 */
	public RouteDataManager(Handler Handler,VNaviReqInfo poVNaviReqInfo,String DataVer)
	{
		// DataVer must be numeric text or the constructor throws NumberFormatException. For
		// example, "4.0" enables parsing and serialising, while "3.5" makes both do nothing.
		m_DataVer = Double.parseDouble(DataVer);
		m_Handler = Handler;
		m_LineInfo = new ArrayList<LineInfo>();
		m_ReqInfo = poVNaviReqInfo;
	}
	
	public void SetPathIndex(int pathIndex)
	{
		m_PathIndex = pathIndex;
	}
	
	public int GetPathIndex()
	{
		return m_PathIndex;
	}
	
	/**
	 * Returns null for a missing list, an index outside the list, or a line without merged data;
	 * unlike getLineInfoPath there is no fallback to the first line.
	 */
	public RouteBookInfo getRouteBookInfo(int prContextID)
	{
	    if(m_LineInfo==null){
	        return null;
	    }
	    if(prContextID >= m_LineInfo.size()|| prContextID < 0)
	    {
	    	return null;
	    } 
		LineInfo poLineInfo = m_LineInfo.get(prContextID);
		if (poLineInfo == null || poLineInfo.getVNaviMerg() == null)
		{
			return null;
		}
		else
		{
			return poLineInfo.getVNaviMerg().m_RouteBook;
		}
	}
	
	public LineInfo getLineInfoPath(int prContextID)
	{
		if(m_LineInfo == null || m_LineInfo.size() ==0 )
		{
			return null;
		}
		if(prContextID < m_LineInfo.size() && prContextID >=0)
		{
			return m_LineInfo.get(prContextID);
		}
		else
		{
			return m_LineInfo.get(0);
		}
	}
	
	
	
	public void RemoveRouteNaviInfo(int prContextID)
	{
		
	}
	
	public void RemoveRouteBookInfo(int prContextID)
	{
	
	}
	public int getPathSize(){
		if(m_LineInfo==null) return 0;
		return m_LineInfo.size();
	}
	
	/**
	 * Writes a string as its UTF-8 length (a short) and bytes. An absent or empty string is written
	 * as length 0 with no bytes, which the reader treats as no string. The length prefix is a signed
	 * short, so the UTF-8 byte count has to stay within 32767.
	 */
	private static void putString(ByteBuffer buffer, String value)
	{
		byte[] bytes = null;
		try {
			bytes = value == null ? null : value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(bytes==null||bytes.length <=0){
			buffer.putShort((short)0);
		}else{
			buffer.putShort((short)bytes.length);
			buffer.put(bytes);
		}
	}

	public byte[] getResult()
	{
		// Fields go in the order Analytical reads them: length, service version, start and end
		// times, session, path time, error code, detail, type, line count, then each line's own
		// bytes.
		byte[] paramBytes = new byte[589823];
		ByteBuffer buffer = ByteBuffer.wrap(paramBytes);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Below version 4.0 nothing is put into the buffer, so the result carries no fields.
		if (m_DataVer < 4.0){
		} 
		else{
			buffer.putInt(m_DataLength);
			putString(buffer, m_ServiceVersion);
			buffer.putLong(m_ServiceStartTime);
			buffer.putLong(m_ServiceEndTime);
			putString(buffer, m_nSession);
			buffer.putShort(m_PathTime);
			// Narrowed to a short to match the short that Analytical reads for this field.
			buffer.putShort((short)m_ErrorCode);
			putString(buffer, m_DataDetail);
			putString(buffer, m_DataType);
			buffer.put(m_LineLen);
			// Loops over m_LineLen rather than the list size, so the count and the list have to
			// agree.
			for (int i = 0; i < this.m_LineLen; i++)
			{
				byte[] lineData = this.m_LineInfo.get(i).getResult();
				buffer.put(lineData);
			}
		}
		return ByteTools.ByteBufferToByte(buffer);
	}
	/**
	 * Current scheme id and path scheme, set by setPathType, plus a saved copy that
	 * setPreNaviConfig stores and restores.
	 */
	int m_nNaviSchemeID;
	int m_nPathScheme;
	int m_nPreNaviSchemeID;
	int m_nPreNaviScheme;
	public int m_nTime;
	public int code;
	public String m_ServiceVersion;// 算路服务器返回数据该行的版本号
	public int m_nMode;
	/**
	 * 解析算路过来的数据
	 */
	public void Analytical(byte[] buffer,NaviEngineInterface poNaviEngineInterface)
	{
		// Records the step reached so that the catch block can log which field was being read when
		// parsing failed; the steps run from 0 to 14.
		int nIndex = 0;
		try{
			NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.0 ");
			m_DataGetTime = System.currentTimeMillis();
			ByteBuffer Buffer = ByteBuffer.wrap(buffer);
			Buffer.order(ByteOrder.LITTLE_ENDIAN);
			if (m_DataVer < 4.0)
			{
			}
			else
			{
				nIndex = 0;
				this.m_DataLength = Buffer.getInt();
				nIndex++;
				nIndex = 1;
				// Each string is a short length followed by that many bytes. A length of 0 or less
				// reads no bytes and leaves the field holding its previous value.
				int length = Buffer.getShort();
				nIndex++;
				nIndex = 2;
				if(length>0){
					m_ServiceVersion = Buffer.getUTF(length);
				}
				nIndex++;
				nIndex = 3;
				this.m_ServiceStartTime = Buffer.getLong();
				nIndex ++ ;
				nIndex = 4;
				this.m_ServiceEndTime = Buffer.getLong();
				nIndex++;
				nIndex = 5;
				length = Buffer.getShort();
				nIndex++;
				nIndex = 6;
				if(length>0){
					
						m_nSession = Buffer.getUTF(length);
					
				}
				nIndex++;
				nIndex = 7;
				m_PathTime = (short)Buffer.getShort();
				nIndex++;
				nIndex = 8;
				m_ErrorCode = Buffer.getShort();
				// A nonzero error code stops parsing here, leaves the rest of the buffer unread,
				// passes the code to InternalParamterPass and reports failure.
				if(m_ErrorCode==0){
					nIndex++;
					nIndex = 9;
					length = Buffer.getShort();
					nIndex++;
					nIndex = 10;
					if(length>0){
						m_DataDetail = Buffer.getUTF(length);	
					}
					nIndex++;
					nIndex = 11;
					length = Buffer.getShort();
					nIndex++;
					nIndex = 12;
					if(length>0){
						m_DataType = Buffer.getUTF(length);
					}
					nIndex++;
					nIndex = 13;
					// 线路数量在全部线路解析完成后写入 m_LineLen
					byte lineCount = (byte) Buffer.get();
					nIndex++;
					nIndex = 14;
					// 转换路线类型标示
					int nPathType = Utils.GetPathStatus(m_DataType);
					for (int i = 0; i < lineCount; i++)
					{
						LineInfo oLineInfo = new LineInfo(m_Handler,m_ReqInfo,m_DataVer);
						// A line that fails to parse aborts the whole response. Lines already
						// added stay in m_LineInfo, but m_LineLen is not updated.
						if (!oLineInfo.Analytical(Buffer,poNaviEngineInterface))
						{
							if (null != m_Handler)
							{
								NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.2 ");
								VLogInterface.getInterface().LogAdd("\u8def\u4e66\u8ba1\u7b97\u5931\u8d25:\u6c42\u5f53\u524d\u70b9\u5230\u76ee\u7684\u5730\u7684\u70b9\u7684\u8ddd\u79bb\u51fa\u9519");
								m_Handler.sendMessage(m_Handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, 3));
							}
							poNaviEngineInterface.handleMessage(4, null);
							return;
						}
						
						// With flag 512 set, the line's book data needs non-null subway and point
						// arrays and a positive point count, and its distance calculation must not
						// return -1.
						if (Utils.GetPathStatusExits(nPathType, 512))
						{
							NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.11 ");
							BookInfo poBookInfo = oLineInfo.getBookInfo();
							if(poBookInfo!=null){
								VRouteBookData poVNaviDataRoute = poBookInfo.m_poVNaviDataRoute;
								if (poVNaviDataRoute.m_Subway == null || poVNaviDataRoute.m_Point==null || poVNaviDataRoute.m_PointNum <= 0)
								{
									NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.13 ");
									if ( null != m_Handler)
									{
										NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.4 ");
										poNaviEngineInterface.handleMessage(4, null);
										VLogInterface.getInterface().LogAdd("\u8def\u4e66\u8ba1\u7b97\u5931\u8d25\uff1a\u8def\u4e66\u83b7\u53d6\u6570\u636e\u9519\u8bef_null");
										m_Handler.sendMessage(m_Handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
												VNInterface.NAVI_PATHFIND_ERROR , 0));
										return;
									}
								}
								else
								{
									int eRet = poVNaviDataRoute.VNaviDataCalculateDistance();
									if (eRet == -1)
									{
										NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.12 ");
										if (null != m_Handler)
										{
											NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.3 ");
											VLogInterface.getInterface().LogAdd("\u8def\u4e66\u8ba1\u7b97\u5931\u8d25:\u6c42\u5f53\u524d\u70b9\u5230\u76ee\u7684\u5730\u7684\u70b9\u7684\u8ddd\u79bb\u51fa\u9519");
											m_Handler.sendMessage(m_Handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_ERROR, 3));
										}
										poNaviEngineInterface.handleMessage(4, null);
										return;
									}
								}
							}else{
								if ( null != m_Handler)
								{
									NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.5 ");
									poNaviEngineInterface.handleMessage(4, null);
									VLogInterface.getInterface().LogAdd("\u8def\u4e66\u8ba1\u7b97\u5931\u8d25\uff1a\u8def\u4e66\u83b7\u53d6\u6570\u636e\u9519\u8bef_null");
									m_Handler.sendMessage(m_Handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
											VNInterface.NAVI_PATHFIND_ERROR , 0));
									
									return;
								}
							}
						}
						// With flag 128 set, distance is calculated only when there is at least
						// one sub, at least two points and a coordinate array; without these the
						// line is accepted with no calculation.
						if ((Utils.GetPathStatusExits(nPathType, 128)))
						{
							NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.6 ");
							VNaviData poVNaviData = oLineInfo.getNaviInfo().m_poVNaviData; 
							if (poVNaviData.m_nSubNum > 0 && poVNaviData.m_nPointsNum > 1 && poVNaviData.m_pCoordinates != null)
							{
								NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.7 ");
								int nRet = poVNaviData.VNaviDataCalculateDistance();
								if (-1 == nRet)
								{
									NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.8 ");
									if (null != m_Handler)
									{
										NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.9 ");
										VLogInterface
												.getInterface()
												.LogAdd(
														" \u8def\u7ebf\u8ba1\u7b97\u5931\u8d25\u4e4b\u540e\u7684\u72b6\u6001 _ 4\uff1a "
																+ (VNInterface.GetInstance().VNInterfaceGetVNStatus() & 0x100));
										m_Handler.sendMessage(m_Handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
												VNInterface.NAVI_PATHFIND_ERROR , 3));
									}
									poNaviEngineInterface.handleMessage(4, null);
									
									return;
								}
								
							}
						
						}
						
						// Only lines that passed every check applied to them are kept.
						m_LineInfo.add(oLineInfo);
					}
					m_LineLen = lineCount;
					// Success is reported only once every line in the count has been accepted.
					poNaviEngineInterface.handleMessage(2, this);
				}else{
					NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.1 errorcode = " + m_ErrorCode);
					InternalParamterPass.getInstance().SetPathFinderErrorCode(m_ErrorCode, true);
					if(null != m_Handler){
						VLogInterface.getInterface().LogAdd("\u8def\u4e66\u8ba1\u7b97\u5931\u8d25:\u6c42\u5f53\u524d\u70b9\u5230\u76ee\u7684\u5730\u7684\u70b9\u7684\u8ddd\u79bb\u51fa\u9519");
						m_Handler.sendMessage(m_Handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
								VNInterface.NAVI_PATHFIND_ERROR , 3));
					}
					poNaviEngineInterface.handleMessage(4, null);
				}
			}
			
		} catch (Exception e) {
			// Any exception, such as reading past the end of the buffer, is reported as failure
			// code 4, and the posted error message carries 0 rather than 3.
			e.printStackTrace();
			NaviManager.getInstance().writeNaviPathLog("RouteDataManager toMath Analytical NO.10 ");
			VLogInterface.getInterface().LogAdd(" RouteDataManager\u6570\u636e\u89e3\u6790\u9519\u8bef  ,\u9519\u8bef\u884c\u6570 : " + nIndex + "\n \u9519\u8bef\u5185\u5bb9 \uff1a"
					+ e.getMessage());
			poNaviEngineInterface.handleMessage(4, null);
			if(null != m_Handler){
				VLogInterface.getInterface().LogAdd(" \u8def\u7ebf\u8ba1\u7b97\u5931\u8d25\u4e4b\u540e\u7684\u72b6\u6001 _ 4\uff1a "+(VNInterface.GetInstance().VNInterfaceGetVNStatus() & 0x100));
				m_Handler.sendMessage(m_Handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_ERROR , 0));
			}
		}
	}
	
	/**
	 * Stores the scheme id that ResetPathIndex matches against, together with the path scheme.
	 */
	public void setPathType(int prScheme,int prNewPathScheme){
		m_nNaviSchemeID = prScheme;
		m_nPathScheme = prNewPathScheme;
	}
	
	public void ResetPathIndex()
	{
	   for(int i = 0; i < m_LineInfo.size(); i++)
	   {
	      // The first line whose m_bPathID equals the id derived from the scheme is moved to index
	      // 0 and the others keep their order: [A, B, C] with C matching becomes [C, A, B]. With
	      // no match, the list is left unchanged.
	      if(Utils.GetPath(m_nNaviSchemeID) == m_LineInfo.get(i).m_bPathID)
	      {
	    	  m_LineInfo.add(0,m_LineInfo.remove(i));
	    	  break;
	      }
	   }
	}
	
	public void setPreNaviConfig(boolean bSrc){
		// true saves the current pair as the previous one, and false restores it. A restore with
		// no earlier save sets both values back to 0.
		if(bSrc){
			m_nPreNaviSchemeID = m_nNaviSchemeID;
			m_nPreNaviScheme = m_nPathScheme;
		}else{
			m_nNaviSchemeID = m_nPreNaviSchemeID;
			m_nPathScheme = m_nPreNaviScheme;
		}
	}
	
	public int GetPathScheme(){
		return m_nPathScheme;
	}
	
	public int GetNaviConfigID(){
		return m_nNaviSchemeID;
	}

	
	/**
	 * 清除数据
	 */
	public void clearData()
	{
	    // Frees each of the first m_LineLen lines, then drops the list. Afterwards getPathSize
	    // returns 0 and getRouteBookInfo returns null.
	    for (int i = 0; i < m_LineLen ; i++)
	    {
	        m_LineInfo.get(i).Free();
	    }
	    if(m_LineInfo != null)
	    {
	    	 m_LineInfo.clear();
	    }
	    m_LineInfo = null;
	    m_DataLength = 0;
	    m_ServiceVersion = "";
	    m_ServiceStartTime = 6304611261489348608L;
	    m_ServiceEndTime = 6304611261489348608L;
	    m_PathTime = 0;
	    m_ErrorCode = 0;
	    m_DataDetail = null;
	    m_LineLen = 0;
	    // The request info is closed and released; m_poVNaviReqInfo is not touched.
	    if(m_ReqInfo != null)
	    {
	    	m_ReqInfo.close();
		}
	    m_ReqInfo = null;
	}

}
