package com.evleria.navi.dataprocessing;

import android.os.Handler;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.VNaviThread.VNaviBindThread;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.pub.VNaviReqInfo;

/**
 * 导航数据的协调管理类
 * 
 */
public class VNaviDataManager extends NaviInterface implements
		NaviEngineInterface, NaviVoiceInterface {

	public static DataTemp m_poDataTemp = null;

	public DataManager m_poDataManager = null; // DataManager对象
	public GemoPoint[] m_mcGPSPoint = null; // 保存最新的Gps点坐标
	public GemoPoint[] m_mcGpsPointFindPath = null; // 保存最新的Gps点坐标 重新规划航线用
	public GemoPoint[] m_mcGpsMatchPoint = null; // 保存原始坐标

	public VNaviReqInfo m_poVNaviReqInfo; // 导航请求信息
	public VNaviBindThread m_poVNaviBindThread; // 绑路请求的线程
	public PositionInfo m_poVNaviPosInfo;

	boolean m_bClear = false;
	public int m_nStatus; // 当前导航状态
	public int m_iSpeed;
	public int m_nMode; // 当前导航模式

	public int m_nCountFailed; // 发送绑路请求失败的累计计数
	public int m_nVNaviEndCount; // 线程暂停计数器

	int m_nmcCountFindPath; // m_mcGpsPointFindPath 的点数
	String m_nStartPointList;
	NaviEngine2 m_pNaviEngine;
	Handler m_handler;
	boolean m_bRunning;
	int m_numGpsMatchCount;
	long m_iPreGpsTime;
	boolean m_bStopNaviState;
	boolean reNavi;

	// 函 数 名 称:  RouteAngleSchem
	// 功 能 描 述:  把最近的匹配GPS点(不足时用找路GPS点)拼成坐标串,bGoogle为true时拼x并记录起点列表,否则拼y。
	// 参 数:  bGoogle --true取x坐标,false取y坐标
	// 返 回 值:  String 坐标串,没有可用点时为null
	public String RouteAngleSchem(boolean bGoogle) {
		// Mode 128 never yields a coordinate string.
		if (128 == m_nMode) {
			return null;
		}
		// With no matched points, the route-planning GPS points are used instead. Fewer than 5 of
		// them gives null.
		if (m_numGpsMatchCount < 1) {
			// 起点
			if (bGoogle) {
				// Only when bGoogle is true, the request start point is appended as x/3600000.0
				// "-" y/3600000.0. A new group begins with "|" and entries within a group are
				// joined by ",". Example: x = 419040000 gives 116.4. This happens even when the
				// method later returns null.
				if (m_nStartPointList == null || m_nStartPointList.equals("")) {
					m_nStartPointList = (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0)
							+ "-" + (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
				} else {
					m_nStartPointList += "|"
							+ (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0)
							+ "-" + (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
				}

			}
			if (m_nmcCountFindPath < 5) {
				return null;
			}
			String strRoute = null;
			for (int i = 0; i <= m_nmcCountFindPath - 1; i++) {
				// Any missing point, or one with x or y equal to 0, makes the whole result null.
				// Entries already added to m_nStartPointList stay.
				if (m_mcGpsPointFindPath == null
						|| m_mcGpsPointFindPath[i] == null
						|| m_mcGpsPointFindPath[i].x == 0
						|| m_mcGpsPointFindPath[i].y == 0) {
					return null;
				}
				if (bGoogle) {
	
					if (strRoute == null) {
						strRoute = m_mcGpsPointFindPath[i].x + "";
					} else {
						strRoute += "," + m_mcGpsPointFindPath[i].x;
					}
					if (m_nStartPointList == null || m_nStartPointList.equals("")) {
						m_nStartPointList = (m_mcGpsPointFindPath[i].x / 3600000.0)
								+ "-"
								+ (m_mcGpsPointFindPath[i].y / 3600000.0);
					} else {
						m_nStartPointList += ","
								+ (m_mcGpsPointFindPath[i].x / 3600000.0)
								+ "-"
								+ (m_mcGpsPointFindPath[i].y / 3600000.0);
					}
				} else {
					if (strRoute == null) {
						strRoute = m_mcGpsPointFindPath[i].y + "";
					} else {
						strRoute += "," + m_mcGpsPointFindPath[i].y;
					}
				}
			}
			return strRoute;
		}
		// 起点
		if (bGoogle) {
			if (m_nStartPointList == null || m_nStartPointList.equals("")) {
				m_nStartPointList = (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0)
						+ "-" + (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
			} else {
				m_nStartPointList += "|"
						+ (m_poVNaviReqInfo.m_Coordinate1.x / 3600000.0) + "-"
						+ (m_poVNaviReqInfo.m_Coordinate1.y / 3600000.0);
			}
		}

		String strRoute = null;
		// Matched points are read from index 0 to m_numGpsMatchCount-1, so the array must hold at
		// least that many.
		for (int i = 0; i <= m_numGpsMatchCount - 1; i++) {
			if (m_mcGpsMatchPoint == null || m_mcGpsMatchPoint[i] == null
					|| m_mcGpsMatchPoint[i].x == 0
					|| m_mcGpsMatchPoint[i].y == 0) {
				return null;
			}
			if (bGoogle) {
				if (strRoute == null) {
					strRoute = m_mcGpsMatchPoint[i].x + "";
				} else {
					strRoute += "," + m_mcGpsMatchPoint[i].x;
				}
				if (m_nStartPointList == null || m_nStartPointList.equals("")) {
					m_nStartPointList = (m_mcGpsMatchPoint[i].x / 3600000.0)
							+ "-" + (m_mcGpsMatchPoint[i].y / 3600000.0);
				} else {
					m_nStartPointList += ","
							+ (m_mcGpsMatchPoint[i].x / 3600000.0) + "-"
							+ (m_mcGpsMatchPoint[i].y / 3600000.0);
				}
			} else {
				if (strRoute == null) {
					strRoute = m_mcGpsMatchPoint[i].y + "";
				} else {
					strRoute += "," + m_mcGpsMatchPoint[i].y;
				}

			}
		}
		return strRoute;
	}

	// 函 数 名 称:  stopState
	// 功 能 描 述:  设置停止导航状态,未运行时始终为false。
	// 参 数:  bPause 停止状态
	// 返 回 值:  void
	public void stopState(boolean bPause) {
		// While navigation is not running, the stop state is always forced back to false.
		m_bStopNaviState = bPause;
		if (!this.m_bRunning) {
			m_bStopNaviState = false;
		}
	}

	/**
	 * 清除导航引擎的网络服务
	 */
	public void clearNetThread() {
		// The flag is set even when no engine exists yet.
		m_bClear = true;
		if (null != m_pNaviEngine) {
			m_pNaviEngine.clearNaviNetServer();
		}
	}

	// 函 数 名 称:  getAngle
	// 功 能 描 述:  小车图标转向，每次按比例转过一部分角度。
	// 参 数:  iAngle--当前车图标角度；iNewAngle--目标角度；iTimes--每次转过的十分比。
	// 返 回 值:  int
	public int getAngle(int iAngle, int iNewAngle, int iTimes) {
		// Turns along the shorter arc by iTimes tenths of the gap. Integer division truncates.
		// Example: 10 toward 350 with iTimes 5 steps back 10 to 0. A gap of 1 with iTimes 5 gives
		// no movement.
		if (iAngle == iNewAngle)
			return iAngle;
		int angle = iNewAngle - iAngle;
		if (angle > 0) // 加角度
		{
			if (angle < 180) {
				iAngle += angle * iTimes / 10;
			} else {
				iAngle -= (360 - angle) * iTimes / 10;
				if (iAngle < 0)
					iAngle += 360;

			}
		} else // 减角度
		{
			if (angle > -180) {
				iAngle += angle * iTimes / 10;
			} else {
				// Wraps the negative gap to the short positive arc. From 350 toward 10 the gap is
				// -340, which becomes 20, so the angle moves to 360 with iTimes 5.
				angle = 360 + angle;
				iAngle += angle * iTimes / 10;
				if (iAngle > 360)
					iAngle -= 360;
			}
		}

		return iAngle;
	}

	/**
	 * Collects the route points around [ibeginIndex, iendIndex], widening up to 5 points each way
	 * until each side covers at least 50 of m_pCurToEndDis, which shrinks toward the route end. An
	 * iendIndex of 0 is treated as equal to ibeginIndex.
	 */
	public GemoPoint[] addArrow(int ibeginIndex, int iendIndex) {
		int distNum = 6;
		int i = 0;
		int j = 0;
		if (iendIndex == 0) {
			iendIndex = ibeginIndex;
		}
		int backwardLength = 0;
		int forwardLength = 0;
		int backwardIndex = 0;
		int forwardIndex = 0;
		// 向前后寻找点，保证距离达到50M
		for (i = 1; i < distNum; i++) {
			// Backward span = distance-to-end at the earlier point minus that at ibeginIndex. When
			// the route start is reached first, backwardIndex stays at 0.
			if (backwardLength < 50 && ibeginIndex - i >= 0) {
				backwardLength = m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex
						- i]
						- m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex];
				backwardIndex = ibeginIndex - i;
			} else if (backwardLength < 50 && ibeginIndex - i < 0) {
				backwardIndex = 0;
			}
			if (forwardLength < 50
					&& ibeginIndex + i < m_poDataManager.getMergeData().m_PointNum) {
				forwardLength = m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex]
						- m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex
								+ i];
				forwardIndex = iendIndex + i;
			} else if (forwardLength < 50
					&& ibeginIndex + i >= m_poDataManager.getMergeData().m_PointNum) {
				forwardIndex = m_poDataManager.getMergeData().m_PointNum - 1;
			}
			if (backwardLength >= 50 && forwardLength >= 50) {
				break;
			}
		}
		// The array holds forwardIndex - backwardIndex + 1 points. Each end is either a real route
		// point or an interpolated point.
		GemoPoint[] mcCurveArray = new GemoPoint[forwardIndex - backwardIndex
				+ 1];
		int pomr_x = 0;
		int pomr_y = 0;
		int porl_x = 0;
		int porl_y = 0;
		// Strictly over 50 only. At exactly 50 the real point is kept. The nonzero check keeps the
		// divisor off zero.
		if (backwardLength > 50
				&& m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
						- m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex + 1] != 0) {
			// Interpolates on the segment backwardIndex to backwardIndex+1 to reach the point
			// exactly 50 before ibeginIndex. Example: distances 180, 120 and begin 100 give
			// (180-50-100)/(180-120) = 0.5, so the segment midpoint is used.
			int dif_x = (m_poDataManager.getMergeData().m_Point
					.get(backwardIndex + 1).x - m_poDataManager.getMergeData().m_Point
					.get(backwardIndex).x)
					* (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- 50 - m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex + 1]);
			int dif_y = (m_poDataManager.getMergeData().m_Point
					.get(backwardIndex + 1).y - m_poDataManager.getMergeData().m_Point
					.get(backwardIndex).y)
					* (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- 50 - m_poDataManager.getMergeData().m_pCurToEndDis[ibeginIndex])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex]
							- m_poDataManager.getMergeData().m_pCurToEndDis[backwardIndex + 1]);
			pomr_x = dif_x
					+ m_poDataManager.getMergeData().m_Point
							.get(backwardIndex).x;
			pomr_y = m_poDataManager.getMergeData().m_Point
					.get(backwardIndex).y
					+ dif_y;

		}
		// Same interpolation forward, on the segment forwardIndex-1 to forwardIndex, for the point
		// 50 past iendIndex.
		if (forwardLength > 50
				&& m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex - 1]
						- m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex] != 0) {
			int dif_x = (m_poDataManager.getMergeData().m_Point
					.get(forwardIndex).x - m_poDataManager.getMergeData().m_Point
					.get(forwardIndex - 1).x)
					* (50
							- m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex] + m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex - 1])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex - 1] - m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex]);
			int dif_y = (m_poDataManager.getMergeData().m_Point
					.get(forwardIndex).y - m_poDataManager.getMergeData().m_Point
					.get(forwardIndex - 1).y)
					* (50
							- m_poDataManager.getMergeData().m_pCurToEndDis[iendIndex] + m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex - 1])
					/ (m_poDataManager.getMergeData().m_pCurToEndDis[forwardIndex - 1] - m_poDataManager
							.getMergeData().m_pCurToEndDis[forwardIndex]);
			porl_x = dif_x
					+ m_poDataManager.getMergeData().m_Point
							.get(forwardIndex - 1).x;
			porl_y = m_poDataManager.getMergeData().m_Point
					.get(forwardIndex - 1).y
					+ dif_y;

		}
		GemoPoint RGML = new GemoPoint();
		GemoPoint RGHL = new GemoPoint();
		if (backwardLength > 50) {
			if (forwardLength > 50) {
				RGML.x = pomr_x;
				RGML.y = pomr_y;
				mcCurveArray[0] = RGML;
				for (i = 1, j = backwardIndex + 1; i < forwardIndex
						- backwardIndex; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
				RGHL.x = porl_x;
				RGHL.y = porl_y;
				mcCurveArray[forwardIndex - backwardIndex] = RGHL;
			} else {
				RGML.x = pomr_x;
				RGML.y = pomr_y;
				mcCurveArray[0] = RGML;
				for (i = 1, j = backwardIndex + 1; i < forwardIndex
						- backwardIndex + 1; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
			}
		} else {
			if (forwardLength > 50) {
				for (i = 0, j = backwardIndex; i < forwardIndex - backwardIndex; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
				RGHL.x = porl_x;
				RGHL.y = porl_y;
				mcCurveArray[forwardIndex - backwardIndex] = RGHL;
			} else {
				for (i = 0, j = backwardIndex; i < forwardIndex - backwardIndex
						+ 1; i++, j++) {
					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);

					mcCurveArray[i] = m_poDataManager.getMergeData().m_Point
							.get(j);
				}
			}
		}
		return mcCurveArray;
	}

	public void setNavi_Handler(Handler mHandler) {
		m_handler = mHandler;
		// m_poDataTemp is static and must already be set, or this call fails.
		m_poDataTemp.SetHandler(m_handler);
	}

	// 函 数 名 称:  getCurGPSMapCoordinate
	// 功 能 描 述: 获取当前GPS原始经纬度信息
	// 参 数:  none
	// 返 回 值:  GemoPoint
	public GemoPoint getCurGPSMapCoordinate() {
		
		// Index 0 holds the latest raw GPS point.
		if (m_mcGPSPoint != null) {
			if (m_mcGPSPoint[0] != null) {
				return m_mcGPSPoint[0];
			}
		}
		return null;
	}

	// 函 数 名 称:   VNInterfaceBindDist
	// 功 能 描 述:  通知UI并启动绑路线程重新绑路
	// 返 回 值:  void
	public void VNInterfaceBindDist() {
		// Acts only while the pause counter is not positive and a current GPS point exists.
		if (m_nVNaviEndCount <= 0 && getCurGPSMapCoordinate() != null) {
			// 如果线程没有暂停
			if (m_handler != null) {
				m_handler.sendMessage(m_handler.obtainMessage(
						1281, 2, -1));
			}
			// The bind thread is built once with the bind URL and reused on later calls.
			if (m_poVNaviBindThread == null) {
				m_poVNaviBindThread = new VNaviBindThread(
						VNaviDataManager.this,
						NaviConfigInterface.getInterface().GetURL(
								NaviConfigInterface.URLConfig.BindURL));
			}
			// 起动绑路线程
			m_poVNaviBindThread.Update();

		}
	}

	// 函 数 名 称:   VNBIndReNavi
	// 功 能 描 述:  绑路偏离距离过大的时候，通知UI重新导航。
	// 返 回 值:  void
	public void VNBIndReNavi(int distCoordinate) {
		if (m_nVNaviEndCount <= 0) {
			if (m_mcGPSPoint != null && m_mcGPSPoint.length > 0) {
				if (m_mcGPSPoint[0] != null) {
					VNBindScLog
							.LogAddNavi(VNBindScLog.getNaviNum()
									+ ","
									+ m_mcGPSPoint[0].x
									/ 3600000.0
									+ ","
									+ m_mcGPSPoint[0].y
									/ 3600000.0
									+ ","
									+ ","
									+ ","
									+ ","
									+ ","
									+ distCoordinate
									+ ","
									+ ","
									+ ","
									+ ","
									+ " Dest");
				}
			}
			// 模式512/1024时偏离阈值为25米，否则为80米
			if (m_nMode == 512
					|| m_nMode == 1024) {
				// Re-navigation goes ahead only when distCoordinate is below the threshold. At or
				// above it, the method returns with nothing changed.
				if (distCoordinate >= 25) {
					return;
				}
			} else if (distCoordinate >= 80) {
				return;
			}
			setReNaviTurnStatus();
			// 准备播放下个提示的参数
			if (m_poDataManager.getMergeData() != null) {
				m_poDataManager.getMergeData().m_bVoiceReady = false;
			}

			// 自动检测过程中，用户已经偏航
			reNavi = true;
			m_poVNaviPosInfo.PositionInfoSetPause(true);
			m_nCountFailed = 0; // 绑路发送计数归0
			if (m_handler != null && m_nVNaviEndCount <= 0) {
				m_handler.sendMessage(m_handler.obtainMessage(
						1281, 3, -1));
				// Bit 0x100 marks the status as re-navigating. Other status bits are kept.
				m_nStatus |= 0x100;

				VNSoundPlayerRestart();
				if (m_mcGPSPoint != null && m_mcGPSPoint.length > 0) {
					if (m_mcGPSPoint[0] != null) {
						VNBindScLog
								.LogAddNavi(VNBindScLog.getNaviNum() + ","
										+ m_mcGPSPoint[0].x / 3600000.0
										+ "," + m_mcGPSPoint[0].y
										/ 3600000.0 + "," + "," + "," + ","
										+ "," + "," + "," + ",reNavi");
					}
				}
			}
		}

	}

	// 函 数 名 称:   getIsOpenNavi
	// 功 能 描 述:  根据最近四次原始GPS的方向与绑路方向的差值及绑路距离，判断是否偏离
	// 返 回 值:  boolean 方向差不小于30度或绑路距离大于150时为true
	public boolean getIsOpenNavi() {
		// 绑路坐标是否存在
		if (m_mcGPSPoint == null
				|| m_poVNaviPosInfo.m_PreBindCoordinate == null) {
			// The checks below need m_mcGPSPoint to hold at least 4 entries. A point counts only
			// if x or y is positive.
			return false;
		} else {
			GemoPoint m_mcGPS_PT1 = new GemoPoint();
			// 原始经纬度坐标是否存在
			if (m_mcGPSPoint[3] != null
					&& (m_mcGPSPoint[3] == null || m_mcGPSPoint[3].x > 0 || m_mcGPSPoint[3].y > 0)) {
				if (m_mcGPSPoint[2] != null
						&& (m_mcGPSPoint[2] == null || m_mcGPSPoint[2].x > 0 || m_mcGPSPoint[2].y > 0)) {
					// PT1 averages the two older points [3],[2] and PT2 the two newer [1],[0], so
					// PT1 to PT2 is the recent GPS heading.
					m_mcGPS_PT1.x = (m_mcGPSPoint[3].x + m_mcGPSPoint[2].x) / 2;
					m_mcGPS_PT1.y = (m_mcGPSPoint[3].y + m_mcGPSPoint[2].y) / 2;
					if (m_mcGPSPoint[1] != null
							&& (m_mcGPSPoint[1] == null
									|| m_mcGPSPoint[1].x > 0 || m_mcGPSPoint[1].y > 0)) {
						if (m_mcGPSPoint[0] != null
								&& (m_mcGPSPoint[0] == null
										|| m_mcGPSPoint[0].x > 0 || m_mcGPSPoint[0].y > 0)) {
							GemoPoint m_mcGPS_PT2 = new GemoPoint();
							m_mcGPS_PT2.x = (m_mcGPSPoint[1].x + m_mcGPSPoint[0].x) / 2;
							m_mcGPS_PT2.y = (m_mcGPSPoint[1].y + m_mcGPSPoint[0].y) / 2;

							GemoPoint Middle_mcGPS = new GemoPoint();
							Middle_mcGPS.x = (m_mcGPSPoint[3].x + m_mcGPSPoint[2].x
									+ m_mcGPSPoint[1].x + m_mcGPSPoint[0].x) / 4;
							Middle_mcGPS.y = (m_mcGPSPoint[3].y + m_mcGPSPoint[2].y
									+ m_mcGPSPoint[1].y + m_mcGPSPoint[0].y) / 4;
							// 原始两点测向
							int iGpsDegree0 = (int) PubFunction.GetLineAngle(
									m_mcGPS_PT1, m_mcGPS_PT2);
							// 绑路点和中间点测向
							int iGpsDegree1 = (int) PubFunction.GetLineAngle(
									m_poVNaviPosInfo.m_PreBindCoordinate[3],
									Middle_mcGPS);
							// The road direction runs from bound point [3] to its next point.
							int iPointDegree = (int) PubFunction.GetLineAngle(
									m_poVNaviPosInfo.m_PreBindCoordinate[3],
									m_poVNaviPosInfo.m_nBindNextPointID[3]);
							int istep0 = Dist(iGpsDegree0, iPointDegree);
							int istep1 = Dist(iGpsDegree1, iPointDegree);
							if (m_mcGPSPoint != null
									&& m_mcGPSPoint.length > 0) {
								if (m_mcGPSPoint[0] != null) {
									if (m_poVNaviPosInfo.gpsBindDistance != null
											&& m_poVNaviPosInfo.gpsBindDistance.length > 0) {
										VNBindScLog
												.LogAddNavi(VNBindScLog
														.getNaviNum()
														+ ","
														+ m_mcGPSPoint[0].x
														/ 3600000.0
														+ ","
														+ m_mcGPSPoint[0].y
														/ 3600000.0
														+ ","
														+ ","
														+ ","
														+ ","
														+ ","
														+ istep0
														+ ","
														+ m_poVNaviPosInfo.gpsBindDistance[0]
														+ ", Angle");
									}
								}
							}
							// Off route when the heading differs from the road by 30 degrees or
							// more, or the bind distance is over 150.
							if (istep0 >= 30
									|| m_poVNaviPosInfo.gpsBindDistance[0] > 150) {
								return true;
							} else {
								return false;
							}

						}
					}
				}
			}
		}

		return false;

	}

	/**
	 * Returns the smaller angle between two headings, from 0 to 180. Example: 350 and 10 give
	 * (340+360)%360 = 340, then 360-340 = 20. Inputs are expected in 0..359, since a negative sum
	 * makes % negative.
	 */
	int Dist(int iAngleState, int iTargetAngle) {
		int iDif = (iAngleState - iTargetAngle + 360) % 360;
		if (iDif > 180) {
			iDif = 360 - iDif;
		}
		return iDif;
	}

	// 函 数 名 称:  getStrainPoint
	// 功 能 描 述:  定点的时候对坐标做平滑处理
	// 参 数:  GemoPoint md 当前坐标，GemoPoint poGpsCoord 定点的原始GPS经纬度
	// 返 回 值:  GemoPoint 被Starin过后的经纬度
	public GemoPoint getStrainPoint(GemoPoint md, GemoPoint poGpsCoord) {
		if (md != null && poGpsCoord != null) {
			// No smoothing after a gap of more than 1200 ms or at speed over 60. md is returned
			// and the timestamp reset.
			if (System.currentTimeMillis() - m_iPreGpsTime > 1200
					|| m_iSpeed > 60) {
				m_iPreGpsTime = System.currentTimeMillis();
				return md;
			}
			GemoPoint mcGPSPointTemp = new GemoPoint();
			mcGPSPointTemp.x = (int) ((md.x + poGpsCoord.x) * 0.8);
			mcGPSPointTemp.y = (int) ((md.y + poGpsCoord.y) * 0.8);
			// The timestamp is renewed on every call with both points present, so smoothing
			// applies only to closely spaced fixes.
			m_iPreGpsTime = System.currentTimeMillis();
			double distGps = GisToolSet.GetLonLatDist(mcGPSPointTemp, md);
			// A blended point more than 20 from md is discarded in favour of md.
			if (distGps > 20) {
				mcGPSPointTemp = md;
			}
			return mcGPSPointTemp;
		} else {
			// A null argument returns md as given, which may itself be null.
			return md;
		}

	}
}
