/*
 * Requests a route from a navigation server and turns the reply into route data (VNaviData) or a
 * route book (VRouteBookData). Results are reported as NAVI_CB_TYPE_PATH messages on the handler
 * given to setHandler, and some paths also report through NaviEngineInterface.handleMessage, with
 * 0 plus the data for success and 1 with null for failure. NaviEnginePostNaviData and the first
 * NaviEngineGetNaviData overload run through a shared FileDownloader and answer in listener
 * callbacks. The other overloads and NaviEngineGetRouteBook let a VNaviThread do the request and
 * read its pbRes afterwards. Each path treats a reply under 32 bytes as an error, and setHandler
 * must come before any request because the handler and interface are used without null checks.
 */
package com.evleria.navi.dataprocessing;

import android.os.Handler;

import com.evleria.navi.VNInterface;
import com.evleria.navi.VNaviThread.VNaviThread;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.net.DownloadListener;
import com.evleria.navi.net.FileDownloader;
import com.evleria.navi.net.FileRequest;
import com.evleria.navi.net.NaviRequest;
import com.evleria.navi.net.ServerKey;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.InternalParamterPass;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.routebook.VRouteBookData;

import java.util.Map;

public class NaviEngine {
	 /**
	  * Only NaviEngineFree touches this flag in the code shown, where it is set back to true.
	  */
	 boolean m_bCameraActive = true;
	Handler m_handler = null;
	
	private FileDownloader m_FileDownload = null;

	/**
	 * Receives handleMessage(0, data) on success and handleMessage(1, null) on failure from the
	 * download listeners.
	 */
	private  NaviEngineInterface m_Interface = null;
	
	
	/**
	 * Key of the latest request, overwritten by every download call; callbacks compare their ID
	 * with it, so only the current request gets cancel, parse-error and timeout reports.
	 */
	private String key=""; 
	
    /**
     * Must run before any request: the listeners and synchronous paths dereference both m_handler
     * and m_Interface.
     */
    public void setHandler(Handler h, NaviEngineInterface inter)
    {
    	m_handler = h;
    	m_Interface = inter;
    }
    /**
     * Resets the camera flag and clears the downloader's data, but keeps the downloader object,
     * unlike clearNaviNetServer.
     */
    public void NaviEngineFree()
	{
		this.m_bCameraActive = true;
		
		if(m_FileDownload != null)
		{
			m_FileDownload.clearData();
		}
	}
    
    //退出 为空
	public void clearNaviNetServer()
    {
     	if(pRouteBookData != null)
     		pRouteBookData.Stop();
     	pRouteBookData = null;
     	if(pRouteData != null)
     		pRouteData.Stop();
     	pRouteData = null;
     	if(m_FileDownload != null)
     		m_FileDownload.stopThread("enavi_download_path");
     	m_FileDownload = null;
     	if(m_handler != null )
     	{
     		m_handler.removeMessages(VNInterface.NAVI_CB_TYPE_PATH);
     	}
    }
    
    
/**  
  * @Title: NaviEnginePostNaviData 
  * @Description: posts the route request; datatype 1 yields a route book, 0 or 2 navi data
*/
	private VRouteBookData pRouteBookData = null;
	/**
	 * Latest parsed route data from NaviEnginePostNaviData, kept so clearNaviNetServer can stop
	 * it.
	 */
	private VNaviData pRouteData = null;
	public void NaviEnginePostNaviData(final VNaviReqInfo info,String serverURL,
			Map<String, String> path,
			final Map<String, String> para, final int datatype)
	{						
		// Works on a copy so the caller's request object is not changed, except for the key
		// written back below.
		final VNaviReqInfo reqinfo = info.Clone();
		
		GemoPoint p=new GemoPoint();;
		if(m_FileDownload == null) m_FileDownload = new FileDownloader();
		// When PathList has entries, the first element of pathPointList is the via point;
		// otherwise an empty GemoPoint goes into the key.
		p=reqinfo.PathList !=null && reqinfo.PathList.size()>0?reqinfo.pathPointList[0]:new GemoPoint();
		// The key depends on both endpoints, the via point and the type, feeflag and plateNumble
		// entries of para; missing entries are passed on as null.
		key = ServerKey.getInterface().getKey(reqinfo.m_Coordinate1, reqinfo.m_Coordinate2, p,
				                               para.get("type"), para.get("feeflag"),para.get("plateNumble"));
         // The key is written to both the caller's info and the copy so the caller can match later
         // messages to this request.
         info.key = key;
	     reqinfo.key = key;
	     NaviRequest.getInterface().addVNaviReqInfo(reqinfo);
	     
	     // Only one route download runs under "enavi_download_path" at a time; a running one is
	     // stopped before the new one starts.
	     if(m_FileDownload.checkThread("enavi_download_path"))
	     	{
	  	       m_FileDownload.stopThread("enavi_download_path");
	  	    }
			 VLogInterface.getInterface().LogAdd(" 路线计算 NaviEngine");
			 FileRequest file = new FileRequest(false);
			 // The last argument is true only when the DZIP config value is exactly "1".
			 file.SetPostData("enavi_download_path", reqinfo.key, 
					         serverURL, path, para, false
				, NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.DZIP).equals("1"));
			 m_FileDownload.download(file,new DownloadListener() {
				
				@Override
				public void onSaveData(int code,String ID,  byte[] data) 
				{
					int errorcode = 80005;
					  VLogInterface.getInterface().LogAdd(" navi engine 1");
					  // Code 7 ends the download and removes the request record; the parse-error
					  // message is sent only if this callback belongs to the current key.
					  if (7==code) 
					  {
						   	m_FileDownload.stopThread("enavi_download_path");
						    NaviRequest.getInterface().deleteVNaviReqInfo(key);
						  if(ID != null && ID.equals(key))
							  m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
											VNInterface.NAVI_PATHFIND_INPUT_PARSE_ERROR, -1));
							    
					  }
						else if(data != null && key == ID)
					{
						// Replies under 32 bytes are treated as error replies, never parsed as
						// route data.
						if(data.length < 32)
						{
							// Under 6 bytes there is no code to read, so the default 80005 is
							// stored.
							if(data.length < 6){
								errorcode = 80005;
								 InternalParamterPass.getInstance().SetPathFinderErrorCode(errorcode, false);
								m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
										VNInterface.NAVI_PATHFIND_ERROR, -1));
							}else{
								ByteBuffer buf = ByteBuffer.wrap(data);
								buf.order(ByteOrder.LITTLE_ENDIAN);							
								String str = new String(data);
								errorcode = 80005;
								// a short reply carries the error code after its sixth character
								if(str != null)
									try {
										// Everything from index 6 on must be an integer. For
										// example, a 10-byte reply "ABCDEF1234" gives 1234. A
										// non-numeric tail throws, and the catch restores 80005.
										errorcode = Integer.parseInt(str.substring(6));
									} catch (Exception e) {
										e.printStackTrace();
										errorcode = 80005;
									}
								 VLogInterface.getInterface().LogAdd(" navi engine 2");
								InternalParamterPass.getInstance().SetPathFinderErrorCode(errorcode, false);
								m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
										VNInterface.NAVI_PATHFIND_ERROR, -1));
								// This failure path is the only one of its group that also tells
								// m_Interface; the under-6-byte case above sends only the handler
								// message.
								m_Interface.handleMessage(1, null);
							}
							
						}
						else
						{
							VLogInterface.getInterface().LogAdd(" navi engine 3");
							// datatype 1 asks for a route book; 0 and 2 ask for route data. Any
							// other value leaves a long reply unreported.
							if(datatype == 1)
							{
								// 处理NAVIBOOK
								pRouteBookData = new VRouteBookData(reqinfo, m_handler);
								pRouteBookData.VNaviDataVersion(para.get("dataver"));
								pRouteBookData.DatResult(data);
								// A stopped parse reports nothing; a null m_Subway after parsing
								// means failure, and anything else is success.
								if(pRouteBookData !=null && pRouteBookData.getStop()==true){ }
								else if(pRouteBookData != null && pRouteBookData.m_Subway == null)
								{
									 VLogInterface.getInterface().LogAdd(" navi engine 4");
									m_Interface.handleMessage(1, null);
									m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, 
											VNInterface.NAVI_PATHFIND_ERROR, -1));
								}
								else
								{
									 VLogInterface.getInterface().LogAdd(" navi engine 5");
									m_Interface.handleMessage(0, pRouteBookData);
								}
							}
							else if(datatype == 0 || datatype == 2){
								pRouteData = new VNaviData(reqinfo,m_handler);								
								pRouteData.VNaviDataVersion(para.get("dataver"));
								// Set before parsing, as in every other parse path here.
								pRouteData.m_nDataType = 1;
								pRouteData.VNaviDataParserData(data, data.length);
								// Same outcome rule as the route book branch, but tested on
								// m_vSubWay.
								if(pRouteData !=null && pRouteData.getStop()==true)
								{}
								else if(pRouteData != null && pRouteData.m_vSubWay == null)
								{
									 VLogInterface.getInterface().LogAdd(" navi engine 6");
									m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, 
											VNInterface.NAVI_PATHFIND_ERROR, -1));
									m_Interface.handleMessage(1, null);
								}
								else
								{
									 VLogInterface.getInterface().LogAdd(" navi engine 7");
									m_Interface.handleMessage(0, pRouteData);
								}
							
							}
						}
					} else
					{
						 VLogInterface.getInterface().LogAdd(" navi engine 8");
						m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_NETWORK, -1));   
						m_Interface.handleMessage(1, null);
					}
				}

				@Override
				public void isFinish(boolean isFinish) {
					 VLogInterface.getInterface().LogAdd(" navi engine 9");
					// Once the download finishes, the request record for the current key is
					// removed from NaviRequest.
					NaviRequest.getInterface().deleteVNaviReqInfo(key);
				}

				@Override
				public void onPause() {

				}

				@Override
				public void onClear(String id) {
					VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 路线规划取消");
					// Cancellation is reported only for the current request, so stopping a
					// replaced download does not send a cancel for the new one.
					if(id != null && id.equals(key))
					{
					 m_Interface.handleMessage(1, null);
					m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
					}
				}

				@Override
				public void update(int type, String ID, int loadedSize, int totalSize)
			    {
					
				}

				@Override
				public void onTime(String id, int totalTime) {
					// Once totalTime reaches 120000 (120 * 1000), the download is stopped and the
					// request dropped even if the ID differs. The timeout message is sent only for
					// the current key.
					if(totalTime >= 120 * 1000){
						VLogInterface.getInterface().LogAdd("路线计算超时处理");
						m_FileDownload.stopThread("enavi_download_path");
						NaviRequest.getInterface().deleteVNaviReqInfo(key);
						if(id != null && id.equals(key))
							 m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
											VNInterface.NAVI_PATHFIND_TIMEOUT, -1));	
					}
				}

			});
		

		}
	

	 /**
	  * GET variant of the asynchronous request: the listener delivers the result and the method
	  * itself always returns null. Its key uses type and feeflag only. Unlike
	  * NaviEnginePostNaviData, it registers the copy with NaviRequest before the key is set.
	  */
	 public VNaviData NaviEngineGetNaviData(VNaviReqInfo info,final String dataver, String type, String feeflag, String uri)
	 { 
		 final VNaviReqInfo reqinfo = info.Clone();
		 if(m_FileDownload == null) m_FileDownload = new FileDownloader();
		 NaviRequest.getInterface().addVNaviReqInfo(reqinfo);
		 GemoPoint p = new GemoPoint();
		 p=reqinfo.PathList !=null && reqinfo.PathList.size()>0?reqinfo.pathPointList[0]:new GemoPoint();
		 key = ServerKey.getInterface().getKey(reqinfo.m_Coordinate1, reqinfo.m_Coordinate2, p,
				 type, feeflag);
         info.key = key; 
	     reqinfo.key = key;
		
		if(m_FileDownload.checkThread("enavi_download_path"))
		{
			m_FileDownload.stopThread("enavi_download_path");
		}
		FileRequest file = new FileRequest(true);
		file.SetGetData("enavi_download_path", reqinfo.key, uri, false, 
				NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.DZIP).equals("1"));
		m_FileDownload.download(file,new DownloadListener() {
					
					@Override
					public void onSaveData(int code,String ID,  byte[] data) 
					{
						int errorcode = 0;
						  
						// Replies under 6 bytes fall into this branch and are dropped with no
						// message; 6 to 31 bytes give an error code as in NaviEnginePostNaviData.
						if(data != null && key == ID && data.length < 32)
						{
								if(data.length < 6){}else{
									ByteBuffer buf = ByteBuffer.wrap(data);
									String str = new String(data);
									errorcode = 80005;
									if(str != null)try{
										errorcode = Integer.parseInt(str.substring(6));
									}catch (Exception e) {
										e.printStackTrace();
										errorcode = 80005;
									}	
									InternalParamterPass.getInstance().SetPathFinderErrorCode(errorcode, false);
									m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
											VNInterface.NAVI_PATHFIND_ERROR, -1));
								}
							}else if(data != null && key == ID)
								{
									VNaviData pRouteData = new VNaviData(reqinfo,m_handler);
									if(pRouteData == null)
										m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
										VNInterface.NAVI_PATHFIND_ERROR, -1));
									else
									{
										pRouteData.VNaviDataVersion(dataver);
										pRouteData.m_nDataType = 1;
										pRouteData.VNaviDataParserData(data, data.length);
										// Failure goes only to the handler here; only success
										// reaches m_Interface.
										if(pRouteData != null && pRouteData.m_vSubWay == null)
											m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, 
											VNInterface.NAVI_PATHFIND_ERROR, -1));
										else
										{
											m_Interface.handleMessage(0, pRouteData);
										}
									}
								}
						}
					

					@Override
					public void isFinish(boolean isFinish) {
					}

					@Override
					public void onPause() {

					}

					@Override
					public void onClear(String id) {
						VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 路线规划取消");
						// Only the current request sends the cancel message; m_Interface is not
						// told.
						if(id != null && id.equals(key))
						m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
						
					}

					@Override
					public void update(int type, String ID, int loadedSize, int totalSize)
				    {
				
					}

					@Override
					public void onTime(String id, int totalTime) {
						
					}

				});
		 
		 return null;
	 }
	 

	 
	 
	
	/**
	 * Synchronous GET request: builds the query URL, lets m_vThread fetch it, then parses pbRes.
	 * It returns the route data, or null on any failure or cancel, with the reason sent to the
	 * handler where one applies.
	 */
	public VNaviData NaviEngineGetNaviData(			
			           String dataVer,VNaviReqInfo Info,
			           VNaviThread m_vThread,boolean islog,
			           String startflow,String endflow,String serverTime, String speed, 
			           String baseUrl,boolean hasCamera,final String tag) {
		//此处校验线程node
		if(m_vThread == null)	return null;
		// Clears a stop left from an earlier run; another thread setting stopState later is what
		// cancels this one.
		m_vThread.stopState = false;
		String strPathFinder = null;
		// Both endpoints need positive x and y; otherwise it returns null without any request or
		// message.
		if(Info.m_Coordinate1.x > 0 && Info.m_Coordinate1.y > 0
				 && Info.m_Coordinate2.y > 0 && Info.m_Coordinate2.x > 0)
		{
			
		}else
			return null;
		// When both flow strings are given, startflow follows the X1 value and endflow follows the
		// Y1 value.
		if(startflow != null && endflow != null)
		{
			strPathFinder = baseUrl + "&X1=" + Info.m_Coordinate1.x +startflow
		  			   + "&Y1=" + Info.m_Coordinate1.y +endflow + "&X2=" 
						+ Info.m_Coordinate2.x + "&Y2=" + Info.m_Coordinate2.y ;
		}else
		{
			strPathFinder = baseUrl + "&X1=" + Info.m_Coordinate1.x
			  				+ "&Y1=" + Info.m_Coordinate1.y + "&X2=" 
							+ Info.m_Coordinate2.x + "&Y2=" + Info.m_Coordinate2.y ;		
		}
		
		if(serverTime != null && speed != null)
		{
			strPathFinder += "&time=" + serverTime + "&speed=" + speed ;
		}
		
		String viaX = "";
		String viaY = "";
		String pviaTye = "0";
		String viaflow = "0";
		if(Info.pathPointList != null && Info.pathPointList.length > 0 )
		{
			
			// Only points with positive x and y count. Their coordinates are appended to viaX and
			// viaY with no separator, and the type and flow of the last valid point are used for
			// SourceV and FlowV.
			for(int i=0;i<Info.pathPointList.length;i++)
			{
				GemoPoint pathPoint = Info.pathPointList[i];
				//只有pathpoint为无效值才任务是没有的
				if(pathPoint !=null && pathPoint.x>0 && pathPoint.y > 0){
					viaX += pathPoint.x;
					viaY += pathPoint.y;
					viaflow = pathPoint.m_iProcess + "";
					pviaTye = pathPoint.m_iType + "";
				}
			}
			// With no valid via point, no viaX or viaY parameter is added, and SourceV and FlowV
			// stay "0".
			if(viaX != null && !viaX.equals("") && viaY != null && !viaY.equals(""))
			{
				strPathFinder += "&viaX="+viaX+"&viaY="+viaY ;
			}
		}
	
		String soureceS = Info.m_Coordinate1.m_iType + "";
		String flowS = Info.m_Coordinate1.m_iProcess + "";
		String soureceE = Info.m_Coordinate2.m_iType + "";
		String flowE = Info.m_Coordinate2.m_iProcess + "";
		
		strPathFinder += "&SourceS="+soureceS+"&SourceE="+soureceE+"&SourceV="+pviaTye+
						 "&FlowS="+flowS+"&FlowE="+flowE+"&FlowV="+viaflow+
						 "&Edition=V2.0"+
						 "&camera="+hasCamera;
		VLogInterface.getInterface().LogAdd("起点来源："+soureceS+"终点来源："+soureceE+
										"途经点来源："+pviaTye+"起点流程页面："+flowS+
										"终点流程页面："+flowE+"途经点流程页面："+viaflow);
		// pbRes and dataLength are read right after this call, so they must hold this reply by the
		// time it returns.
		if(!m_vThread.stopState && strPathFinder != null)
		{
			m_vThread.onLineNaviData(strPathFinder,islog,m_handler,tag);
		}
		
		if(m_vThread == null) return null;
		else if(m_vThread.pbRes == null || m_vThread.stopState)
		{
			return null;
		}
		else if(m_vThread.pbRes !=null && !m_vThread.stopState 
				&& m_vThread.pbRes.length < 32){	
			ByteBuffer buf = ByteBuffer.wrap(m_vThread.pbRes);
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 1： " + (VNInterface.GetInstance().VNInterfaceGetVNStatus()&0x100));
			// Under 6 bytes, null is returned with no message, unlike the longer error replies
			// below.
			if(m_vThread.pbRes.length < 6){
				return null;
			}
			else{
				String str = new String(m_vThread.pbRes);
				int errorcode = 80005;
				if(str != null)try {
					errorcode = Integer.parseInt(str.substring(6));
				} catch (Exception e) {
					e.printStackTrace();
					errorcode = 80005;
				}
				InternalParamterPass.getInstance().SetPathFinderErrorCode(errorcode, false);
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_ERROR, -1));
				// Marks the thread stopped after an error reply so later checks on this thread see
				// the request as ended.
				m_vThread.stopState = true;
				return null;
			}
		}
		else if(!m_vThread.stopState)
		{
			VNaviData pRouteData = new VNaviData(Info, m_handler);
			
			pRouteData.VNaviDataVersion(dataVer);
			pRouteData.m_nDataType = 1;
			pRouteData.VNaviDataParserData(m_vThread.pbRes, m_vThread.dataLength);
			// A null m_vSubWay after parsing counts as a failed route.
			if(pRouteData != null && pRouteData.m_vSubWay == null)
			{
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, 
						VNInterface.NAVI_PATHFIND_ERROR, -1));
				return null;
			}
			// dataVer must parse as a number; versions below 1.2 need road names fetched in a
			// second request and merged in.
			if(Double.parseDouble(dataVer) < 1.2)
			{
				//获取路名的ID,并下载
				if(!m_vThread.stopState && pRouteData.m_routeNameID != null)
					m_vThread.onLineRouteName(pRouteData.m_routeNameID,m_handler,tag);
				
				if(!m_vThread.stopState && m_vThread.routeName != null){
					pRouteData.VNaviDataParserRouteName(m_vThread.routeName);
				}
				else if(m_vThread.stopState) return null;
				
			}
			
			// A stop seen after parsing discards the result, clears the flag for the next run and
			// reports a cancel.
			if(m_vThread.stopState)
			{				  
				pRouteData = null;
				m_vThread.stopState = false;
				VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 路线规划取消");
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
			}   
			return pRouteData;
		}
		return null;
	}

	
	/**
	 * POST counterpart of the synchronous request. The request is sent only when both maps are
	 * non-null, and the "dataver" entry of para picks the version and whether road names are
	 * fetched.
	 */
	public VNaviData NaviEngineGetNaviData(final VNaviReqInfo info, final VNaviThread m_vThread, 
			final boolean islog, final Map<String, String> path, final Map<String, String> para, final int datatype, final String tag){
		if(m_vThread == null)	return null;
		m_vThread.stopState = false;
		
		// If either map is null, nothing is sent and the checks below run on whatever pbRes
		// already holds.
		if(!m_vThread.stopState && path != null && para != null){
			m_vThread.onLineNaviDataPost(path, para, m_handler,tag);
		}
		if(m_vThread == null) return null;
		else if(m_vThread.pbRes == null || m_vThread.stopState)
		{
			return null;
		}
		else if(m_vThread.pbRes !=null && !m_vThread.stopState 
				&& m_vThread.pbRes.length < 32){	
			ByteBuffer buf = ByteBuffer.wrap(m_vThread.pbRes);
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 1： " + (VNInterface.GetInstance().VNInterfaceGetVNStatus()&0x100));
			if(m_vThread.pbRes.length < 6){
				return null;
			}
			else{
				String str = new String(m_vThread.pbRes);
				int errorcode = 80005;
				if(str != null)try {
					errorcode = Integer.parseInt(str.substring(6));
				} catch (Exception e) {
					e.printStackTrace();
					errorcode = 80005;
				}
				InternalParamterPass.getInstance().SetPathFinderErrorCode(errorcode, false);
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_ERROR, -1));
				// The thread is marked stopped after an error reply, as in the GET variant.
				m_vThread.stopState = true;
				return null;
			}
		}
		else if(!m_vThread.stopState)
		{
			VNaviData pRouteData = new VNaviData(info, m_handler);
			
			pRouteData.VNaviDataVersion(para.get("dataver"));
			pRouteData.m_nDataType = 1;
			pRouteData.VNaviDataParserData(m_vThread.pbRes, m_vThread.dataLength);
			if(pRouteData != null && pRouteData.m_vSubWay == null)
			{
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, 
						VNInterface.NAVI_PATHFIND_ERROR, -1));
				return null;
			}
			
			// "dataver" must be present and numeric, or parseDouble throws.
			if(Double.parseDouble(para.get("dataver")) < 1.2)
			{
				//获取路名的ID,并下载
				if(!m_vThread.stopState && pRouteData.m_routeNameID != null)
					m_vThread.onLineRouteName(pRouteData.m_routeNameID,m_handler,tag);
				
				if(!m_vThread.stopState && m_vThread.routeName != null){
					pRouteData.VNaviDataParserRouteName(m_vThread.routeName);
				}
				else if(m_vThread.stopState) return null;
				
			}
			
			if(m_vThread.stopState)
			{				  
				pRouteData = null;
				m_vThread.stopState = false;
				VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 路线规划取消");
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
			}   
			return pRouteData;
		}
		return null;
	}
	
	
	/**
	 * Synchronous POST request for a route book. It uses the same short-reply error handling as
	 * the route data paths but has no version check or road-name step. It returns null on failure
	 * or cancel.
	 */
	public VRouteBookData NaviEngineGetRouteBook(final VNaviReqInfo info, final VNaviThread m_vThread,
			final Map<String, String> path, final Map<String, String> para, final String tag){
		if(m_vThread == null)	return null;
		m_vThread.stopState = false;
		if(!m_vThread.stopState && path != null && para != null){
			m_vThread.onLineNaviDataPost(path, para, m_handler,tag);
		}
		if(m_vThread != null && (m_vThread.pbRes == null || m_vThread.stopState))
		{
			return null;
		}
		else if(m_vThread.pbRes != null && !m_vThread.stopState
				&& m_vThread.pbRes.length < 32){	
			ByteBuffer buf = ByteBuffer.wrap(m_vThread.pbRes);
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态 _ 1： " + (VNInterface.GetInstance().VNInterfaceGetVNStatus()&0x100));
			if(m_vThread.pbRes.length < 6)
				return null;
			else 
			{
				String str = new String(m_vThread.pbRes);
				int errorcode = 80005;
				if(str != null)try {
					errorcode = Integer.parseInt(str.substring(6));
				} catch (Exception e) {
					e.printStackTrace();
					errorcode = 80005;
				}
				InternalParamterPass.getInstance().SetPathFinderErrorCode(errorcode, false);
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH,
						VNInterface.NAVI_PATHFIND_ERROR, -1));
				m_vThread.stopState = true;
				return null;
			}
		}
		else if(!m_vThread.stopState)
		{
			
			// DatResult parses the whole pbRes; dataLength is not passed here as it is for route
			// data.
			VRouteBookData pRouteBookData = new VRouteBookData(info, m_handler);
			pRouteBookData.DatResult(m_vThread.pbRes);
			
			// A null m_Subway after parsing means the route book failed.
			if(pRouteBookData !=null && pRouteBookData.m_Subway== null){
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, 
						VNInterface.NAVI_PATHFIND_ERROR, -1));
				return null;
			}
			// A stop during parsing discards the book, resets the flag and reports a cancel.
			if(m_vThread.stopState)
			{				  
				m_vThread.stopState = false;
				VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 路线规划取消");
				m_handler.sendMessage(m_handler.obtainMessage(VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
				return null;
			}   
			return pRouteBookData;
		}
		
		return null;	
	}

}
