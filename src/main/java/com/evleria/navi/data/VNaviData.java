/*
 * Holds one navigation route decoded from big-endian byte packets: a header with totals and
 * counts, then per-segment name, points, icon and voice ids. VNaviDataParserData wraps the bytes
 * and drives VNaviDataParser, which reads the header, allocates the shared coordinate array and
 * hands off to RouteParser to fill the segments and the comma-joined road-name id string. A second
 * packet, given to VNaviDataParserRouteName, attaches road-name text to segments already parsed,
 * so it must come after the first. VNaviDataCalculateDistance then derives per-point remaining
 * distance from the coordinates, and VNaviDataFree drops everything so the object reads as empty.
 */
package com.evleria.navi.data;

import android.location.Location;
import android.util.Log;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.VNaviReqInfo;

import java.nio.ByteBuffer;
import java.util.Vector;

public class VNaviData 
{

	byte m_nDataType;
	public int m_nSubNum;// 分段数目
	public int m_nPointsNum;// 点数目
	public int m_nDistance;// 总路程
	/**
	 * Holds every segment's points end to end; each Route indexes into it through m_nStartPoint
	 * and m_nEndPoint.
	 */
	public MapCoordinate[] m_pCoordinates = null;
	public int[] m_pCurToEndDis = null;// 每个点到终点的距离
	public Vector<Route> m_vSubWay = null;// 具体的路径分段
	
	public byte m_nAheadVoiceLength;
	public int[] m_pnAheadSoundList = null;

	public boolean m_bVoiceReady = false;
	VNaviReqInfo m_pReqInfo;
	//保存路线名称
	public String routeNameID = null;
	public int routeNameNum = 0;
	/**
	 * Per-segment flag in VNaviRouteNameParser: set to 1 once sound id 20 is seen, which stops the
	 * next segment's name from being replaced.
	 */
	int m_markRouteName=0;
	public int m_nDisLeft;

	/**
	 * Starts empty; only the ahead-sound list is allocated, with 11 slots.
	 */
	public VNaviData(VNaviReqInfo pReqInfo)
	{
		m_pReqInfo = pReqInfo;
		m_nDataType = 0;
		m_nSubNum = 0;
		m_nPointsNum = 0;
		m_nDistance = 0;
		m_pCoordinates = null;
		routeNameID = null;
		routeNameNum = 0;
		m_pCurToEndDis = null;
		m_nDisLeft = 0;
		m_vSubWay = null;
		m_nAheadVoiceLength = 0;
		m_pnAheadSoundList = new int[11];
		m_bVoiceReady = false;
	}
	
	
	/**
	 * Drops all parsed data and resets counters; segments get RouteFree only when m_nSubNum is
	 * positive, and m_pnAheadSoundList is left null rather than reallocated.
	 */
	public void VNaviDataFree()
	{
		if (m_pCoordinates != null)
		{
			m_pCoordinates = null;
		}
		if (m_pCurToEndDis != null)
		{
			m_pCurToEndDis = null;			
		}
		if (m_pnAheadSoundList != null)
		{
			m_pnAheadSoundList = null;
		}
		if (m_nSubNum > 0 && m_vSubWay != null)
		{
			Route pRoute;
			int nSize = m_vSubWay.size();
			for (int i=0; i<nSize; i++)
			{
				pRoute = m_vSubWay.get(i);
				if (pRoute != null)
				{
					pRoute.RouteFree();
				}
			}
			m_vSubWay.clear();
			m_vSubWay = null;
		}
		m_pReqInfo = null;
		m_nDataType = 0;
		m_nSubNum = 0;
		m_nPointsNum = 0;
		m_nDistance = 0;
		
		routeNameID = null;
		routeNameNum = 0;
		m_nDisLeft = 0;
		m_nAheadVoiceLength = 0;
		m_bVoiceReady = false;
	}
	
	/**
	 * Returns 0 on success, or -1 with fewer than 2 points, no coordinate array or a null last
	 * point; needs entries 0 to m_nPointsNum-1 filled, as RouteParser does.
	 */
	public int VNaviDataCalculateDistance()
	{
		int nDis = 0;
		synchronized(this)
		{
		}
		if (m_nPointsNum>=2 && m_pCoordinates!=null)
		{
			int i;
			
			// Index i holds the distance from point i to the last point; the last point gets 0,
			// index 0 gets the total, and the extra slot at m_nPointsNum stays 0.
			int[] pCurToEndDis = new int[m_nPointsNum+1];
			if (pCurToEndDis == null)
				return -1;
			
			float fC=3600000.0f;
			float[] pfCur = new float[1];
			float fStartX , fStartY;
			float fEndX , fEndY;
			nDis = 0;
			if (m_pCoordinates[m_nPointsNum-1]!=null)
			{
				// y goes in as latitude and x as longitude, each divided by fC, because
				// Location.distanceBetween takes degrees and returns metres.
				fStartX = (float)(m_pCoordinates[m_nPointsNum-1].y)/fC;
				fStartY = (float)(m_pCoordinates[m_nPointsNum-1].x)/fC;
				
				 for (i=m_nPointsNum-1; i>0; i--)
				 {
					pCurToEndDis[i] = nDis;
					if (m_pCoordinates==null)
					{
						Log.e("ligang", "1111");
						return -1;
					}
					fEndX = m_pCoordinates[i-1].y/fC;
					fEndY = m_pCoordinates[i-1].x/fC;
					Location.distanceBetween(fStartX, fStartY, fEndX, fEndY, pfCur);
					fStartX = fEndX;
					fStartY = fEndY;
					// The compound assignment casts back to int, so each leg's fraction is
					// dropped: legs of 50.4 and 100.7 give 50, then 150.
					nDis += pfCur[0];
				 }
				pCurToEndDis[i] = nDis;
				// Overwrites the total distance read from the packet header.
				m_nDistance = nDis; 
				
				if (m_pCurToEndDis != null)
				{					
					m_pCurToEndDis = null;
				}
				m_pCurToEndDis = pCurToEndDis;
				return (m_pCurToEndDis==null)?-1:0;
			}
		}
		return -1;
		
	}

	void VNaviDataParser(ByteBuffer oTemp)
	{
		if (oTemp != null)
		{
			// Header layout: an unread short, a type byte, a total-distance int, a segment-count
			// short, a point-count short and the ahead-voice count byte.
			oTemp.getShort();
			m_nDataType = oTemp.get();
			m_nDistance = oTemp.getInt();
			m_nSubNum = oTemp.getShort();
			m_nPointsNum = oTemp.getShort();
			// A count above 32767 reads as a negative short; masking restores it, so -1 becomes
			// 65535.
			if (m_nPointsNum<0)
			{
				m_nPointsNum &=0x0000ffff;
			}
			m_nAheadVoiceLength = oTemp.get();
			try
			{
				// Each ahead-voice entry is a length byte followed by that many UTF-8 bytes, and
				// the position is moved past the text so the segment data after it lines up; a
				// length of 0 or less consumes nothing more.
				if (m_nAheadVoiceLength>0)
				{
					int SoundID;
					String[] pbpList = new String[m_nAheadVoiceLength];
					for (int i=0; i<m_nAheadVoiceLength; i++)
					{
						SoundID = oTemp.get();
						if (SoundID>0)
						{
							pbpList[i] = new String(oTemp.array(), oTemp.position(), SoundID, "UTF-8");
							oTemp.position(oTemp.position()+SoundID);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (m_nPointsNum > 0)
			{
				// One spare slot beyond the point count; RouteParser writes points from index 0.
				m_pCoordinates = new MapCoordinate[m_nPointsNum+1];
				if (m_pCoordinates == null)
					return ;
			}
			if (m_nSubNum>0)
			{
				if (m_vSubWay == null)
				{
					m_vSubWay = new Vector<Route>(8, 4);
					if (m_vSubWay == null)
						return ;
				}
				// Reads m_nSubNum segments from the current buffer position.
				RouteParser(oTemp);
			}
		}
	}
	
	/**            路名             */
	public void RouteParser(ByteBuffer oTemp)
	{
		// Each segment is a short, a name-length byte and name, a point-count short with that many
		// x,y int pairs, an icon byte, then a sound-count byte with that many length-prefixed id
		// strings; needs m_vSubWay non-null and m_pCoordinates large enough for all points.
		if (oTemp == null)
			return ;
		String paeName = null;
		int nPointsPoint = 0;
		int nTmp;
		int nCount,i,m;
		Route route;
		//decode route
		for (i=0; i<m_nSubNum; i++)
		{
			route = new Route();
			try
			{
				int n = oTemp.getShort();
				if( n > 0){
					nTmp = n;
				}else
					nTmp = n & 0x0000ffff;
				n = oTemp.get();	//路名长度，-1 表示与上一个分段路名相同
				{
					// get() sign-extends, so byte 0xFF arrives as -1 and matches 0xFFFFFFFF; 0 or
					// another negative clears both this name and the one carried forward.
					if (n>0)
					{
						route.m_paeName = new String(oTemp.array(), oTemp.position(), n, "UTF-8");
						oTemp.position(oTemp.position()+n);
						paeName = route.m_paeName;	//上一个路名
					}
					else if (n==0xFFFFFFFF)
					{
						//与上一个分段路名相同
						route.m_paeName = paeName;
					}
					else
					{
						route.m_paeName = null;
						paeName = null;
					}
				}
				nCount = oTemp.getShort();	//返回这个分段的点的数目
				if( nCount < 0){
					nCount = nCount & 0x0000ffff;
				}
				//point
				if (nCount>0)
				{
					route.m_nStartPoint = nPointsPoint; 	//这个分段点在总m_pCoordinates里面的起点
					for (m=0; m<nCount; m++)
					{
						m_pCoordinates[nPointsPoint] = new MapCoordinate();
						m_pCoordinates[nPointsPoint].x = oTemp.getInt();
						m_pCoordinates[nPointsPoint].y = oTemp.getInt();
						nPointsPoint++;
					}
					// The end index is one past the last point: segments of 3 and then 2 points
					// get [0,3) and [3,5).
					route.m_nEndPoint = nPointsPoint; 	//这个分段点在总m_pCoordinates里面的终点
				}
				//icon
				route.m_nIconID = oTemp.get();
				//sound 一段声音列表 提示信息
				byte nSoundCount = oTemp.get();
				// VNaviRouteNameParser later uses this count to walk m_pSoundList.
				route.m_nLength = nSoundCount;
				nCount = nSoundCount;
				if (nCount > 0)
				{
					int roadID = 0;
					int soundListID;
					String[] pbpList = new String[nCount];
					
					// Ids are read only for segments before the last; the last segment keeps its
					// count, but its strings are left unread.
					if( i < m_nSubNum - 1 )
						for (m=0; m<nCount; m++)
						{
							soundListID = (int)(oTemp.get()); //返回声音ID的字符
							if (soundListID>0)
							{
								pbpList[m] = new String(oTemp.array(), oTemp.position(), soundListID, "UTF-8");
								
								oTemp.position(oTemp.position()+soundListID);
								try
								{
									// Each id arrives as decimal text; a parse failure leaves the
									// slot unchanged and moves on.
									route.m_pSoundList[m] = Integer.parseInt(pbpList[m]);
									// 语音ID 4625606 替换为 362
									if(route.m_pSoundList[m] == 4625606)
										route.m_pSoundList[m] = 362;
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								// For ids above 1000, the first in a segment becomes
								// m_nVoiceRoadNameID and each is appended to routeNameID, so
								// "2001" then "3005" give "2001,3005" with routeNameNum 2; this
								// string grows across segments until VNaviDataFree.
								if (route.m_pSoundList[m]>1000)
								{
									if (roadID==0)
									{
										route.m_nVoiceRoadNameID = route.m_pSoundList[m];
										roadID++;
									}
									if (routeNameID == null){
										routeNameID = pbpList[m];
										routeNameNum++;
									}
									else{
										routeNameID = routeNameID + "," + pbpList[m];
										routeNameNum++;
									}
								}
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Added even after an exception, holding whatever fields were read before it.
				m_vSubWay.add(route);
			}
	}
	
	/**         解析路名数据     */
	void VNaviRouteNameParser(ByteBuffer oTemp)
	{
		// Must run after RouteParser: for each id above 10000 in every segment but the last, it
		// reads one length-prefixed UTF-8 name, so the buffer must list the names in that same
		// order.
		try{
			if (oTemp == null || m_vSubWay == null)
				return ;
			int nCount = m_vSubWay.size();
			//ignore routeName distance
			oTemp.getShort();
			Route route;
			Route nextRoute;
			int soundListnum;
			for (int i=0; i<nCount-1; i++)
			{
				m_markRouteName = 0;	//表示下一分段不同路
				route = m_vSubWay.get(i);
				nextRoute = m_vSubWay.get(i+1);
				soundListnum = route.m_nLength;
				// A local counter that shadows the field; only the first name in a segment is kept
				// in m_paeRoadName.
				int routeNameID = 0;
				for (int m=0; m<soundListnum; m++)
				{
					// The flag only affects ids after it: [20, 12345] keeps the next segment's
					// name, while [12345, 20] replaces it before the flag is set.
					if(route.m_pSoundList[m] == 20){
						m_markRouteName = 1;	//下一分段路名相同
					}
					if (route.m_pSoundList[m]>10000)
					{
						short m_nlength = (short) oTemp.get();
						if( routeNameID == 0){
							route.m_paeRoadName = new String(oTemp.array(), oTemp.position(), m_nlength, "UTF-8");
							routeNameID++;
						}
						if(m_markRouteName != 1){
							// Copies the segment's first name even when this id's string differs,
							// replacing the name RouteParser gave the next segment.
							nextRoute.m_paeName = route.m_paeRoadName;
						}
						// Skips past every name, kept or not, so later reads stay aligned.
						oTemp.position(oTemp.position()+m_nlength);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry point for the main route packet, parsed from index 0 of the array.
	 */
	public void VNaviDataParserData(byte[] data, int datalen)
	{
		if (data != null)
		{
			ByteBuffer oTemp=ByteBuffer.wrap(data);
			VNaviDataParser(oTemp);
		}
	}
	
	/**
	 * Entry point for the road-name packet; call it after VNaviDataParserData on the same object.
	 */
	public void VNaviDataParserRouteName(byte[] data)
	{
		if (data != null)
		{
			ByteBuffer oTemp=ByteBuffer.wrap(data);
			VNaviRouteNameParser(oTemp);
		}
	}
	
	// 电子眼类型 27..37 对应语音ID 316 起
	public static int GetVoiceIDByCamType(int nType) {
		return (27<=nType && 37>=nType)
				?nType-27+316
				:0;
	}
	/**
	 * Speed steps by 10 from 20: type 27 gives 20, 32 gives 70 and 37 gives 120; any other type
	 * gives 0.
	 */
	public static int GetSpeedByCamType(int nType) {
		return (27<=nType && 37>=nType)
				?(nType-27)*10+20
				:0;
	}
	/**
	 * The inverse of GetVoiceIDByCamType: 316 gives 27 and 326 gives 37; ids outside 316..416 give
	 * 0.
	 */
	public static int GetCamTypeByVoiceID(int nID) {
		return (316<=nID && 416>=nID)
				?nID-316+27
				:0;
	}
	
	
	/**
	 * Returns 1 when either argument is 2 or 3 and 2 otherwise; the 0xffff start value is always
	 * replaced.
	 */
	int GetVoiceBuildStype(int Stype1,int Stype2){
		int nRes=0xffff;
		if((Stype1==3)||
				(Stype1==2)||
				(Stype2==3)||
				(Stype2==2)){
			nRes=1;
		}else{
			nRes=2;
		}
		return nRes;
		
	}
}
