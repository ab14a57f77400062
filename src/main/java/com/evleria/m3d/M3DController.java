/*
 * Keeps the 3D map camera's bend angle, from 90 down to an adjustable lower limit, and derives eye
 * and look-at components from it and the window height. Every change passes through ajustEyeLook,
 * which also hands the whole-degree angle to M3DEngine. Each registered AngleListener is then
 * notified. Until onSizeChanged supplies a height, m_iWindowH is 0 and all recomputed components
 * come out zero.
 */
package com.evleria.m3d;

import java.util.ArrayList;
import java.util.List;

public class M3DController 
{
	List<AngleListener> lisList = new ArrayList<AngleListener>();
	public static interface AngleListener
	{
		void onAngleChanged(int angle);
	};
	private int m_iLowBendAngleLimit = 10;
	private int m_iWindowH;
	
	/**
	 * Starting values, replaced by ajustEyeLook on the first angle or size change.
	 */
	float ex =0,ey =  -86.6f,ez = 50;
	float lx =0,ly =  86.6f,lz = -50;
	private float m_iBendAngle = 90;    //视线的弯曲度，90度为正视，10度时为正在3D模式中看到的俯视
	
	public float getAngle() {
		return m_iBendAngle;
	}

	public void registerAngleListener(AngleListener lis)
	{
		// Duplicate registrations are ignored, so each listener hears each change once.
		if(lisList.contains(lis) == false)
			lisList.add(lis);
	}
	
	public void unRegisterAngleListener(AngleListener lis)
	{
		lisList.remove(lis);
	}
	
	
	//以下是用于多点控制三维动画的接口
	public M3DController() {
	}
	
	public void setDAngleLowLimit(int iLimit)
	{
		// Limits outside 10..90 are ignored. Raising the limit above the current angle lifts the
		// angle to it, and listeners are notified even if the angle did not change.
		if(iLimit<10 || iLimit >90)
			return;
		m_iLowBendAngleLimit = iLimit;
		if(m_iBendAngle < m_iLowBendAngleLimit)
			m_iBendAngle = iLimit; 
		ajustEyeLook();
		//尝试呼叫listener
		for(AngleListener lis : lisList)
		{
			lis.onAngleChanged((int) m_iBendAngle);
		}
	}
	
	public void setAngle(int angle)
	{
		if(angle<m_iLowBendAngleLimit)
			angle = m_iLowBendAngleLimit;
		if(angle>90)
			angle = 90;
		// After clamping, an angle equal to the current whole-degree value changes nothing and
		// notifies no one.
		if(angle == (int) m_iBendAngle)
			return;
		m_iBendAngle = angle;
		ajustEyeLook();
		//尝试呼叫listener
		for(AngleListener lis : lisList)
		{
			lis.onAngleChanged((int) m_iBendAngle);
		}
	}
	
	public boolean lookDownUp(float fDAngel)
	{
		if(0.0f == fDAngel)
			return true;
		// Returns false when the angle is already at a bound and is pushed further out; a zero
		// delta counts as handled.
		if((m_iBendAngle>=90&&fDAngel>0)
		  ||(m_iBendAngle<=m_iLowBendAngleLimit&&fDAngel<0))
			return false;
		// Fractions accumulate in the float, e.g. 85 + 7.5 clamps to 90, while listeners get the
		// truncated int.
		m_iBendAngle+=fDAngel;
		if(m_iBendAngle>=90)
			m_iBendAngle = 90;
		if(m_iBendAngle<=m_iLowBendAngleLimit)
			m_iBendAngle = m_iLowBendAngleLimit;
		ajustEyeLook();
		//尝试呼叫listener
		for(AngleListener lis : lisList)
		{
			lis.onAngleChanged((int) m_iBendAngle);
		}
		return true;
	}
	
	//由父GLSurface 调用以更新窗口大小
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(w!=oldw||h!=oldh)
		{
			m_iWindowH = h;
            ajustEyeLook();
		}
	}
	
	private void ajustEyeLook()
	{
        ex=0;
        // At 90 degrees cos is 0 and sin is 1, so with H=800 this gives ey=0, ez=75, ly=0, lz=-75.
        ey=-(float)Math.cos(m_iBendAngle*Math.PI/180)*m_iWindowH/16
        	+(1-(float)Math.sin(m_iBendAngle*Math.PI/180))*m_iWindowH/28;
        ez=(float)Math.sin(m_iBendAngle*Math.PI/180)*m_iWindowH/16
            +(1-(float)Math.cos(m_iBendAngle*Math.PI/180))*m_iWindowH/32;
        lx=0;
        ly=(float)Math.cos(m_iBendAngle*Math.PI/180)*m_iWindowH/16;
        lz=-(float)Math.sin(m_iBendAngle*Math.PI/180)*m_iWindowH/16
            -(1-(float)Math.cos(m_iBendAngle*Math.PI/180))*m_iWindowH/32;
        
        M3DEngine.setLookAngle((int) m_iBendAngle);
	}
}
