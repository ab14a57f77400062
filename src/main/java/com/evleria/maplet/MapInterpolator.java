/*
 * Moves a 2D point from start to end over a fixed duration, easing with Android's
 * DecelerateInterpolator, or a LinearInterpolator when type is 1. Call startNow first, then poll
 * getInterpolation. Each poll maps elapsed wall-clock time through the interpolator and reports
 * the movement as a ScrCoordinate.
 */
package com.evleria.maplet;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evleria.maplet.mapex.ScrCoordinate;

public class MapInterpolator
{
	public MapInterpolator( float startx, float endx, float starty, float endy,long dur ){
		m_iStartX = startx;
		m_iStartY = starty;
		m_iEndX = endx;
		m_iEndY = endy;		
		m_iDuration = dur;
		m_bStarted = false;
		m_iDeltaX = m_iEndX - m_iStartX;
		m_iDeltaY = m_iEndY - m_iStartY;
		m_iLastX = m_iStartX; m_iLastY = m_iStartY;
		iter = new DecelerateInterpolator();
	}
	/**
	 * type 1 selects linear motion; any other value decelerates.
	 */
	public MapInterpolator( float startx, float endx, float starty, float endy,long dur , int type ){
		m_iStartX = startx;
		m_iStartY = starty;
		m_iEndX = endx;
		m_iEndY = endy;
		m_iDuration = dur;
		m_bStarted = false;
		m_iDeltaX = m_iEndX - m_iStartX;
		m_iDeltaY = m_iEndY - m_iStartY;
		m_iLastX = m_iStartX; m_iLastY = m_iStartY;
		if(type==1)
			iter = new LinearInterpolator();
		else iter = new DecelerateInterpolator();
	}
	public void startNow(){
		 m_bStarted = true;
		 m_iStartTime = System.currentTimeMillis();		
	}
	/**
	 * Null before startNow and after the call that passes the duration, which returns the last step
	 * to the end, so callers can stop polling on null.
	 * Each result is the change since the previous call, not an absolute position.
	 */
	public ScrCoordinate getInterpolation(){
		if(!m_bStarted) return null;
		float iElipsTime = System.currentTimeMillis() - m_iStartTime;
		// Clearing the flag here still lets this call produce the final step; a zero duration
		// jumps to the end on the first poll.
		if(iElipsTime >= m_iDuration) m_bStarted = false;
        ScrCoordinate res = new ScrCoordinate();
		// Elapsed time is scaled to 0..1 and clamped at 1, so 150 ms of a 300 ms duration gives
		// 0.5 before easing.
		iElipsTime = iElipsTime >= m_iDuration ? 1f : iElipsTime / m_iDuration;
		iElipsTime = iter.getInterpolation(iElipsTime);
		// Positions are truncated to short, and m_iLastX/m_iLastY keep the truncated values, so
		// the next delta starts from them.
		res.x = (short)(m_iStartX + m_iDeltaX * iElipsTime );
		res.y = (short)(m_iStartY + m_iDeltaY * iElipsTime );
		short curx=res.x, cury=res.y;
		res.x -= m_iLastX;
		res.y -= m_iLastY;
		m_iLastX = curx;
		m_iLastY = cury;
		return res;
	}
	Interpolator iter;
        float m_iStartX;
	float m_iStartY;
        float m_iEndX;
	float m_iEndY;
	float m_iDeltaX;
	float m_iDeltaY;
	long m_iStartTime;
	float m_iLastX, m_iLastY;
	boolean m_bStarted;
	long m_iDuration;
        
    }
