/*
 * Renders a map view through a background thread and double buffering, and overlays user-added
 * points and polylines on each frame. The engine owns a controller holding focus, zoom and
 * rotation, plus a theme manager, a drawer and a cosmetic layer of user objects. The MapRedrawer
 * thread waits for a draw request, then calls MapRedrawRutine. That method renders the native map
 * into m_MapImg, swaps it with m_MapBuffer, paints user objects onto the result and records the
 * state the frame was drawn at. MapShow paints that buffer, shifted, rotated and scaled by how far
 * the controller has since moved, and asks for a new render when the buffer no longer covers the
 * view. MapSetSize must run first, because rendering returns early while either bitmap is null.
 */
package com.evleria.maplet.mapex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.drawer.Drawer;
import com.evleria.maplet.drawer.LineCliper;
import com.evleria.maplet.drawer.MapThemeMgr;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.trafinfo.TrafInfoMgr;
import com.evleria.maplet.trafinfo.TrafInfoServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MapEngine 
{
	protected MapControler		m_Controler; 
	protected Drawer 			m_pMapDrawer; 
	private MapThemeMgr 		m_MapThemeMgr;
	protected CosmeticLayer 	m_UsrLayer; 
	
	/**
	 * Option bits packed into m_iMapOpt, which is passed to every native getMapImage call.
	 */
	final static public int	MAPOPT_NIGHTMODE	= 0x0001;
	final static public int	MAPOPT_3DMODE		= 0x0002;	
	final static public int	MAPOPT_THEMEID		= 0x0004;

	/**
	 * AND masks that each clear one option bit; as 16-bit values they also drop any bits of
	 * m_iMapOpt above bit 15.
	 */
	final static public int	MAPOPT_NIGHTMODEX	= 0xfffe;
	final static public int	MAPOPT_3DMODEX		= 0xfffd;
	
	/**
	 * Per-geometry query masks, one nibble each; MapGetPOIData passes the point mask to request
	 * only point data.
	 */
	final public static int LAYERMGR_QUERY_REGION   = 0x0F00;
	final public static int LAYERMGR_QUERY_PLINE   	= 0x00F0;
	final public static int LAYERMGR_QUERY_POINT   	= 0x000F;
	
	/**
	 * m_MapImg is the bitmap being rendered off screen, and m_MapBuffer is the finished frame that
	 * MapShow draws; the two are swapped after each render.
	 */
	private Bitmap 			  	m_MapImg;
	private Bitmap 			  	m_MapBuffer;
	/**
	 * Bit 0 is night mode and bit 1 is 3D mode; setTheme stores the theme id in bits 8 to 15.
	 */
	private int                 m_iMapOpt;
	private int                 m_iThemeID;
	
	private Paint				m_Paint;
	
	private MapWindow       	m_MapWindow 		= new MapWindow();
	/**
	 * The m_Buf fields hold the state captured when a render starts; the m_RealBuf fields hold the
	 * state the displayed m_MapBuffer was drawn at, which MapShow compares against the controller.
	 */
	private MapCoordinate   	m_BufFocusLonLat 	= new MapCoordinate();
	private MapCoordinate   	m_RealBufFocusLonLat= new MapCoordinate();
	private MapRotator      	m_BufRotator 		= new MapRotator();
	private MapRotator      	m_RealBufRotator 	= new MapRotator();
	private double           	m_iBufZoom;
	private double           	m_iRealBufZoom;
	/**
	 * Created lazily by MapShow, so it is bound to the looper of the thread that first calls
	 * MapShow.
	 */
	private Handler  			m_handler = null;
	/**
	 * The render thread starts in its own constructor, so it is already waiting for requests once
	 * the engine is built.
	 */
	private MapRedrawer  		drawthread = new MapRedrawer();
	private Context				m_Context;
	/**
	 * Set by MapSetNightMode so that the next setTheme call applies a theme instead of only
	 * recording it.
	 */
	boolean          			m_bDayNightModeSwitch;
	/**
	 * Theme to restore when night mode is turned off.
	 */
	private String            	m_DayModeThemeName;
	boolean                 	m_bNightMode;	
	
	private boolean   			m_bTrafInfo; 
	private int[]               m_pPOIFilter;
	private static String		ALBUM_PATH = "sdcard/"; 
	
	public Bitmap getConfBitmap(int confcode)
	{		
		return m_MapThemeMgr.getConfBitmap(confcode);
	}	
	
    public void setTrafInfoStat(boolean bTrafInfo)
    {
    	this.m_bTrafInfo = bTrafInfo;
    }
    
    public boolean getTrafInfoStat()
    {
    	return this.m_bTrafInfo;
    }	

	
	public MapControler getControler() 
	{
		return m_Controler; 
	}

	public MapWindow getMapWindow() 
	{
		return m_MapWindow; 
	}

	/**
	 * The theme manager is built before the controller and drawer because both take it; the window
	 * is copied, so later changes to the caller's window do not reach the engine. The bitmaps stay
	 * null until MapSetSize.
	 */
	public MapEngine(Context ctx,MapWindow window, String strDataDir, int initlon, int initlat, int initzoom)
	{
		m_Context  = ctx;
		if (window == null)
			m_MapWindow = new MapWindow();    
		else
			m_MapWindow = new MapWindow(window);    		
		
		m_MapThemeMgr = new MapThemeMgr(m_Context,strDataDir,initzoom);

		if ((m_MapThemeMgr!=null) && (m_MapThemeMgr.getCurTheme()!=null))
			m_DayModeThemeName = m_MapThemeMgr.getCurTheme().getName();
		
		m_bNightMode = false;
		m_bDayNightModeSwitch = false;
		
		m_Controler = new MapControler ( initlon, initlat, initzoom, strDataDir, m_MapThemeMgr, m_MapWindow);
		
		m_pMapDrawer = new Drawer(ctx,m_MapThemeMgr,m_MapWindow);
		
		m_UsrLayer = new CosmeticLayer(); 		
				
		m_Paint = new Paint();
				
	}
	
	/**
	 * Returns every theme except those whose name contains "nightmode", so the night theme is
	 * never offered as a day choice.
	 */
	public ArrayList getThemeList() 
	{
		ArrayList allthemes = m_MapThemeMgr.getThemeList(); 
		ArrayList daymodethemes = new ArrayList(allthemes.size()-1);
		for (int i=0; i<allthemes.size(); i++)
		{
			MapThemeMgr.MapThemeEx theme = (MapThemeMgr.MapThemeEx)allthemes.get(i);
			if (theme.m_ThemeName.contains("nightmode"))
				continue;
			daymodethemes.append(theme);
		}
		return daymodethemes; 
	}
	
	/**
	 * While night mode is on, and no day/night switch is in progress, the name is only recorded as
	 * the day theme and true is returned, so the night theme stays in place.
	 */
	public boolean setTheme(String themename) 
	{
		int themeid;
		boolean settheme;
	
		if (m_bDayNightModeSwitch)
			m_bDayNightModeSwitch = false;
		else if (m_bNightMode)  
		{
			m_DayModeThemeName = themename;
			return true;
		}
			
		// A result of -1 means the theme manager did not accept the name.
		themeid = m_MapThemeMgr.setTheme(themename);
		if (themeid==-1)
			settheme = false;
		else
		{	
			settheme = true;
			m_iThemeID = themeid;
			// Replaces bits 8 to 15 with the theme id; for example, options 0x0003 with id 2
			// become 0x0203.
			m_iMapOpt = (m_iMapOpt & (~0xff00)) + (m_iThemeID<<8);
		} 

		return settheme;
	}
	
	public String getDataVersion() 
	{
		// Returns the native data version as a decimal string.
		int version = MapletEngine.getDataVersion();		
		return Integer.toString(version);
	}
	
	public void setDataVersion()
	{
	}

	/**
	 * Stops the render thread. setRunning(false) sets the stop flag, and setDrawMsg(1) wakes the
	 * thread if it is blocked in getDrawMsg so that it can see the flag and leave run.
	 */
	public void MapClear()
	{
		drawthread.setRunning(false);
		drawthread.setDrawMsg(1);
		
		// Polls every 500 ms until run has exited, so that the bitmaps are not freed while a
		// render may still be writing to them.
		while (drawthread.isRunning() == true)
			try
		    {
				Thread.sleep( 500 ); 
			}
			catch( Exception err )
			{		
			}
		
		// Freed under the drawer lock, the same lock MapRedrawRutine and getDrawable hold while
		// rendering.
		synchronized (m_pMapDrawer)
		{
			if (m_MapImg != null)
				MapletEngine.freeLocBitmap(m_MapImg);
			m_MapImg = null;
			
			if (m_MapBuffer != null)
				MapletEngine.freeLocBitmap(m_MapBuffer);			
			m_MapBuffer = null;  
			
			m_MapThemeMgr.MapThemeMgrClean();
			m_pMapDrawer.MapDrawerClean();
			MapletEngine.clean(); 
			// Wakes any thread waiting on the drawer's monitor.
			m_pMapDrawer.notify();
		} 
	}
	
	/**
	 * Makes the window cover the whole view with the focus at its centre; for example, 480x800
	 * gives focus (240,400). Both bitmaps are reallocated at the new size.
	 */
	public void MapSetSize(int iWidth, int iHeight )
	{
		synchronized (m_pMapDrawer)
		{
			m_MapWindow.m_iStartX = 0;
		    m_MapWindow.m_iStartY = 0;
		    m_MapWindow.m_iWindowWidth = iWidth;
		    m_MapWindow.m_iWindowHeight = iHeight;
		    m_MapWindow.m_iFocusX = m_MapWindow.m_iWindowWidth/2;
		    m_MapWindow.m_iFocusY = m_MapWindow.m_iWindowHeight/2;
		    
		    if (m_MapImg != null)
		    {
		    	MapletEngine.freeLocBitmap(m_MapImg);
		    	m_MapImg = null;
		    }
		    if(m_MapBuffer != null)
		    {
		    	MapletEngine.freeLocBitmap(m_MapBuffer);
				m_MapBuffer = null;
		    }
		    
		    m_MapImg =MapletEngine.allocLocBitmap(m_MapWindow.m_iWindowWidth, m_MapWindow.m_iWindowHeight);
		    m_MapBuffer =MapletEngine.allocLocBitmap(m_MapWindow.m_iWindowWidth, m_MapWindow.m_iWindowHeight);
            System.gc();
	
		    m_pMapDrawer.notify();
		}
		
		// Renders once straight away on the caller's thread; the method takes the drawer lock
		// again itself.
		MapRedrawRutine();
	}	
	

	
	/**
	 * Runs on the drawing thread and holds the engine lock, so the buffer swap in
	 * MapRedrawUsrData's caller cannot happen mid-draw.
	 */
	public synchronized void MapShow(Canvas g) 
	{
		if (m_handler == null)
		{
		    m_handler = new Handler() 
		    {
	            @Override
	            public void handleMessage(Message msg) 
	            {
	            	MapEngine.this.MapRedraw();
	            }
	        };
	   }
	
	   // The buffer's resting position is shifted up and left by one sixth of the view.
	   int offsetx = 0-m_MapWindow.m_iWindowWidth/6;
	   int offsety = 0-m_MapWindow.m_iWindowHeight/6;

	   // Converts the focus change since the buffer was rendered into pixels at 5 longitude units
	   // and 4 latitude units per pixel per zoom step. For example, a longitude change of +5000 at
	   // zoom 10 gives dlon 1000, which moves the buffer 100 px left. Latitude grows upward, so it
	   // is added to y.
	   int dlon = (m_Controler.m_Focus.x-m_RealBufFocusLonLat.x)/5; 
	   int dlat = (m_Controler.m_Focus.y-m_RealBufFocusLonLat.y)/4; 
	   if (m_RealBufRotator.m_bRotate)
	   {
	     // When the buffer was drawn rotated, the delta is rotated by the buffer's angle, with
	     // sine and cosine stored as fixed-point values scaled by 1024.
	     int rdlon=(int)(m_RealBufRotator.m_iCos*dlon/1024.0-m_RealBufRotator.m_iSin*dlat/1024.0);
	     int rdlat=(int)(m_RealBufRotator.m_iSin*dlon/1024.0+m_RealBufRotator.m_iCos*dlat/1024.0);
	     offsetx -= (rdlon/m_iRealBufZoom); 
	     offsety += (rdlat/m_iRealBufZoom); 
	   }
	   else
	   {
	   	 offsetx -= (dlon/m_iRealBufZoom);
	     offsety += (dlat/m_iRealBufZoom);
	   }
		
		// Fills the background first, so that areas the shifted buffer leaves uncovered are not
		// left blank.
		g.drawARGB(255, 247, 239, 239);		
		g.save();		
		
	    if (m_RealBufRotator.m_bRotate || m_Controler.m_Rotator.m_bRotate)
	    {
	    	// Turns the buffer by the angle difference between its render and the controller,
	    	// pivoting at one third of the view.
	    	g.rotate(m_RealBufRotator.m_iAngle-m_Controler.m_Rotator.m_iAngle, m_MapWindow.m_iWindowWidth/3, m_MapWindow.m_iWindowHeight/3);	        
	    }
	    
	    if (m_iRealBufZoom != m_Controler.getZoomVal())
	    {
	    	// Scales by buffer zoom over current zoom; a buffer drawn at 20 and shown at 10 is
	    	// enlarged by 2.
	    	g.scale((float)m_iRealBufZoom/(float)m_Controler.getZoomVal(), (float)m_iRealBufZoom/(float)m_Controler.getZoomVal(), m_MapWindow.m_iWindowWidth/3, m_MapWindow.m_iWindowHeight/3);	
	    }	
	    
	    g.drawBitmap(m_MapBuffer, offsetx, offsety, m_Paint);    
        
        // An exception from restore is ignored so that the redraw check below still runs.
        try
        {
        	g.restore();
        }
        catch (Exception e) 
        {
		}
        
        // Requests a render after 300 ms when the pan has moved the buffer outside its slack range
        // of x and y between minus one third of the view and 0, or when the angle has changed.
        if ((offsetx>0) 
        	|| (offsety>0) 
        	|| (offsetx<-m_MapWindow.m_iWindowWidth/3) 
        	|| (offsety<-m_MapWindow.m_iWindowHeight/3)
        	|| (m_RealBufRotator.m_iAngle!=m_Controler.m_Rotator.m_iAngle))
		{
		    m_handler.sendEmptyMessageDelayed(0, 300);		    
		}	
	    
        // Wakes any thread waiting on the engine's monitor.
        notify();
	}
	
	
	/**
	 * Only sets the request flag, so several calls made before the thread picks one up lead to a
	 * single render.
	 */
	public void MapRedraw()
	{
	    drawthread.setDrawMsg(1);
	}
	
	
	/**
	 * Returns early until MapSetSize has allocated both bitmaps.
	 */
	public void	MapRedrawRutine()
	{
	   	if ( 
	   	     (m_MapImg == null) 
	   	   ||(m_MapBuffer == null) 
	   	   )
	   		return;

        // Lock order is drawer, then engine; MapShow takes only the engine lock, so it can keep
        // painting the old buffer while the native render below runs.
        synchronized (m_pMapDrawer) 
        {    
		    synchronized (this) 
		    {
			  // Captures the controller state once, so the whole render uses one consistent focus,
			  // zoom and angle.
			  m_BufFocusLonLat.x = m_Controler.m_Focus.x;
			  m_BufFocusLonLat.y = m_Controler.m_Focus.y;
			  m_iBufZoom = m_Controler.getZoomVal();			  
			  m_BufRotator.copyStat(m_Controler.m_Rotator);			  
			  notify();
	        } 
	        
	        do
	        {
	    	    try 
			  	{	
	    			int result = MapletEngine.getMapImage(
	    	  			    		   MapEngine.this.m_MapWindow.m_iWindowWidth, 
	    	  			    		   MapEngine.this.m_MapWindow.m_iWindowHeight, 
	    	  			    		   m_BufFocusLonLat.x, 
	    	  			    		   m_BufFocusLonLat.y, 
	    	  			    		   (int)m_iBufZoom, 
	    	  			    		   m_BufRotator.m_iAngle,
	    	  			    		   m_iMapOpt, m_pPOIFilter,  
	    	  			    		   m_MapImg);
	    			// A nonzero native result skips the swap, leaving the previous frame and its
	    			// recorded state on screen.
	    			if (result!=0)
	    			{
	    				m_pMapDrawer.notify();
	    				break;
	    			}
	    			// The traffic overlay is painted into the same bitmap only when it is enabled,
	    			// the zoom is below 1024 and the traffic manager is initialised.
	    			if ( (MapEngine.this.m_bTrafInfo)&&(m_iBufZoom<1024) && (TrafInfoMgr.inited) )
	    			{
	    				TrafInfoServer.getTrafImage(m_MapWindow.m_iWindowWidth, m_MapWindow.m_iWindowHeight, 
	    						  	m_BufFocusLonLat.x, 
	    						  	m_BufFocusLonLat.y, 
	    						  	(int)m_iBufZoom, 
	    						  	m_BufRotator.m_iAngle,
	    						  	m_MapImg);
	  			     
	    			}
	    	  			    	    			    		          	  			    		   
	    		} 
	    	    catch (Exception e) 
	    	    {
	    	    }    
	    	   	    	    
	    	    // Any exception is ignored and the swap still happens. The swap, the overlay and
	    	    // the state update occur together under the engine lock, so MapShow always pairs a
	    	    // frame with the state it was drawn at.
	    	    synchronized (this) 
			    {
	    	       Bitmap tmp=m_MapImg;
	    	       m_MapImg=m_MapBuffer;
	    	       m_MapBuffer=tmp;
	    	    
	    	       Canvas m_Canvas = new Canvas();
	    	       m_Canvas.setBitmap(m_MapBuffer);    	  		
	    	       MapRedrawUsrData(m_Canvas, m_MapWindow,m_BufRotator,(int)m_iBufZoom,m_BufFocusLonLat,false);
	    	       
	    	       m_RealBufFocusLonLat.x=m_BufFocusLonLat.x;
	    	       m_RealBufFocusLonLat.y=m_BufFocusLonLat.y;
	    	       m_iRealBufZoom = m_iBufZoom;
	    	       m_RealBufRotator.copyStat(m_BufRotator);
	    	       notify();
	            }
	    	    
	    	    m_pMapDrawer.notify();
	    	} while (false);
	    }        
	
	}
	
	/**
	 * Paints the user layer for one frame. It builds the visible area in map units, queries static
	 * or dynamic objects inside it, clips and projects them to screen coordinates, and passes them
	 * to the drawer.
	 */
	protected void MapRedrawUsrData(Canvas g, MapWindow window, MapRotator rotator, int zoom, MapCoordinate focus, boolean bDynamic)
	{
		synchronized (m_UsrLayer) 
		{
		    MapEnvelope queryenv = new MapEnvelope();
		    
		    if (rotator.m_bRotate == false)
		    {
				// Uses the same 5 and 4 units per pixel as MapShow. For a 480x800 window with a
				// centred focus at zoom 10, longitude spans focus ±12000 and latitude focus
				// ±16000; screen y grows downward, so the bottom edge sets the lower latitude.
				queryenv.m_iStartLon = focus.x - (window.m_iFocusX-window.m_iStartX) * zoom* 5;
				queryenv.m_iEndLon = focus.x	+ (window.m_iStartX + window.m_iWindowWidth-window.m_iFocusX) * zoom * 5;
				queryenv.m_iStartLat = focus.y	- (window.m_iStartY + window.m_iWindowHeight-window.m_iFocusY) * zoom * 4; 
				queryenv.m_iEndLat = focus.y	+ (window.m_iFocusY-window.m_iStartY) * zoom * 4;
		    }
		   else
		   {
			  // When rotated, the rotator's bounding window, taken relative to the focus pixel,
			  // sets the area, so corners turned into view are included.
			  MapWindow rotatewindow = rotator.rotateWindow(window); 
		      queryenv.m_iStartLon = focus.x + (rotatewindow.m_iStartX - window.m_iFocusX) * zoom * 5;
			  queryenv.m_iEndLon = focus.x + (rotatewindow.m_iStartX + rotatewindow.m_iWindowWidth - window.m_iFocusX) * zoom * 5;
			  queryenv.m_iStartLat = focus.y - (rotatewindow.m_iStartY + rotatewindow.m_iWindowHeight - window.m_iFocusY) * zoom * 4;
			  queryenv.m_iEndLat = focus.y - (rotatewindow.m_iStartY - window.m_iFocusY) * zoom * 4;
            }
      	
		    DataSet QueryDataSet = new DataSet();
		    
		    if (!bDynamic)
		    {
			    m_UsrLayer.CosmeticLayerGetPoints(queryenv, QueryDataSet.m_pUsrPointList);
			    m_UsrLayer.CosmeticLayerGetPlines(queryenv, QueryDataSet.m_pUsrPlineList);
			}
		    else
		    {
		    	m_UsrLayer.CosmeticLayerGetDynamicPoints(queryenv, QueryDataSet.m_pUsrPointList);
			    m_UsrLayer.CosmeticLayerGetDynamicPlines(queryenv, QueryDataSet.m_pUsrPlineList);
		    } 
			
		    if((QueryDataSet.m_pUsrPlineList!=null)&&(QueryDataSet.m_pUsrPlineList.size()!=0))
		    {
	    	    ArrayList cliplist = new ArrayList(QueryDataSet.m_pUsrPlineList.size()); 
	    	    for (int i=0;i<QueryDataSet.m_pUsrPlineList.size();i++)
	    	    {
	    	    	MapPlineEx pl = (MapPlineEx) QueryDataSet.m_pUsrPlineList.get(i);
	    	    	// Polylines with a conf type below 65000 are clipped to the query area and may
	    	    	// split into several pieces; the rest are kept whole.
	    	    	if (pl.m_iConfType < 65000)
	    	    	{
		    	    	ArrayList plinelist = LineCliper.MapPlineExClip(pl,queryenv);
		    		  
		    	        if (plinelist != null)
		    	            cliplist.addAll(plinelist);
	    		    }
	    		    else
	    		    {
	    	    	  cliplist.append(pl);
	    		    }
	    	    }	
	    	    QueryDataSet.m_pUsrPlineList = cliplist;
		    }	
		    
		    if( QueryDataSet.m_pUsrPointList != null)
		    {
			    for (int i=0;i<QueryDataSet.m_pUsrPointList.size();i++)
			    {
			    	MapPointEx poi = (MapPointEx) QueryDataSet.m_pUsrPointList.get(i);		    
			    	// Projection writes screen coordinates into the objects themselves.
			    	MapCoordinateMgr.MapGetLonLat2ScrPoint(poi,focus,window,zoom,rotator);		    	
			    }
		    }
		    
		    if( QueryDataSet.m_pUsrPlineList != null)
		    {
			    for (int i=0;i<QueryDataSet.m_pUsrPlineList.size();i++)
			    {
			    	MapPlineEx pl = (MapPlineEx) QueryDataSet.m_pUsrPlineList.get(i);		    
			    	MapCoordinateMgr.MapGetLonLat2ScrPline(pl,focus,window,zoom,rotator);		    	
			    }
		    }
		    
		    if( QueryDataSet.m_pUsrRegionList != null)
		    {
			    for (int i=0;i<QueryDataSet.m_pUsrRegionList.size();i++)
			    {
			    	MapRegionEx reg = (MapRegionEx) QueryDataSet.m_pUsrRegionList.get(i);		    
				    MapCoordinateMgr.MapGetLonLat2ScrRegion(reg, focus, window, zoom, rotator);		    	
			    }
		    }		    
		    
		    m_pMapDrawer.MapDrawerRedraw(g,QueryDataSet,window,false,false);
		    
		    // The lists are emptied after drawing, once the drawer has used them.
		    QueryDataSet.m_pUsrPlineList.clear();
		    QueryDataSet.m_pUsrPlineList = null;
		    QueryDataSet.m_pUsrPointList.clear();
		    QueryDataSet.m_pUsrPointList = null;
		    QueryDataSet.m_pUsrRegionList.clear();
		    QueryDataSet.m_pUsrRegionList = null;
				
		    m_UsrLayer.notify();		    
		}
	}

	/**
	 * Render worker started at maximum priority: it blocks until a request arrives, clears the
	 * request, renders, then invalidates the view so that MapShow runs.
	 */
	private class MapRedrawer extends Thread 
	{
		private int drawMsg = 0; 
		private boolean stop = false; 
		private boolean bRunning = false; 
		
		public MapRedrawer() 
		{ 
			this.setPriority(Thread.MAX_PRIORITY); 
			this.start();
		} 
		
		/**
		 * Passing false stops the loop; passing true does not restart a thread that has already
		 * exited.
		 */
		public void setRunning(boolean falg)
		{
			stop = !falg; 
		}
		
		
		public boolean isRunning()
		{
			return bRunning;
		}
		
		@Override 
		public void run() 
		{ 
			bRunning = true; 
			while (!stop) 
			{ 
				// Blocks until a request is pending; the stop check right after lets MapClear's
				// wake-up end the loop without rendering.
				if (getDrawMsg() != 0)
				{
					if (stop)
						break;
					synchronized (this) 
					{ 
					    // Clearing before rendering means a request that arrives during the render
					    // triggers one more pass.
					    drawMsg = 0; 
					} 
					MapEngine.this.MapRedrawRutine();
					HelloMap.getInstance().postInvalidate();
					continue;
				}
			}
			bRunning = false;
					
		}
		
		public void setDrawMsg(int msg)
		{ 
			synchronized (this) 
			{ 
			    drawMsg = msg; 
			    notify(); 
			} 
		} 
		
		private int getDrawMsg() 
		{ 
			synchronized (this) 
			{ 
				// Waits while no request is pending; an interrupt is ignored and the wait resumes.
				while( drawMsg == 0) 
				{ 
					try 
					{ 
					    notify(); 
					    wait();
					}
					catch (Exception e) 
					{ 
						
					} 
				} 
			    notify(); 
			} 	
			return drawMsg; 
		} 
	}
	
    /**
     * Copies the engine's window into the caller's object; null is ignored.
     */
    public void MapGetWindow(MapWindow lpWindow)
    {
    	if(lpWindow!=null)
    	{
		  lpWindow.copy(m_MapWindow);
    	}
    }
	
	/**
	 * Hands the filter to the drawer.
	 */
	public void MapSetPOIFilter(int[] pPOIFilter)
	{		
	    m_pMapDrawer.MapDrawerSetPOIFilter(pPOIFilter);
	}
	
	public MapPointEx MapGetUsrPoint(int iUsrPointID)
	{
		// Negative ids return null without querying the layer.
		if ( iUsrPointID < 0 )
		    return null;
		return m_UsrLayer.CosmeticLayerGetPoint(iUsrPointID);
	}
	
	/**
	 * Returns the id assigned by the cosmetic layer, which MapUpdatePoint, MapRemoveObj and
	 * MapFocusOnObj accept.
	 */
	public int MapAddPoint( int iLon, int iLat, String UsrPointKey, int iConfType, boolean bDynamic)
	{
	    synchronized (m_UsrLayer) 
	    {				
			MapPointEx pTmpPOI = new MapPointEx(iLon,iLat,UsrPointKey, iConfType);						
			
			return  m_UsrLayer.CosmeticLayerAddPoint(pTmpPOI,bDynamic);		
	    }
	}
	
	
	/**
	 * Returns the id it was given, whatever the layer did with the update.
	 */
	public int MapUpdatePoint(int iUsrPointID, int iLon, int iLat)
	{
	    synchronized (m_UsrLayer) 
	    {		   
			m_UsrLayer.CosmeticLayerUpdatePointXY(iUsrPointID, iLon, iLat);

		    return  iUsrPointID;
	    }
	}
	
	public int MapUpdatePointConf( int iUsrPointID, int aConf )
	{
	    synchronized (m_UsrLayer) 
	    {			
			m_UsrLayer.CosmeticLayerUpdatePointConf(iUsrPointID,aConf);

		    return  iUsrPointID;
	    }
	}	
	
	
	public int MapAddPline( int[] aCoorArrayX, int[] aCoorArrayY, String UsrPolylineKey, int dir, int ilinetype, boolean bDynamic)
	{	
	    synchronized (m_UsrLayer) 
	    {	
			MapPlineEx pEx = new MapPlineEx(aCoorArrayX, aCoorArrayY, UsrPolylineKey, ilinetype, dir);			
			return  m_UsrLayer.CosmeticLayerAddPline(pEx,bDynamic);		
	    }
	}
	
	public boolean MapRemoveAllObjs() 
	{				    
	    synchronized (m_UsrLayer) 
	    {						
	    	return  m_UsrLayer.CosmeticLayerRemoveAll();		
	    }
	}
	
	public boolean MapHaveCustomObjs()
	{				    
	    synchronized (m_UsrLayer) 
	    {						
	    	return  m_UsrLayer.CosmeticLayerHaveCustomObjs();		
	    }	    
	}
	
	public void MapRemoveObj(int iObjID)
	{		
	    synchronized (m_UsrLayer) 
	    {
	        m_UsrLayer.CosmeticLayerRemoveObj(iObjID);
	    }
	}
	
	/**
	 * Searches a square of ±40 units per radius step on both axes; for example, radius 100 gives
	 * ±4000. Returns null when the native call yields no data.
	 */
	public ArrayList MapGetPOIData( int iCenLon, int iCenLat, int iSearchRadius, String strKeyWord, int[] pKindFilter, int iResultCount)
	{
		MapEnvelope tmpEnv = new MapEnvelope();
		tmpEnv.m_iStartLon = iCenLon - iSearchRadius * 40;
		tmpEnv.m_iStartLat = iCenLat - iSearchRadius * 40;
		tmpEnv.m_iEndLon   = iCenLon + iSearchRadius * 40;
		tmpEnv.m_iEndLat = iCenLat + iSearchRadius * 40;

		char[] pFilteData = null;
		ArrayList pResList = null;
		if (strKeyWord != null)
		{
			pFilteData = new char[strKeyWord.length()];
			strKeyWord.getChars(0, strKeyWord.length(), pFilteData, 0);			
		}
		
		byte[] pPOIData = MapletEngine.getMapData(
			                                      tmpEnv.m_iStartLon,
			                                      tmpEnv.m_iStartLat, 
			                                      tmpEnv.m_iEndLon, 
			                                      tmpEnv.m_iEndLat, 
			                                      -1, 
			                                      MapEngine.LAYERMGR_QUERY_POINT			                                      
				                                 );
		if ( pPOIData == null )
		    return pResList;
		// Keeps at most 128 results unless a positive count is given; records after the cap are
		// not parsed.
		int iResultMaxCount=128;
		if(iResultCount>0)
			iResultMaxCount=iResultCount;
		ByteBuffer myBuffer = ByteBuffer.wrap(pPOIData);	
		// The data starts with an int count, followed by point records that MapPointEx reads one
		// after another from the buffer.
		int PoiCnt=myBuffer.getInt();
		pResList = new ArrayList(PoiCnt);
		
		for (int i=0; i<PoiCnt && pResList.size()<iResultMaxCount; i++)
		{
			MapPointEx poi = new MapPointEx(myBuffer);
			if (POIFiltePOIByKind(poi.m_iConfType, pKindFilter) && POIFilteDataByName(poi.m_pName, pFilteData))				
				pResList.append(poi);
		}
				
		return pResList;
	}
	
	/**
	 * Accepts every name when there is no keyword. Otherwise each keyword character must occur
	 * somewhere in the name, in any order; for example, "ab" matches "bar". A null name is
	 * rejected.
	 */
	private static boolean POIFilteDataByName(String strPOIName, char[] pFilteData)
	{		
		if(pFilteData==null)
			return true;
		if(strPOIName!=null)
		{
			for(int i=0;i<pFilteData.length;i++)
			{
				if(strPOIName.indexOf(pFilteData[i])==-1)
					return false;
			}
		    return true;
		}
		else
			return false;
	}
	
	/**
	 * A null filter accepts everything and an empty one rejects everything. A filter value that is
	 * a multiple of 100 matches every type with the same hundreds; for example, 1200 matches 1234,
	 * while 1234 matches only 1234.
	 */
	private static boolean POIFiltePOIByKind(int iConfType, int[] m_pKindFilter)
	{
		if(m_pKindFilter!=null)	
		{
			for(int i=0;i<m_pKindFilter.length;i++)
			{
				if(iConfType==m_pKindFilter[i])
					return true;
				else if(iConfType/100==m_pKindFilter[i]/100&&m_pKindFilter[i]%100==0)
					return true;
			}
			return false;
		}
		else
		{
		    return true;
		}
	}	
	
	/**
	 * Centres on the combined envelope of the given points or polylines; an id is tried as a point
	 * first and then as a polyline.
	 */
	public void MapFocusOnObj(int[] pIDArray)
	{
	    MapEnvelope totenv = new MapEnvelope();
	    if (pIDArray != null)
		{
		 	for (int i=0; i<pIDArray.length; i++)
		 	{
		 		MapPointEx poi = m_UsrLayer.CosmeticLayerGetPoint(pIDArray[i]); 	
		 		if ( poi != null)
		 			totenv.ext2inc(poi.m_Envelope);
		 		else
		 		{	
		 			MapPlineEx plineex = m_UsrLayer.CosmeticLayerGetPline(pIDArray[i]);
		 			if ( plineex != null)
		 			    totenv.ext2inc(plineex.m_Envelope);
		 		}
		 	}
	    
		   	m_Controler.setCenter( (totenv.m_iStartLon+totenv.m_iEndLon)/2, (totenv.m_iStartLat+totenv.m_iEndLat)/2);
		   	int deltalon = totenv.m_iEndLon-totenv.m_iStartLon;
		   	int deltalat = totenv.m_iEndLat-totenv.m_iStartLat;
		   	// Estimates the target zoom from the extent. For a 480x800 window, a longitude span of
		   	// 48000 gives (48000/2400)*2 = 40 and a latitude span of 32000 gives 20; the larger,
		   	// 40, is used. A result of 0 leaves the zoom unchanged.
		   	int lonzoom = (deltalon/(m_MapWindow.m_iWindowWidth*5))*2; 
		   	int latzoom = (deltalat/(m_MapWindow.m_iWindowHeight*2));
		   	int zoom = Math.max(lonzoom,latzoom);
		   	if (zoom !=0)
		   	{
				 
		   		 boolean zoomact = true;
		   		 // Steps zoomIn while the value is above the target, then zoomOut while it is
		   		 // below; each loop stops as soon as the controller returns false.
		   		 while (zoomact && m_Controler.getZoomVal()>zoom)
		   		 {
		   			zoomact = m_Controler.zoomIn();
		   		 }
		   		 	  		 
		   		 zoomact = true;
		   		 while (zoomact && m_Controler.getZoomVal()<zoom)
		   		 {
		   			zoomact = m_Controler.zoomOut();
		   		 } 	  		 
		   	}
		}
	}	
	
	/**
	 * Acts only on a real change. The switch flag is set before setTheme so that setTheme applies
	 * the theme instead of only recording it.
	 */
	public void MapSetNightMode(boolean bNightMode)
	{
		if (bNightMode != m_bNightMode)
		{
			m_bDayNightModeSwitch = true;
			 
			m_bNightMode = bNightMode;
			
			if (bNightMode)
			{
				m_DayModeThemeName = m_MapThemeMgr.getCurTheme().getName(); 
				// If no "nightmode" theme exists, the night option bit is set instead, leaving
				// night styling to the native renderer.
				if (!setTheme("nightmode"))
					m_iMapOpt |= MAPOPT_NIGHTMODE;
			}	
			else
			{
				// Restores the last day theme requested, including names recorded by setTheme
				// while night mode was on.
				setTheme(m_DayModeThemeName);
				m_iMapOpt &= MAPOPT_NIGHTMODEX;		
			}
		}			
	}
	
	/**
	 * Updates the drawer and the 3D option bit together, so that the native and user-layer drawing
	 * agree.
	 */
	public void MapSet3DMode(boolean b3DMode)
	{
		m_pMapDrawer.MapDrawerSet3DMode(b3DMode);
		
		if ( b3DMode )
			m_iMapOpt |= MAPOPT_3DMODE;
		else
			m_iMapOpt &= MAPOPT_3DMODEX;		
	}
	
	public boolean MapGetNightMode()
	{
		return m_bNightMode;		
	}
	
	public boolean MapGet3DMode()
	{
		return m_pMapDrawer.MapDrawerGet3DMode();		
	}	

	public Context getContext()
	{
		return m_Context;
	}
	
	/**
	 * Renders synchronously into the caller's bitmap at the controller's focus and zoom, unrotated
	 * and without a POI filter. It holds the drawer lock so that it cannot overlap a background
	 * render.
	 */
	public void getDrawable(int iWidth, int iHeight, Bitmap resBmp )
	{	
		synchronized (m_pMapDrawer) 
	    {
		       // Refers to the controller's own coordinate object rather than a snapshot.
		       MapCoordinate Focus = m_Controler.m_Focus;		      		        		    	  		    	   
		       MapletEngine.getMapImage(
		  			    		   iWidth, 
		  			    		   iHeight, 
		  			    		   Focus.x, 
		  			    		   Focus.y, 
		  			              (int)m_Controler.getZoomVal(), 
		  			    		   0,
		  			    		   m_iMapOpt, null,  
		  			    		   resBmp);
		       
		       MapWindow window = new MapWindow();
		       window.m_iStartX = 0;
		       window.m_iStartY = 0;
		       window.m_iWindowWidth = iWidth;
		       window.m_iWindowHeight = iHeight;
		       window.m_iFocusX = window.m_iWindowWidth/2;
		       window.m_iFocusY = window.m_iWindowHeight/2;
			  
		       MapRotator rotator = new MapRotator();
		       
		       Canvas m_Canvas = new Canvas();
       	  	   m_Canvas.setBitmap(resBmp);
		       MapRedrawUsrData(m_Canvas,window,rotator,(int)m_Controler.getZoomVal(),Focus,false);		    	
		    	
	    } 	
	}	
	/**
	 * Same as above, but centred on the given coordinates at the controller's zoom.
	 */
	public void getDrawable(int iWidth, int iHeight, int Lon, int Lat, Bitmap resBmp )
	{		
			synchronized (m_pMapDrawer) 
		    {		    		    	  		    	   
			       MapletEngine.getMapImage(
			  			    		   iWidth, 
			  			    		   iHeight, 
			  			    		   Lon, 
			  			    		   Lat, 
			  			              (int)m_Controler.getZoomVal(), 
			  			    		   0,
			  			    		   m_iMapOpt, null,  
			  			    		   resBmp);
			       MapWindow window = new MapWindow();
			       window.m_iStartX = 0;
			       window.m_iStartY = 0;
			       window.m_iWindowWidth = iWidth;
			       window.m_iWindowHeight = iHeight;
			       window.m_iFocusX = window.m_iWindowWidth/2;
			       window.m_iFocusY = window.m_iWindowHeight/2;
				  
			       MapRotator rotator = new MapRotator();
			       MapCoordinate Focus = new MapCoordinate(Lon,Lat); 
			       
			       Canvas m_Canvas = new Canvas();
	        	  	m_Canvas.setBitmap(resBmp);
			       MapRedrawUsrData(m_Canvas,window,rotator,(int)m_Controler.getZoomVal(),Focus,false);		    	
			    	
		    } 	
	}	
	
	/**
	 * Fully explicit variant; the rotator is enabled only for a nonzero angle, so that the user
	 * layer uses the same rotation as the native image.
	 */
	public void getDrawable(int iWidth, int iHeight, int Lon, int Lat, int Zoom, int Rotate, Bitmap resBmp )
	{		
			synchronized (m_pMapDrawer) 
		    {		    		    	  		    	   
			       MapletEngine.getMapImage(
			  			    		   iWidth, 
			  			    		   iHeight, 
			  			    		   Lon, 
			  			    		   Lat, 
			  			               Zoom, 
			  			    		   Rotate,
			  			    		   m_iMapOpt, null,			  			    		   
			  			    		   resBmp);
			       MapWindow window = new MapWindow();
			       window.m_iStartX = 0;
			       window.m_iStartY = 0;
			       window.m_iWindowWidth = iWidth;
			       window.m_iWindowHeight = iHeight;
			       window.m_iFocusX = window.m_iWindowWidth/2;
			       window.m_iFocusY = window.m_iWindowHeight/2;
				  
			       MapRotator rotator = new MapRotator();
			       if (Rotate != 0)
			           rotator.setStat(true, Rotate);
			       
			       MapCoordinate Focus = new MapCoordinate(Lon,Lat); 
			       
			       Canvas m_Canvas = new Canvas();
	        	   m_Canvas.setBitmap(resBmp);
			       MapRedrawUsrData(m_Canvas,window,rotator,Zoom,Focus,false);    			    	
		    } 	
	}	
	
	/**
	 * Creates only the last directory level if it is missing. The quality argument has no effect
	 * for PNG, which is lossless.
	 */
	public void saveFile(Bitmap bm, String filename) throws IOException 
	{
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists())
		{
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + "/" + filename);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		bos.flush();
		bos.close();
	}

}
