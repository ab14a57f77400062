/*
 * Turns one navigation sound event into the text of a spoken prompt. VNSoundPlayerStart filters
 * the event and updates the per-route notice memory in the caller's SoundRouteInfo. It then calls
 * VNSoundPlayerSetSList, which turns the event's sound IDs into m_pnSoundIDList and m_nCount and
 * may trim them through SetAddLine or one of the two SetonLine methods.
 * VNSoundPlayerCreateMediaFile then renders that list into m_sSoundStr. The built list and text
 * stay in instance fields between calls, so a call that builds nothing new returns the text of an
 * earlier call until clearData resets it.
 */
package com.evleria.navi.soundplayer;

import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.dataprocessing.NaviTools;
import com.evleria.navi.dataprocessing.Route;
import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.DecideNedds;

/**
 * Builds the spoken prompt text for navigation sound events.
 */

public class VNSoundPlayerNavi {
	/**
	 * Source of the run mode, route objects, current position, merge data and request info read by
	 * every builder method.
	 */
	private VNaviDataManager m_nNaviDataManager = null;
	
	public VNSoundPlayerNavi(VNaviDataManager m_nNaviDataManager){
		this.m_nNaviDataManager = m_nNaviDataManager;
	}
	String m_sSoundStr;//text of the last built prompt
	/**
	 * Written by VNSoundPlayerSetSList and its helpers and read by VNSoundPlayerCreateMediaFile;
	 * its length can differ from m_nCount, so readers bound loops by m_nCount.
	 */
	int[]  m_pnSoundIDList = null;
	int    m_iRouteIDLoop;//route ID of the last loop prompt
	byte m_nCount;//number of valid entries in m_pnSoundIDList
	
	/**
	 * Builds the prompt text for the given sound event, or returns null if nothing is to be played.
	 */
	public String VNSoundPlayerStart(SoundPlayerInfo soundPlayerInfo, SoundRouteInfo soundRouteInfo)
	{	
		if(soundPlayerInfo == null) {
			return null;
		}
		// Set when a 611, 612 or 204 entry appears before the first 20 in the list; such events
		// need an extra road-name entry.
		boolean bCloseLine = false;
		boolean bCLZXType = false;
		
		if(soundRouteInfo == null)
        {   
        	soundRouteInfo = new SoundRouteInfo();
        }
		soundRouteInfo.m_iDist3Notice = soundPlayerInfo.m_iDis;
		
		if(soundPlayerInfo != null && soundPlayerInfo.m_iSoundList != null) {
			// The scan stops at the first 20, so entries after it never set bCloseLine.
			for(int i=0; i<soundPlayerInfo.m_iSoundList.length; i++) {
				if(soundPlayerInfo.m_iSoundList[i] == 20) {
					break;
				} else if(soundPlayerInfo.m_iSoundList[i] == 611 || soundPlayerInfo.m_iSoundList[i] == 612
						|| soundPlayerInfo.m_iSoundList[i] == 204) {
					bCloseLine = true;
				}
			}
		}
		// Such an event goes ahead only when the type-2 distance lookup yields 57; otherwise no
		// prompt is produced.
		if(bCloseLine && VNSoundTools.VNSoundPlayerGetSoundID(soundPlayerInfo.m_iDis, 2) != 57) {
			return null;
		}
		if(bCloseLine) {
			// Appends 93, which the renderer later fills with the current road name; the array
			// needs a free slot at index m_iLength.
			soundPlayerInfo.m_iSoundList[soundPlayerInfo.m_iLength] = 93;
			soundPlayerInfo.m_iLength++;
		}
		// For ID -1 events with a distance, tracks the last route and distance notified; bCLZXType
		// marks a step backwards, e.g. stored route 5 at 300 and now route 5 at 350, or now route
		// 4.
		if(-1 == soundPlayerInfo.m_iID && soundPlayerInfo.m_iDis >=0)
		{
			// A negative route ID overwrites the stored state, so the equality branch below then
			// takes over.
			if(soundPlayerInfo.m_iRouteID<0)
			{
				soundRouteInfo.m_iRouteID = soundPlayerInfo.m_iRouteID;
				soundRouteInfo.m_iDist2Notice = soundPlayerInfo.m_iDis;
			}
			if(soundPlayerInfo.m_iRouteID < soundRouteInfo.m_iRouteID)
			{
				soundRouteInfo.m_iRouteID = soundPlayerInfo.m_iRouteID;
				soundRouteInfo.m_iDist2Notice = soundPlayerInfo.m_iDis;
				bCLZXType = true;
			}
			else if(soundPlayerInfo.m_iRouteID == soundRouteInfo.m_iRouteID)
			{
				if(soundRouteInfo.m_iDist2Notice < 0)
				{
					soundRouteInfo.m_iDist2Notice = soundPlayerInfo.m_iDis;
				}
				else if(soundPlayerInfo.m_iDis > soundRouteInfo.m_iDist2Notice)
				{
					soundRouteInfo.m_iDist2Notice = soundPlayerInfo.m_iDis;
					bCLZXType = true;
				}
				else
				{
					soundRouteInfo.m_iDist2Notice = soundPlayerInfo.m_iDis;
				}
			}	
			else if(soundPlayerInfo.m_iRouteID == soundRouteInfo.m_iRouteID + 1)
			{
				soundRouteInfo.m_iDist2Notice = soundPlayerInfo.m_iDis;
			}
			// A backwards step is dropped outside simulation mode.
			if(bCLZXType && CommonDefination.VN_MODE_NV_SIM != m_nNaviDataManager.m_nMode){
				return null;
			}
		}
		// With no list and an ID of zero or less nothing is rebuilt, so the text from an earlier
		// call, or null after clearData, is returned.
		if(soundPlayerInfo.m_iSoundList != null || soundPlayerInfo.m_iID >0)
		{
			if(!VNSoundPlayerSetSList(soundPlayerInfo, soundRouteInfo))
			{
				return null;
			}
			// m_sSoundStr is only replaced when rendering succeeds; on failure the earlier text is
			// returned.
			VNSoundPlayerCreateMediaFile(soundPlayerInfo, soundRouteInfo);		
		}
		return m_sSoundStr;
	}

	/**
	 * Fills m_pnSoundIDList with the sound IDs to be spoken for the given event.
	 */
	public boolean VNSoundPlayerSetSList(SoundPlayerInfo soundPlayerInfo, SoundRouteInfo soundRouteInfo)
	{
		boolean bResult = false;
		int iLength =0;
		// Resets the position data that the fill loop below records for this call.
		soundRouteInfo.clearPointData();
		iLength = soundPlayerInfo.m_iLength;
		// The loop-prompt flag is kept only while the event stays on the route of the last loop
		// prompt, so a loop prompt plays once per route.
		if(m_iRouteIDLoop != soundPlayerInfo.m_iRouteID)
		{
			soundRouteInfo.m_bLoopPlayerPos = false;
		}
		int iCount = 0;
		int iSoundID = -1;
		m_nCount = 0;
		// This first switch sizes the list and the second one fills it; the array gets iCount+1
		// slots.
		switch(soundPlayerInfo.m_iID)
		{
		case -3:
			iCount = iLength+1;
			break;
			
		case 91:
			iCount = 1;
			break;
			
		case 43:
			iCount = iLength +1;
			break;
			
		// 308 gets the ID, a 20, a 10000 distance entry and then the list.
		case 308:
			iCount = iLength +3;
			break;
			
		case 14:
			// Without a list, two fixed IDs are used; with one, the list is copied as is.
			if(null == soundPlayerInfo.m_iSoundList)
			{
				iCount = 2;
			}
			else
			{
				iCount = 3;}
			break;
			
		default:
			if(soundPlayerInfo.m_iDis < 0)
			{
				return bResult;
			}
			// A list starting with 370 is a loop prompt, handled in the fill switch.
			if(soundPlayerInfo.m_iSoundList != null && soundPlayerInfo.m_iSoundList.length >0 && soundPlayerInfo.m_iSoundList[0] == 370)
			{
				iCount = iLength +1;
				break;
			}
			// The distance prompt goes first in the list: 0 adds no slot, a positive value adds
			// one, and 57 or 55 add two.
			iSoundID = VNSoundTools.VNSoundPlayerGetSoundID(soundPlayerInfo.m_iDis, soundPlayerInfo.m_nStraightType);
			if(iLength > 0)
			{
				// A missing distance prompt is allowed only on a new route whose last played list
				// had no 44, and then only if the whole-distance lookup gives one.
				if(iSoundID < 0)
				{
					// fall back to the whole-distance prompt on a new route without a straight-on prompt
					if(soundPlayerInfo.m_iRouteID != soundRouteInfo.m_iRouteID 
							&& !VNSoundTools.getSoundHaveThis(soundRouteInfo.m_iSoundPlay, 44)) {
						iSoundID = VNSoundTools.VNSoundPlayerGetWholeSoundID(soundPlayerInfo.m_iDis);
					}
					if( iSoundID < 0) {
						return bResult;
					}
				}
				Route poRoute = m_nNaviDataManager.GetRouteObj(soundPlayerInfo.m_iRouteID);
				if(null != poRoute) {
					int iKind = poRoute.m_nIconID;
					// With the StraightActive setting off, a route of icon kind 1 whose first two
					// sound entries include 44 stays silent; the route's list needs at least two
					// entries.
					if(!NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.StraightActive) 
							&& 1 == iKind && (44 == poRoute.m_pSoundList[0] 
							|| 44 == poRoute.m_pSoundList[1])) {
						return bResult;
					}
				}
				if (0 == iSoundID)
				{
					iCount = iLength;
				}
				else if(iSoundID > 0)
				{
					// Example: three list entries and distance prompt 57 give iCount 5 and an
					// array of 6.
					iCount = iLength+1;
					if(iSoundID == 57 ||iSoundID == 55) {
						Route poRoute1 = m_nNaviDataManager.GetRouteObj(soundPlayerInfo.m_iRouteID);
						int iKind = 0;
						if(null != poRoute1) {
							iKind = poRoute1.m_nIconID;
						}
						iCount++;
					}
				}
				else
				{
					iCount = iLength;
					
				}
				// Suppresses a repeat of the same distance prompt on the same route; in simulation
				// mode it also drops events behind the stored route or farther away on the same
				// route.
				if((iSoundID ==soundRouteInfo.m_iPreSoundID && soundRouteInfo.m_iRouteID == soundPlayerInfo.m_iRouteID)
							||((soundRouteInfo.m_iRouteID > soundPlayerInfo.m_iRouteID ? true:
								(soundRouteInfo.m_iRouteID == soundPlayerInfo.m_iRouteID ?
										(soundPlayerInfo.m_iDis > soundRouteInfo.m_iDist2Notice):false))
								&& CommonDefination.VN_MODE_NV_SIM == m_nNaviDataManager.m_nMode))
				{
					return bResult;
				}
				// Checks the list for cases that must stay silent before anything is built; a 400
				// distance prompt skips these checks.
				if(soundPlayerInfo.m_iSoundList != null && iSoundID != 400)
				{
					boolean isMerge = false;
					for(int i=0;i<iLength;i++)
					{
						int iID = soundPlayerInfo.m_iSoundList[i];
						
						if(iID == 20) {
							isMerge = true; 
						}
						
						// Rejects a 44 or a CLZX list before any 20 when a distance prompt is
						// present, and a lone 63 or a 315 in a two-entry list unless the distance
						// prompt is 0 or 57.
						if((isMerge == false
								&& (iID == 44 || NaviTools.getInterface().IsSoundToCLZX(iLength, 1, soundPlayerInfo.m_iSoundList)) 
								&& iSoundID != 0)
								|| (((iID==63 && 1==iLength) || (iID==315 && 2==iLength))
										&& iSoundID != 0 && iSoundID != 57))
						{
							return bResult;	
						}
						
						if(iSoundID != 0)
						{
							if(iID == 20) {
								break;
							}
							// IDs of 20000 and up index the merge data name table, e.g. 20005
							// reads entry 5.
							if(iID >= 20000)
							{
								String sName = m_nNaviDataManager.m_poDataManager.getMergeData().
										m_pIntName[iID-20000];
								// Reached only when the list has exactly two entries, the second a
								// name; if the first is 77 or 581 and getRouteQ rejects the name,
								// nothing plays.
								if(null != sName && i == iLength - 1)
								{
									VNSoundPlayerProcess.getInstance();
									if(!VNSoundPlayerProcess.getRouteQ(sName) && i-1 == 0
											&& (soundPlayerInfo.m_iSoundList[i-1] == 77
											|| soundPlayerInfo.m_iSoundList[i-1] == 581)) {
										return bResult;
									}
								}
							}
						}
					}
				} 
				break;
			}
			else
			{
				return bResult;
			}
		}
		int iLengthNew = iCount+1;
		int i ;
		int j;
		int k;
		int[] pnSoundIDList =new int[iLengthNew];
		if( pnSoundIDList != null)
		{
			switch(soundPlayerInfo.m_iID)
			{
			case -3:
				i = 0;
				// 400 is rendered as the spoken event distance.
				pnSoundIDList[i++] = 400;
				if(null != soundPlayerInfo.m_iSoundList) {
					for(int l=0; l<iLength; l++) {
						pnSoundIDList[i+l] = soundPlayerInfo.m_iSoundList[l];
					}
				}
				break;
			case 91:
				pnSoundIDList[0] = soundPlayerInfo.m_iID;
				break;
			case 43:
				i = 0;
				pnSoundIDList[i++] = soundPlayerInfo.m_iID;
				if(null != soundPlayerInfo.m_iSoundList) {
					for(j=0; j<iLength; j++, i++)
					{
						pnSoundIDList[i] = soundPlayerInfo.m_iSoundList[j];
					}
				} else {
					// With no list, only the ID slot is counted.
					iCount = 1;
				}
				break;
			case 14:
				if(null == soundPlayerInfo.m_iSoundList)
				{
					pnSoundIDList[0] = 14;
					pnSoundIDList[1] = 36;
				}
				else
				{
					for(j=0; j<iLength; j++)
					{
						pnSoundIDList[j] = soundPlayerInfo.m_iSoundList[j];
					}
				}
				break;
			case 308:
				pnSoundIDList[0] = soundPlayerInfo.m_iID;
				pnSoundIDList[1] = 20;
				pnSoundIDList[2] = 10000;
				i = 3;
				// 308 needs a non-null list.
				for(j=0; j<iLength; j++, i++)
				{
					pnSoundIDList[i] = soundPlayerInfo.m_iSoundList[j];
				}
				break;
			default: 
				if(soundPlayerInfo.m_iSoundList != null && soundPlayerInfo.m_iSoundList.length >0 && soundPlayerInfo.m_iSoundList[0] == 370)
				{
					// A loop prompt plays once, and only after the current point has passed the
					// route's loop leaving index with a distance of 10 or less; the list is then
					// copied without a distance prompt.
					if(!soundRouteInfo.m_bLoopPlayerPos)
					{
						Route poSubWayOld = m_nNaviDataManager.m_poDataManager.getMergeData().
								m_vSubWay.get(soundPlayerInfo.m_iRouteID);
						if(m_nNaviDataManager.m_poVNaviPosInfo.m_nPointID > poSubWayOld.m_nLoopLeavingIndex
								&& soundPlayerInfo.m_iDis <= 10)
						{
							// m_nCount ends one above this array's length, which is why the
							// renderer also checks the array length.
							pnSoundIDList = new int[iLength];
							for(i=0;i<iLength; i++)
							{
								pnSoundIDList[i] = soundPlayerInfo.m_iSoundList[i];	
							}
							soundRouteInfo.m_bLoopPlayerPos = true;
							m_iRouteIDLoop = soundPlayerInfo.m_iRouteID;
						}
						else
						{
							return bResult;
						}
					}
					else
					{
						return bResult;
					}
					
					break;
				}
				// k is the write index; the distance prompt, when positive, takes slot 0.
				k = 0;
				if(iSoundID > 0)
				{
					pnSoundIDList[k++] = iSoundID;
				}	
				for(i=0; i<iLength; i++)
				{
					// IDs of 10001 and up are copied without position tracking; 231 entries are
					// dropped.
					if((soundPlayerInfo.m_iSoundList[i] >= 10001))
					{
						pnSoundIDList[k++] = soundPlayerInfo.m_iSoundList[i];
					}
					else if(231 != soundPlayerInfo.m_iSoundList[i])
					{
						pnSoundIDList[k] = soundPlayerInfo.m_iSoundList[i];
						// A 69 with distance prompt 55, 4 or 0 ends the list right after it.
						if(soundPlayerInfo.m_iSoundList[i] == 69
								&& (55==iSoundID
								|| 4 == iSoundID
								|| 0 == iSoundID)) {
							k++;
							break;
						}
						// remember where the special prompts sit in the list
						switch(soundPlayerInfo.m_iSoundList[i])
						{
						case 20:
							soundRouteInfo.bHaveThen = true;
							soundRouteInfo.nPosThen = k;
							break;
						case 61:
							soundRouteInfo.bHaveTrafLight = true;
							soundRouteInfo.nPosTrafLight = k;
							break;
						case 62:
							soundRouteInfo.bOilStation = true;
							soundRouteInfo.nPosOilStation = k;
							break;
						case 63:
							soundRouteInfo.bCamera = true;
							soundRouteInfo.nPosCamera = k;
							break;
						case 315:
							soundRouteInfo.bCamera = true;
							soundRouteInfo.nPosCamera = k;
							break;
						case 64:
							soundRouteInfo.bFeeStation = true;
							soundRouteInfo.nPosFeeStation = k;
							break;
						case 44:
							soundRouteInfo.bHaveStraight = true;
							soundRouteInfo.nPosStraight = k;
							break;
							
						default:
							break;
						}
						k++;
					}
				}
				// Drops a 20 at or after the last written slot, e.g. k 4 and nPosThen 3 leave
				// three entries.
				if(soundRouteInfo.nPosThen >= k-1) {
					k = soundRouteInfo.nPosThen;
				}
				iCount = k;
				
				break;
			}
			m_nCount = (byte)iCount;
			if(null !=m_pnSoundIDList)
			{
				m_pnSoundIDList = null;
			}
			// The trimming below applies only to ID -1 events that hold a camera, oil station or
			// fee station entry.
			if(!soundRouteInfo.bCamera && !soundRouteInfo.bOilStation && !soundRouteInfo.bFeeStation
					|| -1 != soundPlayerInfo.m_iID) 
			{
				m_pnSoundIDList = pnSoundIDList;
			}
			else
			{
				int[] pnSoundIDListNew;
				if(iSoundID == 57 || iSoundID == 55)
				{
					iCount = iCount+2;
					pnSoundIDListNew = new int[iCount];
				} else {
					iCount = iCount+1;
					pnSoundIDListNew = new int[iCount];
				}
				// Keeps entries up to the first 20 or straight entry, then adds back the entries
				// after the straight one up to the farthest recorded point, e.g. nPosStraight 2
				// and j 4 keep slots 0, 1, 3 and 4.
				if(soundRouteInfo.bHaveStraight && !soundRouteInfo.bHaveTrafLight && !soundRouteInfo.bCamera) {
					if(soundRouteInfo.bHaveThen && soundRouteInfo.nPosThen<soundRouteInfo.nPosStraight) {
						m_nCount = (byte)soundRouteInfo.nPosThen;
						pnSoundIDListNew = new int[soundRouteInfo.nPosThen];
						k = 0;
						for(j=0; j<soundRouteInfo.nPosThen; j++)
						{
							pnSoundIDListNew[k] = pnSoundIDList[j];
							k++;
						}
					} else {
						m_nCount = (byte)soundRouteInfo.nPosStraight;
						pnSoundIDListNew = new int[soundRouteInfo.nPosStraight];
						k = 0;
						for(j=0; j<soundRouteInfo.nPosStraight; j++)
						{
							pnSoundIDListNew[k] = pnSoundIDList[j];
							k++;
						}
					}
					j = VNSoundTools.Maximum(soundRouteInfo.nPosBridge, soundRouteInfo.nPosCamera,
							soundRouteInfo.nPosFeeStation, soundRouteInfo.nPosOilStation);
					if(j>soundRouteInfo.nPosStraight)
					{
						pnSoundIDListNew = java.util.Arrays.copyOf(pnSoundIDListNew, k + j - soundRouteInfo.nPosStraight);
						for(int l=(soundRouteInfo.nPosStraight+1); l<=j; l++)
						{
							pnSoundIDListNew[k]=pnSoundIDList[l];
							k++;
						}
						m_nCount += (j - soundRouteInfo.nPosStraight);
					}
			} else if(1==iLength || soundRouteInfo.nPosThen>0 || 2==iLength)
			{
				for(j=0; j<m_nCount; j++)
				{
					pnSoundIDListNew[j]=pnSoundIDList[j];
				}
			}
			else
			{
				// drop the camera, fee station and oil station prompts
				k = 0;
				for(j=0; j<m_nCount; j++)
				{
					if(j!=soundRouteInfo.nPosCamera && j!=soundRouteInfo.nPosFeeStation 
							&& j!=soundRouteInfo.nPosOilStation)
					{
						pnSoundIDListNew[k]=pnSoundIDList[j];
						k++;
					}
				}
				// m_nCount shrinks by the number of entries left out.
				m_nCount = (byte)k;
			}
			
			m_pnSoundIDList=pnSoundIDListNew;
			}
			
			// The lane hint is added only on a new route with distance prompt 57 or 55.
			if(m_pnSoundIDList != null && soundPlayerInfo.m_iRouteID != soundRouteInfo.m_iRouteID
					&&(iSoundID==57 || iSoundID==55))
			{
				SetAddLine();
			}
			// A list starting with 69 or 580 is not cut.
			if(m_pnSoundIDList != null && iSoundID == 55 && m_pnSoundIDList[0] != 69
					&& m_pnSoundIDList[0] != 580)
			{
				SetonLineTwoSound(soundPlayerInfo, soundRouteInfo);
			}
			else if(m_pnSoundIDList != null && iSoundID == 0 && m_pnSoundIDList[0] != 69 
					&& m_pnSoundIDList[0] != 580)
			{
				SetonLineOneSound(soundPlayerInfo, soundRouteInfo);
			}
			// Saves route, distance, distance prompt and event type; the next call's repeat and
			// backwards checks compare against them.
			if(soundPlayerInfo.m_iRouteID >= 0)
			{
				soundRouteInfo.m_iRouteID = soundPlayerInfo.m_iRouteID;
				soundRouteInfo.m_iDist2Notice = soundPlayerInfo.m_iDis;	
			}
			soundRouteInfo.m_iPreSoundID = iSoundID;
			soundRouteInfo.m_nCurrentType = soundPlayerInfo.m_iID;
			bResult = true;
		}	
		
		return bResult;
		
	
	}
	/**
	 * Cuts the sound list at the first "then" prompt and drops a leading traffic light prompt.
	 */
	private void SetonLineTwoSound(SoundPlayerInfo soundPlayerInfo, SoundRouteInfo soundRouteInfo)
	{
		// Holds the index of the first 20; 16 means leave the list as is and -1 means no 20 on a
		// new route.
		int nNextPos = -1;
		if(soundPlayerInfo.m_ThenNotMerge) {
			return;
		}
		for(int idx=0;idx<m_nCount;idx++)
		{	
			if(m_pnSoundIDList[idx] ==20)
			{
				nNextPos = idx;
				break;
			}
		}
		if(m_pnSoundIDList == null || m_pnSoundIDList.length == 0) {
			return;
		}
		// On the same route a missing 20 or one at index 16 or above leaves the list unchanged; on
		// a new route -1 is kept.
		if(soundPlayerInfo.m_iRouteID != soundRouteInfo.m_iRouteID) {
			if(nNextPos == -1) {
				nNextPos = -1;						
			}
		} else {
			if(nNextPos == -1 || nNextPos >= 16) {
				nNextPos = 16;
			}
		}
		
		// Cuts the list before the 20 and also drops a leading 61, e.g. 61, 44, X, 20 becomes 44,
		// X.
		if(nNextPos != 16 && nNextPos != -1) {
			int iConuntNew = nNextPos;
			int[] pnSoundIDList =new int[iConuntNew];
			if(m_pnSoundIDList[0] == 61) {
				iConuntNew = nNextPos - 1;
				pnSoundIDList = new int[iConuntNew];
				System.arraycopy(m_pnSoundIDList, 1, pnSoundIDList, 0, iConuntNew);
			} else {
				System.arraycopy(m_pnSoundIDList, 0, pnSoundIDList, 0, iConuntNew);
			}
			m_pnSoundIDList = pnSoundIDList;
			m_nCount = (byte)iConuntNew;
		} else if (nNextPos != 16) {
			int[] pnSoundIDList =new int[m_pnSoundIDList.length];
			if(m_pnSoundIDList.length > 1) {
				int soundID0 = m_pnSoundIDList[0];
				int soundID1 = m_pnSoundIDList[1];
				if(soundID0 == 61 && soundID1 != 44) {
					m_nCount = (byte)(m_nCount - 1);
					pnSoundIDList =new int[m_nCount];
					System.arraycopy(m_pnSoundIDList, 1, pnSoundIDList, 0, m_nCount);
					m_pnSoundIDList = pnSoundIDList;
				}
			}
		}
	}
	/**
	 * Cuts the sound list at the first of the 77, 209 or "then" prompts and drops a leading traffic light prompt.
	 */
	private void SetonLineOneSound(SoundPlayerInfo soundPlayerInfo, SoundRouteInfo soundRouteInfo)
	{
		int nNextPos = -1;
		int nCameraPos = -1;
		int nThenPos = -1;
		if(soundPlayerInfo.m_ThenNotMerge) {
			return;
		}
		// The scan stops at the first 77, 209 or 20 and records only that one.
		for(int idx=0;idx<m_nCount;idx++)
		{	
			if(m_pnSoundIDList[idx] ==77) {
				nNextPos = idx;
				break;
			} else if(m_pnSoundIDList[idx] ==209) {
				nCameraPos = idx;
				break;
			} else if(m_pnSoundIDList[idx] ==20) {
				nThenPos = idx;
				break;
			}
		}
		if(m_pnSoundIDList == null || m_pnSoundIDList.length == 0) {
			return;
		}
		// On a new route the list is cut only at a 20.
		if(soundPlayerInfo.m_iRouteID != soundRouteInfo.m_iRouteID) {
			nNextPos = nThenPos;
		} else {
			// On the same route the cut is a 77 at index 1 to 15, or an earlier 209, or an earlier
			// 20; e.g. X, Y, 209 keeps X and Y, and a 20 at index 0 empties the list.
			if(nNextPos == -1 || nNextPos >= 16 || nNextPos < 1) {
				nNextPos = 16;
			}
			if(nCameraPos == -1 || nCameraPos >= nNextPos || nCameraPos < 1) {
				nCameraPos = nNextPos;
			}
			if(nThenPos != -1 && nThenPos < nCameraPos) {
				nCameraPos = nThenPos;
			}
			nNextPos = nCameraPos;
		}
		
		if(nNextPos != 16 && nNextPos != -1) {
			int iConuntNew = nNextPos;
			int[] pnSoundIDList =new int[iConuntNew];
			if(m_pnSoundIDList[0] == 61) {
				iConuntNew = nNextPos - 1;
				pnSoundIDList = new int[iConuntNew];
				System.arraycopy(m_pnSoundIDList, 1, pnSoundIDList, 0, iConuntNew);
			} else {
				System.arraycopy(m_pnSoundIDList, 0, pnSoundIDList, 0, iConuntNew);
			}
			m_pnSoundIDList = pnSoundIDList;
			m_nCount = (byte)iConuntNew;
		} else if (nNextPos != 16) {
			int[] pnSoundIDList =new int[m_pnSoundIDList.length];
			if(m_pnSoundIDList.length > 1) {
				int soundID0 = m_pnSoundIDList[0];
				int soundID1 = m_pnSoundIDList[1];
				if(soundID0 == 61 && soundID1 != 44) {
					m_nCount = (byte)(m_nCount-1);
					pnSoundIDList =new int[m_nCount];
					System.arraycopy(m_pnSoundIDList, 1, pnSoundIDList, 0, m_nCount);
					m_pnSoundIDList = pnSoundIDList;
				}
			}
		}
	}
	
	/**
	 * Appends the lane hint (551, 552 or 553) that matches the first lane prompt found in the list.
	 */
	private void SetAddLine() {
		boolean bContainTongHu = false;
		boolean bContainShangXiaYuan = false;
		boolean bContainZhongXinSq = false;
		// Stops at the first lane entry found, so at most one of the three flags is set and one
		// hint is appended.
		for(int idx=0;idx<m_nCount;idx++){
			switch (m_pnSoundIDList[idx]){
			
			case 45:
			case 47:
			case 49:
			case 54:
			case 203:
				bContainTongHu = true;
				break;
			
			case 46:
			case 48:
			case 50:
			case 53:
			case 202:
			bContainShangXiaYuan = true;
				break;
			
			case 16:
			case 17:
			case 51:
			case 200:
			case 201:
				bContainZhongXinSq = true;
				break;
			default:
			break;
			}
			if(bContainTongHu || bContainShangXiaYuan || bContainZhongXinSq) {
				break;
			}
		}
		
		// The copy one slot longer replaces the list only when a flag is set; otherwise the list
		// and count stay unchanged.
		int[] pnSoundIDList =new int[m_nCount+1];
		System.arraycopy(m_pnSoundIDList, 0, pnSoundIDList, 0, m_nCount);
		if(bContainTongHu) {
			pnSoundIDList[pnSoundIDList.length-1] = 551;
			m_pnSoundIDList = pnSoundIDList;
			m_nCount++;
		}
		if(bContainShangXiaYuan) {
			pnSoundIDList[pnSoundIDList.length-1] = 552;
			m_pnSoundIDList = pnSoundIDList;
			m_nCount++;
		}
		if(bContainZhongXinSq) {
			pnSoundIDList[pnSoundIDList.length-1] = 553;
			m_pnSoundIDList = pnSoundIDList;
			m_nCount++;
		}
		
	}
	
	/**
	 * Turns m_pnSoundIDList into the prompt text stored in m_sSoundStr.
	 */
	public boolean VNSoundPlayerCreateMediaFile(SoundPlayerInfo soundPlayerInfo, SoundRouteInfo soundRouteInfo) {
		boolean bReturn = false;
		StringBuffer sTempbuffer = new StringBuffer();
		
		if(sTempbuffer != null)
			{
			int iID = -1;
			int iDis;
			// The distance comes from the notice distance stored by VNSoundPlayerSetSList; iID is
			// the distance prompt looked up again, with type 1 for lists starting 616 then 618 or
			// 619.
			if(soundRouteInfo.m_iRouteID >= 0) {
				iDis = soundRouteInfo.m_iDist2Notice;
				if(0 < m_nCount) {
					if(m_pnSoundIDList[0] == 20) {
						iID = VNSoundTools.VNSoundPlayerGetSoundID(iDis, 0);
					} else if((m_nCount-0) >=3 && (m_pnSoundIDList[0] == 616) &&
							(m_pnSoundIDList[1] == 618 || m_pnSoundIDList[1] == 619)){
						iID = VNSoundTools.VNSoundPlayerGetSoundID(iDis, 1);
					} else {
						iID = VNSoundTools.VNSoundPlayerGetSoundID(iDis, 0);
					}
				}
			} else {
				iDis = 0;
			}
			boolean bThen = false;
			// Bounded by both m_nCount and the array length, which can be shorter.
			for(int idx=0; idx<m_nCount && idx < m_pnSoundIDList.length; idx++)
			{
				String temp = null;
				if(m_pnSoundIDList[idx] == 400) {
					// The 400 entry is spoken as the event distance.
					sTempbuffer.append(DecideNedds.TransNumToCh_Aid(soundPlayerInfo.m_iDis, true));
				} else if(m_pnSoundIDList[idx] < 1000)
				{
					if(m_pnSoundIDList[idx] == 20) {
						// bThen stays true for every entry after the first 20 and is passed to
						// each lookup.
						bThen = true;
					}
					temp = VNSoundTools.VNSoundPlayerGetStr(m_pnSoundIDList[idx], bThen);
					
					// For event 43, a 77 entry is preceded by a comma.
					if(43 == soundRouteInfo.m_nCurrentType) {
						if(m_pnSoundIDList[idx] == 77) {
							temp = "," + temp;
						}
					}
					// The 560 entry names the first via point once per SoundRouteInfo, unless that
					// name contains the fixed marker text.
					if(m_pnSoundIDList[idx] == 560 && !soundRouteInfo.bVoiceViaOne) {
						// name the first via point unless it was picked on the map
						if(m_nNaviDataManager.m_poVNaviReqInfo.pathPointList[0].m_sName != null) {
							if(!m_nNaviDataManager.m_poVNaviReqInfo.pathPointList[0].m_sName.contains("地图点选")) {
								temp = temp + "," + 
										m_nNaviDataManager.m_poVNaviReqInfo.pathPointList[0].m_sName;
							}
						}
						
						soundRouteInfo.bVoiceViaOne = true;
					}
					// A missing text aborts the whole prompt, leaving m_sSoundStr unchanged.
					if(temp == null) {
						return bReturn;
					}
					if(m_pnSoundIDList[idx] == 93) {
						// replace the &R placeholder with the current road name
						if(m_nNaviDataManager.GetRouteName(m_nNaviDataManager.m_poVNaviPosInfo.m_nRID) 
								!= null) {
							String temstr = m_nNaviDataManager.GetRouteName(
									m_nNaviDataManager.m_poVNaviPosInfo.m_nRID);
							if(temstr == null) {
								continue;
							}
							VNSoundPlayerProcess.getInstance();
							temstr = VNSoundTools.VNSoundPlayerNameTransform(VNSoundPlayerProcess.SoundPlayerProcess(m_nNaviDataManager.m_poSoundPlayer.m_PolyPhone,
									temstr, false), false);
							if(temstr != null) {
								temp = temp.replaceAll("&R", temstr);
							}
						} else {
							temp = temp.replaceAll("&R", "当前道路");
						}
					}
					sTempbuffer.append(temp);
					
					// For type 1 events with distance prompt 0, 70% of the distance rounded down
					// to tens is appended: 250 gives 170, 10 gives 0 and nothing, and 300 gives
					// 210, which aborts.
					if((1 == soundPlayerInfo.m_iType) && (iID == 0)) {
						int iDis1 = (iDis * 7 )/10;
						iDis1 = iDis1-iDis1%10;
						if(200 <= iDis1) {
							return bReturn;
						}else if(iDis1 != 0){
							int iCode = iDis1;
							temp = DecideNedds.TransNumToCh(iCode);
							if(temp == null) {
								return bReturn;
							}
						sTempbuffer.append(temp);
						}
					}
				}
				else if(m_pnSoundIDList[idx] == 10000)
				{
					{
						int iCode = iDis;
						// 308 events speak the stored distance; others speak the merge data
						// distance.
						if(308 == soundRouteInfo.m_nCurrentType) {
							iCode = iDis;
						} else {
							iCode = m_nNaviDataManager.m_poDataManager.getMergeData().m_iAnywayDistance;
						}
						temp = DecideNedds.TransNumToCh(iCode);
						if(temp == null) {
							return bReturn;
						}
						sTempbuffer.append(temp);
					}
				} else if(m_pnSoundIDList[idx] == 10002) {
					// A 10002 entry gives the destination name only for event 43; otherwise temp
					// stays null and the prompt is aborted.
					if(43 == soundRouteInfo.m_nCurrentType) {
						VNSoundPlayerProcess.getInstance();
						temp = VNSoundPlayerProcess.SoundPlayerProcess(m_nNaviDataManager.m_poSoundPlayer.m_PolyPhone,m_nNaviDataManager.m_poVNaviReqInfo.m_Coordinate2.m_sName, true);
					}
					if(temp == null) {
						return bReturn;
					}
					sTempbuffer.append(temp);
				}
				else if(m_pnSoundIDList[idx] >= 20000)
				{
					// For event 43 the first route's name is spoken, or its kind name when it has
					// none; otherwise the merge data name at ID minus 20000 is spoken, and a
					// missing name aborts.
					if(43 == soundRouteInfo.m_nCurrentType) {
						if (m_nNaviDataManager.GetRouteObj(0) != null) {
							String m_paeName = null;
							m_paeName = m_nNaviDataManager.GetRouteObj(0).m_paeName;
							String routeKindName;
							if(m_paeName == null) {
								routeKindName = m_nNaviDataManager.isRouteKindName(
										m_nNaviDataManager.GetRouteObj(0).m_iKind);
							} else {
								VNSoundPlayerProcess.getInstance();
								routeKindName = VNSoundPlayerProcess.SoundPlayerProcess(m_nNaviDataManager.m_poSoundPlayer.m_PolyPhone,
										m_paeName, false);
							}
							String paeNameTran = VNSoundTools.VNSoundPlayerNameTransform(routeKindName, false);
							if(paeNameTran == null) {
								sTempbuffer.append(routeKindName);
							} else {
								sTempbuffer.append(paeNameTran);
							}
							
						}
					} else {
						short iRID = m_nNaviDataManager.m_poVNaviPosInfo.m_nRID;
						String sPolyPhoneName =
								m_nNaviDataManager.m_poDataManager.getMergeData().
									m_pIntName[(m_pnSoundIDList[idx]-20000)];
						if(sPolyPhoneName != null) {
							String soundTransform;
							soundTransform = VNSoundTools.VNSoundPlayerNameTransform(sPolyPhoneName, false);						
							if(soundTransform == null) {
								VNSoundPlayerProcess.getInstance();
								sTempbuffer.append(VNSoundPlayerProcess.SoundPlayerProcess(m_nNaviDataManager.m_poSoundPlayer.m_PolyPhone,sPolyPhoneName, false));
							}
							else {
								VNSoundPlayerProcess.getInstance();
								sTempbuffer.append(VNSoundPlayerProcess.SoundPlayerProcess(m_nNaviDataManager.m_poSoundPlayer.m_PolyPhone,soundTransform, false));
							}
						} else {
							return bReturn;
						}
						
					}
				}
			}
			// IDs from 1000 to 9999, 10001 and 10003 to 19999 add no text.
			if(sTempbuffer.length() != 0) 
			{
				VLogInterface.getInterface().LogAdd(sTempbuffer.toString());
			}
			if(sTempbuffer == null || (sTempbuffer != null && sTempbuffer.length() == 0)) {
				return bReturn;
			}
			 soundRouteInfo.m_iPreSoundType = soundRouteInfo.m_nCurrentType;
			m_sSoundStr = sTempbuffer.toString();
		}
		// Records the played list; the next event checks it for a 44 before using the
		// whole-distance prompt.
		soundRouteInfo.m_iSoundPlay = m_pnSoundIDList;
		return true;
	}
	
	/**
	 * After this, VNSoundPlayerStart returns null until a new prompt is built.
	 */
	public void clearData() {
		m_sSoundStr = null;		
	}

}
