/*
 * Parses a binary route-book buffer into segments ("subways"), per-route records with sound IDs,
 * image references and city info, and from them builds a per-point distance-to-end table and a
 * RouteBookInfo. NewPointData must fill m_Point first, because Analytical ends by calling
 * VNaviDataCalculateDistance, which needs at least two points, and then DataSwitch, which hands
 * this whole object to RouteBookInfo.DataTransferorm. Stop sets a flag that Analytical checks
 * between sections, so another thread can abort a parse early. Road-name sound IDs above 1000 are
 * renumbered from 20000 upward, and the name strings read later fill m_pIntName in read order, so
 * an ID of 20000+n looks up m_pIntName[n].
 */
package com.evleria.navi.newClass;

import android.os.Handler;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.dataprocessing.Route;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImageTools;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PointToCityInfo;
import com.evleria.navi.pub.RoundaboutItem;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.SubWayRoute;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class RouteDataMerge {
	public int m_iAnywayDistance = 0;//本段剩余路程
	private int m_iSubwayNum=0;		//小程数
	private int m_iSubwayPreNum=0;		//路书前小程数
	private int m_iSoundName=0;			//名称声音数
    public String m_StartCity = null;
    public String m_EndCity = null;
    public String m_ViaCity = null;
    /**
     * Read only when the via-city string is non-empty; it follows that string in the buffer.
     */
    private int m_iViaID = 0;
	public Vector<SubWayRoute> m_Subway = null;
	public List<GemoPoint> m_Point = null;		//路线坐标点(address index)
    public int m_PointNum = 0;			//路线坐标点数
    private int m_PointIndex=0;
    public int m_nDisLeft;
    public RectPoint m_Rect;
    public int[] m_pCurToEndDis = null; //点到终点距离(addr index)
    private int m_iRouteName=0;		//路线名称
	public RouteBookInfo m_RouteBook = null;                   		 //全程路书
	private VNaviReqInfo    m_ReqInfo = null;   
	private Handler m_Handler = null;
	public int m_NaviTime = 0;  //全程导航时间
	public int m_Dis = 0;//导航段落总长度
	/**
	 * Set true only at the very end of a successful Analytical; getDataCorrect also requires
	 * points and segments to be present.
	 */
	boolean m_DataCorrect = false;
	/**
	 * Set by Stop and not cleared in this class; Analytical returns false at its next check once
	 * it is set.
	 */
	boolean m_Stop = false;
	int m_nNaviSchemeID;
	int m_nPathScheme;
	public int m_ImageMinVersion=0;
	public int m_nSubNum;
	/**
	 * Starts with one slot and grows one slot at a time; m_iViaSize, not the array length, counts
	 * the filled entries.
	 */
	public int [] m_iViaIndex = null ;
	public int m_iViaSize = 0 ;
	public Vector<PointToCityInfo> m_vLinkCityData = null;
	int m_nPreNaviSchemeID;
	int m_nPreNaviScheme;
	/**
	 * Next value to issue; issued IDs are m_pNameID+20000, so the first road name becomes 20000.
	 */
	private int m_pNameID=0;			//名称声音ID
	public String m_routeNameID=null;//路名声音ID,以逗号分隔
	public int m_routeNameNum=0;	//有多少名称声音
	public String[] m_pIntName=null;	//路名名称声音ID集合
	/**
	 * Next free slot in m_pIntName; slot n holds the text for renumbered ID 20000+n.
	 */
	private int m_pNameIndex=0;	//声音存储索引
    public Vector<Route> m_vSubWay = null;//原始路径数据
	public double m_DataVer = 0;			//数据版本
	public boolean m_bVoiceReady=false;       //语音是否播放过
	private int m_nImageLength;
	public Vector<ImageInfo> m_vImageInfo = null;
	/**
	 * All containers are created here so NewPointData can append before Analytical runs;
	 * Vector(4,2) starts with capacity 4 and grows by 2.
	 */
	public RouteDataMerge(Handler    hHandle, VNaviReqInfo    poReq,double dataVer)
	{
		m_DataVer = dataVer;
		m_Handler = hHandle;
		m_ReqInfo = poReq;
		m_Point = new ArrayList <GemoPoint> ();
		m_vSubWay = new Vector<Route>(4,2);
		m_Subway = new Vector<SubWayRoute>(4,2);
		m_vImageInfo = new Vector<ImageInfo>(4,2);
		m_vLinkCityData = new Vector<PointToCityInfo>(4,2);
	}
	public void Free()
	{
		
	}
    /**
     * Appends every point of every link to m_Point and widens m_Rect around them; m_Rect is
     * recreated on each call, but m_Point and m_PointNum keep accumulating. A rect field equal to
     * 0 counts as unset and is overwritten, so points (5,7) then (3,9) give min lon 3, min lat 7,
     * max lon 5, max lat 9. It returns false on a null or empty PathLink or a null link, and
     * points already added stay in m_Point.
     */
    public boolean NewPointData(int dataID, PathLink poGPSLink)
    {
    	if(poGPSLink == null || poGPSLink.m_rLen == 0)
    		return false;
    	m_Rect = new RectPoint();
    	int i = 0;
    	for(i = 0; i<poGPSLink.m_rLen; i++)
    	{
    		LinkParameters GPSLink = poGPSLink.m_ArrayLink.get(i);
    		if(GPSLink == null)
    		{
    			return false;
    		}
    		// Requires m_iY to be at least as long as m_iX, since both are indexed by j.
    		for(int j=0;j < GPSLink.m_iX.length;j++)
    		{
    			GemoPoint p = new GemoPoint(GPSLink.m_iX[j],GPSLink.m_iY[j]);
    			m_Point.add(p);
    			m_PointNum++;
    			if(m_Rect.m_RectMinLon > GPSLink.m_iX[j] || m_Rect.m_RectMinLon == 0)
    			{
    				m_Rect.setM_RectMinLon(GPSLink.m_iX[j]);
    			}
    			if(m_Rect.m_RectMinLat > GPSLink.m_iY[j] || m_Rect.m_RectMinLat == 0)
    			{
    				m_Rect.setM_RectMinLat(GPSLink.m_iY[j]);
    			}
    			if(m_Rect.m_RectMaxLon < GPSLink.m_iX[j] || m_Rect.m_RectMaxLon == 0)
    			{
    				m_Rect.setM_RectMaxLon(GPSLink.m_iX[j]);
    			}
    			if(m_Rect.m_RectMaxLat < GPSLink.m_iY[j] || m_Rect.m_RectMaxLat == 0)
    			{
    				m_Rect.setM_RectMaxLat(GPSLink.m_iY[j]);
    			}
    		}	
    	}
    	return true;
    }
	/**
	 * Reads the header, three optional city strings, then each segment and its route records, all
	 * from the buffer's current position in a fixed order. A failed string decode in a city name
	 * or segment calls RouteBookError and returns false; any other exception clears m_vSubWay and
	 * m_Subway and returns false. True is returned only when the distance table is built, the
	 * route book converts and at least one route was read.
	 */
	public boolean Analytical(ByteBuffer theBuff,NaviEngineInterface pEngineInterface)
	{			
		int i = 0,s = 0,j = 0,k = 0;
		int nImageIndex = 0;
		try {
			m_DataCorrect = false;
			// Only m_Subway is recreated here; m_vSubWay, m_vImageInfo, m_NaviTime, the via list
			// and the name counters carry over, so a second call on the same instance appends to
			// them.
			m_Subway = new Vector<SubWayRoute>(8,4);
			// Header order: int, short, short, two ignored ints, short, int, short, then three
			// short-length-prefixed UTF-8 strings.
			m_iAnywayDistance=theBuff.getInt();	
			m_iSubwayNum=theBuff.getShort();			
			m_iSubwayPreNum=theBuff.getShort();	
			//跳过两个未使用的整数
			theBuff.getInt();
			theBuff.getInt();	
			m_nImageLength = theBuff.getShort();
			m_ImageMinVersion = theBuff.getInt();
			m_iSoundName=theBuff.getShort();
			// Sized by the header count; a name list longer than this throws at the store below
			// and ends in the outer catch.
			m_pIntName=new String[m_iSoundName];
			int theStringLen;				
			theStringLen = theBuff.getShort();
			if(theStringLen!=0)
			{		
				try 
				{
					// Strings are decoded in place from the backing array at the current offset,
					// so the explicit skip is what advances the buffer past them.
					m_StartCity = new String(theBuff.array(),theBuff.offset(),theStringLen ,"UTF-8");
					theBuff.skip(theStringLen);
				} catch (Exception e) 
				{
					e.printStackTrace();
					this.RouteBookError();
					return false;
				}
			}
			theStringLen = theBuff.getShort();
			if(theStringLen!=0)
			{
				try 
				{
					m_EndCity = new String(theBuff.array(),theBuff.offset(),theStringLen,"UTF-8");
					theBuff.skip(theStringLen);
				} catch (Exception e) 
				{
					e.printStackTrace();
					this.RouteBookError();
					return false;
				}
			}
			
		theStringLen = theBuff.getShort();
			if(theStringLen!=0)
			{
				try 
				{
					m_ViaCity = new String(theBuff.array(),theBuff.offset(),theStringLen,"UTF-8");
					theBuff.skip(theStringLen);
					m_iViaID = theBuff.getInt();
					
				} catch (Exception e) 
				{
					e.printStackTrace();
					this.RouteBookError();
					return false;
				}
			}
			
			try{
			    for(i=0;i<m_iSubwayNum;i++)
			    {
			    		SubWayRoute subway = new SubWayRoute();
			    		// Segment indexes are one-based.
			    		subway.m_iIndex=i+1;
					    subway.m_iType=theBuff.get();		//类型(小程类型:0:普通道路;1:步行;2:轮渡
					    // A ferry record holds only a name and one point, so start and end are
					    // equal; continue skips both the route loop and adding the segment to
					    // m_Subway.
					    if(subway.m_iType==2)				//轮渡
					    {
                            theStringLen=theBuff.getShort();       //轮渡名称长度
                            if(theStringLen>0)                     //有轮渡名称
                            {                           
								subway.m_SubWayName=new String(theBuff.array(),theBuff.offset(),theStringLen,"UTF-8");
									theBuff.skip(theStringLen);
                            }
                            subway.m_iStartPoint=theBuff.getInt();
                            subway.m_iEndPoint = subway.m_iStartPoint;
                            continue;	//轮渡不含路径,也不加入小程列表
					    }
					    else
					    {
							    theStringLen=theBuff.getShort();       //小程老名称长度
							    if(theStringLen>0)                     //有小程名
							    {					
										subway.m_SubWayName=new String(theBuff.array(),theBuff.offset(),theStringLen,"UTF-8");										
							    }
                                theBuff.skip(theStringLen);	
							    // Count of sound entries, each a byte length followed by a decimal
							    // string; a zero length leaves that entry at 0.
							    subway.m_iLength=theBuff.get();						//小程名长度
							    subway.m_SubWaySound = new int[subway.m_iLength] ;
							    for(s=0;s<subway.m_iLength;s++)               
							    { 
							    	int luckyNum = theBuff.get();
							    	if(luckyNum != 0)
							    	{
							    		subway.m_SubWaySound[s]=Integer.parseInt(new String(theBuff.array(),theBuff.offset(),luckyNum,"UTF-8"));	//小程语音	
							    	    theBuff.skip(luckyNum);
							    	}
							    }
							    subway.m_iSubWayRouteNum=theBuff.getShort();				//小程内路径个数
							    subway.m_iStartPoint=theBuff.getInt();			//小程开始点
							    subway.m_iEndPoint=theBuff.getInt();			//小程结束点(index In m_lpPoint)
							    subway.m_nDistance=theBuff.getInt();
					    }								
				for(s=0;s<subway.m_iSubWayRouteNum;s++)
				{
					    Route route1=new Route();
					    // The road that the previous route turns into (its first road name) is this route's name.
					    if(m_vSubWay.size()>0&&m_vSubWay.lastElement().m_nVoiceRoadNameID!=0)
					    	route1.m_paeName=m_pIntName[m_vSubWay.lastElement().m_nVoiceRoadNameID-20000];
					    route1.m_nStartPoint  = theBuff.getInt();			//小程开始点
						route1.m_nEndPoint	= theBuff.getInt();		//小程结束点
						route1.m_NaviTime = theBuff.getInt();
						// Total time accumulates across every route of every segment.
						m_NaviTime = m_NaviTime + route1.m_NaviTime;
						route1.m_nIconID    = theBuff.getShort();

						route1.m_ArrowID    = theBuff.getShort();

						route1.m_iViaHave = (short)theBuff.getShort();
						if (m_iViaIndex == null)
							m_iViaIndex = new int[1];
						// Each positive via value is appended, e.g. values 2 then 5 give
						// m_iViaIndex [2,5] with m_iViaSize 2.
						if (route1.m_iViaHave > 0) {
							if (m_iViaSize >= m_iViaIndex.length)
								m_iViaIndex = Arrays.copyOf(m_iViaIndex, m_iViaSize + 1);
							m_iViaIndex[m_iViaSize] = route1.m_iViaHave;
							m_iViaSize++;
						}
						//前方转弯小程是否显示 0为否 1为是
						if (((byte) theBuff.get()) == 0) {
							route1.m_ThenNotMerge = true;
						} else {
							route1.m_ThenNotMerge = false;
						}
						//转盘出口位置
						route1.m_nLoopLeavingIndex = theBuff.getInt();
						//转盘环岛出口数组
						byte nLoop =(byte) theBuff.get();
						if (nLoop > 0) {
							route1.m_Roundabout = new ArrayList<RoundaboutItem>();
						}
						for (int kk = 0; kk < nLoop; kk++) {
							RoundaboutItem roinfo = new RoundaboutItem();
							roinfo.m_RouteaboutNum = theBuff.get();
							roinfo.m_RouteaboutPointIndex = theBuff.getInt();
							route1.m_Roundabout.add(roinfo);
						}
						// Background and arrow names are byte-length strings, followed by a city
						// code int only when the data version is at least 4.1.
						ImageInfo info = new ImageInfo();
						int nLen = theBuff.get() ;
						Log.d("navidev", nLen + " BgLen");
						if (nLen == 0) {
							info.m_BG = null;
						} else {
							if (nLen != 0) {
								info.m_BG = new String(theBuff.array(),theBuff.offset(),nLen ,"UTF-8");
								theBuff.skip(nLen);
							}
							
						}
						nLen = theBuff.get();
						Log.d("navidev", nLen + " Len");
						if (nLen == 0) {
							info.m_Arrow = null;
						} else {
							if (nLen != 0) {
								info.m_Arrow = new String(theBuff.array(),theBuff.offset(),nLen,"UTF-8");
								theBuff.skip(nLen);
							}
						}
						if(m_DataVer>=4.1){
							info.cityCode = theBuff.getInt();
						}
						// Only non-empty image infos are stored, each with the next sequential
						// index that the route keeps in m_iImageIndex to point into m_vImageInfo.
						if (!info.isNULL()) {
							info.m_Type = ImageTools.getFileType(info);
							info.m_Index = nImageIndex;
							route1.m_iImageIndex = nImageIndex;
							Log.d("navidev", info.toString());
							m_vImageInfo.add(info);
							nImageIndex++;
						}
						// Aborts without clearing anything already parsed.
						if (m_Stop)
							return false;

						// Each city record is a point ID followed by district, city, province and
						// country levels, each behind a presence byte; an absent level gets code
						// -1, type -1 and a null name.
						int nCityInfoSize = theBuff.get();
						for (int nIndex = 0; nIndex < nCityInfoSize; nIndex++) {
							PointToCityInfo nCityInfo = new PointToCityInfo();

							nCityInfo.m_nPointID = theBuff.getInt();
							if(theBuff.get() != 0) //区县级
							{
								nCityInfo.m_iCityCode_Distric  = theBuff.getInt();
								nCityInfo.m_iCityType_Distric  = theBuff.getInt();
								int theCityStringLen = theBuff.get();
								if(theCityStringLen!=0)
								{
									nCityInfo.m_sCityName_Distric =new String(theBuff.array(),theBuff.offset(),theCityStringLen,"UTF-8");
									theBuff.skip(theCityStringLen);
								}
							}
							else
							{
								nCityInfo.m_iCityCode_Distric =-1;
								nCityInfo.m_iCityType_Distric =-1;
								nCityInfo.m_sCityName_Distric=null;
							}

							if(theBuff.get() != 0) //城市级
							{
								nCityInfo.m_iCityCode_City  = theBuff.getInt();
								nCityInfo.m_iCityType_City  = theBuff.getInt();

								int theCityStringLen = theBuff.get();
								if(theCityStringLen!=0)
								{
									nCityInfo.m_sCityName_City =new String(theBuff.array(),theBuff.offset(),theCityStringLen,"UTF-8");
									theBuff.skip(theCityStringLen);
								}
							}
							else
							{
								nCityInfo.m_iCityCode_City =-1;
								nCityInfo.m_iCityType_City =-1;
								nCityInfo.m_sCityName_City=null;
							}

							if(theBuff.get() != 0) //省级
							{
								nCityInfo.m_iCityCode_Prov  = theBuff.getInt();
								nCityInfo.m_iCityType_Prov  = theBuff.getInt();
								int theCityStringLen = theBuff.get();
								if(theCityStringLen!=0)
								{
									nCityInfo.m_sCityName_Prov =new String(theBuff.array(),theBuff.offset(),theCityStringLen,"UTF-8");
									theBuff.skip(theCityStringLen);
								}
							}
							else
							{
								nCityInfo.m_iCityCode_Prov =-1;
								nCityInfo.m_iCityType_Prov =-1;
								nCityInfo.m_sCityName_Prov=null;
							}

							if(theBuff.get() != 0) //国家级
							{
								nCityInfo.m_iCityCode_Country  = theBuff.getInt();
								nCityInfo.m_iCityType_Country  = theBuff.getInt();
								int theCityStringLen = theBuff.get();
								if(theCityStringLen!=0)
								{
									nCityInfo.m_sCityName_Country =new String(theBuff.array(),theBuff.offset(),theCityStringLen,"UTF-8");
									theBuff.skip(theCityStringLen);
								}
							}
							else
							{
								nCityInfo.m_iCityCode_Country =-1;
								nCityInfo.m_iCityType_Country =-1;
								nCityInfo.m_sCityName_Country=null;
							}

							if(route1.m_nCityInfo == null)
							{
								route1.m_nCityInfo = new ArrayList<PointToCityInfo>();
							}
							route1.m_nCityInfo.add(nCityInfo);
							if(m_vLinkCityData == null)
							{
								m_vLinkCityData =new Vector<PointToCityInfo>(8,4);
								m_vLinkCityData.add(nCityInfo);
							}else{
								m_vLinkCityData.add(nCityInfo);
							}
						}
						 boolean bFlag=false;
						 // Sound-list count, also stored in m_nLength; each entry is a byte length
						 // plus a decimal string parsed into m_pSoundList[k], and a parse failure
						 // leaves that entry as it was.
						 j = (byte) theBuff.get();
				         if(m_Stop)
				         	return false;
				         int strLen;
				         route1.m_nLength=(byte)j;
					     if(j>0)
					     {
							 String tempStr[]=new String[j];
							 int nameID=0;
							 for(k=0;k<j;k++)
							 {
								strLen = theBuff.get();
								if(strLen>0)
								{									
									tempStr[k]=new String(theBuff.array(),theBuff.offset(),strLen,"UTF-8");
                                    theBuff.skip(strLen);									
									try
									{					   
								        route1.m_pSoundList[k]=Integer.parseInt(tempStr[k]);
								        // Until bFlag is set, the value 209 or 77 also sets the
								        // turn type to the value plus 1000, e.g. 209 gives 1209.
								        if(route1.m_pSoundList[k] == 209 && !bFlag){
									    	     route1.m_bTurnType= route1.m_pSoundList[k]+1000;
									    }
									    else if(route1.m_pSoundList[k] == 77 && !bFlag){
										     route1.m_bTurnType= route1.m_pSoundList[k]+1000;								    	
										}
										if(route1.m_pSoundList[k]==4628464)
										{
											route1.m_pSoundList[k]=362;
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									// Setting bFlag blocks later turn-type assignments and makes
									// one more int follow the sound list, overwriting the
									// loop-leaving index read earlier.
									if(route1.m_pSoundList[k]==370)
									{
										bFlag=true;
									}			
									// Values above 1000 become the next renumbered ID; the first
									// one in a route is its voice road name, and the original text
									// is appended to the comma list. For 1500 then 1600 in the
									// first route this gives 20000 and 20001, m_routeNameID
									// "1500,1600" and m_routeNameNum 2.
									if(route1.m_pSoundList[k]>1000)
									{
										route1.m_pSoundList[k] = m_pNameID+20000;
										m_pNameID++;
										if(nameID==0)
										{
											route1.m_nVoiceRoadNameID=route1.m_pSoundList[k];
											nameID++;
										}
										if(m_routeNameID==null)
										{
											m_routeNameID=tempStr[k];
											m_routeNameNum++;
										}
										else
										{
											m_routeNameID=m_routeNameID+","+tempStr[k];
											m_routeNameNum++;
										}
									}
							    }
						   }
						   if( bFlag){		
							   route1.m_nLoopLeavingIndex = theBuff.getInt(); 
							 }		
						}	
						j = theBuff.get();  
						route1.m_RouteBookIsShow = j != 0;
						if(m_Stop)
				         	return false;
						// Name strings for renumbered IDs follow, stored in read order so their
						// slot matches ID minus 20000.
						j = theBuff.get();
						for(k=0;k<j;k++)
						{
							int packLen = theBuff.get();
							m_pIntName[m_pNameIndex]=new String(theBuff.array(),theBuff.offset(),packLen,"UTF-8");
							theBuff.skip(packLen);
							m_pNameIndex++;
						}					
						if(m_Stop)
				         	return false;
				         // Each route goes into both the flat list and its segment.
				         m_vSubWay.add(route1);
						 subway.m_vSubway.add(route1);
				}
				m_Subway.add(subway);			
			  }
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				this.RouteBookError();
				return false;
			}		
		// Counts routes, not segments.
		m_nSubNum = m_vSubWay.size();
	    // Needs at least two points already loaded by NewPointData.
	    if(VNaviDataCalculateDistance()==-1)
	    {
	    	return false;
	    }
	    m_RouteBook =  DataSwitch();
	    if(m_RouteBook == null || m_nSubNum == 0)
	    {	
	    	return false;
    	}
	    m_DataCorrect = true;
	    } catch (Exception e) 
	    {
			NaviManager.getInstance().writeNavitoLog("RouteDataMerge toMath Analytical NO.1 ");
			e.printStackTrace();
			if(m_vSubWay != null)
			{
				m_vSubWay.clear();
				m_vSubWay = null;
			}
			if(m_Subway != null)
			{
				m_Subway.clear();
				m_Subway = null;
			}
		    m_pIntName = null;
			return false;
		}
		return true;
	}
	/**
	 * Resets header fields and drops segments, points and the route book; with m_Point null,
	 * getDataCorrect returns false afterwards. Route lists, images, city data and name lists are
	 * left as they are.
	 */
	public void RouteBookError()
	{
		m_iAnywayDistance = 0;                    //本段剩余路程
		m_iSubwayNum=0;                           //小程数
		m_iSubwayPreNum=0;                        //路书前小程数
		m_iSoundName=0;                              //名称声音数
		m_StartCity = null;
		m_EndCity = null;
		m_ViaCity = null;
		m_iViaID = 0;
		m_Subway = null;         //小程
		m_Point = null;
		m_PointNum = 0;         //路线总点数    
		m_PointIndex = 0;
		m_iRouteName=0;                              //路线名称
		m_RouteBook = null;                                          //全程路书		
	}
	/**设置数据请求的网络参数**/
	public void setPathType(int iSchemeID, int iPathSheme) {
		this.m_nNaviSchemeID = iSchemeID;
		this.m_nPathScheme = iPathSheme;
	}
	/**true: 记录当前的网络方式; false: 恢复记录的网络方式*/
	public void setPreNaviConfig(boolean bUsePre) {
		if(bUsePre){
			m_nPreNaviSchemeID = m_nNaviSchemeID;
			m_nPreNaviScheme = m_nPathScheme;
		}else{
			m_nNaviSchemeID = m_nPreNaviSchemeID;
			m_nPathScheme = m_nPreNaviScheme;
		}
	}
	public void FreeData()
	{

	};
	
	public int GetPathScheme()
	{
		return m_nPathScheme;
	}
	public int GetNaviConfigID()
	{
		return m_nNaviSchemeID;
	}
	 /**
	  * Builds a fresh RouteBookInfo from this object and the request and keeps it only if the
	  * conversion returns true, the book count is positive and the summary is non-null; otherwise
	  * m_RouteBook is cleared and null is returned.
	  */
	 public RouteBookInfo DataSwitch() 
    {
    	RouteBookInfo rRouteBook =null;
    	
    	m_RouteBook = new RouteBookInfo();
		if (m_RouteBook.DataTransferorm(this,m_ReqInfo) == true&&m_RouteBook.m_RouteBookNum>0&&m_RouteBook.m_RouteBookSum!=null) 
		{
			rRouteBook = m_RouteBook;
		}else{
			m_RouteBook = null;
		}
    	return rRouteBook;
    }
    public void Stop(){
    	m_Stop = true;
	}
	public boolean getStop(){
    	return m_Stop;
	}
	/**
	 * Walks the points from last to first, summing GisToolSet.GetLonLatDist, so pSegDis[i] is the
	 * distance from point i to the last point. For three points with legs 100 (p0-p1) and 50
	 * (p1-p2): pSegDis[2]=0, [1]=50, [0]=150 and m_Dis=150. The array has one spare slot that
	 * stays 0; -1 means fewer than two points or a null last point.
	 */
	public int VNaviDataCalculateDistance()
	{
		if(m_PointNum<2||m_Point==null)
			return -1; 
		int[] pSegDis = new int[m_PointNum+1];

		if (pSegDis  == null)
		{
			return -1;
		}			
		int  i = 0;
		int  nDis =0;
		if(m_Point.get(m_PointNum - 1)==null)
			return -1;
		int nPtry = m_Point.get(m_PointNum - 1).y;
		int nPtrx = m_Point.get(m_PointNum - 1).x;
		for (i = m_PointNum-1; i > 0; i--)
		{
			// Stored before the leg to point i-1 is added, so the last point gets 0.
			pSegDis[i]= nDis;
			//this errorcode ptr is null,route data error
			if(m_Point==null)
				return -1;
			int nPtry1 = m_Point.get(i-1).y;
			int nPtrx1 = m_Point.get(i-1).x;
			nDis += GisToolSet.GetLonLatDist(nPtrx,nPtry,nPtrx1,nPtry1);
			nPtry = nPtry1;
			nPtrx = nPtrx1;
		}
		m_Dis = nDis;
		// The loop leaves i at 0, so this sets the first point's total.
		pSegDis[i] = nDis;
		if (m_pCurToEndDis != null)
		{
			m_pCurToEndDis = null;
		}
		m_pCurToEndDis = pSegDis; 	
		if(m_pCurToEndDis  == null)
		{
			return -1;
		}
		return 0;
	

	}
public boolean getDataCorrect()
{
	if(m_Point==null||m_Subway==null||m_PointNum==0)
	{
		return false;
	}	
	return m_DataCorrect;
}
}
