package com.evleria.navi.usrdata;

import com.evleria.maplet.MapCoordinate;

/**
 * Plain holder for three positions; every getter returns null until its setter runs, and setters
 * keep the caller's reference.
 */
public class UserDataManager 
{
	MapCoordinate m_CurPos  = null; 
    MapCoordinate m_CarPosSim = null ;
    MapCoordinate m_CarPosNav = null ;

    public void SetCarPosNav(MapCoordinate mcIn)
    {
    	m_CarPosNav = mcIn; 
    }
    public MapCoordinate GetCarPosNav()
    {
    	return m_CarPosNav;
    }
    public void SetCarPosSim(MapCoordinate mcIn)
    {
    	m_CarPosSim = mcIn; 
    }
    public MapCoordinate GetCarPosSim()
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
