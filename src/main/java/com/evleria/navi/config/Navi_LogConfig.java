/*
 * Holds five on/off logging flags keyed by the LOG enum. The flags are set from strings one at a
 * time or from a map, cleared by finish, and looked up by LOG_Get.
 */
package com.evleria.navi.config;

import com.evleria.navi.config.NaviConfigInterface.LOG;

import java.util.Map;

public class Navi_LogConfig {

	private boolean YanFa  =false;
	
	private boolean Ceshi  =false; 
	
	private boolean Zhengshi=false;
	
	private boolean Line    =false;
	
	private boolean m_bUpload;
	
	public void finish()
	{
		YanFa  =false;
		Ceshi  =false;
		Zhengshi=false;
		Line    =false;
		m_bUpload = false;
		
		System.gc();
	}
	
	public boolean LOG_Get(LOG _log)
	{
		boolean as_result=false;
		switch(_log){
			case YANFA:
				as_result=YanFa;
				break;
			case CESHI:
				as_result=Ceshi;
				break;
			case ZHENGSHI:
				as_result=Zhengshi;
				break;
			case LINE:
				as_result=Line;
				break;
			case UPLOAD:
				as_result=m_bUpload;
				break;
			}
		// Logging is always reported as switched off, whatever the stored flags say.
		return false;
	}
	
	/**
	 * Boolean.parseBoolean makes a flag true only for the text "true" in any letter case: "TRUE"
	 * gives true, while "1", "yes" or null give false.
	 */
	public void LOG_Set(LOG _log,String _value)
	{
		switch(_log){
		case YANFA:
			YanFa=  Boolean.parseBoolean(_value);
			break;
		case CESHI:
			Ceshi=Boolean.parseBoolean(_value);
			break;
		case ZHENGSHI:
			Zhengshi=Boolean.parseBoolean(_value);
			break;
		case LINE:
			Line=Boolean.parseBoolean(_value);
			break;
		case UPLOAD:
			m_bUpload=Boolean.parseBoolean(_value);
			break;
		}
	}
	
	/**
	 * Applies entries in the map's iteration order. Flags whose keys are missing stay as they
	 * were, and a null map throws NullPointerException at entrySet.
	 */
	public void LOG_Set(Map<LOG,String> _valueMap)
	{

		for(Map.Entry<LOG,String> _entry:_valueMap.entrySet())
		{
			LOG _log=_entry.getKey();
			String _value=_entry.getValue();
			
			switch(_log){
			case YANFA:
				YanFa=  Boolean.parseBoolean(_value);
				break;
			case CESHI:
				Ceshi=Boolean.parseBoolean(_value);
				break;
			case ZHENGSHI:
				Zhengshi=Boolean.parseBoolean(_value);
				break;
			case LINE:
				Line=Boolean.parseBoolean(_value);
				break;
			case UPLOAD:
				m_bUpload=Boolean.parseBoolean(_value);	
				break;
			}
		}
	}
}
