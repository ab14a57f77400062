/*
 * Sends driving and walking route requests to a server through one shared FileDownloader and
 * reports each outcome to a Handler and a NaviEngineInterface callback. Each post clones the
 * caller's request info, derives a request key from ServerKey, registers the clone with
 * NaviRequest, stops any download running under the thread name "enavi_download_path", and then
 * starts a new download with an anonymous listener. The key field is overwritten by every post,
 * and the listener checks incoming keys against it, so replies for earlier requests are not parsed
 * as routes. Replies of 32 bytes or more are parsed as route data, and shorter ones are decoded as
 * server error replies.
 */
package com.evleria.navi.dataprocessing;

import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.net.DownloadListener;
import com.evleria.navi.net.FileDownloader;
import com.evleria.navi.net.FileRequest;
import com.evleria.navi.net.NaviRequest;
import com.evleria.navi.net.ServerKey;
import com.evleria.navi.newClass.RouteDataManager;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.InternalParamterPass;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.walk.WalkDataManager;
import com.evleria.navi.walk.WalkDataParse;

import java.util.Map;

/**
 *    func: 导航引擎2
 */
public class NaviEngine2 {
	
	/**
	 * Flag that NaviEngineFree restores to true.
	 */
	boolean m_bCameraActive = true;

	/**
	 * Receives NAVI_CB_TYPE_PATH messages with the result code in arg1 and -1 in arg2; set by
	 * setHandler.
	 */
	Handler m_handler = null;
	/**
	 * Created on the first post and reused afterwards, so a later post can find the running
	 * "enavi_download_path" thread and stop it.
	 */
	private FileDownloader m_FileDownload = null;
	/**
	 * Gets handleMessage(1, null) on error or cancel and handleMessage(7, data) for a parsed
	 * walking route, and is handed to RouteDataManager for driving routes.
	 */
	private NaviEngineInterface m_Interface = null;
	/**
	 * 每次操作产生一个key，根据key 进行处理
	 */
	private String key = ""; 
	
	/**
	 * Both references are stored as given, and the listeners use them without null checks, so a
	 * post made before this call, or with nulls, throws when it reports a result.
	 */
	public void setHandler(Handler handler,NaviEngineInterface binterface){
		m_handler = handler;
		this.m_Interface = binterface; 
	}
	
	/**
	 * Before the first post m_FileDownload is null, so only the flag is reset.
	 */
	public void NaviEngineFree(){
		m_bCameraActive = true;		
		if(null != m_FileDownload){
			m_FileDownload.clearData();
		}
	}

	/**
	 * Stops the route download and removes queued NAVI_CB_TYPE_PATH messages so that a pending
	 * result is not delivered afterwards; m_FileDownload is used unchecked, so a post must have
	 * created it first.
	 */
	public void clearNaviNetServer() {
		m_FileDownload.stopThread("enavi_download_path");
		if(m_handler != null)
		{
			m_handler.removeMessages(VNInterface.NAVI_CB_TYPE_PATH);
		}
	}
	
	/**
	 * 路线计算2
	 * @param reqinfo info
	 * @param sNetUrl netUrl
	 * @param suppostaMap map
	 * @param reqMap map
	 * @param type type
	 */
	public void NaviEnginePostNaviData(VNaviReqInfo reqinfo, String sNetUrl, Map<String, String> suppostaMap, Map<String, String> reqMap, int type) {

		// 在异步线程中使用 VNaviReqInfo 的副本操作本地数据集
		VNaviReqInfo info = reqinfo.Clone(); 

		// Later posts reuse this instance, which lets the check below find and stop the previous
		// download.
		if (m_FileDownload == null)
		{
			m_FileDownload = new FileDownloader();
		}
		NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.0 ");
		GemoPoint startP = new GemoPoint();
		// The start point is pathPointList[0] when PathList has entries, otherwise a default
		// GemoPoint.
		startP = info.PathList != null && info.PathList.size() > 0 ?info.pathPointList[0]:startP ;
		// The key combines both coordinates, the start point and the type, feeflag and plateNumble
		// parameters, and it replaces the field, so callbacks from any earlier request stop
		// matching.
		key = ServerKey.getInterface()
				.getKey(info.m_Coordinate1,
						info.m_Coordinate2,
						startP,
						reqMap.get("type"),
						reqMap.get("feeflag"),
						reqMap.get("plateNumble"));
		// The key is written to both the caller's info and the clone, and only the clone is
		// registered with NaviRequest.
		reqinfo.key = key;
		info.key = key; 
		NaviRequest.getInterface().addVNaviReqInfo(info);
		// Only one route download runs at a time: any download still running under this thread
		// name is stopped before the new one starts.
		if(m_FileDownload.checkThread("enavi_download_path")){
			m_FileDownload.stopThread("enavi_download_path");
		}
		VLogInterface.getInterface().LogAdd(" 路线计算 NaviEngine");
		
		FileRequest request = new FileRequest(false);
		// The request is tagged with the new key; the final flag is true only when the DZIP config
		// string equals "1".
		request.SetPostData("enavi_download_path", info.key,
				sNetUrl, suppostaMap, reqMap, false, NaviConfigInterface
						.getInterface()
						.GetSQL_String(NaviConfigInterface.SQL.DZIP)
						.equals("1"));
		m_FileDownload.download(request, new DownloadListener() {
			/**
			 * 数据保存
			 */
			@Override
			public void onSaveData(int flag, String requestkey, byte[] data) {
				// Flag 7 aborts the request: the thread is stopped and the registered info is
				// removed, and INPUT_PARSE_ERROR is sent only if the callback's key matches the
				// current key.
				if(7 == flag){
					// 终止一次请求、线程
					m_FileDownload.stopThread("enavi_download_path");
					NaviRequest.getInterface().deleteVNaviReqInfo(key);
					if(null != requestkey && requestkey.equals(key)){
						m_handler.sendMessage(m_handler.obtainMessage(
								VNInterface.NAVI_CB_TYPE_PATH,
								VNInterface.NAVI_PATHFIND_INPUT_PARSE_ERROR, -1));
					}
					NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.1 ");
					return;
				}
				// Only data for the current key is decoded; null data, or a key from a superseded
				// request, goes to the network-failure branch, which sends NAVI_PATHFIND_NETWORK
				// and flag 1.
				if (null != data && key == requestkey) {
					int nServerCode = 0;
					// Replies under 6 bytes send a generic error to the handler but do not call
					// m_Interface; replies from 6 to 31 bytes carry a server code in their text.
					if (data.length < 32) { 
						if(data.length < 6){
							m_handler.sendMessage(m_handler.obtainMessage(
									VNInterface.NAVI_CB_TYPE_PATH,
									VNInterface.NAVI_PATHFIND_ERROR, -1));
							NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.2 ");
						}else{
							ByteBuffer buffer = ByteBuffer.wrap(data);
							buffer.order(ByteOrder.LITTLE_ENDIAN);
							String strInfo = new String(data);
							
							// 服务器错误码，解析失败时使用默认值 80005
							if (strInfo != null){
								try
								{
									// The code is the text after the first six characters; for
									// example, a reply of six characters followed by "1234" gives
									// 1234, and any tail that is not a number makes parseInt
									// throw, which selects 80005.
									nServerCode = Integer.parseInt(strInfo
											.substring(6));
								}
								catch (Exception e)
								{
									e.printStackTrace();
									nServerCode = 80005;
								}
							}else{
								nServerCode = 80005;
							}
							
							NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.3 code = " + nServerCode);
							VLogInterface.getInterface().LogAdd(" navi engine 2");

							// The code is recorded with InternalParamterPass before the handler
							// and the interface are told of the failure.
							InternalParamterPass.getInstance()
									.SetPathFinderErrorCode(nServerCode,true);
							// 路线计算失败
							m_handler.sendMessage(m_handler.obtainMessage(
									VNInterface.NAVI_CB_TYPE_PATH,
									VNInterface.NAVI_PATHFIND_ERROR, -1));
							m_Interface.handleMessage(1,
									null);
						}					
					} else {
						NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.5 ");
						// Replies of 32 bytes or more are route data; RouteDataManager parses them
						// with the handler, the clone and the request's dataver value.
						RouteDataManager mPathPlanResult = new RouteDataManager(
								m_handler, info,reqMap.get("dataver"));
						mPathPlanResult.Analytical(data, m_Interface);
					}
				} else {// 数据为空或Key值不相等
					NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.4 ");
					// 路线计算失败
					
					VLogInterface.getInterface().LogAdd(" navi engine 8");
					m_handler.sendMessage(m_handler.obtainMessage(
							VNInterface.NAVI_CB_TYPE_PATH,
							VNInterface.NAVI_PATHFIND_NETWORK, -1));
					m_Interface.handleMessage(1, null);
				}
			}

			@Override
			public void onPause() {
				
			}

			@Override
			public void isFinish(boolean flag) {
				// Removes the info registered under the key field's current value, whatever the
				// flag says.
				VLogInterface.getInterface().LogAdd(" navi engine 9");
				NaviRequest.getInterface().deleteVNaviReqInfo(key);
			}

			@Override
			public void update(int type, String nKey, int size, int rate) {
				
			}

			@Override
			public void onTime(String key, int time) {
				
			}

			@Override
			public void onClear(String mess) {				
				VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 路线规划取消");
				// A cancel is reported only for the current key: flag 1 goes to the interface
				// first, then NAVI_PATHFIND_CANCELED goes to the handler.
				if(null != mess && mess.equals(key)){
					m_Interface.handleMessage(1,
							null);
					m_handler.sendMessage(m_handler.obtainMessage(
							VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
				}
			}
		});
	}
	
	/**
	 * 步行导航路线计算2		
	 * @param reqinfo reqinfo
	 * @param sNetUrl netUrl
	 * @param suppostaMap map
	 * @param reqMap map
	 * @param type type
	 */
	public void NaviEnginePostWalkNaviData(VNaviReqInfo reqinfo, String sNetUrl, Map<String, String> suppostaMap, Map<String, String> reqMap, int type) {
		// 在异步线程中使用 VNaviReqInfo 的副本操作本地数据集
		VNaviReqInfo info = reqinfo.Clone(); 

		if (m_FileDownload == null)
		{
			m_FileDownload = new FileDownloader();
		}
		NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.0 ");
		GemoPoint startP = new GemoPoint();
		startP = info.PathList != null && info.PathList.size() > 0 ?info.pathPointList[0]:startP ;
		// The key is derived the same way as for driving, but without plateNumble.
		key = ServerKey.getInterface()
				.getKey(info.m_Coordinate1,
						info.m_Coordinate2,
						startP,
						reqMap.get("type"),
						reqMap.get("feeflag"));
		reqinfo.key = key;
		info.key = key; 
		NaviRequest.getInterface().addVNaviReqInfo(info);
		if(m_FileDownload.checkThread("enavi_download_path")){
			m_FileDownload.stopThread("enavi_download_path");
		}
		VLogInterface.getInterface().LogAdd(" 路线计算 NaviEngine");
		
		FileRequest request = new FileRequest(false);
		request.SetPostData("enavi_download_path", info.key,
				sNetUrl, suppostaMap, reqMap, false, NaviConfigInterface
						.getInterface()
						.GetSQL_String(NaviConfigInterface.SQL.DZIP)
						.equals("1"));
		// Abort handling, key filtering and short-reply decoding match the driving listener; only
		// the success branch is different.
		m_FileDownload.download(request, new DownloadListener() {
			/**
			 * 数据保存
			 */
			@Override
			public void onSaveData(int flag, String requestkey, byte[] data) {
				if(7 == flag){
					// 终止一次请求、线程
					m_FileDownload.stopThread("enavi_download_path");
					NaviRequest.getInterface().deleteVNaviReqInfo(key);
					if(null != requestkey && requestkey.equals(key)){
						m_handler.sendMessage(m_handler.obtainMessage(
								VNInterface.NAVI_CB_TYPE_PATH,
								VNInterface.NAVI_PATHFIND_INPUT_PARSE_ERROR, -1));
					}
					NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.1 ");
					return;
				}
				if (null != data && key == requestkey) {
					int nServerCode = 0;

					if (data.length < 32) { 
						if(data.length < 6){
							m_handler.sendMessage(m_handler.obtainMessage(
									VNInterface.NAVI_CB_TYPE_PATH,
									VNInterface.NAVI_PATHFIND_ERROR, -1));
							NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.2 ");
						}else{
							ByteBuffer buffer = ByteBuffer.wrap(data);
							buffer.order(ByteOrder.LITTLE_ENDIAN);
							String strInfo = new String(data);
							
							// 服务器错误码，解析失败时使用默认值 80005
							if (strInfo != null){
								try
								{
									nServerCode = Integer.parseInt(strInfo
											.substring(6));
								}
								catch (Exception e)
								{
									e.printStackTrace();
									nServerCode = 80005;
								}
							}else{
								nServerCode = 80005;
							}
							
							NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.3 code = " + nServerCode);
							VLogInterface.getInterface().LogAdd(" navi engine 2");

							InternalParamterPass.getInstance()
									.SetPathFinderErrorCode(nServerCode,true);
							// 路线计算失败
							m_handler.sendMessage(m_handler.obtainMessage(
									VNInterface.NAVI_CB_TYPE_PATH,
									VNInterface.NAVI_PATHFIND_ERROR, -1));
							m_Interface.handleMessage(1,
									null);
						}					
					} else {
						NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.5 ");
						// Walking replies are parsed as JSON, with dataver read as a double;
						// success sends flag 7 with the WalkDataManager, while any exception,
						// including a missing or non-numeric dataver, sends NAVI_PATHFIND_ERROR
						// and flag 1.
						try {
							WalkDataParse mWalkPathPlanResult = new WalkDataParse();
							WalkDataManager mWalkDataManager = mWalkPathPlanResult.parseJSON(data,Double.parseDouble(reqMap.get("dataver")));
							m_Interface.handleMessage(7,
									mWalkDataManager);
						} catch (Exception e) {
							m_handler.sendMessage(m_handler.obtainMessage(
									VNInterface.NAVI_CB_TYPE_PATH,
									VNInterface.NAVI_PATHFIND_ERROR, -1));
							m_Interface.handleMessage(1,
									null);
						}
					}
				} else {// 数据为空或Key值不相等
					NaviManager.getInstance().writeNaviPathLog("NaviEngine2 toMath NaviEnginePostNaviData NO.4 ");
					// 路线计算失败
					
					VLogInterface.getInterface().LogAdd(" navi engine 8");
					m_handler.sendMessage(m_handler.obtainMessage(
							VNInterface.NAVI_CB_TYPE_PATH,
							VNInterface.NAVI_PATHFIND_NETWORK, -1));
					m_Interface.handleMessage(1, null);
				}
			}

			@Override
			public void onPause() {
				
				
			}

			@Override
			public void isFinish(boolean flag) {
				VLogInterface.getInterface().LogAdd(" navi engine 9");
				NaviRequest.getInterface().deleteVNaviReqInfo(key);
			}

			@Override
			public void update(int type, String nKey, int size, int rate) {
				
			}

			@Override
			public void onTime(String key, int time) {
				
			}

			@Override
			public void onClear(String mess) {
				VLogInterface.getInterface().LogAdd(" 导航计算结果 = 失败 ; 路线规划取消");
				if(null != mess && mess.equals(key)){
					m_Interface.handleMessage(1,
							null);
					m_handler.sendMessage(m_handler.obtainMessage(
							VNInterface.NAVI_CB_TYPE_PATH, VNInterface.NAVI_PATHFIND_CANCELED, -1));
				}
			}
		});
	}
}
