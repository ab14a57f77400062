package com.evleria.base.map;

/**
 * Holds the map mode as one static bit set shared by all callers; every method here reads or
 * changes it in place.
 *
 * This is the older screens' mode (MapDlgs, TTSCheckDialog, the group-navigation and travel
 * screens use it); the map screen keeps its own in MapNaviState. Its two location and
 * mode-switch handlers, written for an earlier map activity (m_MPManger, m_oMapData,
 * m_NaviEngine) and called by nothing, are not kept.
 */
public class MapStatus 
{
	/**
	 * Each mode is its own bit, so several can be set together. BASE is zero, so testing it with &
	 * never matches.
	 */
	static final int MAP_MODE_BASE				= 0x00;
	public static final int MAP_MODE_DEFAULT	= 	0x01;
	public	static final int MAP_MODE_MYPOS	=	0x02;

	public static final int MAP_MODE_BROWSER	= 	0X04;
	public static final int MAP_MODE_NO_TRACE	= 	0X08;
	public static final int MAP_MODE_NV	= 	0X10;
	

	public static final int MAP_MODE_POILIST	= 	0X4000;

	public static final int MAP_MODE_GNAVI		=	0x10000;
	public static final int MAP_MODE_BUSROUTELIST = 0x8000;
	
	public static final int MAP_MODE_SET_POSITION_START = 0x1000;
	public static final int MAP_MODE_SET_POSITION_DEST	= 0x2000 ;
	public static final int MAP_MODE_SET_POSITION = 0X800;

	public static final int MAP_MODE_START_CONSTANT = 0X20000;
	public static final int MAP_MODE_NV_PV = 0X40;
	public static final int MAP_MODE_NV_TEXT = 0X20;
	public static final int MAP_MODE_NV_BUSTEXT = 0X200;
	public static final int MAP_MODE_NV_SIM = 0X80; 
	public static final int MAP_MODE_NV_START = 0X100; 

	public static final int MAP_MODE_NV_RESUME = 0X400; 

	/**
	 * Starts in DEFAULT with NO_TRACE clear, so tracing is on until StopTrace is called.
	 */
	public	static int m_nMode = MAP_MODE_DEFAULT;

	/**
	 * Replaces the whole mode, except for the MYPOS case handled below.
	 */
	public static void SetMapStatus(int nIn)
	{
			if( (m_nMode & MAP_MODE_START_CONSTANT) > 0)
			{
				m_nMode &= ~MAP_MODE_START_CONSTANT ;
			}	
			// A set MYPOS bit survives when nIn lacks it; e.g. mode 0x02 with nIn 0x10 gives 0x12.
			if( 
				( (m_nMode & MAP_MODE_MYPOS) > 0)&&
			  ( (nIn & MAP_MODE_MYPOS) == 0) )
		{
				m_nMode = nIn |  MAP_MODE_MYPOS;
			}
			else 
			{
				m_nMode = nIn;
			}
 
	}
	
	public static int GetMapStatus()
	{
		return m_nMode ;
	}
	

	
	/**
	 * Ors nIn into the mode, and always drops START_CONSTANT first.
	 */
	public static void AddMapStatus(int nIn)
	{
		if( (m_nMode & MAP_MODE_START_CONSTANT) > 0)
		{
			m_nMode &= ~MAP_MODE_START_CONSTANT;
		}		
		m_nMode |= nIn;
	}
	
	/**
	 * Clears every bit of nIn; bits that are not currently set stay as they are.
	 */
	public static void RemoveMapStatus(int nIn)
	{
		if( (m_nMode & nIn) > 0)
			m_nMode &= ~nIn;
	}
	
	/**
	 * Tracing is on whenever the NO_TRACE bit is clear.
	 */
	public static boolean IsTrace()
	{
		return ((m_nMode & MAP_MODE_NO_TRACE) == 0);
	}

	//---------取消追踪状态---------
	public static void StopTrace()
	{
			// Also drops START_CONSTANT, as AddMapStatus does.
			if( (m_nMode & MAP_MODE_START_CONSTANT) > 0)
			{
				m_nMode &= ~MAP_MODE_START_CONSTANT;
			}		
			m_nMode |= MAP_MODE_NO_TRACE;
	}
	//-----------恢复追踪状态-----------
	public static void ResumeTrace()
	{
		m_nMode &= ~MAP_MODE_NO_TRACE;
	}
	
}
