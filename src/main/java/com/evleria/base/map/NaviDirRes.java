/*
 * Maps navigation direction codes and speed values to Android drawable resource IDs through
 * parallel static arrays that are filled once in the static initializer and only read afterwards.
 * getResID and getSimpleResID scan the same direction-code array and return the entry at the
 * matching index from the full or the simple icon array, falling back to the 1001 icons when no
 * code matches. getSpeedRes scans the speed table the same way but returns -1 when nothing
 * matches.
 */
package com.evleria.base.map;

import com.evleria.R;

public class NaviDirRes {
	
	/**
	 * Must equal the 26 entries the static block writes: a larger value leaves trailing slots with
	 * code 0 and resource 0, and a smaller one makes class initialization throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int m_idirNum = 26 ;
    /**
     * Index i of this array, m_iresID and m_isimpleResID all describe the same direction code.
     */
    private static int[] m_idirID =   new int [m_idirNum];
    private static int[] m_iresID =   new int [m_idirNum];
    private static int[] m_isimpleResID =   new int [m_idirNum];
    /**
     * Eleven speeds from 20 to 120 in steps of 10, kept index for index with m_ispeedRes.
     */
    private static int[] m_ispeed =   new int [11];
    private static int[] m_ispeedRes =   new int [11]; 
    static 
    {
    	// nItem advances only in the m_iresID assignments, while m_isimpleResID uses literal
    	// indices, so each literal must equal nItem before that increment; for example code 22
    	// sits at index 15 in all three arrays.
    	int nItem = 0 ;
    	m_idirID[nItem] = 1;m_iresID[nItem++] = R.drawable.icon1001;
    	m_isimpleResID[0] = R.drawable.navi_simple_icon1001;
    	m_idirID[nItem] = 2;m_iresID[nItem++] = R.drawable.icon1002;
    	m_isimpleResID[1] = R.drawable.navi_simple_icon1002;
    	m_idirID[nItem] = 3;m_iresID[nItem++] = R.drawable.icon1003;
    	m_isimpleResID[2] = R.drawable.navi_simple_icon1003;
    	m_idirID[nItem] = 4;m_iresID[nItem++] = R.drawable.icon1004;
    	m_isimpleResID[3] = R.drawable.navi_simple_icon1004;
    	m_idirID[nItem] = 5;m_iresID[nItem++] = R.drawable.icon1005;
    	m_isimpleResID[4] = R.drawable.navi_simple_icon1005;
    	m_idirID[nItem] = 6;m_iresID[nItem++] = R.drawable.icon1006;
    	m_isimpleResID[5] = R.drawable.navi_simple_icon1006;
    	m_idirID[nItem] = 7;m_iresID[nItem++] = R.drawable.icon1007;
    	m_isimpleResID[6] = R.drawable.navi_simple_icon1007;
    	m_idirID[nItem] = 8;m_iresID[nItem++] = R.drawable.icon1008;
    	m_isimpleResID[7] = R.drawable.navi_simple_icon1008;
    	m_idirID[nItem] = 9;m_iresID[nItem++] = R.drawable.icon1009;
    	m_isimpleResID[8] = R.drawable.navi_simple_icon1009;
    	m_idirID[nItem] = 10;m_iresID[nItem++] = R.drawable.icon1010;
    	m_isimpleResID[9] = R.drawable.navi_simple_icon1010;
    	m_idirID[nItem] = 11;m_iresID[nItem++] = R.drawable.icon1011;
    	m_isimpleResID[10] = R.drawable.navi_simple_icon1011;
    	m_idirID[nItem] = 12;m_iresID[nItem++] = R.drawable.icon1012;
    	m_isimpleResID[11] = R.drawable.navi_simple_icon1012;
    	m_idirID[nItem] = 13;m_iresID[nItem++] = R.drawable.icon1013;
    	m_isimpleResID[12] = R.drawable.navi_simple_icon1013;
    	m_idirID[nItem] = 14;m_iresID[nItem++] = R.drawable.icon1014;
    	m_isimpleResID[13] = R.drawable.navi_simple_icon1014;
    	m_idirID[nItem] = 15;m_iresID[nItem++] = R.drawable.icon1015;
    	m_isimpleResID[14] = R.drawable.navi_simple_icon1015;
    	m_idirID[nItem] = 22;m_iresID[nItem++] = R.drawable.icon1022;
    	m_isimpleResID[15] = R.drawable.navi_simple_icon1022;
    	m_idirID[nItem] = 27;m_iresID[nItem++] = R.drawable.icon1027;
    	m_isimpleResID[16] = R.drawable.navi_simple_icon1027;
    	m_idirID[nItem] = 28;m_iresID[nItem++] = R.drawable.icon1028;
    	m_isimpleResID[17] = R.drawable.navi_simple_icon1028;
    	m_idirID[nItem] = 29;m_iresID[nItem++] = R.drawable.icon1029;
    	m_isimpleResID[18] = R.drawable.navi_simple_icon1029;
    	m_idirID[nItem] = 35;m_iresID[nItem++] = R.drawable.icon1035;
    	m_isimpleResID[19] = R.drawable.navi_simple_icon1035;
    	m_idirID[nItem] = 42;m_iresID[nItem++] = R.drawable.icon1042;
    	m_isimpleResID[20] = R.drawable.navi_simple_icon1042;
    	m_idirID[nItem] = 43;m_iresID[nItem++] = R.drawable.icon1043;
    	m_isimpleResID[21] = R.drawable.navi_simple_icon1043;
    	m_idirID[nItem] = 44;m_iresID[nItem++] = R.drawable.icon1044;
    	m_isimpleResID[22] = R.drawable.navi_simple_icon1044;
    	m_idirID[nItem] = 501;m_iresID[nItem++] = R.drawable.icon1501;
    	m_isimpleResID[23] = R.drawable.navi_simple_icon1501;
    	m_idirID[nItem] = 502;m_iresID[nItem++] = R.drawable.icon1502;
    	m_isimpleResID[24] = R.drawable.navi_simple_icon1502;
    	m_idirID[nItem] = 503;m_iresID[nItem++] = R.drawable.icon1503;
    	m_isimpleResID[25] = R.drawable.navi_simple_icon1503;

    	// Reset so the speed table starts at index 0; the direction pass left nItem at 26.
    	nItem = 0 ;
		m_ispeed[nItem] = 20;m_ispeedRes[nItem++] = R.drawable.navi_speed_20;
		m_ispeed[nItem] = 30;m_ispeedRes[nItem++] = R.drawable.navi_speed_30;
		m_ispeed[nItem] = 40;m_ispeedRes[nItem++] = R.drawable.navi_speed_40;
		m_ispeed[nItem] = 50;m_ispeedRes[nItem++] = R.drawable.navi_speed_50;
		m_ispeed[nItem] = 60;m_ispeedRes[nItem++] = R.drawable.navi_speed_60;
		m_ispeed[nItem] = 70;m_ispeedRes[nItem++] = R.drawable.navi_speed_70;
		m_ispeed[nItem] = 80;m_ispeedRes[nItem++] = R.drawable.navi_speed_80;
		m_ispeed[nItem] = 90;m_ispeedRes[nItem++] = R.drawable.navi_speed_90;
		m_ispeed[nItem] = 100;m_ispeedRes[nItem++] = R.drawable.navi_speed_100;
		m_ispeed[nItem] = 110;m_ispeedRes[nItem++] = R.drawable.navi_speed_110;
		m_ispeed[nItem] = 120;m_ispeedRes[nItem++] = R.drawable.navi_speed_120;
    	
    	 	
    }	
   

	/**
	 * Linear scan where the first match wins: getResID(22) finds index 15 and returns icon1022.
	 */
	public static int getResID(int nID)
	{
		int nresID = 0;
		
		for(int i = 0; i < m_idirID.length;i++)
		{
			if( nID == m_idirID[i])
			{
				nresID = m_iresID[i];
				return nresID;
			}
		}
		

		// Codes absent from the table, such as 23, get icon1001 instead of 0, so callers always
		// receive a real drawable.
		nresID = R.drawable.icon1001;
		
		
		return nresID ;
	}
	
	/**
	 * Only exact listed speeds match: 60 returns navi_speed_60, while 55 or 130 return -1.
	 */
	public static int getSpeedRes(int nSpeed)
	{
		int nresID = 0;
		for(int i = 0; i < m_ispeed.length;i++)
		{
			if( nSpeed == m_ispeed[i])
			{
				nresID = m_ispeedRes[i];
				return nresID;
			}
		}
		// -1 is not a valid resource ID, so callers must test for it before passing the result to
		// a view.
		nresID = -1;
		
		
		return nresID ;
	}

	/**
	 * Same lookup as getResID, but it reads the simple icon array, which is indexed in parallel
	 * with the direction codes.
	 */
	public static int getSimpleResID(int nID) 
	{

		int nresID = 0;
		
		for(int i = 0; i < m_idirID.length;i++)
		{
			if( nID == m_idirID[i])
			{
				nresID = m_isimpleResID[i];
				return nresID;
			}
		}
		

		// Unknown codes fall back to the simple icon for 1001, matching getResID's fallback.
		nresID = R.drawable.navi_simple_icon1001;
		
		
		return nresID ;
	}
	

}
