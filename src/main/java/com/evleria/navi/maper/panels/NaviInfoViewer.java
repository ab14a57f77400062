/*
 * Draws a navigation banner as an Android view that switches by a state code among turn-by-turn
 * guidance, total route distance only, or taxi fare. Callers push data through setNaviInfo,
 * setDistance, setTaxiInfo and SetCurSpeed, and pick the layout with setStat; onDraw reads those
 * fields on each redraw. Background bitmaps are decoded per state and orientation in SetBGBMP,
 * which does work only while m_bReset is set; setStat and onConfigurationChanged set it when the
 * state or landscape mode changes. Text and icon positions are fixed pixel offsets chosen by
 * Constant.SCR_TYPE and orientation.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.view.View;

import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.base.map.NaviDirRes;
import com.evleria.navi.pub.NaviInfo;

public class NaviInfoViewer extends View{

	/**
	 * State codes for setStat: NONE hides the view, NAVI draws guidance, DIST draws only the total
	 * distance, TAXI draws the fare row.
	 */
	public static final int NAVIINFOSTAT_NONE = 0;
	public static final int NAVIINFOSTAT_NAVI = 1;
	public static final int NAVIINFOSTAT_DIST = 2;
	public static final int NAVIINFOSTAT_TAXI = 3;
	
	/**
	 * Position of the cross-map bitmap in DrawCrossMap: dww centres it horizontally, dhh puts it
	 * just below the guidance background.
	 */
	int dhh;
	int dww;
	
	NaviInfo m_pNaviInfo;
	String m_strDist;
	
	private int screenWidth = 480;
	/**
	 * Stays -1 until a speed is set; onDraw draws the speed row only for values of zero or more.
	 */
	private int m_nSpeed = -1; 
	
	int m_iCurStat = NAVIINFOSTAT_NONE;
	
	Paint paint=new Paint();
	
	/**
	 * X offset added to guidance and taxi drawing; onDraw sets it to 0 before use, so those
	 * offsets are effectively absolute.
	 */
	private int naviinfo_img_x = 0;
	//横屏
	private boolean m_bW = false;
	
	/**
	 * Shared baseline; most text rows are placed relative to it.
	 */
	static int BOTTOM_LINE = 36;
	
	//导航分辩率改变，需要重绘箭头图
	private boolean m_bReset = true;
	
	/**
	 * Cross-map image drawn by DrawCrossMap; m_nID and m_strName describe it, and all three are
	 * cleared together.
	 */
	Bitmap m_BmpNaviInfo = null;

	private int m_nID = -1;
	private String m_strName = null;
	
	/**
	 * Per-state backgrounds; SetBGBMP recycles them before decoding the one the current state
	 * needs.
	 */
	Bitmap m_DistBmp;
	Bitmap m_TaxiBmp;
	Bitmap m_NaviInfoBmp;

	//打车费用
	String m_taxiFee;
	
	//打车价格
	String m_taxiPrice;

	/**
	 * Passing a negative value hides the speed row again.
	 */
	public void SetCurSpeed(int nSpeed)
	{
		m_nSpeed = nSpeed;
	}	
	
	public int getCurSpeed(){
		return m_nSpeed;
	}

	public NaviInfoViewer(Context context)
	{
		super(context);
		// Starts from the display width; onSizeChanged replaces it with the view's own width,
		// which the DIST layout uses for centring.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;		
		try
		{
			// m_iCurStat is still NAVIINFOSTAT_NONE here, so none of these branches decode
			// anything; backgrounds load once setStat picks a state.
			if(m_iCurStat == NAVIINFOSTAT_DIST)        //only draw dist
		    {
				m_DistBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfodist); 
		    }else if(m_iCurStat == NAVIINFOSTAT_TAXI)  //only draw taxi
		    {  
		    	m_TaxiBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfotaxi); 
		    }else if(m_iCurStat != NAVIINFOSTAT_NONE)  //naviinfo
		    {
		    	m_NaviInfoBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfo); 
		    }
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		paint.setTextSize(20);
		paint.setAntiAlias(true);
		
		
		// m_bW starts false, so only a landscape start flips it; m_bReset already starts true, so
		// the SetBGBMP call below always runs its reload path and then clears the flag.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(!m_bW)
			{
				m_bW = true;				
				m_bReset = true;
			}			
			
		}
		else
		{
			if(m_bW)
			{
				m_bW = false;				
				m_bReset = true;
			}			
		}
		
		SetBGBMP();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Only an actual change of orientation sets m_bReset; otherwise SetBGBMP returns at once.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )			
		{
			if(!m_bW)
			{
				m_bW = true;
				m_bReset = true;
			}
		}
		else
		{
			if(m_bW)
			{
				m_bW = false;
				m_bReset = true;
			}
			
		}
		
		SetBGBMP();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		//横向竖屏同步转换
		screenWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}	
	
	public void setStat(int statcode)
	{		
		// Repeating the current code does nothing: no reload and no visibility change.
		if (m_iCurStat != statcode)
		{			
			m_iCurStat = statcode;
			
			// Leaving guidance releases the cross-map bitmap and its identity, so guidance starts
			// without one when it returns.
			if (NAVIINFOSTAT_NAVI != m_iCurStat && m_BmpNaviInfo != null) 
			{
				if (m_BmpNaviInfo != null) 
				{
					m_BmpNaviInfo.recycle();
				}
				
				m_BmpNaviInfo = null;
				m_nID = -1;
				m_strName = null;
			}
			
			// Forces SetBGBMP to swap the background for the new state.
			m_bReset = true;
			SetBGBMP();
			
			if (m_iCurStat == NAVIINFOSTAT_NONE)
			{
				this.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	/**
	 * Reloads the background for the current state and orientation while m_bReset is set, then
	 * clears the flag. A DIST background already in memory is kept, since the same image serves
	 * both orientations; every other case recycles all three bitmaps and decodes only the one for
	 * the state, with landscape images for TAXI and NAVI. NONE leaves all three null. If decoding
	 * throws, the trace is printed and m_bReset stays set, so the next call retries.
	 */
	private void SetBGBMP() 
	{
		if (m_bReset) 
		{
			if (m_iCurStat == NAVIINFOSTAT_DIST && null != m_DistBmp)
			{
				m_bReset = false;
				return;
			}
			else 
			{
				//Distbmp为空时，需要再加载
				if(m_DistBmp != null)
				{
					m_DistBmp.recycle();
					m_DistBmp = null;
				}				
				
				if(m_NaviInfoBmp != null)
				{
					m_NaviInfoBmp.recycle();
				}
				
				if(m_TaxiBmp != null)
				{
					m_TaxiBmp.recycle();					
				}
				m_NaviInfoBmp = null;
				m_TaxiBmp = null;
			}
			
			try 
			{
				if (m_bW) 
				{
					Context context = getContext();
					if(m_iCurStat == NAVIINFOSTAT_DIST)        //only draw dist
				    {
						m_DistBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfodist);
						
					}else if(m_iCurStat == NAVIINFOSTAT_TAXI)  //only draw taxi
				    {  
				    	m_TaxiBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfotaxiland); 
				    }else if(m_iCurStat != NAVIINFOSTAT_NONE)  //naviinfo
				    {
				    	m_NaviInfoBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfoland);
				    }
				}
				else if (!m_bW) 
				{
					Context context = getContext();
					if(m_iCurStat == NAVIINFOSTAT_DIST)        //only draw dist
				    {
						m_DistBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfodist);
					}else if(m_iCurStat == NAVIINFOSTAT_TAXI)  //only draw taxi
					{  
				    	m_TaxiBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfotaxi); 
					}
					else if(m_iCurStat != NAVIINFOSTAT_NONE)  //naviinfo
				    {
				    	m_NaviInfoBmp  = BitmapFactory.decodeResource(context.getResources(),R.drawable.ui_naviinfo);
				    }
				}
				
				m_bReset = false;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the NaviInfo carries image data, draws the cached cross-map bitmap centred
	 * horizontally; otherwise recycles that bitmap and resets its id and name to -1 and null.
	 */
	private void DrawCrossMap(Canvas canvas) 
	{
		if(m_pNaviInfo.m_ImageInfo != null && !m_pNaviInfo.m_ImageInfo.isNULL())
		{			
			if (m_nID != m_pNaviInfo.m_ImageInfo.m_Index ||
					 (null == m_pNaviInfo.m_ImageInfo.m_Arrow && null == m_strName) ||
					((null == m_pNaviInfo.m_ImageInfo.m_Arrow || 
							null == m_strName || 
							m_strName.equals(m_pNaviInfo.m_ImageInfo.m_Arrow)) && 
					 null != m_pNaviInfo.m_ImageInfo.m_Arrow)) 
			{				
			}
			
			if (null == m_BmpNaviInfo) 
			{
				return;
			}
			
			//计算相对位置
			int w = getResources().getDisplayMetrics().widthPixels;
			dww = w/2 - m_BmpNaviInfo.getWidth()/2;			
			// Places the cross map at the height of the NAVI background, so that bitmap must
			// already be loaded.
			dhh = m_NaviInfoBmp.getHeight();
			canvas.drawBitmap(m_BmpNaviInfo,dww,dhh , paint);						
		}
		else
		{
			if (m_BmpNaviInfo != null) 
			{
				m_BmpNaviInfo.recycle();
				m_BmpNaviInfo = null;
			}
			
			m_nID = -1;
			m_strName = null;
		}		
	}
	
	/**
	 * Draws the layout for m_iCurStat; any exception is caught and printed, so a bad field ends
	 * the frame early instead of crashing the view.
	 */
	protected void onDraw(Canvas canvas)
	{
		try
		{
			paint.setColor(Color.WHITE);		
			paint.setTextAlign(Align.LEFT);
			
			// Several branches change the text size for their own rows, so the starting size is
			// saved and put back after the switch.
			float fOld = paint.getTextSize();
	        
	        // Base text size is 24 on WVGA screens and 18 elsewhere.
	        if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
	        	paint.setTextSize(24);
	        }else{
	        	paint.setTextSize(18);
	        }
	        
	        switch(m_iCurStat)
			{
			case NAVIINFOSTAT_NAVI://navi info  
				if(null != m_pNaviInfo)
				{   //Draw background
					if(null != m_NaviInfoBmp)
					{						
						naviinfo_img_x = 0;
						canvas.drawBitmap(m_NaviInfoBmp, naviinfo_img_x, 0, paint);
						
					}
					//Draw cursor
					if(m_pNaviInfo.m_nID > 0)
					{
						// Only ids above zero get an icon. It is decoded on each draw and centred
						// on point (60,60), so a 40x40 icon lands at (40,40); on HVGA it is pinned
						// to (20,20) in landscape or (25,25) in portrait. It is recycled right
						// after drawing.
						int nResID = NaviDirRes.getResID(m_pNaviInfo.m_nID);	
						Bitmap dirBmp  = BitmapFactory.decodeResource(this.getResources(),nResID);
						int dw = dirBmp.getWidth();
						int dh = dirBmp.getHeight();
						
						int tx = 60 - dw/2 + naviinfo_img_x;
						int ty = 60 - dh/2;
						
						if(Constant.SCR_TYPE == Constant.SCR_TYPE_HVGA){
							if(m_bW){
								tx = 20;
								ty = 20;
							}else{
								tx = 25;
								ty = 25;
							}
						}
						canvas.drawBitmap(dirBmp, tx, ty, paint);
						dirBmp.recycle();
					}
					//draw cross
					DrawCrossMap(canvas);

					//Draw disleft to next roadname
					String info2Text = m_pNaviInfo.m_paestrInfo2;
					if(null != info2Text)
					{		
						String distance_nextRoad = info2Text;
						// Kilometre distances above 10 that contain a dot are cut to whole km:
						// "12.6km" splits to "12.6", parses above 10 and becomes "12km"; "9.5km"
						// and "250m" stay as given.
						if(info2Text.contains("k") &&  Float.parseFloat(info2Text.split("k")[0]) >10 && 
								info2Text.contains(".")){
							distance_nextRoad = ((int)Float.parseFloat(info2Text.split("k")[0]))+"km";

						}
						
						if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
							canvas.drawText(distance_nextRoad, 23+naviinfo_img_x, BOTTOM_LINE+95, paint);
						}else{
							canvas.drawText(distance_nextRoad, 15+naviinfo_img_x, BOTTOM_LINE+53, paint);
						}
					}
					//Draw CurSpeed
					if(m_nSpeed >= 0)
					{
						// WVGA places speed relative to the offset; other screens use (117,50) in
						// both orientations.
						String strSpeed = m_nSpeed+" km/h";
						if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
							canvas.drawText(strSpeed, 175+naviinfo_img_x, BOTTOM_LINE+35, paint);
						}else if(!m_bW){
							canvas.drawText(strSpeed, 117, 50, paint);
						}else{
							canvas.drawText(strSpeed, 117, 50, paint);						
						}
											
					}
					//Draw distance left					
					String disText = m_pNaviInfo.m_paestrDisLeft;
					if(null != disText )
					{
						// Remaining distance over six characters is shortened: with a dot it keeps
						// the part before the dot plus "km" if any 'k' appears, else "m", so
						// "1234.56km" becomes "1234km" and "1234.5678" becomes "1234m"; without a
						// dot it is cut to six characters.
						if(disText.length() > 6 )
						{
							int nposDot = disText.indexOf('.');
							int npostK = disText.indexOf('k');
							if(nposDot > 0 )
							{
								if(npostK > 0 ){
									disText = m_pNaviInfo.m_paestrDisLeft.substring(0,nposDot)+"km";
								}else{
									disText = m_pNaviInfo.m_paestrDisLeft.substring(0,nposDot)+"m";
								}
							}
							else
							{
								disText = disText.substring(0, 6);
							}
						}
					}
					
					if(null != disText)
					{
						if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
							canvas.drawText(disText, 175+naviinfo_img_x, BOTTOM_LINE+80, paint);
						}else{
							canvas.drawText(disText, 117, BOTTOM_LINE+45, paint);						
						}
					}
					
					//Draw StradName
					disText = m_pNaviInfo.m_paestrInfo1;
					if(null != disText)
					{
						if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
							// Road names are cut with "...": portrait over 8 characters keeps 7;
							// landscape keeps 15 past 16 on WVGA and 12 past 13 elsewhere.
							if(!m_bW && disText.length() > 8)
							{
								disText = disText.substring(0, 7)+"...";							
							}
							else if(m_bW && disText.length() > 16)
							{
								disText = disText.substring(0, 15)+"...";							
							}
							paint.setTextSize(28);
							canvas.drawText(disText , 140+naviinfo_img_x, BOTTOM_LINE, paint);	

						}else{

							if(!m_bW && disText.length() > 8)
							{
								disText = disText.substring(0, 7)+"...";							
							}
							else if(m_bW && disText.length() > 13)
							{
								disText = disText.substring(0, 12)+"...";							
							}
							paint.setTextSize(18);
							canvas.drawText(disText , 117, BOTTOM_LINE-10, paint);		
						}
					}
					
					//draw speed camera
					if (m_pNaviInfo.m_nSpeedCamera != 0 && m_pNaviInfo.m_nDisToCamera <= 500) {
					    // The camera warning shows only within 500 of the camera: the camera icon,
					    // then a bar, then a filled rectangle over the bar.
					    int nResID = NaviDirRes.getSpeedRes(m_pNaviInfo.m_nSpeedCamera);   
					    Bitmap dirBmp = BitmapFactory.decodeResource(this.getResources(), nResID);
					    if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
					    	canvas.drawBitmap(dirBmp, 0, 180, paint);
					    }else{
					    	canvas.drawBitmap(dirBmp, 0, 155, paint);				    	
					    }
						dirBmp.recycle();
						
						dirBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.navi_speed_bar);
						if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
							canvas.drawBitmap(dirBmp, 0, 295, paint);
						}else{
							canvas.drawBitmap(dirBmp, 0, 230, paint);				    	
						}
						dirBmp.recycle();
						
					 	RectF rc = new RectF();
					 	// Rectangle width scales with distance to the camera: at 500 the WVGA fill
					 	// is 500*69/250 = 138 px wide, the other one 500*69/500 = 69 px.
					 	if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
					 		rc.left = 3; 
						    rc.top = 296;
						    rc.right = rc.left + m_pNaviInfo.m_nDisToCamera * 69 / 250;
						    rc.bottom = rc.top + 10;
					 	}else{
					 		rc.left = 1; 
						    rc.top = 231;
						    rc.right = rc.left + m_pNaviInfo.m_nDisToCamera * 69 / 500;
						    rc.bottom = rc.top + 5;					 	
					 	}

						
						canvas.drawRect(rc, paint);									
					} 
				}
				else
				{
					return;
				}
				break;
			case NAVIINFOSTAT_DIST://only draw dis info
				if(m_strDist != null && null != m_DistBmp)
				{
					// The DIST background is centred in landscape and pinned left in portrait; a
					// view width of 800 and a bitmap of 400 give x 200.
					int distX = screenWidth/2 - m_DistBmp.getWidth()/2;
					if(!m_bW){
						distX = 0;
					}					
					canvas.drawBitmap(m_DistBmp,distX,0,paint);
					if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA){
						canvas.drawText("总里程：" + m_strDist,110+distX,BOTTOM_LINE+15, paint);
					}else{
						canvas.drawText("总里程：" + m_strDist, 73+distX, BOTTOM_LINE, paint);
					}					
				}		 
				break;
			case NAVIINFOSTAT_TAXI://taxi info
				{
					// Distance, fee and price share one baseline at fixed x: 15, 97, 177 in
					// portrait and 18, 152, 288 in landscape.
					int nTop = BOTTOM_LINE;	// static line
					int fx = 0;			
					naviinfo_img_x = 0;
					if(m_TaxiBmp != null)
					{
						canvas.drawBitmap(m_TaxiBmp, naviinfo_img_x, 0, paint);
					}
					 
					if(m_strDist != null)
					{
						if(!m_bW){
							fx = 15;
							canvas.drawText(m_strDist, fx+naviinfo_img_x, nTop, paint);
						}else{							
							fx = 18;
							canvas.drawText(m_strDist, fx+naviinfo_img_x, nTop, paint);
						}
					}
					
					
					if(m_taxiFee!= null)
					{												
						if(!m_bW){
							fx = 97;
							canvas.drawText(m_taxiFee, fx+naviinfo_img_x, nTop, paint);						
						}else{							
							fx = 152;
							canvas.drawText(m_taxiFee, fx+naviinfo_img_x, nTop, paint);
						}
					}
					  					
					if(this.m_taxiPrice != null){
						if(!m_bW){
							fx = 177;
							canvas.drawText(m_taxiPrice, fx+naviinfo_img_x, nTop, paint);
						}else{							
							fx = 288;
							canvas.drawText(m_taxiPrice, fx+naviinfo_img_x, nTop, paint);
						}
					}						
				}
				break;
			}	
			
	        paint.setTextSize(fOld);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * These setters only store values and do not trigger a redraw; the new data shows on the next
	 * onDraw.
	 */
	public void setNaviInfo(NaviInfo info)
	{
		m_pNaviInfo = info;
	}

	public void setDistance(String strDis)
	{
		m_strDist = strDis;
	}

	public void setTaxiInfo(String strFee,String strPrice)
	{
		m_taxiFee = strFee;
		m_taxiPrice = strPrice;	
	}	
}
