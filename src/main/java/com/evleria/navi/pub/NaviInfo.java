/*
 * Carries the guidance state for the current position: instruction texts, remaining distance, road
 * names, turn image, heading, camera and service-area data, and the text used for voice playback.
 * The constructor calls ResetVNInfo to start from a blank state.
 */
package com.evleria.navi.pub;

import com.evleria.navi.image.ImageInfo;

public class NaviInfo {
	public boolean m_bIntersect; // 是否过路口
	public GemoPoint[] m_LoopGemo = null;
	public short m_nID;
	public String m_paestrInfo1;
	public String m_paestrInfo2;
	public String m_paestrDisLeft; // 诱导方式：距离
	public String m_paestrCurRName; // 当前道路名
	public ImageInfo m_ImageInfo; // 根据诱导类型取出缓存中对应的图像及对应的指向
	public byte m_iRouteKind;
	public short m_iAngle; // 设备朝向，度
	public int m_iNaviID = -1; // 诱导id
	public String m_pTurnToName; // 前方转弯道路名

	public String m_RouteImageName;
	public String m_RouteImageDis;

	/** 诱导时间 **/
	public String m_NaviTime;
	/** 诱导是否有摄像 **/
	public boolean m_bCameraShow;
	/** 最近的摄像ID **/

	public int m_nSpeedCamera;
	/** 最近摄像的距离 **/
	public int m_nDisToCamera;
	/** 服务区 **/
	public ServiceArea[] m_bServiceArea;
	/** 服务区长度 **/
	public int m_bServiceLen;

	public ImageIconInfo m_pSpeedCamera; // 最近摄像头
	public ImageIconInfo m_pDangerIcon; // 最近警示区
	public ImageIconInfo m_pCamera; // 最近交通标识

	public String m_sSoundPlay;

	public boolean m_bZoomChange = false;

	public NaviInfo() {
		ResetVNInfo();
	}

	/**
	 * Fields not assigned here keep their values across a reset, such as m_iNaviID, m_LoopGemo,
	 * the camera counters, the three ImageIconInfo references and m_bZoomChange.
	 */
	public void ResetVNInfo() {
		m_bIntersect = false;
		m_nID = 0;
		m_paestrInfo1 = null;
		m_paestrInfo2 = null;
		m_paestrDisLeft = null;
		m_paestrCurRName = null;

		m_ImageInfo = null;
		m_iRouteKind = 0;
		// -1 marks the heading as unknown.
		m_iAngle = -1;
		m_pTurnToName = null; // 前方转弯道路名
		m_NaviTime = null;
		m_bCameraShow = false;
		// Each reset allocates a new two-slot array whose entries are null, and it sets the length
		// counter to 0.
		m_bServiceArea = new ServiceArea[2];
		m_bServiceLen = 0;
		m_sSoundPlay = null;// 语音播放要的数据串
	}

}
