/*
 * Holds the navigation module's runtime settings as typed fields keyed by the SQL enum. Values
 * arrive as text through SQL_Set and are read back through three typed getters. Each setter parses
 * the text into the field's type, so a key must be read with the getter that handles it; a key a
 * getter does not handle yields that getter's default (0, "" or false). The map form of SQL_Set
 * also records each string setting into a header map exposed by getHeadInfo, which the
 * single-value form does not touch.
 */
package com.evleria.navi.config;

import android.os.Build;

import com.evleria.navi.config.NaviConfigInterface.SQL;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Navi_SQLConfig {
	
	private boolean m_IsNeedFlowCount = false;//是否需要流量统计
	private boolean m_IsFunctionWork_Debug = false;//如果为true所有功能不被屏蔽
	private String strUserAgent = "";
	private String strAppInfo = "";
	private String strIMSI = "";
	private String strMDN = "";
	private String strModel = "";
	/**
	 * Default license text, kept until SQL_Set(License, ...) replaces it; SQL_String_Get returns
	 * it as is.
	 */
	private String strLicense = "-1,-1,-1";
	private String strHostip = "";
	private String strMacaddr = "";
	private String strCXCCFlag = "-1";
	private String strMUID = "-1";
	/**
	 * Filled from the device's Android release string when the object is created; SQL_Set(SDK,
	 * ...) can overwrite it.
	 */
	private String strSDK= String.valueOf(Build.VERSION.RELEASE);
	private String strIMEI = "";
	private boolean m_bTrafAvable;
	private boolean m_nImageShow;
	private boolean m_bHaveHead;
	private String m_DZ = "0";		//搜索标识
	private boolean m_bCityInfoShow;	//城市信息
	private boolean m_bTrfcSignActive;	//路口交通导航
	private boolean m_bStraightActive = true;	//导航的直行路线功能
	private boolean m_bCameraActive = true;				//导航的事实摄像头功能
	private boolean m_bMPActive	 = true;						//行车记录
	/**
	 * Initial 10000 is what both SQL_Int_Get and SQL_String_Get (as "10000") return for TRDistance
	 * until it is set.
	 */
	private int m_nTRDistance = 10000;			//转向牌前延距离
	private int m_iHightRoadSpeed= 0;//快速行驶施时速
	private int m_iFastRoadSpeed= 0;//危险行驶施时速
	private int m_iNormalRoadSpeed= 0;//普通行驶施时速
	private String m_pPlateNumble="";//车牌号
	/**
	 * Filled only by the map form of SQL_Set. Each entry uses the value's text as both key and
	 * value, so two settings with the same text share one entry, and a null value is stored under
	 * the key "null".
	 */
	private Map<String, String> m_MHeadMap = new HashMap<String, String>(); 
	/**
	 * Resets the listed flags to false and the string settings to null; after this SQL_String_Get
	 * returns null instead of "" for those keys.
	 */
	public void finish() {
		m_IsNeedFlowCount = false;
		m_IsFunctionWork_Debug = false;
		
		m_bTrafAvable = false;
		m_nImageShow = false;
		m_bHaveHead = false;
		m_bCityInfoShow = false;
		m_bTrfcSignActive = false;
		
		strUserAgent = null;
		strAppInfo = null;
		strIMSI = null;
		strMDN = null;
		strModel = null;
		strLicense = null;
		strHostip = null;
		strMacaddr = null;
		strCXCCFlag = null;
		strMUID = null;
		strSDK = null;
		m_DZ = null;
		strIMEI = null;
		
		// Only a request to the VM; a collection is not guaranteed to run.
		System.gc();
	}
	
	/**
	 * Returns the live map rather than a copy, so later map-based SQL_Set calls are visible to
	 * callers, and changes made by callers are visible here.
	 */
	public Map<String, String> getHeadInfo() {
		return m_MHeadMap;
	}
	
	/**
	 * Only the four int settings are handled; any other key falls to default and gives 0, which
	 * looks the same as a speed still at its initial 0.
	 */
	public int SQL_Int_Get(SQL sQlType) {
		int nValue = 0;
		switch (sQlType) {
		case TRDistance:
			nValue = m_nTRDistance;
			break;
		case HightRoadSpeed:
			nValue = m_iHightRoadSpeed;
			break;
		case FastRoadSpeed:
			nValue = m_iFastRoadSpeed;
			break;
		case NormalRoadSpeed:
			nValue = m_iNormalRoadSpeed;
			break;
			default:
				break;
		}
		return nValue;
	}
	
	/**
	 * Any key not listed, such as the speeds or the flags, returns "". TRDistance is converted to
	 * decimal text, e.g. 10000 gives "10000".
	 */
	public String SQL_String_Get(SQL sQlType) {	
		String strValue = "";
		switch (sQlType) {
		case DZIP:
			strValue = m_DZ;
			break;
		case UserAgent:
			strValue = strUserAgent;
			break;
		case AppInfo:
			strValue = strAppInfo;
			break;
		case IMSI:
			strValue = strIMSI;
			break;
		case MDN:
			strValue = strMDN;
			break;
		case Model:
			strValue = strModel;
			break;
		case License:
			strValue = strLicense;
			break;
		case HostIP:
			strValue = strHostip;
			break;
		case Mac:
			strValue = strMacaddr;
			break;
		case CXCC:
			strValue =strCXCCFlag;
			break;
		case MUID:
			strValue =strMUID;
			break;
		case SDK:
			strValue =strSDK;
			break;
		case IMEI:
			strValue =strIMEI;
			break;
		case TRDistance:
			strValue =""+m_nTRDistance;
			break;
		case PlateNumble:
			strValue = m_pPlateNumble;
			break;
		default:
			break;
		}
		
		
		
		
		return strValue;
	}
	
	/**
	 * Keys not listed, including DZIP and the string settings, return false.
	 */
	public boolean SQL_boolean_Get(SQL sQlType) {
		boolean bValue = false;
		switch (sQlType) {
		case NeedFlowCount:
			bValue = m_IsNeedFlowCount;
			break;
		case FunctionWork_Debug:
			bValue =  m_IsFunctionWork_Debug;
			break;
		case TrafAvable:
			bValue = m_bTrafAvable;
			break;
		case ImageShow:
			bValue = m_nImageShow;
			break;
		case HaveHead:
			bValue = m_bHaveHead;
			break;
		case CityInfoShow:
			bValue = m_bCityInfoShow;
			break;
		case TrfcSignActive:
			bValue = m_bTrfcSignActive;
			break;
		case StraightActive:
			bValue = m_bStraightActive;
			break;
		case CameraActive:
			bValue = m_bCameraActive;
			break;
		case MPACTIVE:
			bValue = m_bMPActive;
			break;
			default:
				break;
		}
		
		return bValue;
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, and false for null or
	 * any other text. Integer.parseInt throws NumberFormatException on null or non-numeric text,
	 * leaving the field unchanged. Unlike the map form, this adds nothing to the header map.
	 */
	public void SQL_Set(SQL sQlType,String pvalue) {
		switch (sQlType) {
		case NeedFlowCount:
			m_IsNeedFlowCount = Boolean.parseBoolean(pvalue);
			break;
		case FunctionWork_Debug:
			m_IsFunctionWork_Debug = Boolean.parseBoolean(pvalue);
			break;
		case DZIP:
			m_DZ = pvalue;
			break;
		case TrafAvable:
			m_bTrafAvable = Boolean.parseBoolean(pvalue);
			break;
		case ImageShow:
			m_nImageShow = Boolean.parseBoolean(pvalue);
			break;
		case HaveHead:
			m_bHaveHead = Boolean.parseBoolean(pvalue);
			break;
		case CityInfoShow:
			m_bCityInfoShow = Boolean.parseBoolean(pvalue);
			break;
		case TrfcSignActive:
			m_bTrfcSignActive = Boolean.parseBoolean(pvalue);
			break;
		case UserAgent:
			strUserAgent = pvalue;
			break;
		case AppInfo:
			strAppInfo = pvalue;
			break;
		case IMSI:
			strIMSI = pvalue;
			break;
		case MDN:
			strMDN = pvalue;
			break;
		case Model:
			strModel = pvalue;
			break;
		case License:
			strLicense = pvalue;
			break;
		case HostIP:
			strHostip = pvalue;
			break;
		case Mac:
			strMacaddr = pvalue;
			break;
		case CXCC:
			strCXCCFlag = pvalue;
			break;
		case MUID:
			strMUID =pvalue;
			break;
		case SDK:
			strSDK =pvalue;
			break;
		case IMEI:
			strIMEI =pvalue;
			break;
		case TRDistance:
			m_nTRDistance = Integer.parseInt(pvalue);
			break;
		case HightRoadSpeed:
			m_iHightRoadSpeed= Integer.parseInt(pvalue);
			break;
		case FastRoadSpeed:
			m_iFastRoadSpeed= Integer.parseInt(pvalue);
			break;
		case NormalRoadSpeed:
			m_iNormalRoadSpeed= Integer.parseInt(pvalue);
			break;
		case StraightActive:
			m_bStraightActive = Boolean.parseBoolean(pvalue);
			break;
		case CameraActive:
			m_bCameraActive = Boolean.parseBoolean(pvalue);
			break;
		case PlateNumble:
			m_pPlateNumble = pvalue;
			break;
		case MPACTIVE:
			m_bMPActive  = Boolean.parseBoolean(pvalue);
			break;
			default:
				break;
		}
	}
	
	/**
	 * Applies each entry with the same parsing as the single-value form, in the key iteration
	 * order of the passed map. A parse failure on an int key ends the loop with an exception;
	 * entries already applied stay, and the rest are skipped.
	 */
	public void SQL_Set(Map<SQL,String> pConfigs) {
		Set<SQL> oKey = pConfigs.keySet();
		for (Iterator<SQL> iterator = oKey.iterator(); iterator.hasNext();) {
			SQL type = iterator.next();
			String pvalue = pConfigs.get(type);
			switch (type) {
				case NeedFlowCount:
					m_IsNeedFlowCount = Boolean.parseBoolean(pvalue);
					break;
				case FunctionWork_Debug:
					m_IsFunctionWork_Debug = Boolean.parseBoolean(pvalue);
					break;
				case DZIP:
					m_DZ = pvalue;
					break;
				case TrafAvable:
					m_bTrafAvable = Boolean.parseBoolean(pvalue);
					break;
				case ImageShow:
					m_nImageShow = Boolean.parseBoolean(pvalue);
					break;
				case HaveHead:
					m_bHaveHead = Boolean.parseBoolean(pvalue);
					break;
				case CityInfoShow:
					m_bCityInfoShow = Boolean.parseBoolean(pvalue);
					break;
				case TrfcSignActive:
					m_bTrfcSignActive = Boolean.parseBoolean(pvalue);
					break;
				case UserAgent:
					strUserAgent = pvalue;
					// The key is the value's text, so a UserAgent of "abc" is stored as "abc" ->
					// "abc"; each string setting below follows the same pattern.
					m_MHeadMap.put(""+strUserAgent, strUserAgent);
					break;
				case AppInfo:
					strAppInfo = pvalue;
					m_MHeadMap.put(""+strAppInfo, strAppInfo);
					break;
				case IMSI:
					strIMSI = pvalue;
					m_MHeadMap.put(""+strIMSI, strIMSI);
					break;
				case MDN:
					strMDN = pvalue;
					m_MHeadMap.put(""+strMDN, strMDN);
					break;
				case Model:
					strModel = pvalue;
					m_MHeadMap.put(""+strModel, strModel);
					break;
				case License:
					strLicense = pvalue;
					m_MHeadMap.put(""+strLicense, strLicense);
					break;
				case HostIP:
					strHostip = pvalue;
					m_MHeadMap.put(""+strHostip, strHostip);
					break;
				case Mac:
					strMacaddr = pvalue;
					m_MHeadMap.put(""+strMacaddr, strMacaddr);
					break;
				case CXCC:
					strCXCCFlag = pvalue;
					m_MHeadMap.put(""+strCXCCFlag, strCXCCFlag);
					break;
				case MUID:
					strMUID = pvalue;
					m_MHeadMap.put(""+strMUID, strMUID);
					break;
				case SDK:
					strSDK = pvalue;
					m_MHeadMap.put(""+strSDK, strSDK);
					break;
				case IMEI:
					strIMEI = pvalue;
					m_MHeadMap.put(""+strIMEI, strIMEI);
					break;
				case TRDistance:
					m_nTRDistance = Integer.parseInt(pvalue);
					break;
				case HightRoadSpeed:
					m_iHightRoadSpeed= Integer.parseInt(pvalue);
					break;
				case FastRoadSpeed:
					m_iFastRoadSpeed= Integer.parseInt(pvalue);
					break;
				case NormalRoadSpeed:
					m_iNormalRoadSpeed= Integer.parseInt(pvalue);
					break;
				case StraightActive:
					m_bStraightActive = Boolean.parseBoolean(pvalue);
					break;
				case CameraActive:
					m_bCameraActive = Boolean.parseBoolean(pvalue);
					break;
				case PlateNumble:
					m_pPlateNumble = pvalue;
					break;
				case MPACTIVE:
					m_bMPActive = Boolean.parseBoolean(pvalue);
					break;
					default:
						break;
			}
		}
	}
	
}
