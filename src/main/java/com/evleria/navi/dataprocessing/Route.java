/*
 * Describes one segment of a computed route: its road-network ids, direction and kind, a
 * fixed-size queue of sound codes with its length and icon, start and end point indices, and lists
 * of camera indices, AnnerInfo entries, roundabout items and cities passed. NaviTools and
 * NaviSpecialInfoMgr read the sound list and its length, and NaviSpecialInfoMgr uses the point
 * indices to look up distances.
 */
package com.evleria.navi.dataprocessing;

import com.evleria.navi.pub.PointToCityInfo;
import com.evleria.navi.pub.RoundaboutItem;
import com.evleria.navi.routebook.AnnerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *    func: 路线计算基本结构
 */
public class Route{
	  public int m_bTurnType;
	
	/**
	 * 路网的mapid
	 */
	public int  m_iMapID;  
		
	/**
	 * 路网的linkid
	 */
	public short  m_iLinkID; 
	
	/**
	 * 路线名称连接表长度
	 */
	public int m_nRouteNameLinkLength;  
	
	/**
	 * 路线名称连接表
	 */
	public RouteNameData m_nRouteNameDataList[]; 
	
	
	/** 
	 * 当前这条路线的方向
	 */
	public byte m_iDirection;  
	

	/** 
	 * 路段属性
	 */		
	public short m_iProperty;


	/**
	 * 路段种别
	 */
	public short m_iKind; 
	
	public int m_iDirVoice = -1;
	
	/** 
	 * 方向角 
	 */	
	public int  m_iDirVoice1 = -1;    
	
	public short  m_iViaHave = -1;
	
	/**
	 *  启用语音路名的ID,不做语音播报时为 0
	 */
	public int m_nVoiceRoadNameID; 
	
	public int m_NaviTime ; // 每段路线 导航时间
	
	/**
	 * 语音播放唯一性,第几条路线的第几个语音播放
	 */
	public int m_ArrowID = 0;
	
	/** 
	 *  语音队列
	 */
	public  int[] m_pSoundList = new int[17]; 
	
	/** 
	 *  配合语音导航,生成图标
	 */
	public  int m_nIconID = 1; 
	
	public String m_paeName;
	
	/* 这段路的 起点， 终点 */	
	public int m_nStartPoint = -1;
	/**
	 * Both indices stay at -1 until they are set, and NaviSpecialInfoMgr uses them as array
	 * indices.
	 */
	public int m_nEndPoint = -1; 	
	
	/**
	 * 存储 图标  (只有与 特殊图标的 语音有关)
	 */
	public int m_iImageNo;
	
	/**
	 * 语音队列长度
	 */
	public byte m_nLength;
	
	/**
	 * 其他  比如 服务区 路名 、隧道名等
	 */
	public String m_paeRoadName;

	public boolean m_bSame2RoadName;
	
	public boolean m_isCamera;
	
	public List m_lCameraIndex;//摄像头导航序号
	/**
	 * 文字提示 添加到  路线书  文字写到路线信息栏 
	 */
	public List<AnnerInfo> m_AnnerInfo = null;
	
	//环岛的详细信息
	public List<RoundaboutItem> m_Roundabout = null;
	
	/**
	 * 路段经过的城市信息
	 */
	public List<PointToCityInfo> m_nCityInfo;
	/* 离开环岛的index */
	public int m_nLoopLeavingIndex;

	/**
	 * 此段路线  是否是合并的路线
	 */
	public boolean m_ThenNotMerge = false;
	
	/*路线书 是否是重复的 */
	public boolean m_RouteBookIsShow = true;
	
	public int m_iImageIndex = -1;


	/**
	 * The city, camera and AnnerInfo lists start empty, so callers can add to them directly;
	 * m_Roundabout stays null, and the sound list holds 17 zeros with m_nLength at 0.
	 */
	public Route() {
		m_nRouteNameDataList = null;
		m_nCityInfo = new ArrayList<PointToCityInfo>();
		m_nLoopLeavingIndex = -1;
		
		m_isCamera = false;
		m_lCameraIndex = new ArrayList();
		m_AnnerInfo = new ArrayList<AnnerInfo>();
		m_iImageIndex = -1;
	}
	
	
	
		
	/**
	 * Leaves m_nLength and the lists unchanged; after this, IsSoundToTurn returns false for the
	 * segment because it checks for a null sound list.
	 */
	public void RouteFree(){
		
		m_paeRoadName = null;
		m_paeName = null;
		m_pSoundList = null;
				
		m_nRouteNameDataList = null;
		return;	
	}	





}
