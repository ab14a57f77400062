package com.evleria.navi.dataprocessing;

import android.os.Handler;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImageManager;
import com.evleria.navi.image.ImageTools;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.soundplayer.VNSoundControler;
import com.evleria.navi.soundplayer.VNSoundPlayerRes;
import com.evleria.navi.soundplayer.VNSoundTools;

public class VNaviDataManager extends NaviInterface implements
		NaviEngineInterface, NaviVoiceInterface {

	/** 导航引擎数据管理类 */
	public DataManager m_poDataManager = null;
	public NaviSpecialInfoMgr m_pSpecialMgr = null;
	Handler m_handler;

	public NaviInfo m_poNaviInfo;
	
	public PositionInfo m_poVNaviPosInfo;
	public VNSoundControler     m_poSoundPlayer;     
	
	private int preRoundRouteID = -1;
	int m_LoopShowMapIndex;
	int m_ImgRouteID;

	public ImageManager  m_ImageManager;
	
	public int m_nMode;
	int m_RotationCount;
	boolean m_rotationState;
	short m_lastAngle;
	
	public GemoPoint m_nMapMarkPoint;

	// 设置导航信息
	boolean SetVNInfo() {
		// Refills m_poNaviInfo from the current position and the merged route data. It returns
		// false when there is no position or GetLength fails, and true otherwise. An existing
		// NaviInfo is cleared and reused rather than replaced.
		if (m_poVNaviPosInfo == null) {
			return false;
		}

		int iDis;
		int iLen;
		String pName = null;
		String pNextName = null;
		int iNaviID;
		int iRID;
		int TempRID;
		Route poRoute;
		Route pOldRoute = null;
		Route pNextRoute = null;

		StringBuffer strDisBuffer;

		if (m_poNaviInfo == null) {
			m_poNaviInfo = new NaviInfo();
		} else {
			ClearNaviInfo(m_poNaviInfo);
		}
		m_poNaviInfo.ResetVNInfo();
		m_pSpecialMgr.ServiceArea(m_poVNaviPosInfo.m_nRID, m_poNaviInfo);
		// A positive iRID is the route holding the next turn. -1 means no turn remains, so the
		// destination is shown with icon 502. Any other value falls back to icon 1.
		iRID = GetNextRouteID();
		// m_nLength is read only after GetLength succeeds.
		if (!GetLength())
			return false;
		iLen = m_poVNaviPosInfo.m_nLength;
		if (iRID > 0) {
			pOldRoute = GetRouteObj(iRID - 1);
			poRoute = GetRouteObj(iRID); // 获取要拐弯的路段的信息
			pName = GetNextRouteSoundName(iRID - 1);
			if (pOldRoute.m_bTurnType != 0)
				m_poNaviInfo.m_pTurnToName = VNSoundPlayerRes.getResString( // 转向
						pOldRoute.m_bTurnType, false);
			iNaviID = pOldRoute.m_nIconID;
			// When the turn is more than one route ahead, the routes in between are added using
			// the cumulative to-end distances. For example, 5000 at the next route's start and
			// 4200 at the turn route's start add 800 m.
			if (iRID > m_poVNaviPosInfo.m_nRID + 1) {
				pNextRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID + 1);
				iLen += (m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nStartPoint] 
							- m_poDataManager.getMergeData().m_pCurToEndDis[poRoute.m_nStartPoint]);
				
			}
			
		} else if (-1 == iRID) {
			iDis = m_poDataManager.getMergeData().m_nDisLeft;
			iLen = iDis;
			poRoute = null;
			iNaviID = 502;
			
		} else {
			poRoute = null;
			iNaviID = 1;
		}
		// 以下为没有Name时
		if (null == pName) {
			if (poRoute != null) {
				pName = GetNextRouteName(iRID);
				m_poNaviInfo.m_pTurnToName = "进入";
				// 获取道路种类
				if (poRoute.m_paeName == null)
					pName = new String(isRouteKindName(poRoute.m_iKind));
			} else {
				pName = new String("目的地");
				m_poNaviInfo.m_pTurnToName = "到达";
			}
		}

		// Distances under 1000 are shown as whole metres, for example 850 becomes "850米". Larger
		// values are formatted by getDisString.
		iDis = m_poDataManager.getMergeData().m_nDisLeft;
		if (iDis < 1000) {
			strDisBuffer = new StringBuffer();
			strDisBuffer.append(iDis);
			strDisBuffer.append("米");
		} else
			strDisBuffer = getDisString(iDis);
		String strDisLeft = strDisBuffer.toString();
		if (iLen < 1000) {
			strDisBuffer = new StringBuffer();
			strDisBuffer.append(iLen);
			strDisBuffer.append("米");
		} else
			strDisBuffer = getDisString(iLen);
		String strDis = strDisBuffer.toString();
		// 显示路口的情况(200米以内且需要拐弯)
		boolean zoom = (iLen < 200 && (1 != iNaviID));
		if (m_poNaviInfo != null) {
			m_poNaviInfo.m_nID = (short) iNaviID; // 拐弯图标ID
			m_poNaviInfo.m_ImageInfo = null;

			m_poNaviInfo.m_iRouteKind = 0;
			m_poNaviInfo.m_iNaviID = m_poVNaviPosInfo.m_nSoundPoint;

			if ((iLen >= 300)) {
				m_poNaviInfo.m_bZoomChange = false;
			} else {
				m_poNaviInfo.m_bZoomChange = true;
			}
			// Queues the next image for download only on data version 1.4 or later, and only while
			// the download index is before the last image.
			if ((m_poDataManager.getMergeData().m_DataVer >= 1.4)
					&& (m_poDataManager.getMergeData().m_vImageInfo != null)
					&& (m_ImageManager.getImageDownIndex() < m_poDataManager
							.getMergeData().m_vImageInfo.size() - 1)) {
				int temp = ImageCanNextDownLoad(m_poVNaviPosInfo.m_nRID,
						m_poVNaviPosInfo.m_nPointID + 1,
						m_poVNaviPosInfo.m_bindCoordinate);
				if (temp != -1) {
					ImageInfo tempImageInfo = m_poDataManager.getMergeData().m_vImageInfo
							.get(temp);
					if (null != tempImageInfo 
							&& !m_ImageManager.ImagePng_Exits(tempImageInfo)) {
						m_ImageManager.SetThreadDataIndex(tempImageInfo.m_DownloadIndex);
					}
				}
			}
			// From here poRoute is the current route, not the turn route. pName and iNaviID keep
			// the values found above.
			poRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			pNextRoute = GetRouteObj(m_poVNaviPosInfo.m_nRID);
			
			if (poRoute != null) {
				boolean LoopShow = false;
				// Scans forward for the first roundabout not yet shown. m_LoopShowMapIndex stops
				// the same index from being reported again.
				if (m_poDataManager.getMergeData().m_DataVer >= 2.1) {// 环岛显示
					int disLeft = m_poVNaviPosInfo.m_nLength;
					GemoPoint[] temploopGemo = null;
					for (int i = m_poVNaviPosInfo.m_nRID; i < m_poDataManager
							.getMergeData().m_nSubNum; i++) {
						TempRID = i;
						Route tempRoute = GetRouteObj(TempRID);
						if (TempRID != m_poVNaviPosInfo.m_nRID) { // 累加后续路段长度
							disLeft += (m_poDataManager.getMergeData().m_pCurToEndDis[tempRoute.m_nStartPoint]
									- m_poDataManager.getMergeData().m_pCurToEndDis[tempRoute.m_nEndPoint]);
						}
						if (m_LoopShowMapIndex != TempRID // 该ID环岛未显示过
								&& ((tempRoute.m_nLength > 0 && (tempRoute.m_nIconID == 29
										|| tempRoute.m_nIconID == 30)) || (tempRoute.m_Roundabout != null && tempRoute.m_Roundabout.size() > 0))) {
							LoopShow = true;
							// Unless the icon is 30, or this is route 0 with a roundabout list,
							// the geometry is taken from the following route. On the last route
							// that leaves tempRoute null.
							if ((tempRoute.m_nIconID != 30 && ((TempRID != 0) || (tempRoute.m_Roundabout == null)))) {
								if (TempRID != m_poDataManager.getMergeData().m_nSubNum - 1) {
									tempRoute = GetRouteObj(TempRID + 1);
									m_LoopShowMapIndex = TempRID;
								} else
									tempRoute = null;
							} else {
								m_LoopShowMapIndex = TempRID - 1;
							}
							if (tempRoute != null && tempRoute.m_Roundabout != null) {
								temploopGemo = new GemoPoint[tempRoute.m_Roundabout
										.size()];
								// An entry whose point index is out of range stays null in the
								// array.
								for (int pi = 0; pi < temploopGemo.length; pi++) {
									if (tempRoute.m_Roundabout.get(pi).m_RouteaboutPointIndex < m_poDataManager
											.getMergeData().m_Point.size()) {
										temploopGemo[pi] = m_poDataManager.getMergeData().m_Point
												.get(tempRoute.m_Roundabout
														.get(pi).m_RouteaboutPointIndex);
									}
								}
								
								 m_poNaviInfo.m_LoopGemo = temploopGemo;

								    // preRoundRouteID makes message 7 go out once per roundabout
								    // route index.
								    if(m_handler != null && preRoundRouteID != i){
                            	    	preRoundRouteID = i;
                            	    	m_handler.sendMessage(m_handler.obtainMessage(1281, 7, 0));
								    }
								break;
							}
						}
					}
				// With no roundabout found, the loop geometry is cleared and message 8 is sent on
				// every call.
				if (!LoopShow){
                	m_poNaviInfo.m_LoopGemo = null;
                	m_handler.sendMessage(m_handler.obtainMessage(1281, 8, 0));
				}
				}

				if ((m_poDataManager.getMergeData().m_DataVer >= 1.4)
						&& NaviConfigInterface
								.getInterface()
								.GetSQL_boolean(
										NaviConfigInterface.SQL.ImageShow)) { // 图片

					int disLeftImage = m_poVNaviPosInfo.m_nLength;
					boolean hasSoundName = false;
					int nNaviID = m_poVNaviPosInfo.m_nRID;
					TempRID = m_poVNaviPosInfo.m_nRID;

					// Walks forward while the summed distance stays within 500. Routes without a
					// usable image are skipped. The loop always stops at the first route that has
					// one.
					for (int imageI = m_poVNaviPosInfo.m_nRID; imageI < m_poDataManager
							.getMergeData().m_nSubNum - 1; imageI++) { // 判断剩余路程是不是有下一图片,并且那张图是在导航图新开始后的下一条
																		// 道路上
						nNaviID = imageI;
						pNextRoute = GetRouteObj(nNaviID);
						if (nNaviID != m_poVNaviPosInfo.m_nRID) {
							disLeftImage += (m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nStartPoint] 
							                  - m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nEndPoint]);
						}

						if (pNextRoute == null) {
							TempRID = nNaviID;
							break;
						}

						if (disLeftImage > 500) {
							TempRID = nNaviID;
							hasSoundName = false;
							break; // 超过500米不显示图片
						}
						if (pNextRoute.m_iImageIndex == -1
								|| m_poDataManager.getMergeData().m_vImageInfo
								     .get(pNextRoute.m_iImageIndex) == null
						     	|| m_poDataManager.getMergeData().m_vImageInfo
						     		.get(pNextRoute.m_iImageIndex).isNULL()) {
							TempRID = nNaviID;
							hasSoundName = false;
							continue;
						}
						hasSoundName = true;
						if (disLeftImage <= 500) { // 只有小于500米才判断是否满足条件显示
							TempRID = nNaviID;
							if (nNaviID > 0) {// 判断下个道路有没必要显示
								if (m_poVNaviPosInfo.m_nRID != nNaviID) {
									// Every route between the current one and the image route must
									// contain code 44 or 615, or be a length-2 list starting with
									// 581, before reaching 20. Otherwise hasSoundName becomes
									// false and the image is hidden.
									for (int judgeI = m_poVNaviPosInfo.m_nRID; judgeI < nNaviID; judgeI++) {
										Route judgeRoute = GetRouteObj(judgeI);
										if (judgeRoute == null)
											break;
										int soundIndex = 0;
										for (soundIndex = 0; soundIndex < judgeRoute.m_nLength; soundIndex++) {
											if (judgeRoute.m_pSoundList[soundIndex] == 20)
												break; // 语音播放到关键点结束
											else if(judgeRoute.m_pSoundList[soundIndex] == 44
													|| (judgeRoute.m_nLength == 2 && judgeRoute.m_pSoundList[0] == 581)
													|| judgeRoute.m_pSoundList[soundIndex] == 615){
												hasSoundName = true;
												break;
											} else
												 hasSoundName = false;
										}
										if(!hasSoundName)
											break;
									}
								}
							}
						}
						break;
					}

					if (disLeftImage < 1000) {
						strDisBuffer = new StringBuffer();
						strDisBuffer.append(disLeftImage);
						strDisBuffer.append("米");
					} else
						strDisBuffer = getDisString(disLeftImage);
					m_poNaviInfo.m_RouteImageDis = strDisBuffer.toString();

					String tempStr = GetNextRouteSoundName(TempRID); // 显示下一拐弯处语音合成名
					if (tempStr == null) {
						if (pNextRoute.m_paeName != null) {
							tempStr = new String(pNextRoute.m_paeName);
						} else {
							tempStr = new String(isRouteKindName(pNextRoute.m_iKind));
						}
					}
					m_poNaviInfo.m_RouteImageName = tempStr;

					if (disLeftImage > 500 || !hasSoundName) {
						m_poNaviInfo.m_ImageInfo = null;
					} else {
						// This runs when a type-5 image on a new route follows an earlier image
						// route. iLen is reused here as the gap between the two route ends.
						if (m_ImgRouteID != TempRID	&& m_ImgRouteID != -1 
								&& pNextRoute.m_iImageIndex != -1
								&& ImageTools.getFileType(m_poDataManager.getMergeData().m_vImageInfo.
										get(pNextRoute.m_iImageIndex)) == 5) {
							Route imgRoute = GetRouteObj(m_ImgRouteID);
							iLen = m_poDataManager.getMergeData().m_pCurToEndDis[imgRoute.m_nEndPoint]
									- m_poDataManager.getMergeData().m_pCurToEndDis[pNextRoute.m_nEndPoint];
							boolean isNearTurn = false;
							int soundIndex = 0;
							for (soundIndex = 0; soundIndex < pNextRoute.m_nLength; soundIndex++) {
								if (pNextRoute.m_pSoundList[soundIndex] == 44) { // 查询语音下一拐弯
									isNearTurn = true;
									break;
								}
								if (pNextRoute.m_pSoundList[soundIndex] == 20) { // 播放到关键点结束
									break;
								}
							}
							// The image is shown either way. m_ImgRouteID moves on only when the
							// gap exceeds 1000 or no 44 comes before 20.
							if (iLen > 1000 || !isNearTurn) {
								m_ImgRouteID = TempRID;
								m_poNaviInfo.m_ImageInfo = m_poDataManager
										.getMergeData().m_vImageInfo
										.get(pNextRoute.m_iImageIndex);
							} else {
								m_poNaviInfo.m_ImageInfo = m_poDataManager
										.getMergeData().m_vImageInfo
										.get(pNextRoute.m_iImageIndex);
							}

						} else {
							m_ImgRouteID = TempRID;
							if (pNextRoute.m_iImageIndex >= 0) // 找出的关键点
								m_poNaviInfo.m_ImageInfo = m_poDataManager
										.getMergeData().m_vImageInfo
										.get(pNextRoute.m_iImageIndex);
						}
					}
				}
				m_poNaviInfo.m_iRouteKind = (byte) poRoute.m_iKind;
				m_poNaviInfo.m_paestrCurRName = GetRouteName(m_poVNaviPosInfo.m_nRID);
				// Name fallback order: GetRouteName, then the voice-transformed name, then the raw
				// name, then the road kind name.
				if (m_poNaviInfo.m_paestrCurRName == null) { // 为空判断是不是其他编号
					if (poRoute.m_paeName != null) {
						if (VNSoundTools.VNSoundPlayerNameTransform(poRoute.m_paeName,
								false) != null) {
							m_poNaviInfo.m_paestrCurRName = new String(VNSoundTools
									.VNSoundPlayerNameTransform(poRoute.m_paeName, false));
						} else {
							m_poNaviInfo.m_paestrCurRName = new String(poRoute.m_paeName);
						}
					} else {
						m_poNaviInfo.m_paestrCurRName = isRouteKindName(poRoute.m_iKind);
					}

				}

		        // The end point is used only for indexes strictly between 0 and m_PointNum.
		        // Message 6 is sent only when the point changes. Out of range, the mark is cleared
		        // and message 6 is sent on every call.
		        if(poRoute.m_nEndPoint < m_poDataManager.getMergeData().m_PointNum && poRoute.m_nEndPoint > 0){
			        GemoPoint tempPoint = m_poDataManager.getMergeData().m_Point.get(poRoute.m_nEndPoint);
			        if(m_nMapMarkPoint != null && ( tempPoint.x != m_nMapMarkPoint.x || m_nMapMarkPoint.y != tempPoint.y) || m_nMapMarkPoint == null){
			        	m_nMapMarkPoint = tempPoint;
			        	m_handler.sendMessage(m_handler.obtainMessage(1281, 6, -1));
			        }
		        }else{
		        	m_nMapMarkPoint = null;
	            	m_handler.sendMessage(m_handler.obtainMessage(1281, 6, -1));
		        }
				
				// Danger-road and camera icons need data version 1.7 or later and their config
				// switch. Otherwise the icons are cleared.
				if ((m_poDataManager.getMergeData().m_DataVer >= 1.7) // 危险路段
						&& NaviConfigInterface.getInterface().GetSQL_boolean(
								NaviConfigInterface.SQL.TrfcSignActive)
						&& m_poDataManager.getTrfcSign() != null
						&& m_poDataManager.getTrfcSign().m_ArrayTrfc != null
						&& m_poDataManager.getTrfcSign().m_rLen > 0) {
					TrfcSignIconSet(poRoute);
				} else if (null != m_poNaviInfo.m_pDangerIcon) {
					m_poNaviInfo.m_pDangerIcon.clearIconInfo();
				}

				if ((m_poDataManager.getMergeData().m_DataVer >= 1.7)  //电子眼
						&& NaviConfigInterface.getInterface().GetSQL_boolean(
								NaviConfigInterface.SQL.CameraActive)
						&& m_poDataManager.getCameraInfo().m_nSize > 0) {
					CameraIconSet(poRoute);

				} else {
					if (null != m_poNaviInfo.m_pSpeedCamera) {
						m_poNaviInfo.m_pSpeedCamera.clearIconInfo();
					}
					m_poNaviInfo.m_pSpeedCamera = null;
					if (null != m_poNaviInfo.m_pCamera) {
						m_poNaviInfo.m_pCamera.clearIconInfo();
					}
					m_poNaviInfo.m_pCamera = null;
				}
				
				// Before version 1.7, the camera flag comes from code 63 in the current route's
				// sound list or from the sound player's camera icon.
				if ((m_poDataManager.getMergeData().m_DataVer < 1.7) && (poRoute.m_nLength > 0) && (poRoute.m_pSoundList != null)) {
					boolean cameraState = false;
					for (int soundIndex = 0; soundIndex < poRoute.m_nLength; soundIndex++) {
						if (poRoute.m_pSoundList[soundIndex] == 63) {
							m_poNaviInfo.m_bCameraShow = true;
							cameraState = true;
							break;
						}

					}
					if (m_poSoundPlayer.getCameraIcon()) {
						if (!m_poNaviInfo.m_bCameraShow) {
							m_poNaviInfo.m_bCameraShow = true;
							cameraState = true;
						}
					}
					if (!cameraState)
						m_poNaviInfo.m_bCameraShow = false;
				}
			}
			boolean zone = zoom;
			if (1 == m_poNaviInfo.m_nID) // 如果不需要拐弯显示，拐弯类型为1时不显示引导路名
				zone = false;
			m_poNaviInfo.m_bIntersect = zone;
			if (null != pName) {
				// 道路语音合成对应内容
				pNextName = VNSoundTools.VNSoundPlayerNameTransform(pName, false);
				if (pNextName != null) {
					m_poNaviInfo.m_paestrInfo1 = pNextName;
				} else {
					m_poNaviInfo.m_paestrInfo1 = pName;
				}
			}

			if (null != strDis) {
				m_poNaviInfo.m_paestrInfo2 = strDis;
			}
			if (null != strDisLeft) {
				m_poNaviInfo.m_paestrDisLeft = strDisLeft;
			}

			m_poNaviInfo.m_NaviTime = getRouteTime(true);

			int iSX, iSY, iEX, iEY;
			// The heading is taken from the segment ending at m_nPointID. At point 0 it starts
			// from the bound coordinate. Past the last point it ends at the last point.
			if (0 == m_poVNaviPosInfo.m_nPointID) {
				iSX = m_poVNaviPosInfo.m_bindCoordinate.x;
				iSY = m_poVNaviPosInfo.m_bindCoordinate.y;
				iEX = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).x;
				iEY = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).y;

			} else if (m_poVNaviPosInfo.m_nPointID >= m_poDataManager.getMergeData().m_PointNum) {

				iSX = m_poVNaviPosInfo.m_bindCoordinate.x;
				iSY = m_poVNaviPosInfo.m_bindCoordinate.y;
				iEX = m_poDataManager.getMergeData().m_Point.get(m_poDataManager.getMergeData().m_PointNum - 1).x;
				iEY = m_poDataManager.getMergeData().m_Point.get(m_poDataManager.getMergeData().m_PointNum - 1).y;
			} else {
				iSX = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID - 1).x;
				iSY = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID - 1).y;
				iEX = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).x;
				iEY = m_poDataManager.getMergeData().m_Point.get(m_poVNaviPosInfo.m_nPointID).y;
				// A zero-length segment gives no direction, so the next point is used when one
				// exists.
				if (iSX == iEX && iSY == iEY) { // 与前一点重合时取下一点
					if ((m_poVNaviPosInfo.m_nPointID + 1) < m_poDataManager
							.getMergeData().m_PointNum) {
						iEX = m_poDataManager.getMergeData().m_Point.get(
								m_poVNaviPosInfo.m_nPointID + 1).x;
						iEY = m_poDataManager.getMergeData().m_Point.get(
								m_poVNaviPosInfo.m_nPointID + 1).y;

					}
				}

			}
			double iAngle = (PubFunction.GetLineAngle(iSX, iSY, iEX, iEY));
			m_poNaviInfo.m_iAngle = (short) iAngle;

			if (128 == m_nMode) {
				// In mode 128, changes between 16 and 344 degrees are eased by getAngle over at
				// most 10 steps. A wrap such as 350 to 5 (difference 345) is not eased.
				// m_RotationCount resets to 1 whenever easing does not apply.
				if ((Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) > 15)
						&& (Math.abs(m_poNaviInfo.m_iAngle - m_lastAngle) < 345)
						&& m_RotationCount <= 10 && m_RotationCount >= 1) {
					m_poNaviInfo.m_iAngle = (short) getAngle(m_lastAngle, m_poNaviInfo.m_iAngle, m_RotationCount);
					m_RotationCount++;
					m_rotationState = true;
				} else {
					m_rotationState = false;
					m_RotationCount = 1; 
				}
			}
		}
		return true;
	}

}
