/*
 * Gives the navigation code one shared configuration point: getInterface hands out a single lazily
 * created instance, init builds the URL, path, SQL, log and system sub-configs, and each getter or
 * putter forwards to the matching sub-config. Reads made before init fall back to an empty string,
 * 0, false or null. The system-config accessors other than getContext need init to have run first.
 * finish asks each sub-config to clear itself.
 */
package com.evleria.navi.config;

import android.content.Context;

import com.evleria.navi.NaviStatusCallBack;
import com.evleria.navi.imagepack.ImageRouteManager;

import java.util.Map;

public class NaviConfigInterface {

	public static enum URLConfig{
		NaviURL,LogUploadURL,ImageURL,BindURL,
		USJspURL,TrafficURL,NaviDownURL,NaviWalkURL,MPURL;		
	}
	
	public static enum Path{
		NaviPath, NaviLogPath, ImagePath, PolyPath, UsJspPath, TestPath,ResearchPath,OfflinePath;
	}
	
	public static enum SQL{
		NeedFlowCount, FunctionWork_Debug, DZIP, TrafAvable, ImageShow, HaveHead,
		CityInfoShow, TrfcSignActive, UserAgent, AppInfo, IMSI, MDN, Model, License,
		HostIP, Mac, CXCC, MUID, SDK, IMEI, TRDistance, HightRoadSpeed, FastRoadSpeed,
		NormalRoadSpeed, StraightActive,CameraActive,PlateNumble,MPACTIVE;
	}
	
	public static enum LOG{
		YANFA, CESHI, ZHENGSHI, LINE, UPLOAD;
	}
	
	/**
	 * All five stay null until init, which is why the getters and putters test for null before
	 * forwarding.
	 */
	private Navi_URLConfig   urlConfig     =null;
	private Navi_PathConfig  pathConfig    =null;
	private Navi_SQLConfig   sqlConfig     =null;	
	private Navi_LogConfig   logConfig     =null;	
	private Navi_SystemConfig systemConfig  =null;
	
	public String GetURL(URLConfig _urlName)
	{
		String result="";
		if(urlConfig!=null)					
			result=urlConfig.URL_Get(_urlName);
		
		return result;
	}
	
	public String GetSQL_String(SQL _urlName)
	{
		String result="";
		if(sqlConfig!=null)					
			result=sqlConfig.SQL_String_Get(_urlName);
		
		return result;
	}
	
	public int GetSQL_Int(SQL _urlName)
	{
		int result=0;
		if(sqlConfig!=null)					
			result=sqlConfig.SQL_Int_Get(_urlName);
		
		return result;
	}
	
	public boolean GetSQL_boolean(SQL _urlName)
	{
		boolean result=false;
		if(sqlConfig!=null)					
			result=sqlConfig.SQL_boolean_Get(_urlName);
		
		return result;
	}
	
	/**
	 * Because Navi_LogConfig is the log sub-config, this comes out false in every case, both
	 * before and after init.
	 */
	public boolean GetLOG(LOG _type)
	{
		boolean as_result=false;
		if(logConfig!=null)
			as_result= logConfig.LOG_Get(_type);
		
		return as_result;
	}
	
	public String GetPath(Path _type)
	{
		String result="";
		if(pathConfig!=null)					
			result=pathConfig.Path_Get(_type);
		
		return result;
	}
	
	/**
	 * Unlike the other getters, this yields null rather than an empty value when init has not run.
	 */
	public Map<String,String> GetHeadInfo()
	{
		
		return (sqlConfig!=null)?sqlConfig.getHeadInfo():null;
	}
	
	public void putLOG(LOG _log,String _value)
	{
		if(logConfig!=null)
			logConfig.LOG_Set(_log,_value);
	}
	
	public void putPath(Path _path,String _value)
	{
		if(pathConfig!=null)
			pathConfig.Path_Set(_path,_value);
	}
	
	public void putSQL(SQL _sql,String _value)
	{
		if(sqlConfig!=null)
			sqlConfig.SQL_Set(_sql,_value);
	}
	
	public void putURL(URLConfig _url,String _value)
	{
		if(urlConfig!=null)
			urlConfig.URL_Set(_url, _value);
	}
	
	/**
	 * Hands each map to its own sub-config in one call. For the path and log sub-configs, each
	 * entry overwrites that key and keys absent from a map keep their value. A null path or log
	 * map throws NullPointerException once init has run.
	 */
	public void SetConfingData(Map<URLConfig,String> _urlMap,Map<Path,String> _PathMap,
			Map<SQL,String> _sqlMap,Map<LOG,String> _logMap)
	{
		if(urlConfig!=null)
			urlConfig.URL_Set(_urlMap);
		
		if(pathConfig!=null)
			pathConfig.Path_Set(_PathMap);
		
		if(sqlConfig!=null)
			sqlConfig.SQL_Set(_sqlMap);
		
		if(logConfig!=null)
			logConfig.LOG_Set(_logMap);
	}
	
	/**
	 * Needs init first: systemConfig is used without a null check, so calling this earlier throws
	 * NullPointerException. The same holds for Get_RouteManager, Get_CallBack and
	 * Get_WebClassName.
	 */
	public void SetSystemConfig(NaviStatusCallBack _poCallBack,
			ImageRouteManager _poImageManager, String _WebClassName)
	{
		systemConfig.setM_poCallBack(_poCallBack);
		systemConfig.setM_poImageManager(_poImageManager);
		systemConfig.setM_WebClassName(_WebClassName);
	}
	
	/**
	 * Keeps the sub-config objects in place, so later reads still reach them and return whatever
	 * values each finish left behind.
	 */
	public void finish()
	{
		if(urlConfig!=null)
			urlConfig.finish();
		
		if(pathConfig!=null)
			pathConfig.finish();
		
		if(sqlConfig!=null)
			sqlConfig.finish();
		
		if(systemConfig != null)
			systemConfig.finish();
		
		if(logConfig != null)
			logConfig.finish();
	}
	
	/**
	 * Each call builds fresh sub-configs, so values stored before a repeated init are dropped; the
	 * Context is the only value set here.
	 */
	public void init(Context _poContext)
	{
		urlConfig     =new Navi_URLConfig(); 
		pathConfig    =new Navi_PathConfig();    
		sqlConfig     =new Navi_SQLConfig();
		logConfig     =new Navi_LogConfig();
		systemConfig  =new Navi_SystemConfig();
		
		systemConfig.setM_poContext(_poContext);
	}
	
	public ImageRouteManager Get_RouteManager()
	{
		return  systemConfig.getM_poImageManager();
	}
	
	public Context getContext()
	{
		Context _poContext=null;
		if(systemConfig!=null)
		{
			_poContext=systemConfig.getM_poContext();
		}
		return _poContext;
	}
	
	public NaviStatusCallBack Get_CallBack()
	{
		return systemConfig.getM_poCallBack();
	}
	
	public String Get_WebClassName()
	{
		
		return systemConfig.getM_WebClassName();
	}
	
	private static NaviConfigInterface interface_config=null;		
	
	/**
	 * Creates the shared instance on its first call and returns that same one afterwards; it holds
	 * nothing until init is called on it.
	 */
	public static NaviConfigInterface getInterface()
	{
		if(interface_config == null)
		{
			interface_config = new NaviConfigInterface();
		}
		return interface_config;
	}

}
