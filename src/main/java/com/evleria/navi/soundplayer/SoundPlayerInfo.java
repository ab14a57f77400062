/*
 * Holds the data for one sound prompt as public mutable fields, where -1 and null mean unset. The
 * constructor and clearSoundInfo put those unset values back so that one instance can be reused.
 */
package com.evleria.navi.soundplayer;

import java.util.ArrayList;

public class SoundPlayerInfo {
	public boolean m_ThenNotMerge = false;
	public boolean m_IsCombination = false;
	public int m_iStepID;
	public int m_iSoundType;
	public int m_Custom_ID;
	public int m_nStraightType = 2;
	public boolean ImmediateSound  = false;
	public int m_iID;
	public int[] m_iSoundList;
	public int m_iLength = -1;
	public int m_iDis = -1;
	public int m_iRouteID = -1;
	public int m_iType = -1;
	public int m_iLevel = -1;
	public String m_sSoundInfo = null;
	public String m_sSoundName = null;
	public ArrayList<Integer> soundList;

	/**
	 * soundList is not created here, so it stays null after construction.
	 */
	public SoundPlayerInfo() {
		m_iID = -1;
		m_iSoundList = null;
		m_iLength = -1;
		m_iDis = -1;
		m_iRouteID = -1;
		m_iType = -1;
		m_sSoundInfo = null;
		m_sSoundName = null;
		m_nStraightType = 2;
	}
	
	/**
	 * Resets the same fields as the constructor, plus m_iLevel and m_IsCombination. It leaves
	 * m_nStraightType, m_ThenNotMerge, m_iStepID, m_iSoundType, m_Custom_ID, ImmediateSound and
	 * soundList unchanged.
	 */
	public void clearSoundInfo() {
		m_iID = -1;
		m_iSoundList = null;
		m_iLength = -1;
		m_iDis = -1;
		m_iRouteID = -1;
		m_iType = -1;
		m_iLevel = -1;
		m_sSoundInfo = null;
		m_sSoundName = null;
		m_IsCombination = false;
	}
}
