/*
 * Builds a vertical column of three touch targets: a compass, a GPS status view and a map scale
 * toggle. It keeps the compass image and needle in step with the map's rotation mode. The handlers
 * installed by setOnClickListener read and change rotation state on the map held by the MainInfo
 * singleton, and the compass handler ends by calling ReSet, which redraws the compass from that
 * state. Behavior splits on the navigation controller's current status: in statuses 1 and 2 the
 * map turns to the heading from the navigation info. Otherwise auto-rotate is toggled, and the
 * panel registers as a map status listener so that angle changes move the needle.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapControler;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.NaviInfo;

public class MapPanelNorth extends LinearLayout implements MapControler.MapStatusListener {
	private CompassView 			m_BTDir = null;
	private GpsNumView 				m_BTGps = null;
	private MapScaleView 			m_BTScale = null;
	/**
	 * Intrinsic width of the compass background drawable, read in the constructor; SetPos uses it
	 * to pin the column to the right edge.
	 */
	private int 			    m_w = 0;

	public MapPanelNorth(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,    //layout
				LayoutParams.FILL_PARENT));

		m_BTDir   = new CompassView(context);
		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_1);
		m_BTDir.setnAngle(0);

		m_BTGps   = new GpsNumView(context);
		m_BTGps.setBackgroundResource(R.drawable.ui_panel_north_2);
		m_BTScale = new MapScaleView(context);
		m_BTScale.setBackgroundResource(R.drawable.ui_panel_north_3);

		addView(m_BTDir);
		addView(m_BTGps);
		addView(m_BTScale);
		
		m_w = getResources().getDrawable(R.drawable.ui_panel_north_1).getIntrinsicWidth();
	}
	
	public void setGpsStatus(GpsStatus gsv)
	{
		m_BTGps.setGpsStatus(gsv);
	}
	
    /**
     * Each handler returns true, so its view keeps receiving the rest of the gesture. The pressed
     * image is shown on DOWN and the action runs on UP.
     */
    public void setOnClickListener(final Activity act)
    {
    	m_BTDir.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					// On DOWN only the pressed background is chosen, and it matches the rotation
					// mode currently active, not the one the release will switch to.
					case (MotionEvent.ACTION_DOWN):
						// status 1 and 2: navigation states, rotation follows the route
						if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==1 ||
								MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==2 )
						{        
							if(MainInfo.GetInstance().GetMap().isRotate()) 
							{
								m_BTDir.SetDraw(true);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1_p);
							}
							else
							{
								m_BTDir.SetDraw(false);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_1_p);
							}							
						}
						else
						{
							if(MainInfo.GetInstance().GetMap().isAutoRotate()) 
							{
								m_BTDir.SetDraw(true);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1_p);
							}
							else
							{
								m_BTDir.SetDraw(false);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_1_p);
							}
						}
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):						
						if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==1 || 
								MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==2)
						{
							// In navigation states auto-rotate is switched off first, so it never
							// stays on alongside the route-following rotation that is toggled
							// next.
							if(MainInfo.GetInstance().GetMap().isAutoRotate())
								MainInfo.GetInstance().GetMap().setAutoRotate(false);
							if(MainInfo.GetInstance().GetMap().isRotate()) {
								m_BTDir.SetDraw(false);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_1);						  		
						  		// With rotation closed the map is north-up, so the position icon
						  		// takes the heading itself.
						  		MainInfo.GetInstance().GetMap().closeRotate();
						  		NaviInfo ni = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
						  		if(ni!=null)
						  			MainInfo.GetInstance().GetMapAddons().UpdateCurPointIcon(ni.m_iAngle);
							}
							else
							{
								m_BTDir.SetDraw(true);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1);
						  		NaviInfo ni = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
						  		if(ni!=null)
						  		{
						  			MainInfo.GetInstance().GetMap().rotate(ni.m_iAngle);
						  			// With the map turned to the heading, the icon is drawn at
						  			// angle 0 so it points up on screen. Without navigation info
						  			// the map is simply rotated to 0.
						  			MainInfo.GetInstance().GetMapAddons().UpdateCurPointIcon(0);
						  		}
						  		else
						  			MainInfo.GetInstance().GetMap().rotate(0);
							}

						} 
						else
						{
							// Outside navigation auto-rotate is toggled. Enabling it also turns
							// off auto-move and resets the rotation to 0.
							if(MainInfo.GetInstance().GetMap().isAutoRotate()) {
								MainInfo.GetInstance().GetMap().setAutoRotate(false);
						  		m_BTDir.SetDraw(false);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_1);
							}
							else 
							{
								MainInfo.GetInstance().GetMap().setAutoRotate(true);
								MainInfo.GetInstance().GetMap().setAutoMove(false);
						  		m_BTDir.SetDraw(true);
						  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1);
						  		MainInfo.GetInstance().GetMap().rotate(0);
							}							
						}
						
						// Brings the compass image and listener registration in line with the
						// state just changed.
						ReSet();
						break;
					case (MotionEvent.ACTION_CANCEL):						
						break;
					}

				return true;
			}
		});

    	m_BTGps.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					case (MotionEvent.ACTION_DOWN):
						m_BTGps.setBackgroundResource(R.drawable.ui_panel_north_2_p);
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):
						// On release GPS is restarted and the controller's view is switched with
						// exchangView(true), and then the normal background returns.
						MainInfo.GetInstance().RestartGPS();	
						MainInfo.GetInstance().getNaviControler().exchangView(true);

						m_BTGps.setBackgroundResource(R.drawable.ui_panel_north_2);
						break;
					case (MotionEvent.ACTION_CANCEL):												
						break;
					}

				return true;
			}
		});

    	m_BTScale.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
			
					switch ( event.getAction() )
					{
					case (MotionEvent.ACTION_DOWN):
						m_BTScale.setBackgroundResource(R.drawable.ui_panel_north_3_p);
						break;
					case (MotionEvent.ACTION_MOVE):
						break;
					case (MotionEvent.ACTION_UP):
						MapPanelManager mpManager = MainInfo.GetInstance().getNaviControler().getMPManager();
						// The branch tests bit 0x20 before adding or subtracting 32, so only that
						// bit flips: state 5 (0x05) becomes 37 (0x25), and 37 goes back to 5.
						int nState = mpManager.GetState();  
						m_BTScale.setBackgroundResource(R.drawable.ui_panel_north_3);
						
						// toggle the scale flag bit (0x20)
						if((nState & 0x20)>0)
							mpManager.exChangeState(nState-32);
						else 
							mpManager.exChangeState(nState+32);
						break;
					case (MotionEvent.ACTION_CANCEL):												
						break;
					}

				return true;
			}
		});

    }

	/**
	 * Pads the left side by the screen width minus the compass width, so the column sits flush
	 * against the right edge at the top. For example, a 480 px screen and a 60 px drawable give
	 * 420 px.
	 */
	public void SetPos() {
		DisplayMetrics dp = getResources().getDisplayMetrics();
		int dy = 0;
		int dx = dp.widthPixels - m_w;

		setPadding(dx, dy, 0, 0);
	}
	
    /**
     * In navigation statuses 1 and 2, re-applies the route heading to the map when rotation is on
     * and sets the needle to that heading, or to 0 when rotation is off or there is no info.
     * Outside navigation it only swaps the image and listener registration.
     */
    public void ReSet()
    {
    	int angle = 0;
		if(MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==1 || 
				MainInfo.GetInstance().getNaviControler().getM_iCurStatus()==2)
		{
			if(MainInfo.GetInstance().GetMap().isRotate()) 
			{
				m_BTDir.SetDraw(true);
		  		m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1);
		  		NaviInfo ni = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
		  		if(ni!=null)
		  		{
		  			MainInfo.GetInstance().GetMap().rotate(ni.m_iAngle);
		  			angle = ni.m_iAngle ;
		  		}
			}
			else
			{
				m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_1);
				m_BTDir.SetDraw(false);
			}
			m_BTDir.setnAngle(angle);	
			MainInfo.GetInstance().GetMap().postInvalidate();
		}
		else
		{
			if(MainInfo.GetInstance().GetMap().isAutoRotate()) 
			{
				m_BTDir.SetDraw(true);
				m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_compass_1);
				// Registration lets onRotationAngleChanged turn the needle while the map
				// auto-rotates. Unregistering when auto-rotate is off stops those updates.
				MainInfo.GetInstance().GetMap().getController().registerStatusListener(this);
			}
			else 
			{
				m_BTDir.setBackgroundResource(R.drawable.ui_panel_north_1);
				m_BTDir.SetDraw(false);
				MainInfo.GetInstance().GetMap().getController().unRegisterStatusListener(this);
			}	
			MainInfo.GetInstance().GetMap().postInvalidate();
		}
    }
    
	/**
	 * Called by the map controller while this panel is registered; only the compass needle follows
	 * the angle.
	 */
	@Override
	public void onRotationAngleChanged(int angle) {
		m_BTDir.setnAngle(angle);	
	}
	
	@Override
	public void onFocusChanged(MapCoordinate pos) {
		
	}
}
