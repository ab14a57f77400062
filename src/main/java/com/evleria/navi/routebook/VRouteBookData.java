/*
 * Decodes a binary route-book result into route state. DatResult reads a header with the total
 * distance, counts, an optional coordinate base and the start, end and via names, then reads each
 * sub-road with its routes, track points, link records, annotations and sound codes. Points from
 * every route are appended to the shared m_Point list, and routes and link records refer to them
 * by index, so points must be appended in stream order. Which optional fields are present depends
 * on m_DataVer, so VNaviDataVersion has to run before DatResult. VNaviDataCalculateDistance and
 * DataSwitch then work on the stored points and sub-roads, and Stop sets a flag that the
 * byte-array parse checks between steps.
 */
package com.evleria.navi.routebook;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.dataprocessing.Route;
import com.evleria.navi.newClass.LinkParameters;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.VNaviReqInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The lint suppression covers the Integer-keyed HashMap used for m_RouteName.
 */
@SuppressLint("UseSparseArrays")
public class VRouteBookData {
	
	private int m_iAnywayDistance = 0;							//全程距离
	private int m_iSubwayNum = 0;								//子路段总数
	private int m_iSubwayPreNum = 0;							//预览子路段数目
	private int m_iSoundName = 0;
	/**
	 * The traffic light and toll counts are in the header only from version 2.3; below that they
	 * keep whatever value they held before, since only clearData resets them.
	 */
	public int m_iTrafficLightNum = 0;
	public int m_iChargesNum = 0;
	protected String m_StartCity = null;						//起点名称
	protected String m_EndCity = null;							//终点名称
	protected String m_ViaCity = null;							//途经点名称
	private int m_iViaIndex = 0;								//途径点轨迹点编号
	/**
	 * Recreated at the start of each parse with initial capacity 8 and growth step 4; sub-roads of
	 * type 2 are never added.
	 */
	public Vector<SubWayRoute> m_Subway = null;			//路段路径信息
	public List<LinkParameters> m_LinkParameters = null;	//Link 数据集
	/**
	 * Shared by all routes: the parser appends each decoded point here, and the Route start/end
	 * values and link start/end values are indexes into this list.
	 */
	public	List<GemoPoint> m_Point = null;					//所有轨迹点
	/**
	 * Point count; each route's count is added before its points are read, so it matches the
	 * number of appended points once a route's point loop finishes.
	 */
	public int m_PointNum = 0;
	private int m_PointIndex = 0;
	/**
	 * Written by VNaviDataCalculateDistance: entry i is the path distance from point i to the last
	 * point, and the array has one slot more than there are points.
	 */
	public int[] m_pCurToEndDis = null;                         //每个轨迹点到终点的距离

	/**
	 * Keys are synthetic codes from 20000 upward that the parser assigns to sound entries above
	 * 1000; the values are the names read right after those entries.
	 */
	protected Map<Integer,String> m_RouteName = null;			//无名路
	private int m_iRouteName = 0;								//无名路数目

	private RouteBookInfo m_RouteBook = null;					//返回全程路数据

	private VNaviReqInfo m_ReqInfo = null;						//请求信息
	private Handler m_Handler = null;
	/**
	 * Format version set by VNaviDataVersion; DatResult compares it with 2.3, 2.4, 3.0 and 3.3 to
	 * decide which optional fields are read. At 0 none of them are read.
	 */
	private double m_DataVer = 0;

	/**
	 * Sum of every route's time; DatResult adds to it but never resets it.
	 */
	public int m_NaviTime = 0;
	/**
	 * Path length from the first point to the last, set by VNaviDataCalculateDistance.
	 */
	public int m_Dis = 0;
	/**
	 * Set to false when a parse starts and to true only when the whole record is read without an
	 * early return or exception.
	 */
	boolean m_DataCorrect = false;
	/**
	 * Of the two parsers, only the byte-array DatResult checks this flag.
	 */
	boolean m_Stop = false;
	/**
	 * Every decoded point is passed to all four of its min and max setters.
	 */
	public RectPoint m_Rect = new RectPoint();
	
	/**
	 * The constructor is the only place the point, link and route-name collections are created;
	 * DatResult appends to them, and clearData sets the point and name collections to null.
	 */
	public VRouteBookData(VNaviReqInfo m_ReqInfo, Handler m_Handler) {
			
		this.m_ReqInfo = m_ReqInfo;
		this.m_Handler = m_Handler;
		m_Point = new ArrayList<GemoPoint>();
		m_LinkParameters = new ArrayList<LinkParameters>();
		m_RouteName = new HashMap<Integer, String>();
	}
	
	//数据切换
	public RouteBookInfo DataSwitch()
	{
		// A new RouteBookInfo is built on each call from this object's parsed state and the
		// request info.
		m_RouteBook = new RouteBookInfo();
		boolean res = m_RouteBook.DataTransferorm(this, m_ReqInfo);
		
		// A failed transfer, zero entries or a missing summary all give null, which also discards
		// the stored m_RouteBook.
		if(!res || m_RouteBook.m_RouteBookNum <=0 || null == m_RouteBook.m_RouteBookSum)
			m_RouteBook = null;
		return m_RouteBook;
	}

	//每个轨迹点到终点的距离
	public int VNaviDataCalculateDistance() {

		// At least two points are needed to form a segment; a null last point also returns -1.
		if(m_PointNum<2 ||  m_Point==null) return -1;
		// Slot m_PointNum is never written, so it stays 0.
		int m_pDis[] =  new int[m_PointNum+1];
		if(m_pDis == null) return -1;
		int distance = 0;
		int x0 = 0;
		int y0 = 0;
		int x1 = 0;
		int y1 = 0;
		if(m_Point.get(m_PointNum - 1)!=null)
		{
			y1 = m_Point.get(m_PointNum - 1).y;
			x1 = m_Point.get(m_PointNum - 1).x;
			x0 = x1;
			y0 = y1;
		}
		else			return -1;

		int i;
		// The loop walks from the last point to the first. At each point it stores the distance
		// gathered so far, then adds the segment to the previous point. With p0-p1 = 10 and p1-p2
		// = 20: i=2 stores 0 and adds 20, i=1 stores 20 and adds 10, and after the loop index 0
		// gets 30, which also becomes m_Dis.
		for(i = m_PointNum-1;i > 0; i--)
		{
			m_pDis[i] = distance;//升级当前点距离终点的距离
			if(m_Point == null)
				return -1;
			x0 = m_Point.get(i-1).x;
			y0 = m_Point.get(i-1).y;
			// GetLonLatDist receives the raw integer coordinates of both points, given as x then
			// y.
			distance += GisToolSet.GetLonLatDist(x1,y1,x0,y0);
			x1 = x0; //升级中间值
			y1 = y0;
		}

		m_pDis[i] = distance;
		m_Dis = distance;


		//数据交换！！！
		if(m_pCurToEndDis!=null)
			m_pCurToEndDis=null;

		// The new array replaces the previous one as a whole, so readers never see a half-filled
		// array.
		m_pCurToEndDis = m_pDis;
		return (m_pCurToEndDis==null)?-1:0;
	}

	public boolean getDataCorrect() 
	{
		// The data counts as correct only when points and sub-roads exist, at least one point was
		// read, and the last parse set the flag. After clearData the null lists make this false.
		if(m_Point == null || m_Subway == null || m_PointNum == 0)
			return false;
		
		return m_DataCorrect;
	}

	/**
	 * Expects the buffer positioned at the start of the record. Unlike the byte-array overload,
	 * this one does not set the byte order or check m_Stop, so the caller must set the order. Any
	 * exception that reaches the outer catch clears all data through RouteBookError.
	 */
	public void DatResult(ByteBuffer resultBuf){

		try {
			String str =null;
			m_DataCorrect = false;
			// Only the sub-road list is replaced. m_Point, m_PointNum, m_LinkParameters,
			// m_RouteName and m_NaviTime keep what earlier parses left.
			m_Subway = new Vector<SubWayRoute>(8,4);
			m_iAnywayDistance = resultBuf.getInt();				//路段距离


			// Version test by subtraction: from 2.3 on, two 16-bit counts follow the distance.
			if(m_DataVer-2.3>=0)
			{
				m_iTrafficLightNum = resultBuf.getShort();
				m_iChargesNum = resultBuf.getShort();
			}

			m_iSubwayNum = resultBuf.getShort();				//路段数
			m_iSubwayPreNum = resultBuf.getShort();				//预览路段数
			// Base coordinates for delta-decoding the points. Below version 2.4 both stay 0, and
			// the points are read as absolute values.
			int lPointOffX =0;
			int lPointOffY =0;
			//初始化该值
			if(m_DataVer-2.4>=0)
			{
				lPointOffX = resultBuf.getInt();
				lPointOffY = resultBuf.getInt();
			}

			m_iSoundName = resultBuf.getShort();

				// Each name is a 16-bit byte length followed by UTF-8 text. The text is decoded at
				// offset() and then skipped past, and a length of 0 leaves the field unchanged.
				int length = resultBuf.getShort();			//城市名称的长度
				if( 0 != length )								//城市名称,起点
				{
					try {
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						m_StartCity = str;
						resultBuf.skip(length);	
					} catch (Exception e) {
						e.printStackTrace();
						//数据拆分错误//数据错误
						RouteBookError();
						return;
					}
				
				}

				length = resultBuf.getShort();						//城市名称的长度
				if( 0 != length )									//城市名称
				{
					try {
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						m_EndCity = str;
						resultBuf.skip(length);	
					} catch (Exception e) {
						e.printStackTrace();
						//数据拆分错误//数据错误
						RouteBookError();
						return;
					}
				}

				// The via point's track index follows only when the via name is not empty.
				length = resultBuf.getShort();					//城市名称的长度
				if( 0 != length )								//城市名称,途经点
				{
					try {
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						m_ViaCity = str;
						resultBuf.skip(length);	
						m_iViaIndex = resultBuf.getInt();
					} catch (Exception e) {
						e.printStackTrace();
						//数据拆分错误//数据错误
						RouteBookError();
						return;
					}
				}

			SubWayRoute readSWR = null;

				// Each sub-road starts with a type byte. Type 2 carries only an optional name and
				// one point index, and the continue skips both the route data and the append to
				// m_Subway.
				for(int i=0; i < m_iSubwayNum; ++i)
				{	
					readSWR = new SubWayRoute();
				try {
						readSWR.m_iIndex = i+1;  			//路段序号从1开始
					readSWR.m_iType = resultBuf.get();				//路段的种类
					if(readSWR.m_iType == 2)
					{
						length = resultBuf.getShort();					//子路段中包含的路名
						if (length >0)
						{
							str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
							readSWR.m_SubWayName = str;
							resultBuf.skip(length);	
						}
						readSWR.m_iStartPoint = resultBuf.getInt();		//子路段第一个点
						readSWR.m_iEndPoint = readSWR.m_iStartPoint;	//子路段最后一个点
						//此类路段不加入m_Subway
						continue;
					}
						// For other types the name length is read with no zero check. Next comes a
						// byte count of sound codes, each a byte length plus decimal text parsed
						// to int; an entry of length 0 keeps the array default of 0.
						length = resultBuf.getShort();					//子路段中包含的路名
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						readSWR.m_SubWayName = str;
						resultBuf.skip(length);	
	
						readSWR.m_iLength = resultBuf.get();					//子路段路数
						readSWR.m_SubWaySound = new int[readSWR.m_iLength];	//子路段各路组成
						for (int j=0;j<readSWR.m_iLength;j++)
						{
							length = resultBuf.get();
							if( 0 != length )
							{
								str =  new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
								readSWR.m_SubWaySound[j] = Integer.parseInt(str);
								resultBuf.skip(length);	
							}
	
						}
				} catch (UnsupportedEncodingException e) {
					// Only encoding errors are caught here. NumberFormatException from parseInt
					// and other failures go to the outer catch, which clears the data as well.
					e.printStackTrace();
					RouteBookError();
					return;
				}

					// The route count, the first and last point indexes and the distance follow
					// the sound list.
					readSWR.m_iSubWayRouteNum = resultBuf.getShort();		//子路段中总共路组成
					readSWR.m_iStartPoint = resultBuf.getInt();			//子路段第一个点
					readSWR.m_iEndPoint = resultBuf.getInt();				//子路段最后一个点
					readSWR.m_nDistance = resultBuf.getInt();
						for (int j=0;j<readSWR.m_iSubWayRouteNum;j++)
						{
							Route readSR = new Route();
							readSR.m_iKind = (short) resultBuf.getShort();
							readSR.m_iProperty = (short) resultBuf.getShort();
							readSR.m_NaviTime = resultBuf.getInt();
							m_NaviTime = m_NaviTime + readSR.m_NaviTime;
							readSR.m_nIconID = resultBuf.getShort();
							// The arrow ID is present only from version 3.3.
							if (m_DataVer>=3.3)
								readSR.m_ArrowID = (short) resultBuf.getShort();
	
							length = resultBuf.getShort();				//道路名称
	
						try {
							if( 0 != length )
							{
								str = new String(resultBuf.array(), resultBuf.offset(),length,"UTF-8");			//道路名称
								readSR.m_paeName = str;
								resultBuf.skip(length);	
							}

							int route_pointnum = resultBuf.getShort();			//轨迹点数

							// Each route's range is [start, end) in the global point list; with 50
							// points already stored and 12 new ones, it gets 50 and 62.
							readSR.m_nStartPoint = m_PointNum;//数据赋值
							m_PointNum += route_pointnum;
							readSR.m_nEndPoint = m_PointNum;
	
							for (int k=0;k<route_pointnum;k++)
							{
	
								int vNaviDynamicPointX = resultBuf.getInt();;
								int vNaviDynamicPointY = resultBuf.getInt();;
								//增量计算
								if(m_DataVer-2.4>=0)
								{
								   vNaviDynamicPointX += lPointOffX;
								   vNaviDynamicPointY += lPointOffY;
								   lPointOffX = vNaviDynamicPointX;
								   lPointOffY = vNaviDynamicPointY;
								}

							    m_Rect.setM_RectMinLon(vNaviDynamicPointX);
							    m_Rect.setM_RectMinLat(vNaviDynamicPointY);
							    m_Rect.setM_RectMaxLon(vNaviDynamicPointX);
							    m_Rect.setM_RectMaxLat(vNaviDynamicPointY);

								GemoPoint mp = new GemoPoint(vNaviDynamicPointX,vNaviDynamicPointY);
								m_Point.add(mp);
									m_PointIndex += 1;
								}
								
								//Link数据解析
						if(m_DataVer - 3.0 >=0)
							{
							int number = resultBuf.getShort();
								if (number == 0)
								{
									short start = (short) resultBuf.getShort();
									short end = (short) resultBuf.getShort();
									int nMapID = resultBuf.getInt();
									int nLinkID = resultBuf.getInt();
									int ilocal = resultBuf.getInt();
								    int iTmcCode = resultBuf.getShort();;
									LinkParameters LinkPa = new LinkParameters();
									LinkPa.m_nMapID = nMapID;
								    LinkPa.m_nLinkID = nLinkID;
								    LinkPa.m_iLocal = ilocal;
								    LinkPa.m_iTmcCode = (short) iTmcCode;
									LinkPa.m_iStart = start;
									LinkPa.m_iEnd = end;
									// Start and end index the global m_Point list and end is
									// exclusive, so start 10 and end 14 copy points 10 to 13.
									// Because they are read as shorts, values above 32767 become
									// negative.
									LinkPa.m_iX= new int[end - start];
									LinkPa.m_iY = new int[end-start];
									for (int k = start;k<end;k++)
									{
										LinkPa.m_iX[k-start] = m_Point.get(k).x;
										LinkPa.m_iY[k-start] = m_Point.get(k).y;
									}
									m_LinkParameters.add(LinkPa);
								}
								else
								{
									for (int k = 0; k < number ;k++)
									{
										short start = (short) resultBuf.getShort();
										short end = (short) resultBuf.getShort();
										int nMapID = resultBuf.getInt();
										int nLinkID = resultBuf.getInt();
										int ilocal = resultBuf.getInt();
									    int iTmcCode = resultBuf.getShort();;
										LinkParameters LinkPa = new LinkParameters();
										LinkPa.m_nMapID = nMapID;
									    LinkPa.m_nLinkID = nLinkID;
									    LinkPa.m_iLocal = ilocal;
										LinkPa.m_iStart = start;
										LinkPa.m_iEnd = end;
									    LinkPa.m_iTmcCode = (short) iTmcCode;
										LinkPa.m_iX= new int[end - start];
										LinkPa.m_iY = new int[end-start];
										for (int ii = start;ii<end;ii++)
										{
											LinkPa.m_iX[ii-start] = m_Point.get(ii).x;
											LinkPa.m_iY[ii-start] = m_Point.get(ii).y;
										}
										m_LinkParameters.add(LinkPa);
									}
								}
							}
	
							// Each annotation has a type, an icon, a point ID and then a name with
							// a byte length.
							int iAnnerNum = resultBuf.get();
							for (int k=0;k<iAnnerNum;k++)
							{
								AnnerInfo annerInfo = new AnnerInfo();
								annerInfo.m_iType = resultBuf.get();
								annerInfo.m_iICON = resultBuf.get();
								annerInfo.m_iPointID = resultBuf.getInt();
								int strlen = resultBuf.get();
								if (strlen!=0)
								{
									str = new String(resultBuf.array(), resultBuf.offset(),strlen,"UTF-8");
		    						annerInfo.m_iName = str;
									resultBuf.skip(strlen);
								}
								readSR.m_AnnerInfo.add(annerInfo);
							}

								// The sound count is a signed byte, so only 1 to 127 entries are
								// read; any other value skips the loop.
								byte isoundCount = (byte) resultBuf.get();
								readSR.m_nLength = isoundCount;
	
							if(isoundCount > 0)
							{
	
									for (int k=0;k<isoundCount;k++)
									{
										int len = resultBuf.get();
										if(0!=len)
									{
											str = new String(resultBuf.array(), resultBuf.offset(),len,"UTF-8");
										readSR.m_pSoundList[k] =Integer.parseInt(str);
											resultBuf.skip(len);
									}

									// A code above 1000 is replaced by 20000 plus the running name
									// count, and a name with a byte length follows it; the third
									// such code becomes 20002. An empty name stores the fixed
									// default text instead.
									if(readSR.m_pSoundList[k]>1000)		
									{
											readSR.m_pSoundList[k] = m_iRouteName+20000;
											m_iRouteName++;
											int slen =resultBuf.get();
											if(slen>0)
											{
												str = new String(resultBuf.array(), resultBuf.offset(),slen,"UTF-8");//转码
												resultBuf.skip(slen);//字节叠加
												m_RouteName.put(readSR.m_pSoundList[k], str);	//赋值

											}
											else
												m_RouteName.put(readSR.m_pSoundList[k], "无名路");	//赋值
										}
									}
	
								}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							RouteBookError();
							return;
						}
	
						// A route is attached only after its whole block parses; an encoding error
						// returns before the partial route or sub-road is stored.
						readSWR.m_vSubway.add(readSR);
						}
					m_Subway.add(readSWR);
				}

			// Reached only after every sub-road has been read.
			m_DataCorrect = true;


		} catch (Exception e) {
			e.printStackTrace();
			RouteBookError();
		}

	}

	/**
	 * Same record layout as the buffer overload, but it wraps the array in little-endian order and
	 * checks m_Stop between sections. When stopped, it returns with m_DataCorrect false and keeps
	 * whatever was parsed so far.
	 */
	public void DatResult(byte[] result){

		try {
			String str =null;		
			m_DataCorrect = false;
			// A stop requested before the call leaves the existing data untouched, including the
			// old m_Subway.
			if (m_Stop)
				return;
			m_Subway = new Vector<SubWayRoute>(8,4);
			ByteBuffer resultBuf = ByteBuffer.wrap(result);
			
			// Multi-byte fields in this format are little-endian.
			resultBuf.order(ByteOrder.LITTLE_ENDIAN);	
			m_iAnywayDistance = resultBuf.getInt();				//路段距离


			if(m_DataVer-2.3>=0)
			{
				m_iTrafficLightNum = resultBuf.getShort();
				m_iChargesNum = resultBuf.getShort();
			}
			if (m_Stop)
				return;

			m_iSubwayNum = resultBuf.getShort();				//路段数
			m_iSubwayPreNum = resultBuf.getShort();				//预览路段数
			int lPointOffX =0;
			int lPointOffY =0;
			//初始化该值
			if(m_DataVer-2.4>=0)
			{
				lPointOffX = resultBuf.getInt();
				lPointOffY = resultBuf.getInt();
			}

			m_iSoundName = resultBuf.getShort();
			
				int length = resultBuf.getShort();			//城市名称的长度
				if( 0 != length )								//城市名称,起点
				{
					try {
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						m_StartCity = str;
						resultBuf.skip(length);	
					} catch (Exception e) {
						e.printStackTrace();
						//数据拆分错误//数据错误
						RouteBookError();
						return;
					}
				
				}

			if (m_Stop)
				return;

				length = resultBuf.getShort();						//城市名称的长度
				if( 0 != length )									//城市名称
				{
					try {
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						m_EndCity = str;
						resultBuf.skip(length);	
					} catch (Exception e) {
						e.printStackTrace();
						//数据拆分错误//数据错误
						RouteBookError();
						return;
					}
				}


			if (m_Stop)
				return;

				length = resultBuf.getShort();					//城市名称的长度
				if( 0 != length )								//城市名称,途经点
				{
					try {
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						m_ViaCity = str;
						resultBuf.skip(length);	
						m_iViaIndex = resultBuf.getInt();
					} catch (Exception e) {
						e.printStackTrace();
						//数据拆分错误//数据错误
						RouteBookError();
						return;
					}
				}
			if (m_Stop)
				return;

			SubWayRoute readSWR = null;

				for(int i=0; i < m_iSubwayNum; ++i)
				{	
				if (m_Stop)
						return;
						
					readSWR = new SubWayRoute();
				try {
						readSWR.m_iIndex = i+1;  			//路段序号从1开始
					readSWR.m_iType = resultBuf.get();				//路段的种类
					if(readSWR.m_iType == 2)
					{
						length = resultBuf.getShort();					//子路段中包含的路名
						if (length >0)
						{
							str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
							readSWR.m_SubWayName = str;
							resultBuf.skip(length);	
						}
						readSWR.m_iStartPoint = resultBuf.getInt();		//子路段第一个点
						readSWR.m_iEndPoint = readSWR.m_iStartPoint;	//子路段最后一个点
						//此类路段不加入m_Subway
						continue;
					}
						if (m_Stop)
							return;
						length = resultBuf.getShort();					//子路段中包含的路名
						str = new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
						readSWR.m_SubWayName = str;
						resultBuf.skip(length);	
	
						readSWR.m_iLength = resultBuf.get();					//子路段路数
						readSWR.m_SubWaySound = new int[readSWR.m_iLength];	//子路段各路组成
						for (int j=0;j<readSWR.m_iLength;j++)
						{
							length = resultBuf.get();
							if( 0 != length )
							{
								str =  new String(resultBuf.array(), resultBuf.offset(), length,"UTF-8");
								readSWR.m_SubWaySound[j] = Integer.parseInt(str);
								resultBuf.skip(length);	
							}
	
						}
				} catch (UnsupportedEncodingException e) {
					// When stopped, the error is neither printed nor cleared, so the partial state
					// stays in place and m_DataCorrect stays false.
					if(!m_Stop)
					{
						e.printStackTrace();
						RouteBookError();
					}
					return;
				}
				
						if (m_Stop)
							return;

	
					readSWR.m_iSubWayRouteNum = resultBuf.getShort();		//子路段中总共路组成
					readSWR.m_iStartPoint = resultBuf.getInt();			//子路段第一个点
					readSWR.m_iEndPoint = resultBuf.getInt();				//子路段最后一个点
					readSWR.m_nDistance = resultBuf.getInt();
						for (int j=0;j<readSWR.m_iSubWayRouteNum;j++)
						{
						if (m_Stop)
							return;
	
							Route readSR = new Route();
							readSR.m_iKind = (short) resultBuf.getShort();
							readSR.m_iProperty = (short) resultBuf.getShort();
							readSR.m_NaviTime = resultBuf.getInt();
							m_NaviTime = m_NaviTime + readSR.m_NaviTime;
							readSR.m_nIconID = resultBuf.getShort();
							if (m_DataVer>=3.3)
								readSR.m_ArrowID = (short) resultBuf.getShort();
	
							length = resultBuf.getShort();				//道路名称
	
						try {
							if( 0 != length )
							{
								str = new String(resultBuf.array(), resultBuf.offset(),length,"UTF-8");			//道路名称
								readSR.m_paeName = str;
								resultBuf.skip(length);	
							}

							int route_pointnum = resultBuf.getShort();			//轨迹点数

							readSR.m_nStartPoint = m_PointNum;//数据赋值
							m_PointNum += route_pointnum;
							readSR.m_nEndPoint = m_PointNum;
	
							for (int k=0;k<route_pointnum;k++)
							{
	
								int vNaviDynamicPointX = resultBuf.getInt();;
								int vNaviDynamicPointY = resultBuf.getInt();;
								//增量计算
								if(m_DataVer-2.4>=0)
								{
								   vNaviDynamicPointX += lPointOffX;
								   vNaviDynamicPointY += lPointOffY;
								   lPointOffX = vNaviDynamicPointX;
								   lPointOffY = vNaviDynamicPointY;
								}

							    m_Rect.setM_RectMinLon(vNaviDynamicPointX);
							    m_Rect.setM_RectMinLat(vNaviDynamicPointY);
							    m_Rect.setM_RectMaxLon(vNaviDynamicPointX);
							    m_Rect.setM_RectMaxLat(vNaviDynamicPointY);

								GemoPoint mp = new GemoPoint(vNaviDynamicPointX,vNaviDynamicPointY);
								m_Point.add(mp);
									m_PointIndex += 1;
								}

							if (m_Stop)
								return;
								
								//Link数据解析
						if(m_DataVer - 3.0 >=0)
							{
							int number = resultBuf.getShort();
								if (number == 0)
								{
									short start = (short) resultBuf.getShort();
									short end = (short) resultBuf.getShort();
									int nMapID = resultBuf.getInt();
									int nLinkID = resultBuf.getInt();
									int ilocal = resultBuf.getInt();
								    int iTmcCode = resultBuf.getShort();;
									LinkParameters LinkPa = new LinkParameters();
									LinkPa.m_nMapID = nMapID;
								    LinkPa.m_nLinkID = nLinkID;
								    LinkPa.m_iLocal = ilocal;
								    LinkPa.m_iTmcCode = (short) iTmcCode;
									LinkPa.m_iStart = start;
									LinkPa.m_iEnd = end;
									LinkPa.m_iX= new int[end - start];
									LinkPa.m_iY = new int[end-start];
									for (int k = start;k<end;k++)
									{
										LinkPa.m_iX[k-start] = m_Point.get(k).x;
										LinkPa.m_iY[k-start] = m_Point.get(k).y;
									}
									m_LinkParameters.add(LinkPa);
								}
								else
								{
									for (int k = 0; k < number ;k++)
									{
										short start = (short) resultBuf.getShort();
										short end = (short) resultBuf.getShort();
										int nMapID = resultBuf.getInt();
										int nLinkID = resultBuf.getInt();
										int ilocal = resultBuf.getInt();
									    int iTmcCode = resultBuf.getShort();;
										LinkParameters LinkPa = new LinkParameters();
										LinkPa.m_nMapID = nMapID;
									    LinkPa.m_nLinkID = nLinkID;
									    LinkPa.m_iLocal = ilocal;
										LinkPa.m_iStart = start;
										LinkPa.m_iEnd = end;
									    LinkPa.m_iTmcCode = (short) iTmcCode;
										LinkPa.m_iX= new int[end - start];
										LinkPa.m_iY = new int[end-start];
										for (int ii = start;ii<end;ii++)
										{
											LinkPa.m_iX[ii-start] = m_Point.get(ii).x;
											LinkPa.m_iY[ii-start] = m_Point.get(ii).y;
										}
										m_LinkParameters.add(LinkPa);
									}
								}
							}

						if (m_Stop)
							return;
	
							int iAnnerNum = resultBuf.get();
							for (int k=0;k<iAnnerNum;k++)
							{
								AnnerInfo annerInfo = new AnnerInfo();
								annerInfo.m_iType = resultBuf.get();
								annerInfo.m_iICON = resultBuf.get();
								annerInfo.m_iPointID = resultBuf.getInt();
								int strlen = resultBuf.get();
								if (strlen!=0)
								{
									str = new String(resultBuf.array(), resultBuf.offset(),strlen,"UTF-8");
		    						annerInfo.m_iName = str;
									resultBuf.skip(strlen);
								}
								readSR.m_AnnerInfo.add(annerInfo);
							}
	
						if (m_Stop)
							return;

								byte isoundCount = (byte) resultBuf.get();
								readSR.m_nLength = isoundCount;
	
							if(isoundCount > 0)
							{
	
									for (int k=0;k<isoundCount;k++)
									{
										int len = resultBuf.get();
										if(0!=len)
									{
											str = new String(resultBuf.array(), resultBuf.offset(),len,"UTF-8");
										readSR.m_pSoundList[k] =Integer.parseInt(str);
											resultBuf.skip(len);
									}

									if(readSR.m_pSoundList[k]>1000)		
									{
											readSR.m_pSoundList[k] = m_iRouteName+20000;
											m_iRouteName++;
											int slen =resultBuf.get();
											if(slen>0)
											{
												str = new String(resultBuf.array(), resultBuf.offset(),slen,"UTF-8");//转码
												resultBuf.skip(slen);//字节叠加
												m_RouteName.put(readSR.m_pSoundList[k], str);	//赋值

											}
											else
												m_RouteName.put(readSR.m_pSoundList[k], "无名路");	//赋值
										}
									}
	
								}
						if (m_Stop)
							return;
						} catch (UnsupportedEncodingException e) {
							if(!m_Stop)
							{
								e.printStackTrace();
								RouteBookError();
							}
							return;
						}
	
						readSWR.m_vSubway.add(readSR);
						}
				if (m_Stop)
					return;
					// The stop is checked both before and after the append, so a stop between
					// sub-roads ends the parse without setting the correct flag.
					m_Subway.add(readSWR);
				if (m_Stop)
					return;
				}

			m_DataCorrect = true;


		} catch (Exception e) {
				// Failures after a stop leave the partly parsed data in place; otherwise
				// everything is cleared.
				if(!m_Stop)
				{
					e.printStackTrace();
					RouteBookError();
				}
		}

	}
	
	/**
	 * Errors only clear the parsed state; m_DataCorrect stays false as the parse set it.
	 */
	public void RouteBookError()
	{
		clearData();		
	}

	/**
	 * Nothing in this class clears the flag, so every later byte-array parse returns right away.
	 */
	public void Stop()
	{
		m_Stop = true;
	}

	public boolean getStop()
	{
        return m_Stop;
    }

	/**
	 * The point and name collections are set to null rather than emptied. m_LinkParameters,
	 * m_NaviTime, m_Dis, m_pCurToEndDis, m_Rect and m_DataVer are not reset here.
	 */
	public void clearData()
	{
		m_iTrafficLightNum = 0;
		m_iChargesNum = 0;
		
		m_iAnywayDistance = 0;
		m_iSubwayNum = 0;
		m_iSubwayPreNum = 0;
		m_iSoundName = 0;
		
		m_StartCity = null;						//起点名称
		m_EndCity = null;						//终点名称
		m_ViaCity = null;						//途经点名称
		m_iViaIndex = 0;						//途径点轨迹点编号
		m_Subway = null;						//路段路径信息
		m_Point = null;							//所有轨迹点
		m_PointNum = 0;
		m_PointIndex = 0;
		
		m_RouteName = null;						//无名路
		m_iRouteName = 0;							//无名路数目

		m_RouteBook = null;						//返回全程路数据
	}
	
	/**
	 * A null string leaves the version unchanged, and a non-numeric one throws
	 * NumberFormatException to the caller. For example, "3.0" enables link records but not arrow
	 * IDs.
	 */
	public void VNaviDataVersion(String ver){if(null != ver)m_DataVer=Double.parseDouble(ver);}


	/**
	 * Current and saved navigation scheme ID and path scheme; setPathType sets the current pair,
	 * and setPreNaviConfig copies between the current and saved pairs.
	 */
	int m_nNaviSchemeID;
	int m_nPreNaviSchemeID;
	int m_nPathScheme;
	int m_nPreNaviScheme;

	public void setPathType(int PathId, int PathScheme)
	{
		m_nNaviSchemeID =PathId;
		m_nPathScheme = PathScheme;
	}

	/**
	 * true copies the current pair into the saved fields, and false restores the saved pair, so a
	 * restore only makes sense after an earlier save.
	 */
	public void setPreNaviConfig(boolean bStart)
	{
		if (bStart)
		{
			m_nPreNaviSchemeID = m_nNaviSchemeID;
			m_nPreNaviScheme = m_nPathScheme;

		}
		else
		{
			m_nNaviSchemeID = m_nPreNaviSchemeID;
			m_nPathScheme = m_nPreNaviScheme;
		}
	}

	public int  GetPathScheme() {
		return m_nPathScheme;
	}

	public int  GetNaviConfigID() {
		return m_nNaviSchemeID;
	}

}
