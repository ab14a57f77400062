package com.evleria.navi.dataprocessing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.evleria.navi.NaviInterface;
import com.evleria.navi.NaviStatusCallBack;
import com.evleria.navi.VNInterface;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.image.ImageInfo;
import com.evleria.navi.image.ImageManager;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PubFunction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MapMatcher;
import unnamed.TrafficClient;
import unnamed.TrafficClientFactory;
import unnamed.TrafficMessage;

public class VNaviDataManager extends NaviInterface implements NaviEngineInterface,NaviVoiceInterface
{
	private Context mContext = null;
	public DataManager m_poDataManager = null;
	public GemoPoint[]			m_mcGPSPoint = null;		//路径计算器需要的GPS数组
	public GemoPoint[]			m_mcGpsPointFindPath = null;		//路径计算器需要的GPS数组
	
	public List<TrafficMessage> m_pTrafMsg;
	private boolean m_iTimerTraffic = false;
	private Object trafDataLock = new Object();
	public float m_iSIMMultiple = (float) 2.0;	//模拟导航的速度系数
	boolean running;
	Handler m_handler ;
	NaviStatusCallBack m_CallBack;

	MapMatcher mm = null;

	public int nSimStepDis = 10;		//模拟导航的步长间距
	String m_nDataVersion;
	double m_nUserDest;					//GPS每移动一次的距离之和（从上一次算路）
	double m_nUserNaviDest;		   		//导航的总距离 有灰色距离

	//比较绑定点与GPS点的前后两段方向，两段都偏离较大时不播放语音
	public boolean getSoundIsPlayer() {
		boolean nIsSubtrafficVoice = true;
		// Runs only when both point arrays have exactly 5 entries and the first three of each are
		// non-null and non-zero; otherwise voice stays enabled.
		if(this.m_poVNaviPosInfo != null && this.m_mcGPSPoint != null &&
				(this.m_mcGPSPoint == null || this.m_mcGPSPoint.length == 5) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate == null || this.m_poVNaviPosInfo.m_PreBindCoordinate.length == 5) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate[0] != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate[0] == null || this.m_poVNaviPosInfo.m_PreBindCoordinate[0].x != 0 && this.m_poVNaviPosInfo.m_PreBindCoordinate[0].y != 0) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate[1] != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate[1] == null || this.m_poVNaviPosInfo.m_PreBindCoordinate[1].x != 0 && this.m_poVNaviPosInfo.m_PreBindCoordinate[1].y != 0) &&
				this.m_poVNaviPosInfo.m_PreBindCoordinate[2] != null &&
				(this.m_poVNaviPosInfo.m_PreBindCoordinate[2] == null || this.m_poVNaviPosInfo.m_PreBindCoordinate[2].x != 0 && this.m_poVNaviPosInfo.m_PreBindCoordinate[2].y != 0)) {
			double dBindAngle1 = PubFunction.GetLineAngle(this.m_poVNaviPosInfo.m_PreBindCoordinate[1],
					this.m_poVNaviPosInfo.m_PreBindCoordinate[0]);
			double dBindAngle2 = PubFunction.GetLineAngle(this.m_poVNaviPosInfo.m_PreBindCoordinate[2],
					this.m_poVNaviPosInfo.m_PreBindCoordinate[1]);
			if(this.m_mcGPSPoint[0] != null && (this.m_mcGPSPoint[0] == null || this.m_mcGPSPoint[0].x != 0 && this.m_mcGPSPoint[0].y != 0) &&
					this.m_mcGPSPoint[1] != null &&
					(this.m_mcGPSPoint[1] == null || this.m_mcGPSPoint[1].x != 0 && this.m_mcGPSPoint[1].y != 0) &&
					this.m_mcGPSPoint[2] != null &&
					(this.m_mcGPSPoint[2] == null || this.m_mcGPSPoint[2].x != 0 && this.m_mcGPSPoint[2].y != 0)) {
				double dGpsAngle1 = PubFunction.GetLineAngle(this.m_mcGPSPoint[1], this.m_mcGPSPoint[0]);
				double dGpsAngle2 = PubFunction.GetLineAngle(this.m_mcGPSPoint[2], this.m_mcGPSPoint[1]);
				double dDiff1 = Math.abs(dBindAngle1 - dGpsAngle1);
				double dDiff2 = Math.abs(dBindAngle2 - dGpsAngle2);
				// Both segments must turn by 45 to 315 degrees to count as a deviation, so a raw
				// difference above 315 (10 vs 355 gives 345) counts as aligned because the angle
				// wraps around.
				if(dDiff1 >= 45.0 && dDiff1 <= 315.0 && dDiff2 >= 45.0 && dDiff2 <= 315.0) {
					nIsSubtrafficVoice = false;
				}
			}
		}
		return nIsSubtrafficVoice;
	}
	public ImageManager m_ImageManager;

	String m_nStartPointList;
	String m_nNetURLParameter;
	String m_nNaviStartEndTime;
	GemoPoint m_nNaviLoadMapCoorPoint;
	public void setDataVersion(String m_nDataVersion) {
		this.m_nDataVersion = m_nDataVersion;
	}
	public String isRouteKindName(short nRouteCat)
	{
		String szKind;
		switch(nRouteCat)
		{
		// Every category maps to the same name.
		default:
			szKind = "无名路" ;
		}
		return szKind;	
	}


	public String getStartPointList() {
		return this.m_nStartPointList;
	}
	public String getNetURLParameter() {
		return this.m_nNetURLParameter;
	}
	public String getNaviStartEndTime() {
		return this.m_nNaviStartEndTime;
	}
	public GemoPoint getNaviLoadMapCoor() {
		return this.m_nNaviLoadMapCoorPoint;
	}
	int m_nStatusLoadNavi;
	public void SetNaviLoadStatus(int pStatus) {
		this.m_nStatusLoadNavi = pStatus;
	}
	public int getNaviLoadStatus() {
		return this.m_nStatusLoadNavi;
	}
	int m_nRoutePathErrorNum;
	public void setRoutePathErrorNum(int pRoutePathErrorNum) {
		this.m_nRoutePathErrorNum = pRoutePathErrorNum;
	}
	public int getRoutePathErrorNum() {
		return this.m_nRoutePathErrorNum;
	}
	long m_nRoutePathErrorOneTime;
	public void setRoutePathErrorOneTime(long pRoutePathErrorOneTime)
	{
		this.m_nRoutePathErrorOneTime=pRoutePathErrorOneTime;
	}
	public long getRoutePathErrorOneTime() {
		return this.m_nRoutePathErrorOneTime;
	}
	
	public boolean m_nIsPlayerTrafficVoice;
	private void startTrafThreadTimer(final int m_mcGPS[], final int m_mc[]) {
		ClearTrafTimer();
		running = true;
	}

	public void setTrafRun(final int m_mcGPS[], final int m_mc[]) {
		if(NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.ImageShow)){
			// Queries only while the traffic flag set by startTrafThreadTimer is on and image
			// display is enabled.
			if(running)
			{
				m_nIsPlayerTrafficVoice = false;
				TrafficClient pAnt = TrafficClientFactory.getInstance();
				pAnt.setUrl(NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.TrafficURL));
				synchronized (trafDataLock) {
					// Messages are replaced only on status 0; on failure the previous list is
					// kept. The voice flag goes back to true either way.
					int status = pAnt.query(m_mcGPS, m_mc,NaviConfigInterface.getInterface().GetHeadInfo());
					if (status == 0) {
						m_pTrafMsg = pAnt.getMessages();
					} else {
						Log.e("xubin", " ant status error " + status);
					}
				}
				m_nIsPlayerTrafficVoice = true;
			}
		}
	}
	
	/**
	 * Resets both traffic flags so no query runs until startTrafThreadTimer sets running again.
	 */
	private void ClearTrafTimer() {
		m_iTimerTraffic = false;
		m_nIsPlayerTrafficVoice = false;
		if (running) {
			running = false;
		}
	}

	public void init(Context poContext) {
		mContext = poContext;
		// setDataVersion must run before init, because the version goes to ImageManager and the
		// callback here; a null version becomes the text "null".
		m_ImageManager = new ImageManager(m_nDataVersion,m_handler);
		mm =  new MapMatcher(poContext,NaviConfigInterface.getInterface().GetURL(NaviConfigInterface.URLConfig.MPURL));
		m_CallBack =NaviConfigInterface.getInterface().Get_CallBack();
		m_CallBack.setDataVersion(m_nDataVersion+"");
		m_CallBack.getNaviVer(VNInterface.GetInstance().getVNaviVersion());	
	}

	//查找下一个需要下载图片的道路事件，返回其图片索引，没有则返回-1
	public int ImageCanNextDownLoad(int Index, int dwHeadIndex, GemoPoint pPos) {
		for (; Index < m_poDataManager.getMergeData().m_nSubNum; Index++) {
			Route subWay = m_poDataManager.getMergeData().m_vSubWay
					.get(Index);
			if (subWay.m_iImageIndex == -1) {
				continue;
			}
			ImageInfo ImgInfo = m_poDataManager.getMergeData().m_vImageInfo.get(subWay.m_iImageIndex);
			if (ImgInfo == null) {
				continue;
			}
			// Scanning stops at the first image at or below the last downloaded index instead of
			// skipping it.
			if (ImgInfo.m_Index <= m_ImageManager.getImageDownIndex())//图片描述的位置 < 记录的最后下载索引
			{
				return -1;
			}
			int nEndHeadIndex = subWay.m_nEndPoint - 1;
			int nImageIndex = ImgInfo.m_Index;
			GemoPoint driverPointTemp = m_poDataManager.getMergeData().m_Point
					.get(dwHeadIndex);
			// Straight distance to the head point plus the route distance between the head point
			// and the point before this sub-way's end.
			double DisTemp = GisToolSet
					.GetLonLatDist(pPos, driverPointTemp)
					+ (m_poDataManager.getMergeData().m_pCurToEndDis[dwHeadIndex] - m_poDataManager
							.getMergeData().m_pCurToEndDis[nEndHeadIndex]);
			{
				if (m_iSpeed == 0)
					return -1;
				else if (128 == m_nMode) {
					// In mode 128 the threshold is nSimStepDis*m_iSIMMultiple*10; with the
					// defaults 10*2*10 this is 200.
					if(nSimStepDis == 0)
						return nImageIndex;
					else if(((int)(DisTemp/(nSimStepDis*m_iSIMMultiple*10))) >= 1)
						return nImageIndex;
				} else {
					// The 1000/3600 factor turns km/h into m/s in integer arithmetic: 60 gives 16,
					// so a distance of at least 80 qualifies (about five seconds). Speeds 1 to 3
					// give a divisor of 0, the double division yields infinity, and the cast gives
					// Integer.MAX_VALUE, so the index is returned.
					if (((int)(DisTemp / (m_iSpeed * 1000 / 3600))) >= 5)// 道路事件的时间
					{
						return nImageIndex;
					}
				}
			}
		}
		return -1;
	}

	double m_nUserDestFirst;
	double m_nUserNaviDestFirst;
	int m_nmcCountFindPath;
	public PositionInfo m_poVNaviPosInfo;
	public void SetCurPointGps(GemoPoint pPoint){
		int nTempCount = 20;
		// With n recorded points, n-1 entries are shifted (at most 19), so the history arrays need
		// at least 20 slots. Distance is added only when at least two points are recorded.
		nTempCount = (nTempCount > m_nmcCountFindPath)?(m_nmcCountFindPath-1):(nTempCount-1);
		if(nTempCount > 0)
			this.m_nUserDest += GisToolSet.GetLonLatDist(pPoint,this.m_mcGpsPointFindPath[0]);
		while(nTempCount > 0)
		{
			nTempCount--;
			m_mcGpsPointFindPath[nTempCount + 1] = m_mcGpsPointFindPath[nTempCount];
			m_nmcTime[nTempCount + 1] = m_nmcTime[nTempCount];
			m_iSpeedList[nTempCount + 1] = m_iSpeedList[nTempCount];
			
		}
		// Slot 0 always holds the newest point, speed and time.
		m_mcGpsPointFindPath[0] = pPoint;
		m_iSpeedList[0] = m_iSpeed;
		m_nmcTime[0] = System.currentTimeMillis();
		if(m_nmcCountFindPath < 20 )
			m_nmcCountFindPath++;
	}
	public int m_nMode;
	long[] m_nmcTime;
	public int m_iSpeed;
	int[] m_iSpeedList;
	
	public void SetSIMMultiple(float iSimMultiple){
		this.m_iSIMMultiple = iSimMultiple;
	}

	public double getUserNaviDest() {
		return this.m_nUserNaviDest;
	}
	public double getUserDest() {
		return this.m_nUserDest;
	}
	public double getUserNaviDestFirst() {
		return this.m_nUserNaviDestFirst;
	}
	public double getUserDestFirst() {
		return this.m_nUserDestFirst;
	}
	

	
	public Map<String, String> getRouteURLHeadInfo(){
		Map<String, String> tempHeadInfo = new HashMap<String, String>();
		tempHeadInfo.put("req", "true");
		tempHeadInfo.put("platform", "Example_navi_vendor_AN");
		String mdn =NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.MDN); 
		String imsi = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMSI);
		String imei = NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.IMEI);
		// Empty or missing stored values fall back to device lookups; imei falls back to an empty
		// string.
		if(imsi != null && !imsi.equals("")){
			tempHeadInfo.put("imsi", imsi);
		}else{
			tempHeadInfo.put("imsi", DecideNedds.getPhoneImsi());
		}
		if(imei != null && !imei.equals("")){
			tempHeadInfo.put("imei", imei);
		}else{
			tempHeadInfo.put("imei", "");
		}
		if(mdn != null && !mdn.equals("")){
			tempHeadInfo.put("mdn", mdn);
		}else{
			tempHeadInfo.put("mdn", DecideNedds.getPMdn());
		}
		String ip = DecideNedds.getPsdnIp();
		if(ip !=null){
			tempHeadInfo.put("ip", ip);
		}else{
			tempHeadInfo.put("ip","");
		}
		int netType = DecideNedds.checkNetworkInfo();
		String sNetType = null;
		switch(netType){
				case 0:
					sNetType="UNNET";
					break;
				case 1:
					sNetType="Mobile";
					break;
				case 2:
					sNetType="Wifi";
					break;
				default:
					break;
		}
		// netType codes other than 0 to 2 store a null value, which HashMap accepts.
		tempHeadInfo.put("netType", sNetType);
		tempHeadInfo.put("GZ",NaviConfigInterface.getInterface().GetSQL_String(NaviConfigInterface.SQL.DZIP));
		tempHeadInfo.put("DV", "1001");
		tempHeadInfo.put("Edition", "V2.0");
		tempHeadInfo.put("naviVer",VNInterface.GetInstance().getVNaviVersion());
		tempHeadInfo.put("urlType", "1");
		return tempHeadInfo;
	}
	private int getPathType(int RouteWay, boolean m_Debug) {
		int m_Type=0;
		switch (RouteWay)
		{
			case 0:
				// true selects inner case 0 and false selects case 1, so RouteWay 0 gives 0 or 2,
				// RouteWay 1 gives 1 or 3, and any other RouteWay gives 0.
				switch (m_Debug==true?0:1)
				{
					case 1://第二条
						m_Type=2;
						break;
					case 2://第三条
						break;
				}
				break;
			case 1:
				switch (m_Debug==true?0:1)
				{
					case 0:
						m_Type=1;
						break;
					case 1:
						m_Type=3;
						break;
					case 2:
						break;
					
				}
				break;
		}
		return m_Type;
	}
	
	
	public String getX(){
		String xdate = "4.18915404E8,4.18915368E8,4.18915368E8,4.18915368E8,4.18915332E8,4.18915332E8,4.18915296E8,4.18915296E8,4.1891526E8,4.1891526E8,4.1891526E8,4.18915296E8,4.1891526E8,4.18915224E8,4.18915188E8,4.18915188E8,4.18915188E8,4.18915188E8,4.18915188E8,4.18915152E8";
		String[] b = xdate.split(",");
		int bSize = b.length;
		String c="";
		// Returns the values in reverse order, still comma-separated: "a,b,c" becomes "c,b,a".
		for(int i=bSize-1;i>0;i--){
			c=c+b[i]+",";
		}
		c=c+b[0];
		return c;
	}
	
	public String getY(){
		String xdate = "1.439568E8,1.43957052E8,1.43957232E8,1.43957448E8,1.43957628E8,1.43957772E8,1.43957916E8,1.43958132E8,1.43958276E8,1.4395842E8,1.4395860399885E9,1.43958924E8,1.43959212E8,1.43959464E8,1.43959824E8,1.43960004E8,1.43960256E8,1.43960256E8,1.4396058E8,1.43960796E8";
		String[] b = xdate.split(",");
		int bSize = b.length;
		String c="";
		for(int i=bSize-1;i>0;i--){
			c=c+b[i]+",";
		}
		c=c+b[0];
		return c;
	}
}
