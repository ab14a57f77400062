/*
 * Holds three positions, a current map coordinate and simulated and navigation car points, as
 * plain fields with paired setters and getters that store and return the same references without
 * checks.
 */
package com.evleria.navi.usrdata;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.GemoPoint;

public class UserDataManager 
{
	/**
	 * All three fields start null, so each getter returns null until its setter runs.
	 */
	MapCoordinate m_CurPos  = null; 
    GemoPoint m_CarPosSim = null ;
    GemoPoint m_CarPosNav = null ;

    public void SetCarPosNav(GemoPoint mcIn)
    {
    	m_CarPosNav = mcIn; 
    }
    public GemoPoint GetCarPosNav()
    {
    	return m_CarPosNav;
    }
    public void SetCarPosSim(GemoPoint mcIn)
    {
    	m_CarPosSim = mcIn; 
    }
    public GemoPoint GetCarPosSim()
    {
    	return m_CarPosSim;
    }
    public void SetCurPos(MapCoordinate mcIn)
    {
    	m_CurPos = mcIn; 
    }
    public MapCoordinate GetCurPos()
    {
    	return m_CurPos;
    }

}
