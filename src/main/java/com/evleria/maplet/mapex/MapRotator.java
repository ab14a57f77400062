/*
 * Holds a rotation flag, an angle in degrees, and sine and cosine as integers where 1024 stands
 * for 1.0. The constructors and setStat fill these fields, and rotateWindow rotates a window's
 * corners about its focus and returns their bounding box.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapWindow;
import com.evleria.maplet.tools.MathToolSet;

public class MapRotator {
	/**
	 * 地图是否旋转的标志
	 */
	public boolean	m_bRotate;
	/**
	 * 地图旋转的角度
	 */
	public int		m_iAngle;
	public int		m_iCos;
	public int 	m_iSin;
	
	public int getCos()
	{
		return m_iCos;
	}
	
	public int getSin()
	{
		return m_iSin;
	}
	
	public MapRotator()
	{
		m_bRotate = false;
		m_iAngle = 0;
		m_iCos = 1024;
		m_iSin = 0;
	}
	
	public MapRotator(boolean rotate)
	{
		m_bRotate = rotate;
		m_iAngle = 0;
		m_iCos = 1024;
		m_iSin = 0;
	}
	
	/**
	 * When rotate is false the angle is ignored and the identity values cos 1024, sin 0 are
	 * stored.
	 */
	public MapRotator(boolean rotate,int angle)
	{
		m_bRotate = rotate;
		if (m_bRotate)
		{
			m_iAngle = angle;
			// Degrees become radians with 3.14 for pi, so 90 gives 1.57; the results are used as
			// if scaled by 1024, matching the divisions in rotateWindow.
			double d_angle = 3.14*angle/180;
			m_iSin=MathToolSet.getSinByArc(d_angle);
			m_iCos=MathToolSet.getCosByArc(d_angle);		
		}
		else
		{
			m_iAngle = 0;
			m_iCos = 1024;
			m_iSin = 0;			
		}
	}
	
	public void setStat(boolean rotate,int angle)
	{
		m_bRotate = rotate;
		if (m_bRotate)
		{
			m_iAngle = angle;
			double d_angle = 3.14*angle/180;
			m_iSin=MathToolSet.getSinByArc(d_angle);
			m_iCos=MathToolSet.getCosByArc(d_angle);		
		}
		else
		{
			m_iAngle = 0;
			m_iCos = 1024;
			m_iSin = 0;			
		}		
	}
	
	public void copyStat(MapRotator rotator)
	{
		m_bRotate = rotator.m_bRotate;
		m_iAngle = rotator.m_iAngle;
		m_iCos = rotator.m_iCos;
		m_iSin = rotator.m_iSin;
	}
	
	/**
	 * Each corner is taken relative to the focus, rotated as x*cos - y*sin and x*sin + y*cos, and
	 * shifted back, each product divided by 1024 separately. With cos 0 and sin 1024, a 100 by 50
	 * window at (0,0) with focus (50,25) spans x 25..75 and y -25..75, giving 50 by 100.
	 */
	public MapWindow rotateWindow(MapWindow srcwin)
	{
		MapWindow deswin = new MapWindow();
		// 旋转后的屏幕坐标
		int x0 = srcwin.m_iFocusX - ((srcwin.m_iFocusX-srcwin.m_iStartX)*m_iCos/1024 - (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iSin/1024);
		int y0 = srcwin.m_iFocusY - ((srcwin.m_iFocusX-srcwin.m_iStartX)*m_iSin/1024 + (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iCos/1024);
		
		int x1 = srcwin.m_iFocusX + ((srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX)*m_iCos/1024 + (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iSin/1024);
		int y1 = srcwin.m_iFocusY - ((-(srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX))*m_iSin/1024 + (srcwin.m_iFocusY-srcwin.m_iStartY)*m_iCos/1024);
		
		int x2 = srcwin.m_iFocusX + ((srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX)*m_iCos/1024 - (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iSin/1024);
		int y2 = srcwin.m_iFocusY + ((srcwin.m_iStartX+srcwin.m_iWindowWidth-srcwin.m_iFocusX)*m_iSin/1024 + (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iCos/1024);
		
		int x3 = srcwin.m_iFocusX - ((srcwin.m_iFocusX - srcwin.m_iStartX)*m_iCos/1024 + (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iSin/1024);
		int y3 = srcwin.m_iFocusY + ((-(srcwin.m_iFocusX - srcwin.m_iStartX))*m_iSin/1024 + (srcwin.m_iStartY+srcwin.m_iWindowHeight-srcwin.m_iFocusY)*m_iCos/1024);
		
		// 求最小外包型屏幕坐标
		int minx = x0;
		if (x1 < minx) minx = x1;
		if (x2 < minx) minx = x2;
		if (x3 < minx) minx = x3;
		
		int miny = y0;
		if (y1 < miny) miny = y1;
		if (y2 < miny) miny = y2;
		if (y3 < miny) miny = y3;
		
		int maxx = x0;
		if (x1 > maxx) maxx = x1;
		if (x2 > maxx) maxx = x2;
		if (x3 > maxx) maxx = x3;
		
		int maxy = y0;
		if (y1 > maxy) maxy = y1;
		if (y2 > maxy) maxy = y2;
		if (y3 > maxy) maxy = y3;
		
		// Only start and size are set on the new window; its focus is not copied.
		deswin.m_iStartX = minx;
		deswin.m_iStartY = miny;
		deswin.m_iWindowWidth = maxx - minx;
		deswin.m_iWindowHeight = maxy - miny;
		
		return deswin;
	}

	public boolean getRotateStat(){
		return m_bRotate;
	}
}
