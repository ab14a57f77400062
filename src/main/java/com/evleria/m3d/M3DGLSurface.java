/*
 * Turns touch input on the 3D map into map and camera changes. onTouchEvent first offers each
 * event to overlayBundle. Two or more pointers are handled inline: parallel vertical movement of
 * both fingers tilts the view through M3DController, and a change in their spread zooms through
 * MapController. Fewer pointers go to a GestureDetector whose inner listeners scroll, fling,
 * double-tap zoom and single-tap select. Taps are converted to map coordinates via M3DEngine, and
 * a selected point is reported to every POITapedListener. The package fields for controllers,
 * projection, layers and overlays must be set before touches arrive.
 */
package com.evleria.m3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.OverlayBundle;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.Projection;
import com.evleria.maplet.mapex.ScrCoordinate;

import java.util.ArrayList;
import java.util.List;

class M3DGLSurface extends GLSurfaceView 
{
	MapController m_MapCtrl;
	M3DController m_3DCtrl;
	Projection m_Proj;
	private int m_iMultiTouchCnt;
	/**
	 * -1 marks no previous spread, so the first multi-touch sample only sets the baseline without
	 * zooming.
	 */
	private double m_fCurAverageDistanceFromCenter = -1;
	private double m_fLastAverageDistanceFromCenter = -1;
	private GestureDetector m_GestureDetector;
	HelloMap mapView; 
	M3DUsrIcon usrPointLayer;
	M3DLabelLayer labelContext;
	OverlayBundle overlayBundle;
	List<M3DSurface.POITapedListener> POITapedListenerList = 
		new ArrayList<M3DSurface.POITapedListener>(); 
	
	public M3DGLSurface(Context context)
	{
		super(context);
		m_GestureDetector = new GestureDetector(context, new TouchGestureDetecter());
		m_GestureDetector.setOnDoubleTapListener(new DoubleClickDetecter());
		m_iLastAngle = NOT_A_ANGLE;		
	}
	
	/**
	 * 	多点触屏处理：两点同向竖直移动时改变俯视角度，
	 * 	两点相对移动时缩放地图
	 */	
	private boolean m_bBending;
	/**
	 * Sentinel meaning no two-finger angle recorded yet.
	 */
	static private final int NOT_A_ANGLE = -2147483648;
	private int m_iLastAngle;
	private float m_iLastX0,m_iLastY0,m_iLastX1,m_iLastY1;
	private boolean m_bLastMultiple;
	private boolean m_bRotating;
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(overlayBundle.onTouchEvent(ev, mapView))
			return true;
		if(2<=ev.getPointerCount())
		{
			int iAngle = 0;
			//如果需要进行点移
			if(m_bLastMultiple&&!m_bRotating)
			{
				//计算'点移'
				float deltaY0 =  m_iLastY0 - ev.getY(0);
				float deltaY1 =  m_iLastY1 - ev.getY(1);
				// Tilt needs more than one pixel of movement by either finger, both fingers moving
				// the same way with a product above 1, and neither delta over three times the
				// other. E.g. deltas 6 and 4 raise the angle by (6+4)/8 = 1.25.
				if(Math.abs(deltaY0)>1||Math.abs(deltaY1)>1)
				{
					if(deltaY1*deltaY0>1
					&&deltaY1/deltaY0<3&&deltaY0/deltaY1<3)
					{
						m_bBending = true;
						m_MapCtrl.stopAnimation(8, false);
						m_3DCtrl.lookDownUp((deltaY0+deltaY1)/8);
						requestRender();
					}
				}
			}
			
			//计算两点连线的角度
			if(!m_bBending)
			{
				float deltaX = ev.getX(1)-ev.getX(0);
				float deltaY = ev.getY(1)-ev.getY(0);
				float delta = (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY);
				iAngle = (int) (Math.acos(deltaX/delta)*180/Math.PI);
				if(deltaY<0)
				{
					iAngle = 360 - iAngle;
				}
			}
			//计算'缩放'
			getMotionEventDetail(ev);
			if ( m_fLastAverageDistanceFromCenter != -1 ) //not an initial zoom change
			{
				//计算缩放值 
				if((ev.getAction()&255) == MotionEvent.ACTION_MOVE&&m_iMultiTouchCnt>4) //只在第5个手势动作后才开始计算缩放
				{
					//计算前后比率
					double zoomfactor = m_fCurAverageDistanceFromCenter
										/m_fLastAverageDistanceFromCenter; 
					m_MapCtrl.scaleBy(zoomfactor);
					requestRender();
				}
			}		
			m_iMultiTouchCnt++;
			
			//在这里完成对于最初角度的初始化
			m_fLastAverageDistanceFromCenter = m_fCurAverageDistanceFromCenter;
			m_bLastMultiple = true;
			if(NOT_A_ANGLE == m_iLastAngle||m_bRotating)
				m_iLastAngle = iAngle;
			
			//更新最后的坐标
			m_iLastX0 = ev.getX(0);
			m_iLastY0 = ev.getY(0);
			m_iLastX1 = ev.getX(1);
			m_iLastY1 = ev.getY(1);
			
			// Compares the unmasked action, so only plain up or cancel codes reset the gesture
			// here.
			if(ev.getAction() == MotionEvent.ACTION_UP
				||ev.getAction() == MotionEvent.ACTION_CANCEL)
			{
				m_iLastAngle = NOT_A_ANGLE;
				m_bLastMultiple = false;
				m_bBending = false;
				m_bRotating = false;
			}
		}
		else
		{
			//处理一点和零点
			if(!m_bLastMultiple)
				m_GestureDetector.onTouchEvent(ev);			
			
			//由于一点都会需要重置环境
			m_iLastAngle = NOT_A_ANGLE;
			m_bLastMultiple = false;
			m_bBending = false;
			m_bRotating = false;
			m_iMultiTouchCnt = 0;
			m_fCurAverageDistanceFromCenter = -1;
			m_fLastAverageDistanceFromCenter = -1;
		}
		return true;
	}
	

	/**
	 * Takes the pointers' integer-truncated mean position, adds each pointer's distance to it onto
	 * the field's current value, and divides that total by the pointer count.
	 */
	private void getMotionEventDetail( MotionEvent ev )
	{
		int  x = 0;
		int  y = 0;
		int i = 0;
		for ( i=0; i < ev.getPointerCount() ; i++ )
		{
			x += ev.getX(i);
			y += ev.getY(i);
		}
		x /= ev.getPointerCount();
		y /= ev.getPointerCount();

		//然后获取每一个点到中点的平均距离
		for ( i=0; i < ev.getPointerCount(); i++ )
		{
			float dx = ev.getX(i) - x;
			float dy = ev.getY(i) - y;
			m_fCurAverageDistanceFromCenter += Math.sqrt( dx * dx + dy * dy );
		}
		m_fCurAverageDistanceFromCenter /= ev.getPointerCount();
	}
	
	/**
	 * 在这里实现双击缩放和单击选点的策略
	 */
	private class DoubleClickDetecter implements GestureDetector.OnDoubleTapListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			//计算下地图缩放功能和双击缩放功能
			if(e.getPointerCount()<2)
			{
				//点击位置在地图可见区域之上时忽略
				int y = (int)e.getY();
				// The low 16 bits of glToPixel, read as a signed short and floored at 0, give the
				// smallest accepted y; taps above it are consumed without zooming.
				int minLat = M3DEngine.glToPixel(0,getHeight()*2,0);
				int miny = Math.max(0,(short) (minLat&0xFFFF));
				if(y<miny)
					return true;
				
				int lon[] = new int[2];
				MapCoordinate coor = new MapCoordinate();

				// The tap's map coordinate comes back in lon[0] and lon[1] and becomes the zoom
				// centre.
				M3DEngine.pixelToLonLat((int)e.getX(), y, lon);
				coor.x = lon[0];
				coor.y = lon[1];
				
				m_MapCtrl.zoomIn(coor);
				return true;
			}
			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			//查看是否点击在POI图标上
			if(e.getPointerCount()<2)
			{
				//点击位置在地图可见区域之上时忽略
				int y = (int)e.getY();
				int minLat = M3DEngine.glToPixel(0,getHeight()*2,0);
				int miny = Math.max(0,(short) (minLat&0xFFFF));
				if(y<miny)
					return true;
				
				int lon[] = new int[2];
				MapCoordinate coor = new MapCoordinate();

				M3DEngine.pixelToLonLat((short)e.getX(), (short)e.getY(), lon);
				coor.x = lon[0];
				coor.y = lon[1];
				
				//第一步，计算是否点击在Overlay中
				if(overlayBundle.onTap(coor, mapView))
					return true;
				
				//第二步计算是否点击在用户地标中
				MapPointEx poi = usrPointLayer.getPointAtLocation((int)e.getX(), (int)e.getY());
				//呼叫listener
				if(poi!=null)
				{
					for(M3DSurface.POITapedListener lis : POITapedListenerList)
					{
						lis.onPOITaped(poi);
					}
				}
				else
				{
					//第三步计算是否点击在地址中
					poi = labelContext.getPointAtLocation((int)e.getX(), (int)e.getY());
					//呼叫listener
					for(M3DSurface.POITapedListener lis : POITapedListenerList)
					{
						lis.onPOITaped(poi);
					}
				}
				// Single taps are consumed even when nothing is hit.
				return true;
			}
			return false;
		}
	}
	
	/**
	 * 在这里实现手势来进行移动策略
	 */
	private class TouchGestureDetecter implements GestureDetector.OnGestureListener
	{

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) 
		{
			// The target is the centre shifted against the velocity by a sixteenth of it, e.g.
			// velocityX 1600 puts it 100 pixels left, and the map then decelerates toward it.
			if(e1.getPointerCount()<2&&e2.getPointerCount()<2)
			{
				MapCoordinate center = m_MapCtrl.getCenterRef();
				ScrCoordinate centerscr = m_Proj.toPixels(center.x, center.y);
				MapCoordinate despoint = m_Proj.fromPixels(
						centerscr.x-(short)(velocityX/16),
						centerscr.y-(short)(velocityY/16));
				m_MapCtrl.decelerateAnimateTo(despoint);
				requestRender();
				return true;
			}				
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) 
		{
			if(e1.getPointerCount()<2&&e2.getPointerCount()<2)
			{
				// Cancels any running animation before scrolling by the detector's distance,
				// truncated to whole pixels.
				m_MapCtrl.stopAnimation(1, false);
				m_MapCtrl.scrollBy((int)distanceX, (int)distanceY);
				requestRender();
				return true;
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
}
