/*
 * Validates route requests, runs each route calculation on a worker thread and turns the result
 * messages into dialogs, automatic retries or a switch to the map screen, all on top of one shared
 * static VNaviDataManager. Callers set the handler, add via points and call one of the load
 * methods. Each load builds a ThreadGetData, which stops any running guidance, sets the mode and
 * calls the walk, route-book or driving loader according to the type it was given. Input errors
 * found here are posted to the handler as MSG_BASE_NAVI messages. handleMessageGetData reads the
 * static status and type that the latest request stored to decide how to react. Most other methods
 * forward a query or setting to the manager and return a default such as null, 0 or -1 when there
 * is no manager.
 */
package com.evleria.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.NaviManager;
import com.evleria.maplet.Point2;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.dataprocessing.DataTemp;
import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImagePngData;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.newClass.LineInfo;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.pub.BeamClass;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.InternalParamterPass;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.soundplayer.VNSoundInterface;
import com.evleria.navi.soundplayer.VNSoundPlayerRes;
import com.evleria.navi.walk.model.MapNaviGuide;
import com.evleria.navi.walk.model.MapNaviPath;

import java.util.List;
import java.util.Map;

import unnamed.RequestParams;

// 新版本接口对象类
public class VNInterface {
	/**
	 * The message what codes count up from 0x500: PATH is 0x500, BIND is 0x501, DOWNLOAD is 0x502,
	 * and TEST_SHOW skips ahead to 0x506. Only MSG_BASE_NAVI is sent or checked in this class, and
	 * the result code travels in arg1.
	 */
	public final static int MSG_BASE_NAVI = 0x500;
	public final static int NAVI_CB_TYPE_PATH = MSG_BASE_NAVI;
	public final static int NAVI_CB_TYPE_BIND = NAVI_CB_TYPE_PATH + 1;
	public final static int NAVI_CB_TYPE_DOWNlOAD = NAVI_CB_TYPE_BIND + 1;
	public final static int NAVI_CB_TYPE_TEST_SHOW = NAVI_CB_TYPE_DOWNlOAD + 4;

	// NAVI_CB_TYPE_PATH类型的消息
	public final static int NAVI_PATHFIND_START = 0;
	/**
	 * Resolved, the path results are START 0, SUCCESS 1, TOO_CLOSE 2, ERROR 3, NETWORK 4, RN 5,
	 * CANCELED 6, ERROR_RN 7, NETWORK_RN 8, RN_RN 9, SUCCESS_RN 10, SUCCESS_INNAVI 11,
	 * CANCELED_INANVI 12, TIMEOUT 13 and INPUT_PARSE_ERROR 14. Although chained and literal values
	 * are mixed, each code gets a distinct number, so handleMessageGetData can switch on them.
	 */
	public final static int NAVI_PATHFIND_SUCCESS = NAVI_PATHFIND_START + 1;
	// 计算路线起终点太近
	public final static int NAVI_PATHFIND_TOO_CLOSE = NAVI_PATHFIND_SUCCESS + 1;

	public final static int NAVI_PATHFIND_ERROR = NAVI_PATHFIND_TOO_CLOSE + 1;
	public final static int NAVI_PATHFIND_CANCELED = 6;
	public final static int NAVI_PATHFIND_NETWORK = NAVI_PATHFIND_ERROR + 1;
	public final static int NAVI_PATHFIND_RN = NAVI_PATHFIND_NETWORK + 1;
	public final static int NAVI_PATHFIND_SUCCESS_RN = 10;

	// 导航中，偏向路线
	public final static int NAVI_PATHFIND_SUCCESS_INNAVI = NAVI_PATHFIND_SUCCESS_RN + 1;
	// 导航中，取消路线计算
	public final static int NAVI_PATHFIND_CANCELED_INANVI = NAVI_PATHFIND_SUCCESS_INNAVI + 1;

	public final static int NAVI_PATHFIND_NETWORK_RN = 8;

	public final static int NAVI_PATHFIND_RN_RN = NAVI_PATHFIND_NETWORK_RN + 1;

	// 导航数据获取
	public final static int NAVI_PATHFIND_ERROR_DATA_NULL = 0;
	/**
	 * These error-detail codes, 0 to 3, form a separate group whose values overlap the path
	 * results, so only the context they are read in tells them apart.
	 */
	public final static int NAVI_PATHFIND_ERROR_NAVIREQINFO_NULL = 1;
	public final static int NAVI_PATHFIND_ERROR_NAVIENGINE_NULL = 2;
	public final static int NAVI_PATHFIND_ERROR_CURENDDIS = 3;
	/**
	 * Resolves to CURENDDIS (3) + 4 = 7, which falls in the gap between CANCELED 6 and NETWORK_RN
	 * 8 and is handled as a path result case.
	 */
	public final static int NAVI_PATHFIND_ERROR_RN = NAVI_PATHFIND_ERROR_CURENDDIS + 4;

	/**
	 * These literals continue the path result numbering right after CANCELED_INANVI (12).
	 */
	public final static int NAVI_PATHFIND_INPUT_PARSE_ERROR = 14; // 录入信息解析失败  数据线问题 
	public final static int NAVI_PATHFIND_TIMEOUT = 13; // 线路计算时间过长
	
	// NAVI_CB_TYPE_BIND类型消息
	public final static int NAVI_BIND_END = 0;
	/**
	 * The bind results run from END 0 and OK 1 through LOOP_OFF 8 by chaining, each one more than
	 * the last.
	 */
	public final static int NAVI_BIND_OK = 1;
	public static final int NAVI_BIND_OFFROUTE = NAVI_BIND_OK + 1;
	public static final int NAVI_BIND_RENAVI = NAVI_BIND_OFFROUTE + 1;
	public static final int NAVI_BIND_GPSFAIL = NAVI_BIND_RENAVI + 1;
	public static final int NAVI_BIND_DELETEVIA = NAVI_BIND_GPSFAIL + 1;
	public static final int NAVI_BIND_MARK_POINT = NAVI_BIND_DELETEVIA + 1;
	public static final int NAVI_BIND_LOOP = NAVI_BIND_MARK_POINT + 1;
	public static final int NAVI_BIND_LOOP_OFF = NAVI_BIND_LOOP + 1;
	// NAVI_CB_TYPE_DONGLOAD类型的消息

	public final static int NAVI_DOWNLOAD_OK = 0;
	/**
	 * The download results run from 0 to 6, with -1 kept apart for a general failure.
	 */
	public final static int NAVI_DOWNLOAD_EXIST = 1;
	public final static int NAVI_DOWNLOAD_SD_NOT_EXIST = 2;
	public final static int NAVI_DOWNLOAD_NETWORK = 3;
	public final static int NAVI_DOWNLOAD_SD_VOLUME = 4;
	public final static int NAVI_DOWNLOAD_NET_VERSION = 5;
	public final static int NAVI_DOWNLOAD_SD_ERROR = 6;
	public final static int NAVI_DOWNLOAD_ERROR = -1;

	/**
	 * Shared manager that nearly every method delegates to. It is created by the first
	 * construction and set back to null by VNInterfaceFree, so while it is null the null-checked
	 * methods return their defaults.
	 */
	private static VNaviDataManager m_poVNMger = null;
	public static VNaviDataManager m_poVNMgerTest = null;

	/**
	 * Singleton reference. The constructor only builds the manager and the bind log while this is
	 * null.
	 */
	private static VNInterface m_pSelf = null;
	//签名日志存取
    public static VNBindScLog m_poVNBindLog = null;
    /**
     * Status and type of the most recent ThreadGetData, written by its constructor on the caller's
     * thread. They are static so that the static handleMessageGetData and ReNavi_TimeOut can tell
     * what kind of request a result belongs to. The type is 0 from VNInterfaceLoadNaviData, 1 for
     * the route book, 2 from VNInterfaceLoadInNaviData and 3 for walking.
     */
    private static int m_iStatus = 0;
    private static int m_iType = 0;
	/**
	 * Pending calculation thread. The driving, in-navigation and route-book loads start a new
	 * thread only while this is null, so it lets one request through at a time. The worker clears
	 * it when its loader returns, and the result handler and VNInterfaceStopThread also clear it.
	 */
	private static ThreadGetData m_oThreadGetData = null;
	/**
	 * Receives the MSG_BASE_NAVI results. The load methods post to it on invalid input without a
	 * null check, so setNavi_Handler has to run before they are called.
	 */
	private static Handler m_Handler = null;
	
	/**
	 * Per-object engine kind: set to 1 by the walk load and 0 by the driving load, and left
	 * unchanged by the other loads. It is -1 before either has run.
	 */
	public int engineType = -1;

	private String VNaviVersion = "2.1.3.20.189";
	private String VNaviDataVersion = "4.6";
	/**
	 * Last known position, reused by VNInterfaceGetCurrPos and VNInterfaceGetBindPos while the
	 * sound player reports an interruption. An x greater than 1 is taken as the sign that it holds
	 * a real position.
	 */
	GemoPoint CurCoor = new GemoPoint();

	/**
	 * Only the first construction builds the manager with the current data version and the bind
	 * log, and registers itself as the singleton. A later construction leaves all shared state as
	 * it was.
	 */
	public VNInterface() {
		if (m_pSelf == null) {
			m_poVNMger = new VNaviDataManager(VNaviDataVersion);
			m_poVNBindLog = new VNBindScLog();
			m_pSelf = this;
			m_poVNMger.setDataVersion(VNaviDataVersion);
		}
	}

	/*
	* 功能： 初始化
	* 参数类型：Context
	*/
	public void init(Context oActivity) {
		if (m_poVNMger != null) {
			m_poVNMger.init(oActivity);
		}
	}
	
	public String getVNaviVersion() {
		return VNaviVersion;
	}

	public String getVNaviDataVersion() {
		return VNaviDataVersion;
	}

	/**
	 * Keeps the handler for this class's own error messages and forwards it to the manager. A null
	 * handler is stored but not forwarded.
	 */
	public void setNavi_Handler(Handler mHandler) {
		m_Handler = mHandler;
		if (m_poVNMger != null && m_Handler != null) {
			m_poVNMger.setNavi_Handler(m_Handler);
		}
	}

	protected Handler getNavi_Handler() {
		return m_Handler;
	}

	public int VNInterfaceGetPathType(){
		return m_iType;
	}
	/**
	 * 释将所有参数清空
	 */
	public void VNInterfaceFree() {
		// After the manager is freed both statics are nulled. The null-checked methods then return
		// defaults, and GetInstance builds a fresh instance and manager. Methods that use the
		// manager directly, such as VNInterfaceLoadPathData, need GetInstance to run first.
		if (m_poVNMger != null) {
			m_poVNMger.VNaviDataManagerFree();
		}
		m_poVNMger = null;
		m_pSelf = null;

	}
	
	public static VNInterface GetInstance() {
		// Builds the singleton lazily; with the constructor this also recreates the manager after
		// VNInterfaceFree.
		if (m_pSelf == null) {
			m_pSelf = new VNInterface();
		}
		return m_pSelf;
	}

	/**
	 * 功能：
	 * 
	 * 计算步行路线
	 * @return
	 * 
	 */
	public boolean VNInterfaceLoadWalkData(GemoPoint coor1, GemoPoint coor2,
			int iStatus) {
		// The start needs error code -1 and positive x and y, while the end needs error code -1
		// and non-zero x and y. A valid pair always starts a new type 3 thread, even if another
		// one is pending, and returns true. Invalid input posts NAVI_PATHFIND_ERROR and returns
		// false. Without a manager nothing is posted and the result is false.
		Log.e("jsmith", " VN——walk 1");
		boolean bres = false;
		if (m_poVNMger != null) {
			Log.e("jsmith", " VN——walk 2");
			if (coor1 != null && coor1.m_ierrorCode == -1 && coor1.x > 0
					&& coor1.y > 0) {
				Log.e("jsmith", " VN——walk 3");
				if (coor2 != null && coor2.m_ierrorCode == -1 && coor2.x != 0
						&& coor2.y != 0) {
					// 重新启动Thread
					engineType = 1;
					m_oThreadGetData = new ThreadGetData(iStatus, coor1, coor2,
							3);
					Log.e("jsmith", " VN——walk 6");
					m_oThreadGetData.start();
					bres = true;
				} else {
					m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
							NAVI_PATHFIND_ERROR, 0));
				}
			} else {
				m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
						NAVI_PATHFIND_ERROR, 0));
			}
		}
		return bres;
	}

	public MapNaviPath VNInterfaceGetWalkNaviPath() {
		// Both walk getters return null until the manager and its data manager exist.
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			return m_poVNMger.m_poDataManager.getWalkPath();
		}
		return null;

	}

	public List<MapNaviGuide> VNInterfaceGetWalkNaviGuide() {
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			return m_poVNMger.m_poDataManager.getWalkGuide();
		}
		return null;

	}

	/**
	 * 功能：
	 * 
	 * 计算路线，并发送消息给主线程
	 */
	public void VNInterfaceLoadNaviData(int iStatus, GemoPoint coor1,
			GemoPoint coor2) {
		NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.0");
		// The checks run in order: the start, which records code 2401 when invalid, then the end
		// (2402), then the first via point (2403). Each failure stores its code with
		// InternalParamterPass and posts NAVI_PATHFIND_ERROR. Without a manager nothing happens.
		if (m_poVNMger != null) {
			NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.1");
			if (coor1 != null && coor1.m_ierrorCode == -1 && coor1.x > 0
					&& coor1.y > 0) {
				if (coor2 != null && coor2.m_ierrorCode == -1 && coor2.x != 0
						&& coor2.y != 0) {
					NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.4");
					if (m_poVNMger != null) {
						for (int ii = 0; ii < 1; ii++) {
							// The loop runs once, so only via point 0 is checked. A null means
							// there is no via point and passes; a via point with an error code or
							// a non-positive coordinate stops the whole request.
							GemoPoint poTemp = m_poVNMger.getPathData(ii);
							// 途经点无效
							if (poTemp != null && (poTemp.m_ierrorCode != -1
									|| poTemp.x <= 0 || poTemp.y <= 0)) {
								InternalParamterPass.getInstance().SetPathFinderErrorCode(2403, false);
								m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
										NAVI_PATHFIND_ERROR, 0));
								return;
							}
						}
					}
					// The request is marked as driving before anything else happens. The
					// coordinates are logged and the start, via, end and config record from
					// setLogStrBuffer is reported.
					engineType = 0;
					NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.5");
					VLogInterface.getInterface().LogAdd(" 开始路线计算  " + coor1.x
							+ "," + coor1.y + "," + coor2.x + "," + coor2.y);
					
					//log上传
					RequestParams buffer = setLogStrBuffer(coor1, coor2);				
					NaviManager.getInstance().reportEvent(3100000, buffer);
					
					// While an earlier thread is still pending, this request is dropped with no
					// message, after the event has already been reported. handleMessageGetData
					// clears the field on most results, so that the next request, including its
					// own retries, can start.
					if (m_oThreadGetData == null) {
						// NAVI_PATHFIND_START (0) is passed as the thread type, and run sends type
						// 0 to the driving loader.
						m_oThreadGetData = new ThreadGetData(iStatus, coor1,
								coor2, NAVI_PATHFIND_START);
						m_oThreadGetData.start();
					}
				} else {
					NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.3");
					InternalParamterPass.getInstance().SetPathFinderErrorCode(2402, false);
					m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
							NAVI_PATHFIND_ERROR, 0));
				}
			} else {
				NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.2");
				InternalParamterPass.getInstance().SetPathFinderErrorCode(2401, false);
				m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
						NAVI_PATHFIND_ERROR, 0));
			
			}
		}
	}

	/**
	 * Uses the same validation and error codes as VNInterfaceLoadNaviData, but leaves engineType
	 * unchanged, writes no path log and starts the thread with type 2. ReNavi_TimeOut uses it to
	 * recalculate non-walk, non-route-book requests.
	 */
	public void VNInterfaceLoadInNaviData(int iStatus, GemoPoint coor1,
			GemoPoint coor2) {
		if (m_poVNMger != null) {
			if (coor1 != null && coor1.m_ierrorCode == -1 && coor1.x > 0
					&& coor1.y > 0) {
				if (coor2 != null && coor2.m_ierrorCode == -1 && coor2.x != 0
						&& coor2.y != 0) {
					if (m_poVNMger != null) {
						for (int ii = 0; ii < 1; ii++) {
							GemoPoint poTemp = m_poVNMger.getPathData(ii);
							if (poTemp != null && (poTemp.m_ierrorCode != -1
									|| poTemp.x <= 0 || poTemp.y <= 0)) {
								InternalParamterPass.getInstance().SetPathFinderErrorCode(2403, false);
								m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
										NAVI_PATHFIND_ERROR, 0));
								return;
							}
						}
					}
					
					//log上传
					RequestParams buffer = setLogStrBuffer(coor1, coor2);				
					NaviManager.getInstance().reportEvent(3100000, buffer);

					// 发送startthread
					if (m_oThreadGetData == null) {
						// Type 2 also reaches the driving loader in run. In handleMessageGetData,
						// a type 2 failure sets a voice type instead of showing an error dialog in
						// the branches that test for it.
						m_oThreadGetData = new ThreadGetData(iStatus, coor1, coor2, 2);
						m_oThreadGetData.start();
					}
				} else {
					InternalParamterPass.getInstance().SetPathFinderErrorCode(2402, false);
					m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
							NAVI_PATHFIND_ERROR, 0));
				}
			} else {
				InternalParamterPass.getInstance().SetPathFinderErrorCode(2401, false);
				m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
						NAVI_PATHFIND_ERROR, 0));
			}
		}
	}
	
	/**功能：log上传参数
	 * @param coor1 起点坐标
	 * @param coor2 终点坐标
	 * @return log上传参数类
	 */
	private RequestParams setLogStrBuffer(GemoPoint coor1, GemoPoint  coor2){
		// Builds the reportEvent record as four values each (type, name, x, y) for the start, the
		// first via point and the end, followed by the route config id: 13 values in all. A null
		// via point or end contributes -1, "", -1, -1 in place of its four values.
		GemoPoint poViaPoint = m_poVNMger.getPathData(0);
		RequestParams mBuffer = new RequestParams();
		
		// begin
		if(coor2 == null) {
			mBuffer.append(-1)
			.append("")
			.append(-1)
			.append(-1);
		}else {
			mBuffer.append(coor1.m_iType)
			.append(coor1.m_sName)
			.append(coor1.x)
			.append(coor1.y);
		}
		
		// via
		if(poViaPoint == null) {
			mBuffer.append(-1)
			.append("")
			.append(-1)
			.append(-1);
		}else {
			mBuffer.append(poViaPoint.m_iType)
			.append(poViaPoint.m_sName)
			.append(poViaPoint.x)
			.append(poViaPoint.y);
		}
		
		// end
		if(coor2 == null) {
			mBuffer.append(-1)
			.append("")
			.append(-1)
			.append(-1);
		}else {
			mBuffer.append(coor2.m_iType)
			.append(coor2.m_sName)
			.append(coor2.x)
			.append(coor2.y);
		}
		
		// id
		int naviId = m_poVNMger.GetNaviConfigID();
		mBuffer.append(naviId);
		
		return mBuffer;
	}

	/**
	 * 功能：添加路线中的点
	 */
	public void VNInterfaceLoadPathData(GemoPoint poGemoPoint, int iType) {
		// This method and the two delete methods below use the manager without a null check, so
		// they are valid only between GetInstance and VNInterfaceFree.
		m_poVNMger.LoadPathData(poGemoPoint, iType);
	}

	public void VNInterfaceDeletePathData(int iPathIndex) {
		m_poVNMger.deletePathData(iPathIndex);
	}

	public void VNInterfaceDeleteAllPathData() {
		m_poVNMger.deleteAllPathData();
	}

	/**
	 * 功能：更新起点和终点的坐标值
	 */
	public void VNInterfaceClonePreStartEndPoint(boolean bStart) {
		if (m_poVNMger != null) {
			m_poVNMger.m_poVNaviReqInfo.CloneMapPoint(bStart);
			m_poVNMger.m_poVNaviReqInfo.CloneMapViaPoint(bStart);
		}
	}

	/**
	 * 功能：Voice1
	 * 
	 * 加载语音文件
	 */
	public void VNInterfaceLoadVoiceData() {
		if (m_poVNMger != null) {
			// Both this method and the walk start call stopState(false) before they begin. This is
			// the reverse of VNInterfaceStopVN, which calls stopState(true) before StopVNavi.
			VNInterfaceStopState(false);
			m_poVNMger.LoadVoiceData();

		}
	}

	/**
	 * 功能：开始步行导航
	 */
	public void VNInterfaceSatartWalkNavi() {
		if (m_poVNMger != null) {
			VNInterfaceStopState(false);
			m_poVNMger.StartVoiceWalk();
		}
	}

	// 功能：Voice2
	// 设置语音状态
	// 详细描叙：引擎的停止，暂停
	public void VNInterfaceSuspend() {
		if (m_poVNMger != null) {
			m_poVNMger.Suspend();
		}
	}

	// 功能：Voice3
	// 重置语音状态
	// 详细描叙：引擎的启动，重新启动
	public void VNInterfaceResume() {
		if (m_poVNMger != null) {
			m_poVNMger.Resume();
		}
	}

	// 功能：Voice4
	// 引擎的停止，暂停
	public void VNInterfaceStopVN() {
		if (m_poVNMger != null) {
			// Uses the same pair of calls that ThreadGetData.run makes before each calculation.
			// There, the state is reset to false afterwards.
			m_poVNMger.stopState(true);
			m_poVNMger.StopVNavi();
		}
	}

	// 功能：Voice5
	// 引擎的状态
	public void VNInterfaceRunning(boolean bIsRun) {
		if (m_poVNMger != null) {
			m_poVNMger.setRunning(bIsRun);
		}
	}

	// 功能：Voice5
	// 销毁线程
	// 同时结束所有线程
	public void VNInterfaceStopThread() {
		// 引擎停止
		if (m_poVNMger != null) {
			// Clears the manager's network threads, then calls Stop on the pending calculation
			// thread and drops the reference, so the next load is not held back by the
			// pending-thread check.
			m_poVNMger.clearNetThread();
		}
		// 普通路线结束
		if (m_oThreadGetData != null) {
			m_oThreadGetData.Stop();
			m_oThreadGetData = null;
		}
	}

	// 功能：Voice5
	// 引擎状态，是否要被手动停止
	public boolean VNInterfaceGetStopVN() {
		boolean bres = false;
		if (m_poVNMger != null) {
			bres = m_poVNMger.getNaviStop();
		}
		return bres;
	}

	public void VNInterfaceStopState(boolean bState) {
		if (m_poVNMger != null) {
			m_poVNMger.stopState(bState);
		}
	}

	// 终极画线逻辑
	public List<GemoPoint> VNInterfaceGetNaviLine() {
		// The merged data of the calculated route supplies the drawing points. If there is no
		// manager, data manager or merged data, the result is null rather than an empty list.
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				if (m_poVNMger.m_poDataManager.getMergeData() != null) {
					return m_poVNMger.m_poDataManager.getMergeData().m_Point;
				}
			}
		}
		return null;

	}

	/**
	 * 取指定线路的画线点
	 */
	public List<GemoPoint> VNInterfaceGetNaviLine(int iIndex) {
		// Looks up the merged data for route iIndex and returns null when that route has none.
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				if (m_poVNMger.m_poDataManager.getMergeData(iIndex) != null) {
					return m_poVNMger.m_poDataManager.getMergeData(iIndex).m_Point;
				}
			}
		}
		return null;
	}

	/**
	 * 取每条路的路段参数
	 */
	public List<LinkParameters> VNInterfaceGetNaviLineParameters() {
		// Link parameters come from the path line rather than the merged data. The indexed
		// overload below does the same for route iIndex.
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				if (m_poVNMger.m_poDataManager.getPathLine() != null) {
					return m_poVNMger.m_poDataManager.getPathLine().m_ArrayLink;
				}

			}
		}
		return null;

	}

	public List<LinkParameters> VNInterfaceGetNaviLineParameters(int iIndex) {
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				if (m_poVNMger.m_poDataManager.getPathLine(iIndex) != null) {
					return m_poVNMger.m_poDataManager.getPathLine(iIndex).m_ArrayLink;
				}

			}
		}
		return null;

	}

	// 终极加箭头逻辑
	public GemoPoint[] VNInterfaceGetNaviArraw(int isize, int iArrowSum) {
		if (m_poVNMger != null) {
			// Arrow points are computed by the manager from the size and arrow count. Without a
			// manager the result is null.
			return m_poVNMger.addArrow(isize, iArrowSum);
		}
		return null;

	}

	public int VNInterfaceGetPointNum() {
		int iNum = 0;
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null
				&& m_poVNMger.m_poDataManager.getMergeData() != null) {
			// Point count of the merged route, or 0 when none is loaded.
			iNum = m_poVNMger.m_poDataManager.getMergeData().m_PointNum;
		}
		return iNum;
	}

	/**
	 * 当前路段对应的限速值
	 */
	public int VNInterfaceGetCurRouteLimitSpeed() {
		int iType = 0;
		if (m_poVNMger != null) {
			iType = m_poVNMger.GetCurRouteLimitSpeed();
		}
		return iType;
	}

	// 功能：模拟导航设置位置
	// 设置模拟导航位置
	public boolean VNInterfaceSetLocation(GemoPoint coor) {
		boolean flag = false;
		Log.e("mbrown", "VNInterfaceSetLocation--1===" + coor.y + "-------" + coor.x);
		if (m_poVNMger == null) {
			flag = false;		
		} else {
			// 512：步行模式
			if (m_poVNMger.m_nMode == CommonDefination.VN_MODE_WK) {
				m_poVNMger.SetCurrentWalkPos(coor);
				Log.e("mbrown", "VNInterfaceSetLocation--步行====" + coor.y + "-------" + coor.x);
			} else {
				m_poVNMger.SetCurrentPos(coor);
				Log.e("mbrown", "VNInterfaceSetLocation--驾车====" + coor.y + "-------" + coor.x);
			}
			flag = true;
		}
		return flag;
	}

	// 功能：模拟导航设置速度
	// 设置模拟导航速度
	public void VNInterfaceSetSpeed(int iSpeed) {
		if (m_poVNMger != null) {
			m_poVNMger.SetSpeed(iSpeed);
		}
	}

	// 功能：模拟导航获取速度
	// 获取模拟导航速度
	public int VNInterfaceGetSpeed() {
		int iSpeed = 0;
		if (m_poVNMger != null) {
			iSpeed = m_poVNMger.GetSpeed();
		}
		return iSpeed;
	}

	// 功能：模拟导航设置步进
	// 设置模拟导航步进
	public void VNInterfaceSetSimStep(int iStep) {
		if (m_poVNMger != null) {
			m_poVNMger.SimSetStep(iStep);
		}
	}

	// 功能：模拟导航获取步进
	// 获取模拟导航步进
	public int VNInterfaceGetSimStep() {
		// The default is 1 rather than 0 when there is no manager.
		int iStep = 1;
		if (m_poVNMger != null) {
			iStep = m_poVNMger.SimGetStep();
		}
		return iStep;
	}

	// 功能：获取起点、终点Getpos
	// 获取起点、终点
	public GemoPoint VNInterfaceGetStartPos() {
		GemoPoint goStart = null;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poVNaviReqInfo != null) {
				// Start and end of the last request. ReNavi_TimeOut reuses them to recalculate.
				goStart = m_poVNMger.m_poVNaviReqInfo.m_Coordinate1;
			}
		}
		return goStart;
	}

	public GemoPoint VNInterfaceGetEndPos() {
		GemoPoint goEnd = null;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poVNaviReqInfo != null) {
				goEnd = m_poVNMger.m_poVNaviReqInfo.m_Coordinate2;
			}
		}
		return goEnd;
	}

	// 获取绑点位置
	public GemoPoint VNInterfaceGetBindPos() {
		GemoPoint posTemp = null;

		if (m_poVNMger != null) {
			if (m_poVNMger.m_poVNaviPosInfo != null) {
				// When the sound player reports an interruption and a position is cached, the
				// cached current position is returned instead of a bind point. Otherwise only a
				// bound position gives a result: its current coordinate is cached and the bind
				// coordinate is returned. An unbound position returns null.
				if (m_poVNMger.m_poSoundPlayer.m_bSoundInterrupt && CurCoor.x > 1) {
					posTemp = CurCoor;
				} else {
					if (m_poVNMger.m_poVNaviPosInfo.PositionInfoIsBinded()) {
						CurCoor.x = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.x;
						CurCoor.y = m_poVNMger.m_poVNaviPosInfo.m_currCoordinate.y;
						posTemp = m_poVNMger.m_poVNaviPosInfo.m_bindCoordinate;
					}
				}
			}
		}

		return posTemp;
	}

	// 地图与导航接口
	public int[] VNInterfaceGetBindMapLinkID() {
		if (m_poVNMger == null) {
			return null;
		} else {
			// Map and link ids of the bound position come from the manager, or null without one.
			return m_poVNMger.getMapIDLinkIDMath();
		}
	}

	// 位置是否绑定
	public boolean VNInterfaceGetBindStatus() {
		boolean bIsBinded = false;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poVNaviPosInfo != null) {
				// False without a manager or position info, otherwise the binding state.
				bIsBinded = m_poVNMger.m_poVNaviPosInfo.PositionInfoIsBinded();
			}
		}
		return bIsBinded;
	}

	// 对应点
	public GemoPoint VNInterfaceGetCurrRouteEndPoint() {
		if (m_poVNMger == null) {
			return null;
		} else {
			// The manager's map mark point, or null without a manager.
			return m_poVNMger.m_nMapMarkPoint;
		}

	}

	// GPS点的位子
	// 功能：模拟导航获取位置
	// 获取模拟导航位置
	public GemoPoint VNInterfaceGetCurrPos() {
		GemoPoint posTemp = null;

		if (m_poVNMger != null) {
			if (m_poVNMger.m_poVNaviPosInfo != null) {
				// Same interruption fallback as VNInterfaceGetBindPos. Otherwise the current GPS
				// map coordinate is returned and its x and y are copied into CurCoor, so that a
				// later interruption can return them.
				if (m_poVNMger.m_poSoundPlayer.m_bSoundInterrupt && CurCoor.x > 1) {
					posTemp = CurCoor;
				} else {
					posTemp = m_poVNMger.getCurGPSMapCoordinate();
					if (posTemp != null) {
						CurCoor.x = posTemp.x;
						CurCoor.y = posTemp.y;
					}
				}
			}
		}
		return posTemp;
	}

	// 功能：清除所有设定值
	public void VNInterfaceClearVNData() {
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				// Frees the route data only. Mode, status and request points stay in the manager.
				m_poVNMger.m_poDataManager.Free();
			}
		}
	}

	// 距离终点的距离
	public int VNInterfaceGetDistance() {
		int iDistance = 0;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				if (m_poVNMger.m_poDataManager.getMergeData() != null) {
					// Distance taken from the merged data, or 0 when no route is loaded.
					iDistance = m_poVNMger.m_poDataManager.getMergeData().m_iAnywayDistance;
				}
			}
		}
		return iDistance;

	}

	// 距离终点的时间
	public int VNInterfaceGetNaviTime() {
		int iTime = 0;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				// Integer division of the remaining distance by 16: 1600 gives 100, and anything
				// below 16 gives 0.
				iTime = VNInterfaceGetDistance() / 16;
			}
		}
		return iTime;
	}

	/**
	 * 功能：
	 * 
	 * 路线偏好设置
	 */
	public void VNInterfaceSetNaviConfigID(int iNaviConfigID) {
		if (m_poVNMger != null) {
			m_poVNMger.SetNaviConfigID(iNaviConfigID);
		}
	}

	public int VNInterfaceGetNaviConfigID(boolean bStart) {
		int iNaviConfigID = 0;
		if (m_poVNMger != null) {
			// Returns 0 without a manager.
			iNaviConfigID = m_poVNMger.GetNaviConfigID(bStart);
		}
		return iNaviConfigID;
	}

	// 恢复路线偏好
	public void VNInterfaceClonePathConfig(boolean bStart) {
		if (m_poVNMger != null) {
			// setPreNaviConfig(false) is also what the failure handling below calls before showing
			// most error dialogs.
			m_poVNMger.setPreNaviConfig(bStart);
		}
	}

	public void VNInterfaceSetPathScheme(int iID) {
		if (m_poVNMger != null) {
			m_poVNMger.SetPathScheme(iID);
		}
	}

	public int VNInterfaceGetPathScheme(boolean bStart) {
		// The default scheme is 2 when there is no manager.
		int iPathScheme = 2;
		if (m_poVNMger != null) {
			iPathScheme = m_poVNMger.GetPathScheme(bStart);
		}
		return iPathScheme;
	}

	public void VNInterfaceSetVNMode(int iMode) {
		// Only positive modes are applied. Status bits 0x100 and 0x40 are cleared by subtraction,
		// each only when it is set, so the value cannot go negative: 0x160 (352) becomes 96, then
		// 32. The fail, end and near-end counters and the bound position are reset, so the new
		// mode starts unbound.
		if (m_poVNMger != null && iMode > 0) {
			m_poVNMger.m_nMode = iMode;
			if ((m_poVNMger.m_nStatus & 0x100) > 0) {
				m_poVNMger.m_nStatus = m_poVNMger.m_nStatus - 256;
			}
			if ((m_poVNMger.m_nStatus & 0x40) > 0) {
				m_poVNMger.m_nStatus = m_poVNMger.m_nStatus - 64;
			}
			m_poVNMger.m_nCountFailed = 0;
			m_poVNMger.m_nVNaviEndCount = 0;
			m_poVNMger.m_nVNaviNearEndCount150 = 0;
			m_poVNMger.m_nVNaviNearEndCount500 = 0;
			m_poVNMger.m_poVNaviPosInfo.PositionInfoReset();
		}
	}

	/**
	 * 获取导航模式
	 */
	public int VNInterfaceGetVNStatus() {
		int iMode = 0;
		if (m_poVNMger != null) {
			// Returns the manager's mode field; handleMessageGetData tests bit 0x100 of this
			// value.
			iMode = m_poVNMger.m_nMode;
		}
		return iMode;
	}

	// 获取绑定节点,以节点方式返回
	public int VNInterfaceGetBingNextPoint() {
		int iBindPoint = -1;
		// Both point-id getters return -1 when the position is unbound. This one reads m_nPointID
		// and VNInterfaceGetBindPoint reads m_nCurPointID.
		if (m_poVNMger != null && m_poVNMger.m_poVNaviPosInfo != null) {
			if (m_poVNMger.m_poVNaviPosInfo.PositionInfoIsBinded()) {
				iBindPoint = m_poVNMger.m_poVNaviPosInfo.m_nPointID;
			}
		}
		return iBindPoint;
	}

	public int VNInterfaceGetBindPoint() {
		int iBindPoint = -1;
		if (m_poVNMger != null && m_poVNMger.m_poVNaviPosInfo != null) {
			if (m_poVNMger.m_poVNaviPosInfo.PositionInfoIsBinded()) {
				iBindPoint = m_poVNMger.m_poVNaviPosInfo.m_nCurPointID;
			}
		}
		return iBindPoint;
	}

	// 获取PATH各点到终点的距离
	public int[] VNInterfaceGetNaviToEndDis() {
		int[] iNaviDis = null;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				if (m_poVNMger.m_poDataManager.getMergeData() != null) {
					// Distance from each path point to the end, taken from the merged data, or
					// null.
					iNaviDis = m_poVNMger.m_poDataManager.getMergeData().m_pCurToEndDis;
				}
			}

		}
		return iNaviDis;
	}

	/**
	 * 获取路名,导航时的路名
	 */
	public NaviInfo VNInterfaceGetNaviInfo() {
		NaviInfo info = null;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poNaviInfo != null) {
				info = m_poVNMger.m_poNaviInfo;
			}
		}
		return info;

	}

	/**
	 * 路线服务器：导航数据请求的地址为该服务器的 /VNavi4WD。
	 */
	public void VNInterfaceSelectNet(String strServer) {
		NaviConfigInterface.getInterface().putURL(NaviConfigInterface.URLConfig.NaviURL, strServer + "/VNavi4WD");
	}

	public boolean VNInterfaceSetResFile(Context poContext) {
		// False without a manager, otherwise whatever SetResFile reports.
		return m_poVNMger != null && m_poVNMger.SetResFile(poContext);
	}

	public boolean VNInterfaceSetTTSDataPath(String strVoicePath) {
		return false;
	}

	public void VNInterfaceSetTTSDestPath(String strVoicePath) {
	}

	public void VNInterfaceSetTTSLoad(boolean bVoice) {
	}

	public void VNInterfaceDisableSoundPlay() {
		// Disabling stops current playback before the enable flag is cleared.
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			m_poVNMger.m_poSoundPlayer.Stop();
			m_poVNMger.m_poSoundPlayer.m_bEnableSound = false;
		}
	}

	public void VNInterfaceEnableSoundPlay() {
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			// Enabling also resets the generation, interrupt and stop flags. With the interrupt
			// cleared, the cached-position fallback in the position getters ends.
			m_poVNMger.m_poSoundPlayer.m_bEnableSound = true;
			m_poVNMger.m_poSoundPlayer.m_bSoundGeneration = false;
			m_poVNMger.m_poSoundPlayer.m_bSoundInterrupt = false;
			m_poVNMger.m_poSoundPlayer.isStopSoundPlayer = false;
		}
	}

	public void VNInterfaceFreeTTSData() {
	}

	boolean VNInterfaceReloadTTSData(String strFileName) {
		return false;
	}

	public void VNInterfacePlaySound(int iSoundID) {
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			// Negative sound ids are ignored.
			if (iSoundID >= 0) {
				m_poVNMger.PlaySoundWithID(iSoundID);
			}
		}
	}

	public void VNInterfaceSetSoundVolume(int iVolume) {
		if (m_poVNMger != null && m_poVNMger.m_poSoundPlayer != null) {
			m_poVNMger.m_poSoundPlayer.VNSoundPlayerSetVolume(iVolume);
		}
	}

	public NaviRouteInfo VNInterfaceGetNaviRouteInfo() {
		NaviRouteInfo info = null;
		if (m_poVNMger != null) {
			if (m_poVNMger.m_poDataManager != null) {
				// Null unless both the manager and its data manager exist.
				info = m_poVNMger.GetNaviRouteInfo();
			}

		}
		return info;

	}

	public void VNInterfaceFreeNaviRouteInfo(NaviRouteInfo info) {
		// A null info is ignored.
		if (info == null) {
			return;
		}
		if (m_poVNMger != null) {
			m_poVNMger.FreeNaviRouteInfo(info);
		}
	}

	public void VNInterfaceClearData() {
		if (m_poVNMger != null) {
			m_poVNMger.ClearData();
		}
	}

	public void VNInterfaceSetDataVersion(String strVersion) {
		// Updates the version kept here and forwards it. The manager was built with whichever
		// version was current when it was constructed.
		VNaviDataVersion = strVersion;
		if (m_poVNMger != null) {
			m_poVNMger.setDataVersion(strVersion);
		}
	}

	public String getStartPointList() {
		if (m_poVNMger != null) {
			return m_poVNMger.getStartPointList();
		}
		return null;

	}

	public String getNetURLParameter() {
		if (m_poVNMger != null) {
			return m_poVNMger.getNetURLParameter();
		}
		return null;

	}

	public String getNaviStartEndTime() {
		if (m_poVNMger != null) {
			return m_poVNMger.getNaviStartEndTime();
		}
		return null;

	}
	
	public int VNInterfaceGetEndToRouteDirection(){
		if (m_poVNMger != null) {
			// This getter and VNInterfaceGetStartDirection return -1 without a manager.
			return m_poVNMger.GetEndToRouteDirection();
		}
		return -1;
	}
	
	public int VNInterfaceGetStartDirection() {
		if (m_poVNMger != null) {
			return m_poVNMger.GetStartDirection();
		}
		return -1;
	}
	
	public boolean VNInterfaceNaviPathRun(){
		if (m_poVNMger != null) {
			return m_poVNMger.GetNaviPathRun();
		}
		return false;

	
	}
	
	public double VNInterfaceGetUserNaviDest() {
		// The four user-distance getters return 0 without a manager.
		if (m_poVNMger != null) {
			return m_poVNMger.getUserNaviDest();
		}
		return 0;
	}

	public double VNInterfaceGetUserDest() {
		if (m_poVNMger != null) {
			return m_poVNMger.getUserDest();
		}
		return 0;
	}

	public double VNInterfaceGetUserDestFirst() {
		if (m_poVNMger != null) {
			return m_poVNMger.getUserDestFirst();
		}
		return 0;
	}

	public double VNInterfaceGetUserNaviDestFirst() {
		if (m_poVNMger != null) {
			return m_poVNMger.getUserNaviDestFirst();
		}
		return 0;
	}
	
	// 非导航状态下设置当前GPS点
	public void VNInterfaceSetCurGpsPointNoNavi(GemoPoint poPoint){
		if (m_poVNMger != null) {
			m_poVNMger.SetCurPointGps(poPoint);
		}	
	
	}
	
	// 地图上的点转换为GemoPoint并设置名称
	public GemoPoint GetGemoToMapCoor(Point2 point, String strName,
			String strFull, String strShort, int iType) {
		GemoPoint ogoPoint = null;
		// Null point gives null. Otherwise the point is wrapped and given the names and type.
		if (point == null) {
			return ogoPoint;
		}
		ogoPoint = new GemoPoint(point);
		ogoPoint.SetGemoPointSetNameL(strName, strFull, strShort, iType);
		return ogoPoint;
	}

	/**
	 * Worker for one calculation request. Its constructor writes the static m_iStatus and m_iType
	 * at creation, so a new request replaces the values the result handler reads for the previous
	 * one.
	 */
	class ThreadGetData extends Thread {
		public GemoPoint m_coorStart = null;
		public GemoPoint m_coorEnd = null;
		public boolean m_bRunning = false;

		public ThreadGetData(int iStatus, GemoPoint coorStart,
				GemoPoint coorEnd, int iType) {
			m_iStatus = iStatus;
			m_coorStart = coorStart;
			m_coorEnd = coorEnd;
			m_iType = iType;
		}

		@Override
		public void run() {
			// 在此进行语音包下载判断
			VNInterfaceDownLoalVoiceFile();
			VLogInterface.getInterface().LogAdd("开始路线 --- 15");
			NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.6");
			m_bRunning = true;
			m_poVNMger.stopState(true);
			m_poVNMger.StopVNavi();
			m_poVNMger.m_nMode = m_iStatus;
			// A status of exactly 256 is also copied into the manager's status and skips the
			// navigation log. handleMessageGetData passes 256 for its automatic retries, so a
			// retry does not open a new log.
			if (256 == m_iStatus) {
				m_poVNMger.m_nStatus = m_iStatus;
			} else {
				// 开始日志记录
				startLog(m_coorStart, m_coorEnd);
			}
			m_poVNMger.stopState(false);
			NaviManager.getInstance().writeNaviPathLog("VNInterface toMath VNInterfaceLoadNaviData NO.7 Type = " + m_iType);
			// 类型：1 路书，3 步行，其他 行车
			if (m_iType == 1) {
				Log.e("jsmith", " run 5");
				m_poVNMger.LoadRouteData(m_coorStart, m_coorEnd);
			} else {
				if (m_iType != 3) {
					Log.d("jsmith", " run device");
					m_poVNMger.LoadNaviData(m_coorStart, m_coorEnd, m_iType);
				} else {
					Log.d("jsmith", " run walk");
					m_poVNMger.loadWalkData(m_coorStart, m_coorEnd, m_iType);
				}
			}
			// Once the loader returns, the pending-thread field is cleared from the worker thread
			// as well, in case no result message clears it.
			m_bRunning = false;
			m_oThreadGetData = null;
		}

		public void Stop() {

		}
	}

	/**
	 * Returns false when the activity is null or what is not MSG_BASE_NAVI. It also returns false
	 * for unknown codes, SUCCESS_RN and the automatic retry path; every other handled code returns
	 * true. Decisions rely on the static type and status of the latest request.
	 */
	public static boolean handleMessageGetData(Message mMsg, Activity oActivity, VNInterface poIVNInterface) {
		boolean bres = false;
		if (oActivity == null || mMsg.what != MSG_BASE_NAVI) {
			return bres;
		}
		switch (mMsg.arg1) {
		// Success closes both progress dialogs and clears the pending thread. For types other than
		// walk and route book it starts the image manager and resets the retry counter. Any
		// non-walk result whose status has bit 0x20 clear is handed over with putNaviData.
		case NAVI_PATHFIND_SUCCESS: {
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
			m_oThreadGetData = null;
			if (m_iType != 3) {
				if(m_iType != 1) {
					m_poVNMger.ImageManagerStart();
					m_poVNMger.setRoutePathErrorNum(0);
				}
				if ((m_iStatus & 0x20) == 0) {
					m_poVNMger.m_poDataManager.putNaviData();
				}
			}
			// The map screen is opened with extra 258 only when MapNaviState bit 0x100 and status
			// bit 0x20 are both clear and the current activity is not already a MapActivity.
			if ((0L == (MapNaviState.getState() & 0x100L))
					&& ((m_iStatus & 0x20) == 0) && !(oActivity instanceof MapActivity)) {
				VLogInterface.getInterface().LogAdd("开始路线 --- 14");
				Intent t = new Intent(oActivity, MapActivity.class);
				t.putExtra("intent", 258);
				oActivity.startActivity(t);
			} 
			break;
		}
		case NAVI_PATHFIND_TOO_CLOSE: {
			// 导航过程中，有可能计算的路线太近
			m_oThreadGetData = null;
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
			oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_TOO_CLOSE);
			break;
		}
		// A walk failure closes the dialogs, restores the route config and shows the error dialog.
		case NAVI_PATHFIND_ERROR: {
			m_oThreadGetData = null;
			VLogInterface.getInterface().LogAdd(" 路线计算失败之后的状态： " + (poIVNInterface.VNInterfaceGetVNStatus() & 0x100));
			// 步行计算失败
			if (m_iType == 3) {
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
				if(m_iType == 2){
					m_poVNMger.setPathVoiceType(595);
					return true;
				}
				m_poVNMger.setPreNaviConfig(false);
				oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_TOO_ERROR);
				break;
			}
			//正在导航
			if ((poIVNInterface.VNInterfaceGetVNStatus() & 0x100) > 0) {
				GemoPoint poStartPoint = m_poVNMger.getCurGPSMapCoordinate();
				GemoPoint poEndPoint = m_poVNMger.getNaviLoadMapCoor();
				if (m_poVNMger.getRoutePathErrorNum() == 30) { //不能再重新规划路线
					VLogInterface.getInterface().LogAdd(" 路线计算失败次数到了30次");
					m_poVNMger.SetNaviLoadStatus(0);
					m_poVNMger.setRoutePathErrorNum(0);
					oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
					oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
					if(m_iType == 2){
						m_poVNMger.setPathVoiceType(595);
						m_poVNMger.setPreNaviConfig(false);
						
						return true;
					}
					oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_TOO_ERROR);
					return true;
					
				} else { // 重新发起路线计算
					VLogInterface.getInterface().LogAdd(" 路线计算失败次数到了 "
                            + m_poVNMger.getRoutePathErrorNum() + " 次 ");
					if(m_poVNMger.getRoutePathErrorNum()==0){
						m_poVNMger.setRoutePathErrorOneTime(System.currentTimeMillis()); 
					}
					m_poVNMger.setRoutePathErrorNum(m_poVNMger.getRoutePathErrorNum() + 1);
					// The retry starts from the current GPS coordinate, or else from
					// getNaviLoadMapCoor, and always heads for the end of the last request, with
					// status 256. The load is not dropped because the pending thread was cleared
					// at the top of this case. With neither point, load status 1 is set and
					// nothing is started.
					if (poStartPoint != null) {
						VLogInterface.getInterface().LogAdd(" 路线计算失败之后 重新发起一次路线计算 1");
						m_poVNMger.SetNaviLoadStatus(0);
						poIVNInterface.VNInterfaceLoadNaviData(256, poStartPoint, poIVNInterface.VNInterfaceGetEndPos());
					} else if (poStartPoint == null && poEndPoint != null) {
						VLogInterface.getInterface().LogAdd(" 路线计算失败之后 重新发起一次路线计算 2");
						m_poVNMger.SetNaviLoadStatus(0);
						poIVNInterface.VNInterfaceLoadNaviData(256, poEndPoint, poIVNInterface.VNInterfaceGetEndPos());
					} else {
						VLogInterface
								.getInterface()
								.LogAdd(  " 路线计算失败之后  没有gps点,不重新发起导航,等待新的gps点到来");
						m_poVNMger.SetNaviLoadStatus(1);
					}
					return bres;
				}
			} else {
				//非导航页面
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
				if(m_iType == 2){
					m_poVNMger.setPathVoiceType(595);
					return true;
				}
				m_poVNMger.setPreNaviConfig(false);
				oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_TOO_ERROR);
			}
			break;
		}
		case NAVI_PATHFIND_NETWORK: {
			// Mirrors the ERROR case with voice type 596 and the network dialog, sharing the same
			// retry counter. Here the walk and non-navigating branches restore the config before
			// the type 2 check, so type 2 restores it as well.
			m_oThreadGetData = null;
			VLogInterface.getInterface().LogAdd(
					" 网络访问失败之后的状态： " + (poIVNInterface.VNInterfaceGetVNStatus() & 0x100));
			if (m_iType == 3) {
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
				m_poVNMger.setPreNaviConfig(false);
				if(m_iType == 2){
					m_poVNMger.setPathVoiceType(596);
					return true;
				}
				oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_NETWORK_ERROR);
				break;
			}
			//正在导航
			if ((poIVNInterface.VNInterfaceGetVNStatus() & 0x100) > 0) {
				GemoPoint poStartPoint = m_poVNMger.getCurGPSMapCoordinate();
				GemoPoint poEndPoint = m_poVNMger.getNaviLoadMapCoor();
				if (m_poVNMger.getRoutePathErrorNum() == 30) { //不能再重新规划路线
					VLogInterface.getInterface().LogAdd(" 网络访问失败次数到了30次");
					m_poVNMger.SetNaviLoadStatus(0);
					m_poVNMger.setRoutePathErrorNum(0);
					
					oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
					oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
					if(m_iType == 2){
						m_poVNMger.setPathVoiceType(596);
						m_poVNMger.setPreNaviConfig(false);
						return true;
					}
					oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_NETWORK_ERROR);
					return true;
					
				} else {
					VLogInterface.getInterface().LogAdd(" 网络访问失败次数到了"
							+ m_poVNMger.getRoutePathErrorNum() + "次");
					if(m_poVNMger.getRoutePathErrorNum()==0){
						m_poVNMger.setRoutePathErrorOneTime(System.currentTimeMillis());
					}
					m_poVNMger.setRoutePathErrorNum(m_poVNMger.getRoutePathErrorNum() + 1);
					if (poStartPoint != null) {
						VLogInterface
								.getInterface()
								.LogAdd(" 网络访问失败之后,重新发起一次路线计算 1");
						m_poVNMger.SetNaviLoadStatus(0);
						poIVNInterface.VNInterfaceLoadNaviData(256, poStartPoint, poIVNInterface.VNInterfaceGetEndPos());
					} else if (poStartPoint == null && poEndPoint != null) {
						VLogInterface.getInterface().LogAdd(" 网络访问失败之后,重新发起一次路线计算 2");
						m_poVNMger.SetNaviLoadStatus(0);
						poIVNInterface.VNInterfaceLoadNaviData(256, poEndPoint, poIVNInterface.VNInterfaceGetEndPos());
					} else {
						VLogInterface.getInterface().LogAdd(" 网络访问失败之后,没有gps点,等待新的点的到来之后重新发起一次导航");
						m_poVNMger.SetNaviLoadStatus(1);
					}
					return bres;
				}
			} else {
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
				oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
				m_poVNMger.setPreNaviConfig(false);
				if(m_iType == 2){
					m_poVNMger.setPathVoiceType(596);
					return true;
				}
				oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_NETWORK_ERROR);
			}
			break;
		}
		case NAVI_PATHFIND_RN: {
			// Closes the dialogs. Type 2 sets voice type 595 and restores the config; other types
			// show the error dialog.
			m_oThreadGetData = null;
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
			if(m_iType == 2){
				m_poVNMger.setPathVoiceType(595);
				m_poVNMger.setPreNaviConfig(false);
				return true;
			}
			oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_TOO_ERROR);
			break;
		}
		case NAVI_PATHFIND_CANCELED: 
		{
			// Cancellation only closes the dialogs and clears the pending thread.
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
			m_oThreadGetData = null;
			break;
		}
		// These three codes are accepted (true) with no action.
		case NAVI_PATHFIND_ERROR_RN:
		case NAVI_PATHFIND_NETWORK_RN:
		case NAVI_PATHFIND_RN_RN:
			break;
		case NAVI_PATHFIND_SUCCESS_RN:
		{
			// Does the same data handover as success for non-walk types, but starts the image
			// manager even for the route book. It leaves the dialogs and the pending thread alone
			// and returns false.
			if (m_iType != 3) {
				if ((m_iStatus & 0x20) == 0) {
					m_poVNMger.m_poDataManager.putNaviData();
				}
				m_poVNMger.ImageManagerStart();
				m_poVNMger.setRoutePathErrorNum(0);
			}
			return bres;
		}
		case NAVI_PATHFIND_SUCCESS_INNAVI:
		{
			// Like success, but it never opens the map screen. The pending thread is cleared only
			// for non-walk types.
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
			if (m_iType != 3) {
				if ((m_iStatus & 0x20) == 0) {
					m_poVNMger.m_poDataManager.putNaviData();
				}
				m_oThreadGetData = null;
				if (m_iType != 1) {
					m_poVNMger.ImageManagerStart();
					m_poVNMger.setRoutePathErrorNum(0);
				}
			}
			break;
		}
		case	NAVI_PATHFIND_CANCELED_INANVI:
		{
			// Only restores the route config.
			m_poVNMger.setPreNaviConfig(false);
			break;
		}
		case NAVI_PATHFIND_TIMEOUT:
		{
			//设置算路超时
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE_ROUTE);
			// Swaps the progress dialogs for the timeout dialog and leaves the pending thread to
			// the worker.
			oActivity.removeDialog(NaviEngineDialog.DIALOG_PATHFIND_STATE);
			oActivity.showDialog(NaviEngineDialog.DIALOG_PATHFIND_TIMEOUT);
			break;
		}
		case NAVI_PATHFIND_INPUT_PARSE_ERROR: 
		{
			// Recalculates at once through ReNavi_TimeOut, without showing any dialog.
			ReNavi_TimeOut();// 解析错误，直接调用重新算路线。
			break;
		}
		default:
			return bres;
		}
		bres = true;
		return bres;
	};

	public static void ReNavi_TimeOut() {
		// Reruns the last request from its stored start and end. If either is missing,
		// NAVI_PATHFIND_ERROR is posted with arg2 -1. Type 3 reruns the walk and type 1 the route
		// book, while types 0 and 2 go through VNInterfaceLoadInNaviData. A retried driving
		// request (type 0) therefore becomes type 2 from then on.
		GemoPoint tempCoorStart = VNInterface.GetInstance()
				.VNInterfaceGetStartPos();
		GemoPoint tempCoorEnd = VNInterface.GetInstance().VNInterfaceGetEndPos();
		// 用原起终点重新算路线
		if (tempCoorStart == null || tempCoorEnd == null) {
			m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
					NAVI_PATHFIND_ERROR, -1));
		} else {
			if (m_iType == 3) {
				VNInterface.GetInstance().VNInterfaceLoadWalkData(
						tempCoorStart, tempCoorEnd, m_iStatus);
			} else {
				// 从导航状态发起失败处理
				NaviManager.getInstance().writeNavitoLog("点击重试之后进行路线计算");
				if (1 != m_iType) {
					VNInterface.GetInstance().VNInterfaceLoadInNaviData(
							m_iStatus, tempCoorStart, tempCoorEnd);
				} else {
					VNInterface.GetInstance().VNInterfaceLoadRouteBookData(
							m_iStatus, tempCoorStart, tempCoorEnd);
				}
			}
		}
	}

	public static void startRouteLog(GemoPoint[] pTo, int iID) {
		// Ensures the shared log object exists, then calls the static route-info logger.
		if(m_poVNBindLog == null){
			m_poVNBindLog = new VNBindScLog();
		}
		VNBindScLog.LogAddNaviRouteInfoTXT(pTo, iID);
		
	}
	
	public static void startLog(GemoPoint poStart, GemoPoint poEnd) {
        // Starts the navigation log on the shared log object. The GPS log starts only when
        // MapNaviState bit 0x10 is set, and stopLog tests the same bit, so start and stop match
        // only if the bit stays the same in between.
        if(m_poVNBindLog == null){
            m_poVNBindLog = new VNBindScLog();
        }
        m_poVNBindLog.startNaviLog(poStart, poEnd);
        //判断是否自动navilog
        if ((0x10L & MapNaviState.getState()) > 0L) {
        	VNBindScLog.startNaviGpsLog();
        }
	}
	
	public void stopLog(){
		if(m_poVNBindLog == null){
            m_poVNBindLog = new VNBindScLog();
        }
		m_poVNBindLog.stopNaviLog();
        if ((0x10L & MapNaviState.getState()) > 0L) {
        	m_poVNBindLog.StopNaviGpsLog();
        }
	}
	
	public void setNaviLog(String strAdd){
		// These log helpers create the shared log object first, then call static VNBindScLog
		// methods.
		if(m_poVNBindLog == null){
            m_poVNBindLog = new VNBindScLog();
        }
		VNBindScLog.LogAddNavi(strAdd);	
	}
	
	public void setNaviGpsLog(int iType, int iAngle, String gpsS){
		if(m_poVNBindLog == null){
            m_poVNBindLog = new VNBindScLog();
        }
		VNBindScLog.LogAddNaviGps(iType, iAngle, gpsS);
	}
	
	public void setNaviLogNum(int iNum) {
        if (m_poVNBindLog == null) {
            m_poVNBindLog = new VNBindScLog();
        }
        VNBindScLog.setNaviNum(iNum);
    }

	public int getNaviLogNum() {
        if (m_poVNBindLog == null) {
            m_poVNBindLog = new VNBindScLog();
        }
		return VNBindScLog.getNaviNum();
	}
		
	public void Selectsimspeed(int ispeed){
		// The simulation controls, remaining-time getters and carToEndDistance use the manager
		// without a null check, so they need an existing manager.
		m_poVNMger.Selectsimspeed(ispeed);
	}
	
	public void SimPause(){
		m_poVNMger.SelectsimPause();
	}

	public void SimStart(){
		m_poVNMger.SelectsimStart();
	}
	
	public void SimPreSoundPoint(){
		m_poVNMger.SelectsimPreSound();
	}
	
	public void SimNextSoundPoint(){
		m_poVNMger.SelectsimNextSound();
	}
	
	public int simSpeedLever() {
		return m_poVNMger.simspeedlever();
	}
	
	public boolean simRunState(){
		return m_poVNMger.simRunState();
	}
	
	public int NaviLeftHour(){
		return m_poVNMger.getHour();
	}
	
	public int NaviLeftMinute(){
		return m_poVNMger.getMinute();
	}
	
	public int NaviLeftSecond(){
		return m_poVNMger.getSecond();
	}
	
	public int carToEndDistance(){
		return m_poVNMger.bindToEndLineDis();
	}
	
	public void VNInterfaceStopBatteryLevel() {
		if(m_poVNBindLog == null){
            m_poVNBindLog = new VNBindScLog();
        }
		m_poVNBindLog.StopBatteryLevel();
	}
	
	public RouteBookInfo VNIntefaceGetRouteBook() {
		// Route book of the route index set through VNInterfaceSetBookIndex and read back with
		// GetPathID.
		if (m_poVNMger != null && m_poVNMger.m_poDataManager.getMerge() != null) {
			return m_poVNMger.m_poDataManager.getMerge().getRouteBookInfo(VNInterfaceGetRouteIndex());
		}
		return null;
	}
	
	public int VNInterfaceGetDataSize() {
		// Number of calculated paths, or 0 when there is no merge data.
		if (m_poVNMger != null && m_poVNMger.m_poDataManager.getMerge() != null) {
			return m_poVNMger.m_poDataManager.getMerge().getPathSize();
		}
		return 0;
	}
	
	public void VNInterfaceSetRouteSumInfoSize(int iSize) {
		if (m_poVNMger != null) {
			m_poVNMger.m_poDataManager.setBaseID(iSize);
		}
	}
	
	public int VNInterfaceGetRouteSumInfoSize() {
		// Reads the value set by VNInterfaceSetRouteSumInfoSize, without a manager check.
		return m_poVNMger.m_poDataManager.getBaseID();
	}
	
	public void VNInterfaceSetVNaviPathData(String sKey, GemoPoint coor1, GemoPoint coor2, byte[] bData) {
		// This method and the next two store, remove and look up path data under a string key in
		// the manager's path store.
		m_poVNMger.m_poVNaviPath.DatResult(sKey, coor1, coor2, bData);
	}
	
	public void VNInterfaceDeleteVNaviPathData(String sKey) {
		m_poVNMger.m_poVNaviPath.DeleteBeamClass(sKey);
	}
	
	public BeamClass VNInterfaceGetVNaviPath(String sKey) {
		return m_poVNMger.m_poVNaviPath.getBeamClass(sKey);
	}
	
	public int[] VNInterfaceGetArrowID(){
		return m_poVNMger.getArrowID();
	}
	
	/**
	 * 功能：RouteBookInfoLoad
	 * 
	 * 路书计算
	 * 
	 * @param coor1
	 *            起点
	 * @param coor2
	 *            终点
	 */
	public void VNInterfaceLoadRouteBookData(int iStatus, GemoPoint coor1,
			GemoPoint coor2) {
		// Route-book calculation, using the same validation, error codes and reporting as the
		// driving load.
		VLogInterface.getInterface().LogAdd(" 开始路书计算  " + coor1.x
				+ "," + coor1.y + "," + coor2.x + "," + coor2.y);
		if (m_poVNMger != null) {
			if (coor1 != null && coor1.m_ierrorCode == -1 && coor1.x > 0
					&& coor1.y > 0) {
				if (coor2 != null && coor2.m_ierrorCode == -1 && coor2.x != 0
						&& coor2.y != 0) {
					if (m_poVNMger != null) {
						for (int ii = 0; ii < 1; ii++) {
							GemoPoint poTemp = m_poVNMger.getPathData(ii);
							if (poTemp != null && (poTemp.m_ierrorCode != -1
									|| poTemp.x <= 0 || poTemp.y <= 0)) {
								InternalParamterPass.getInstance().SetPathFinderErrorCode(2403, false);
								m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
										NAVI_PATHFIND_ERROR, 0));
								return;
							}
						}
					}
					
					//log上传
					RequestParams buffer = setLogStrBuffer(coor1, coor2);				
					NaviManager.getInstance().reportEvent(3100000, buffer);
					
					if (coor1.m_ierrorCode == -1 && coor2.m_ierrorCode == -1) {
						if (m_oThreadGetData == null) {
							// NAVI_PATHFIND_SUCCESS (1) is passed as the type, and run sends type
							// 1 to LoadRouteData. This is the only load method that reaches that
							// loader.
							m_oThreadGetData = new ThreadGetData(iStatus, coor1,
									coor2, NAVI_PATHFIND_SUCCESS);
							m_oThreadGetData.start();
						}
					} else {
						m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
								NAVI_PATHFIND_ERROR, 0));
					}
				} else {
					InternalParamterPass.getInstance().SetPathFinderErrorCode(2402, false);
					m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
							NAVI_PATHFIND_ERROR, 0));
				}
			} else {
				InternalParamterPass.getInstance().SetPathFinderErrorCode(2401, false);
				m_Handler.sendMessage(m_Handler.obtainMessage(MSG_BASE_NAVI,
						NAVI_PATHFIND_ERROR, 0));
			}
		}
	}
	
	public LineInfo VNInterfaceGetLineInfo(int iPathIndex){
		// Null when the manager or its data manager is missing.
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			return m_poVNMger.m_poDataManager.getLineInfo(iPathIndex);
		}
		return null;
	}
	
	public String VNInterfaceGetLimitWord(int iPathIndex){
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			// A walking route has no driving line, so there is no limit word.
			LineInfo line = m_poVNMger.m_poDataManager.getLineInfo(iPathIndex);
			return line == null ? null : line.getLimitWord();
		}
		return null;
	}
	
	public int VNInterfaceGetRouteIndex() {
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			return m_poVNMger.m_poDataManager.GetPathID();
		}
		return -1;
	}
	
	public void VNInterfaceSetBookIndex(int iIndex) {
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			// The index also decides which route book VNIntefaceGetRouteBook returns.
			m_poVNMger.m_poDataManager.SetPathID(iIndex);
			// the route info describes the chosen route
			m_poVNMger.SetNaviRouteInfo();
		}
	}
	
	public RectPoint VNInterfaceGetRect(int iIndex) {
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null && m_poVNMger.m_poDataManager.getMergeData() != null) {
			return m_poVNMger.m_poDataManager.getMergeData().m_Rect;
		}
		return null;
	}
	
	public RectPoint VNInterfaceGetWalkRect() {
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			return m_poVNMger.m_poDataManager.getWalkPath().getRectPoint();
		}
		return null;
	}
	public void VNInterfaceDownLoalVoiceFile() {
		// Called first in ThreadGetData.run, on the worker thread, before guidance is stopped.
		if (m_poVNMger != null) {
			m_poVNMger.checkPolyVersion();
			m_poVNMger.checkVoiceXmlData();
		}
	}
		
	public void VNInterfaceVoiceStop(){
		// Clears the voice download data only when the downloader exists.
		if (m_poVNMger != null && m_poVNMger.m_poPolyDown != null) {
			m_poVNMger.m_poPolyDown.clearData();
		}
	}
	
	public void VNInterfacePauseNavi(){
		if (m_poVNMger != null ) {
			// Pause and resume forward to the manager and do nothing without one.
			m_poVNMger.SuspendNavi();
		}
	}
	
	public void VNInterfaceResumeNavi(){
		if (m_poVNMger != null ) {
			m_poVNMger.ResumeNavi();
		}
	}
	
	public VNSoundInterface VNInterfaceSoundInterface() {
		if (m_poVNMger != null) {
			// Exposes the manager's sound player, or null without a manager.
			return m_poVNMger.m_poSoundPlayer;
		}
		return null;
	}
	
	public void VNInterfaceSoundPathString(String[] strX){
		VNSoundPlayerRes.setNaviPathString(strX);
	}
	
	public void VNInterfaceSetPathTurnSize() {
		m_poVNMger.setTurnSize();
	}
	public void VNInterfaceSetPathTurnSize2() {
		m_poVNMger.setTurnSize2();
	}
	
	public int VNInterfaceGetPathTurnSize() {
		return m_poVNMger.getTurnSize();
	}
	
	//行车  步行测试使用开始偏航重算
	public void VNInterfaceTestRestart(){
		// The test hooks act only when the manager and its static DataTemp both exist.
		if (m_poVNMger != null && VNaviDataManager.m_poDataTemp != null) {
			DataTemp.SetRestartNavi();
		}
	}
	
	//测试：设置POI
	public void VNInterfaceTestSetPoi(){
		if (m_poVNMger != null && VNaviDataManager.m_poDataTemp != null) {
			DataTemp.SetPoi();
		}
	}
	
	//测试：获取POI点
	public void VNInterfaceTestSetListPoi(){
		if (m_poVNMger != null && VNaviDataManager.m_poDataTemp != null) {
			VNaviDataManager.m_poDataTemp.getPoint();
		}
	}
	
	//获取图片数据
	public ImagePngData VNInterfaceGetPng(ImageInfo poInfo){
		if (m_poVNMger != null) {
			// Null without a manager.
			return m_poVNMger.GetImagePngData(poInfo);
		}
		return null;
	}
	
	public Map<String, String> GetNetHeader() {
		if (m_poVNMger != null) {
			return m_poVNMger.getRouteURLHeadInfo();
		}
		return null;
	}
	
	public void clearNaviMerge() {
		// Clears the calculated route data through the data manager.
		if (m_poVNMger != null && m_poVNMger.m_poDataManager != null) {
			m_poVNMger.m_poDataManager.clearNaviData();
		}
	}
	
	public int getEngineType() {
		// Returns 1 after a walk load on this object, 0 after a driving load, and -1 before
		// either.
		return engineType;
	}
}
