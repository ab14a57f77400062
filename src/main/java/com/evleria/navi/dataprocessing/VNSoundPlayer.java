/*
 * Turns navigation prompts into spoken text and hands it to the shared SoundPlayerControler.
 * VNSoundPlayerStart checks mute and enable flags and updates the tracked route and distance. It
 * then asks the controller whether a new clip may replace the current one, builds an ID list with
 * VNSoundPlayerSetSList, turns that list into text with VNSoundPlayerCreateMediaFile, and starts
 * playback with a repeating timer. The list, its count, the current type and the last route,
 * distance and bucket are shared fields, so the three steps must run in that order. The tracked
 * state also decides which later prompts are dropped as repeats or as moving backwards.
 */
package com.evleria.navi.dataprocessing;

import android.content.Context;

import com.evleria.NaviManager;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.timer.TimerTaskSoundPlay;
import com.evleria.tts.SoundPlayerControler;

import java.util.Timer;

public class VNSoundPlayer{
	/**
	 * Built by VNSoundPlayerSetSList; values below 1000 are resource IDs, 10000 stands for a
	 * spoken distance and values from 20000 index m_pIntName; only the first m_nCount entries are
	 * valid.
	 */
	public int[] m_pnSoundIDList; 	//String list of basic unit sound
	public char[] m_pcHeadSoundIDList;//String of head sound
	/**
	 * Holds the first road name or the distance text spoken by the last
	 * VNSoundPlayerCreateMediaFile call.
	 */
	public String m_routeName;	//Variable of road name
	public String m_irouteName;	//Variable of entering name
	/**
	 * nSID of the last accepted list, or -1 before any; values 14, 43, 301, 303 and 308 change how
	 * later prompts are handled.
	 */
	public int m_nCurrentType;	//Variable of type
	/**
	 * Distance bucket of the last accepted list, compared with m_nRouteID to drop repeats.
	 */
	public int m_nPreSoundID;	//Variable of ID
	/**
	 * Route index and distance of the last notice; -1 means none has been recorded yet.
	 */
	public int m_nRouteID;		//Variable of ID 
	public int m_nDist2Notice;	//Variable of distance
	public VNaviDataManager m_poVNMgr;
	public boolean m_bEnableSound;
	boolean m_bEnableCamera;
	boolean m_bEnableStraight;
	public int m_nVolume;
	private int m_Start=0;
	public boolean m_bMute=false;
	/**
	 * Stored as a byte, so the list length must stay below 128 for the text loop to read it.
	 */
	byte m_nCount;
	/**
	 * Set for types 303, 304, 310 and 311, which skip text building.
	 */
	boolean m_bLoadRes;
	/**
	 * Set to 1 when a 2500 m preset is queued for a new route, and cleared when the 1200–1700 m
	 * preset plays.
	 */
	private int m_SoundPlayer1500;
	/**
	 * When true, VNSoundPlayerPlay skips starting playback but still arms the timer.
	 */
	public boolean Calling;
	/**
	 * Priority passed to the controller: 257 for a normal prompt, 258 after the current clip was
	 * stopped to make room.
	 */
	private int m_ittsLevel;
	
	private Timer poTimer;
	
	
	public VNSoundPlayer( VNaviDataManager poIn)
	{
		m_poVNMgr = poIn;
		m_pnSoundIDList = null;
		m_pcHeadSoundIDList = null;
		m_routeName = null;
		m_irouteName = null;
		m_nCurrentType = -1;
		m_nPreSoundID = -1;
		m_nRouteID = -1;
		m_nDist2Notice = -1;
		m_bEnableSound = true;
		m_bEnableStraight = true;
		m_nVolume = 100;
		Calling=false;
		m_ittsLevel = -1;
	}
	/**
	 * Cancels the timer and drops the lists; it does not call stopPlay on the controller.
	 */
	public void VNSoundPlayerFree()
	{	
		if( poTimer != null	)
		{
			poTimer.cancel();
		}
		m_pcHeadSoundIDList = null;
		m_pnSoundIDList = null;
	}

	public void VNSoundPlayerSetRes(Context pContext) 
	{
	}

	/**
	 * Resource strings are keyed at an offset of 1000, so ID 42 reads entry 1042.
	 */
	public String VNSoundPlayerGetStr(int nID)
	{
	    return VNSoundPlayerRes.getResString(1000+nID);
	}
	
	private int	Maximum( int nNum1, int nNum2, int nNum3, int nNum4 )
	{
		int nMax = Math.max( nNum1, nNum2 );
		nMax = Math.max( nMax, nNum3 );
		nMax = Math.max( nMax, nNum4 );
		
		return nMax;
	}
	
	/**
	 * Returns true when muted or disabled, and also when text creation fails; it returns false
	 * only when the controller refuses the override or the list is rejected.
	 */
	public boolean VNSoundPlayerStart( int nID, int[] pnSList, int nLength, int nDis, int nRouteID, int nType)
	{
		boolean ret = true;
		boolean bSuspendCurPlay = false; 

		if(m_bMute) {//mute
			return ret;
		}
		if(m_bEnableSound == false) {//Disable 
			return ret;
		}
		m_ittsLevel = 257;
		if((nID == -1)&&(nDis>=0)) {
			boolean bForcePlay = false;
			// A first notice records route and distance; a route more than one ahead of the
			// tracked one leaves the tracked values unchanged.
			if( m_nRouteID < 0 )
			{
				m_nRouteID = nRouteID;
				m_nDist2Notice = nDis;
			}
			if( nRouteID < m_nRouteID )
			{
				m_nRouteID = nRouteID;
				m_nDist2Notice = nDis;
			}
			else if(nRouteID == m_nRouteID)
			{
				if(m_nDist2Notice < 0)
					m_nDist2Notice = nDis;
				else if( nDis > m_nDist2Notice )
					m_nDist2Notice = nDis;
				else
					m_nDist2Notice = nDis;
			}
			else if(nRouteID == m_nRouteID+1)
			{
				m_nDist2Notice = nDis;
			}
			if( bForcePlay && CommonDefination.VN_MODE_NV_PV!=m_poVNMgr.m_nMode )
			{
				return false;
			}
		}
		
		// When the current clip cannot be overridden, starting a 14 or 301 prompt over another
		// type, or replacing a 303, stops playback and retries at level 258 with the suspend flag.
		if (!SoundPlayerControler.getInstance().canOverrideMediaFile(m_ittsLevel, false)) {
			if (nID==14&&m_nCurrentType!=14||
					nID==301&&m_nCurrentType!=301||
					303==m_nCurrentType&&303!=nID) {
				VNSoundPlayerStop();
				m_ittsLevel = 258;
				bSuspendCurPlay = true;
			}
	
			if (!SoundPlayerControler.getInstance().canOverrideMediaFile(m_ittsLevel, bSuspendCurPlay)) {
				return false;
			}
		}

		// With nID -1 and no list, only the tracked state above is updated.
		if((pnSList != null)||(nID>0))
		{
			if (!VNSoundPlayerSetSList( nID, pnSList, nLength, nDis, nRouteID, nType)) {
				return false;
			}

			boolean isRead = VNSoundPlayerCreateMediaFile(nType);
			// Play starts only when text was made, in mode 16 or 64 or for any current
			// type other than -1, 43 and 14.
			if(isRead && ((CommonDefination.VN_MODE_NV == m_poVNMgr.m_nMode || CommonDefination.VN_MODE_NV_PV == m_poVNMgr.m_nMode)
					|| (m_nCurrentType != -1 && m_nCurrentType != 43 && m_nCurrentType != 14))
			) {
				VNSoundPlayerPlay();
			}
		}
		
			return ret;
	}

	/**
	 * Returns false to skip the prompt; playback is stopped and shared state changed only after
	 * every check has passed.
	 */
	public boolean VNSoundPlayerSetSList( int nSID, int[] pList, int nLength, int nDis,int nRouteID,int nType)
	{
		boolean ret = true;
		int nLen = nLength + 1;
		int nID = -1;// ID
		boolean bCamera = false;
		boolean bOilStation = false;
		boolean bFeeStation = false;
		boolean bHaveTrafLight = false;
		boolean bHaveStraight = false;
		int		nPosCamera = -1;
		int		nPosOilStation = -1;
		int		nPosFeeStation = -1;
		int		nPosBridge = -1;
		int 	nPosStraight = -1;
		int		nPosThen = -1;
		int[] pRes = null;
		// Reset before any early return, so a rejected call leaves the count at 0 while the old
		// array stays in place.
		m_nCount = 0; //set 0 for list count
		m_bLoadRes=false;
		
	    // Distance presets replace the caller's nSID with 208: at 2500 m or more on a new route,
	    // and between 1200 and 1700 m when the flag is set or the route changed. For example, nDis
	    // 1500 with the flag at 1 plays 208 and clears the flag.
	    if( nDis >= 2500 )	 
	    {
	        if ( nRouteID != m_nRouteID )
	        {
	        	m_SoundPlayer1500 = 1;//preset
	            nSID = 208;
	        }
	    }
	    if(( nDis >= 1200 ) && ( nDis <= 1700 ))
	    {
	    	if( m_SoundPlayer1500 == 1 )	//broadcast preset 
	        {
	    		m_SoundPlayer1500 = 0;
	    		nSID = 208;
	        }
	    	else if( m_SoundPlayer1500 != 1  )
	    	{
	    		if(nRouteID != m_nRouteID){
	    			m_SoundPlayer1500 = 0;
	    			nSID = 208;
	    		}
	    	}
	    }
		// Sizes the list: single-item types need 1 slot, 14 needs 2, 43 needs the items plus the
		// type, and 308 needs the type, 20 and 10000 before the items.
		switch(nSID)
		{
		case 38:
		case 40:
		case 41:
		case 91:
		case 101:
		case 208:
		case 301:
		case 303:
		case 304:
		case 307:
		case 310:
		case 311:
			nLen = 1;
			if(303==nSID||304==nSID||
			310==nSID||311==nSID)
				m_bLoadRes=true;
			break;
			case 14://Traffic information main case
				nLen = 2;
	        break;
		case 43:
			nLen = nLength + 1;
			break;
		case 308:
			nLen = nLength + 3;
			break;
		default:
			if( nDis >= 0 )
			{
				// The bucket must be valid, for example 600 m gives 57 while 200 m gives -1, which
				// rejects the prompt.
				nID = VNSoundPlayerGetSoundID(nDis);
				if( ( nID < 0 ) || (nLength <= 0) )
				{
					ret = false;
					return ret;
				}
				Route pRoute = m_poVNMgr.GetRouteObj(nRouteID);
				if(null!=pRoute){
					int nDir = pRoute.m_nIconID;
					if( (m_bEnableStraight == false) && (nDir==1) )
					{//straight prompts are disabled
						// Reads the first two entries of the route's sound list, so that list must
						// have at least two.
						if( (44==pRoute.m_pSoundList[0]) || (44==pRoute.m_pSoundList[1]) )
						{
							ret = false;
							return ret;
						}
					}
				}
				// A positive bucket adds a slot for the distance word, and 55 or 57 adds one more.
				if (0!=nID) {
					if( nID > 0 )
						nLen = nLen + 1;
					if (nID==57||nID==55) {
						int mID = 200;
						pRoute = m_poVNMgr.GetRouteObj(nRouteID);
						if (pRoute != null) {
							mID = pRoute.m_nIconID;
						}
						nLen = nLen + 1;
					}
				}
				
				if (nID==m_nPreSoundID&&nRouteID==m_nRouteID) {//has already
					return false;
				}

				// An earlier route, or the same route at a greater distance, counts as moving
				// back, and in VN_MODE_NV_PV mode such a prompt is dropped.
				boolean bBack = false;
				if( nRouteID < m_nRouteID )
					bBack = true;
				else if( m_nRouteID == nRouteID )
				{
					if( nDis > m_nDist2Notice )
						bBack = true;
				}
				if( bBack && CommonDefination.VN_MODE_NV_PV==m_poVNMgr.m_nMode)
					return false;
				
				if( pList != null )
				{
					for (int TempI = 0;TempI<nLength;TempI++ )
					{
						// With && binding tighter, a 44 item rejects whenever the bucket is
						// nonzero, while a lone 63 or a two-item 315 rejects only when the bucket
						// is neither 0 nor 57.
						if( (pList[TempI]==44 && nID != 0)||//valid of straight
							( (pList[TempI]==63&& 1 == nLength)||//valid of step noting
							(pList[TempI]==315&& 2 == nLength ) ) && nID!=0&&nID!=57
						) 
						{
							ret = false;
							return ret;
						}
						// For other buckets the scan stops at the first 20, and a road name
						// rejects the prompt when getRouteQ is false on an unchanged route.
						if ((nID!=57) && (nID!=0)) {
							if (pList[TempI]==20 ) {
								break;
							}
							if (pList[TempI]>=20000) 
							{
								String pwszTmp = m_poVNMgr.m_poDataManager.getMergeData().m_pIntName[pList[TempI]-20000];
								if( pwszTmp != null )
								{
									if (!VNSoundPlayerProcess.getInstance().getRouteQ(pwszTmp)&&
											m_nRouteID==nRouteID) {//follow maintain
										ret = false;
										return ret;
									}
								}
							}
						}
					}
				}
			}
			else
			{
				ret = false;
				return ret;
			}
		}
		//----------------Set current string
		VNSoundPlayerStop();
		// One slot more than nLen is allocated; the facility copy below relies on the spare slot.
		pRes = new int[nLen+1];//set result
		
		if( pRes == null )//return for set current string failed
		{
			ret = false;
			return ret;
		}
		else
		{
			int iTmp;
			switch(nSID)
			{
				case 38:
				case 40:
				case 41:
				case 91:
				case 101:
				case 208:
				case 301:
				case 303:
				case 304:
				case 307:
				case 310:
				case 311:
					pRes[0] = nSID;//set single res
					break;
				case 14://Traffic information res
					pRes[0] = nSID;
					pRes[1] = 36;
					break;
				case 43:
					// A null list leaves only the type itself, with nLen 1.
					pRes[0] = nSID;//set count down string
					if( pList != null )
					{
						int		nTmp = 1;
						for( iTmp = 0; iTmp < nLength; ++iTmp )
							pRes[iTmp+nTmp] = pList[iTmp];
					}
					else
					{
						nLen = 1;
					}
					break;
				case 308:
					// A 308 prompt speaks the type, item 20, then the distance placeholder 10000;
					// pList must be non-null when nLength is positive.
					pRes[0] = nSID;
					pRes[1] = 20;
					pRes[2] = 10000;
					for( iTmp=0; iTmp<nLength; ++iTmp )
						pRes[iTmp+3] = pList[iTmp];
					break;
				default:
				{//distance prompt in front, then the guidance items
					// pList must be non-null here. For example, bucket 57 with the list {44,63}
					// gives {42,57,44,63}, with the straight item at position 2 and the camera at
					// position 3.
					int nTmp = 0,n=0;
					if( nID == 0 )
					{
						pRes[0] = 42;
						nTmp = 1;
					}
					if( nID > 0 )//prompt distance
					{
						pRes[0] = 42;
						pRes[1] = nID;
						nTmp = 2;
					}
					for (n=0; n < nLength; n++)
					{
						if( pList[n] >= 10001 ) //set road name 
						{
							pRes[nTmp] = pList[n];
							nTmp++;
						}
						else if (231==pList[n])
						{//skipped item
							continue;
						}
						else
						{
							pRes[nTmp] = pList[n];
							iTmp = pList[n];//valid ID
							switch( iTmp )
							{
								case 20:
									nPosThen = nTmp;
									break;
								case 61://traffic light				
									bHaveTrafLight = true;//set traffic light
									// A traffic light also stores its position in nPosStraight.
									nPosStraight = nTmp;
									break;
								case 63://Camera					
								case 315://electronic camera
									bCamera = true;//setCamera
									nPosCamera = nTmp;
									break;
								case 62:
									bOilStation = true;
									nPosOilStation = nTmp;
									break;
								case 64:
									bFeeStation = true;
									nPosFeeStation = nTmp;									
									break;
								case 44://go straight on
									bHaveStraight = true;//have go straight on
									nPosStraight = nTmp;
									break;
							}
							nTmp++;
						}
					}	
					nLen = nTmp;

					// A trailing 20 is cut: {42,1,44,20} fills 4 slots, and since nPosThen 3 is at
					// least 3, nLen becomes 3.
					if( nPosThen >= nLen-1 )
					{
						nLen = nPosThen;
					}
					break;
				}
			}

			m_nCount =(byte) nLen;

	
			if( m_pnSoundIDList != null )
			{
				m_pnSoundIDList = null;
			}
			// Only nSID -1 prompts are trimmed. A straight prompt with oil or fee items but no
			// light or camera keeps the items before the straight item and the items after it up
			// to the last facility. For example, {42,1,44,62,5} becomes {42,1,62} with a count of
			// 3.
			if( ( bCamera ||bOilStation||bFeeStation ) && -1 == nSID ) //remove camera prompt for safe drive
			{
				int[] pnewRes = null;
				if (nID==57||nID==55) {
					pnewRes = new int[nLen+2];
				}
				else {
					pnewRes = new int[nLen+1];
				}
				if( bHaveStraight && !bHaveTrafLight && !bCamera )
				{//keep the items before the straight prompt
					int nTmp = 0;
					for( iTmp = 0; iTmp < nPosStraight; ++iTmp )
					{
						pnewRes[nTmp] = pRes[iTmp];
						++nTmp;
					}
					m_nCount = (byte) nPosStraight;
					int nMax =  Maximum( nPosBridge, nPosCamera, nPosFeeStation, nPosOilStation );
					if( nMax > nPosStraight )
					{//keep the items after the straight prompt up to the last facility
						for( iTmp = nPosStraight + 1; iTmp <= nMax; ++iTmp )
						{
							pnewRes[nTmp] = pRes[iTmp];
							++nTmp;
						}
						m_nCount += (nMax-nPosStraight);
					}
				}
				else if ( ( 1 != nLength && nPosThen <= 0 ) &&
							( 2 != nLength && ( nPosThen <= 0 || !bCamera ) ) )
				{
					int nTmp = 0;
					for( iTmp = 0; iTmp < m_nCount; ++iTmp )
					{
						if( iTmp != nPosCamera && iTmp != nPosFeeStation && iTmp != nPosOilStation  )
						{
							pnewRes[nTmp] = pRes[iTmp];
							++nTmp;
						}
					}
					m_nCount =(byte) nTmp;
				}
				else
				{
					for( iTmp = 0; iTmp < m_nCount; ++iTmp )
					{
						pnewRes[iTmp] = pRes[iTmp];
					}	
				}

				pRes = null;
				m_pnSoundIDList = pnewRes;
			}
			else
			{//set current list
				m_pnSoundIDList = pRes;
			}
			// A negative route leaves the tracked route and distance as they were.
			if( nRouteID >= 0 )
			{
				m_nRouteID = nRouteID;
				m_nDist2Notice = nDis;
			}
			m_nPreSoundID = nID;
			m_nCurrentType = nSID;
		}
		return ret;
	}
	/**
	 * Builds the text for the current list; any failure stops playback and returns false.
	 */
	public boolean VNSoundPlayerCreateMediaFile(int nType) {
		if(m_bLoadRes) {
			return true;	
		}
		boolean ret = true;
		StringBuffer pwStr = new StringBuffer();
		String pwsz = null;
		String pwszTmp = null;
		int i = 0;;
		int nID = -1;;
		int i_count = 0;;
		int nDis = 0;
		if( pwStr == null )
		{
			ret = false;
			return ret;
		}	
		// Uses the tracked distance, not the caller's arguments, to recompute the bucket.
		if (m_nRouteID >= 0 ) {
			nDis = m_nDist2Notice;
			nID = VNSoundPlayerGetSoundID(nDis);
		}
		for(i =0; i < m_nCount; ++i )	
		{
			if( m_pnSoundIDList[i] < 1000 )//resource ID
			{
				pwsz = VNSoundPlayerGetStr(m_pnSoundIDList[i]);
				// In type 43, item 77 gets a leading comma.
				if(43==m_nCurrentType&&m_pnSoundIDList[i]==77){
					pwsz = ","+pwsz;
				}
				if( pwsz == null )
				{
					VNSoundPlayerStop();
					ret = false;
					return ret;
				}

				pwStr.append(pwsz);
				// For type 1 with bucket 0, the text after item 42 adds 70 percent of the distance
				// rounded down to tens: 120 m gives 84, then 80, spoken after 大约 ("about").
				if( (1 == nType) && (nID == 0)&&(42==m_pnSoundIDList[i]) ) 
				{
					int nDist = nDis * 7 / 10;//Compute usual distance
					nDist = nDist - (nDist%10);
					if( nDist < 200 && nDist !=0) 
					{
						pwsz = DecideNedds.TransNumToCh( nDist );
						if( pwsz == null )
						{
							VNSoundPlayerStop();
							ret = false;
							return ret;
						}
						pwStr.append("大约");
						pwStr.append(pwsz);
					}
					else if( nDist != 0 )
					{
						VNSoundPlayerStop();
						ret = false;
						return ret;
					}
				}
			}	
			else if( m_pnSoundIDList[i] == 10000 ) //set usual distance
			{
				// Type 308 speaks the tracked distance, and the other types speak
				// m_iAnywayDistance from the merge data.
				if( 308 == m_nCurrentType )
				{
					pwszTmp = DecideNedds.TransNumToCh( nDis );
				}
				else
				{
					pwszTmp = DecideNedds.TransNumToCh( m_poVNMgr.m_poDataManager.getMergeData().m_iAnywayDistance );
				}
				if( pwszTmp == null )
				{
					VNSoundPlayerStop();
					ret = false;
					return ret;
				}
				m_routeName = pwszTmp;//Put it in the variable first
				pwStr.append(pwszTmp);
			}
			else if( m_pnSoundIDList[i] >= 20000 )
			{
				if( 43 == m_nCurrentType )
				{
					pwszTmp = null;
					// Type 43 speaks only route 0's name, falling back to 无名路 ("unnamed road")
					// when it is null, and then ends the loop.
					if (null!=m_poVNMgr.GetRouteObj(0)) 
					{
						pwszTmp = m_poVNMgr.GetRouteObj(0).m_paeName;	
						m_irouteName = pwszTmp;
						if( pwszTmp == null )
						{
							pwszTmp = "无名路";
						}
						else 
						{
							pwszTmp = VNSoundPlayerProcess.getInstance().SoundPlayerProcess(pwszTmp);	//Processing string
						}
						pwStr.append(pwszTmp);
					}
					//only the first road name is spoken here
					break;
				}
				else //according to road and name prompt in navigate
				{
					short m_nRID = m_poVNMgr.m_poVNaviPosInfo.m_nRID;
					pwszTmp = m_poVNMgr.m_poDataManager.getMergeData().m_pIntName[m_pnSoundIDList[i]-20000];//get name information
					if( pwszTmp == null )
					{
						VNSoundPlayerStop();
						ret = false;
						return ret;
					}
					// The first name goes to m_routeName, and each later one overwrites
					// m_irouteName.
					if( i_count == 0 )
					{
						m_routeName = pwszTmp;
						i_count++;
					}
					else
					{
						m_irouteName = pwszTmp;
					}
					pwszTmp  = VNSoundPlayerProcess.getInstance().SoundPlayerProcess( pwszTmp );
					pwStr.append(pwszTmp);
				}
			}
		}
		if( pwStr.length() != 0 )
			NaviManager.getInstance().writeNavitoLog(pwStr.toString());

		// The condition reduces to empty text.
		if( pwStr != null && ( ( pwStr == null ) || 
				( pwStr.length() == 0 ) ) )
		{
			VNSoundPlayerStop();
			ret = false;
			return ret;
		}
		boolean isSucess;
		// Level 258 passes true, matching the suspend flag used in the second override check.
		if(m_ittsLevel==258){
		
			isSucess = SoundPlayerControler.getInstance().createMediaFile(m_ittsLevel, pwStr.toString(),true);
		} else {
		
			isSucess = SoundPlayerControler.getInstance().createMediaFile(m_ittsLevel, pwStr.toString(),false);
		}
		
		if (isSucess) {
			return true;
		}
		else {
			VNSoundPlayerStop();
			return false;
		}
	}
	
	/**
	 * Keeps at most one timer; TimerTaskSoundPlay first runs after 2000 ms and then every 1000 ms.
	 */
	public void VNSoundPlayerPlay()
	{
		if( poTimer != null )
		{
			PlayTimerCancel();
		}
			
		if(!Calling ) {
			SoundPlayerControler.getInstance().play(-1L);
		}
		
			try{
				
				poTimer = new Timer();
				poTimer.schedule(new TimerTaskSoundPlay(this), 2000, 1000);
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	/**
	 * Clears the field even when cancel throws, so the next play creates a fresh timer.
	 */
	void PlayTimerCancel() {
		if( poTimer != null )
		{
			try{
				poTimer.cancel();
			}catch(Exception ex ){
				ex.printStackTrace();
			}finally{
				poTimer = null;
			}
		}
	}
	/**
	 * For type 14 only, once the controller allows level -2 to override, it notifies the manager
	 * and stops the timer.
	 */
	public void CheckPlaying() {
		if ( m_nCurrentType == 14 ) {
			if (SoundPlayerControler.getInstance().canOverrideMediaFile(-2, false)) {
				m_poVNMgr.SoundPlayCB();
				PlayTimerCancel();
			}
		} 
	}
	public void VNSoundPlayerStop()
	{
		if( poTimer != null )
		{
			PlayTimerCancel();
		}
				
		SoundPlayerControler.getInstance().stopPlay();				
	}
	   /**
	    * Bands are 21–150 m giving 0, 271–310 m giving 55, 571–610 m giving 57, 901–1100 m giving
	    * 1 and 1901–2099 m giving 2, with -1 for any other distance; for example, 300 gives 55 and
	    * 200 gives -1.
	    */
	   public int VNSoundPlayerGetSoundID(int nIn)
	    {
	        int nRes;
	    		if( nIn <= 20  )   //lower than minimum distance
		        {
		            nRes = -1;
		        }
	    		else if( nIn > 20  &&
			            nIn <= 150 )
			        {
			            nRes = 0;
			        }
			        else if( nIn > 270 &&
			            nIn <= 310 )
			        {
			            nRes = 55;
			        }
			        else if( nIn > 570 &&
			            nIn <= 610 )
			        {
			            nRes = 57;
			        }

			        else if( nIn > 900 &&
			            nIn <= 1100 )
			        {
			            nRes = 1;
			        }
			        else if( nIn > 1900 &&
			            nIn < 2100 )
			        {
			            nRes = 2;
			        }
			        else
			        {
			            nRes = -1;
			        }

	        return nRes;
	    }
	   
	   /**
	    * When false, VNSoundPlayerSetSList drops prompts on straight-icon routes whose sound list
	    * starts with 44.
	    */
	   public void VNSoundPlayerSetEnableStraight( boolean bEnable )
		{
			m_bEnableStraight = bEnable;
		}
		public boolean VNSoundPlayerGetEnableStraight()
		{
			return m_bEnableStraight;
		}
		
		/**
		 * Only stored and returned here.
		 */
		public void VNSoundPlayerSetEnableCamera( boolean bEnable ) {
			m_bEnableCamera = bEnable;

		}
		public boolean VNSoundPlayerGetEnableCamera() {

			return m_bEnableCamera;

		}
		
		/**
		 * Clamps to 0–100; 0 mutes and stops playback but keeps the old m_nVolume, so -5 mutes and
		 * the getter reports 0. It always returns true.
		 */
		public boolean	VNSoundPlayerSetVolume( int nVolume ) {
			if( nVolume < 0 )
				nVolume = 0;
			if( 100 < nVolume )
				nVolume = 100;
			if(nVolume == 0){
				m_bMute = true;
				VNSoundPlayerStop();
			} else {
				m_bMute = false;
				m_nVolume = nVolume;
			}
			return	true;
		}
		public int		VNSoundPlayerGetVolume() {
			return m_bMute ? 0 : m_nVolume;

		}
		/**
		 * Makes the next prompt count as a first notice; the list, the timer and the preset flag
		 * are left unchanged.
		 */
		public void VNSoundPlayerReset() {
			m_bMute = false;
			m_nCurrentType = -1;
			m_nPreSoundID = -1;
			m_nRouteID = -1;
			m_nDist2Notice = -1;
		}
	}
