/*
 * Holds playback state for one route as public fields. Boolean flags record which kinds of point
 * are present: camera, oil station, fee station, traffic light, straight and then. Matching
 * positions use -1 for none. Other fields track the previous sound and the notice distances. Two
 * reset methods each clear a different subset.
 */
package com.evleria.navi.soundplayer;

public class SoundRouteInfo {
	public int[] m_iSoundPlay;
	public int m_nCurrentType;
	public int m_iPreSoundType;
	public int m_iPreSoundID = -1;
	public int m_iDist2Notice = -1;
	
	public boolean m_bLoopPlayerPos = false;
	public int m_iRoutePlayerID;
	public boolean bCamera = false;
	public boolean bOilStation = false;
	public boolean bFeeStation = false;
	public boolean bHaveTrafLight = false;
	public boolean bHaveStraight = false;
	public boolean bHaveThen = false;
	public boolean bVoiceViaOne = false;
	
	/**
	 * nPosBridge has no matching presence flag.
	 */
	public int nPosCamera = -1;
	public int nPosOilStation = -1;
	public int nPosFeeStation = -1;
	public int nPosBridge = -1;
	public int nPosStraight = -1;
	public int nPosTrafLight = -1;
	public int nPosThen = -1;
	public boolean m_brunning = false;
	
	public int m_iRouteID = -1;
	public int m_iLevel;
	public int m_iDist3Notice;
	public boolean m_iJudgeFirstSoundOver;
	
	/**
	 * m_nCurrentType, m_iPreSoundType and m_iDist3Notice are not set here, so they start at 0
	 * rather than -1.
	 */
	public SoundRouteInfo() {
		nPosCamera = -1;
		nPosOilStation = -1;
		nPosFeeStation = -1;
		nPosBridge = -1;
		nPosStraight = -1;
		nPosTrafLight = -1;
		nPosThen = -1;
		m_brunning = false;
		m_iLevel = -1;
		m_iJudgeFirstSoundOver = false;
	}
	
	/**
	 * Clears only point data: every position goes to -1 and the presence flags go to false.
	 * bHaveThen, bVoiceViaOne and m_bLoopPlayerPos keep their values, and route and sound IDs are
	 * left alone.
	 */
	public void clearPointData() {
		nPosCamera = -1;
		nPosOilStation = -1;
		nPosFeeStation = -1;
		nPosBridge = -1;
		nPosStraight = -1;
		nPosTrafLight = -1;
		nPosThen = -1;
		bCamera = false;
		bOilStation = false;
		bFeeStation = false;
		bHaveStraight = false;
		bHaveTrafLight = false;
		m_iJudgeFirstSoundOver = false;
	}
	
	/**
	 * Resets route ID, previous sound ID, notice distance, level and every position. Unlike
	 * clearPointData, it leaves the presence flags such as bCamera as they were.
	 */
	public void clearRouteInfo() {
		m_nCurrentType = -1;
		m_iPreSoundID = -1;
		m_iRouteID = -1;
		m_iDist2Notice = -1;
		nPosCamera = -1;
		nPosOilStation = -1;
		nPosFeeStation = -1;
		nPosBridge = -1;
		nPosStraight = -1;
		nPosTrafLight = -1;
		nPosThen = -1;
		m_iLevel = -1;
		m_iJudgeFirstSoundOver = false;
	}
}
