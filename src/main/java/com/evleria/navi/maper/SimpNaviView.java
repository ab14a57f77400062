/*
 * Draws a simplified navigation screen as a custom Android view and refreshes it from the
 * navigation engine. SetCurPointSimp polls the VNInterface singleton for the bound position,
 * guidance info, speed and speed limit. It stores strings, an angle and icon bitmaps in fields,
 * then queues a redraw. onDraw then paints the background, road names, turn icon, distance digits,
 * progress bar, speed needle, rotating compass, north pointer, GPS icon and speed-limit icon. All
 * pixel positions come from reSetScreenToLand, chosen by orientation and by Constant.SCR_TYPE.
 * onSizeChanged reloads the orientation-specific bitmaps when the orientation flips.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviInfo;

import java.util.HashMap;

public class SimpNaviView extends View {

	/**
	 * These starting coordinates are all overwritten by reSetScreenToLand in the constructor, so
	 * layout changes belong in that method.
	 */
	private int nextRoadname_y = 30;
	private int currRoadName_y = 306;
	private int length_y = 260;
	private int length_x = 242;
	private int gpsImg_x = 0;
	private int gpsImg_y = 343;
	private int speedImg_x = 0;
	private int speedImg_y = 354;
	private int compass_x = -7;
	private int compass_center = 385;
	private int compass_rotate_x = 240;
	private int progressBar_left = 10; 		//进度条距离左边距离
	private int progressBar_top = 260;		//进度条距离上边距离	
	private int speed_x = 71;
	private int speed_y = 386;
	private int pointerImg_y = -90;
	private int pointerImg_x = 0;
	private short progress_length = 190;	//进度条长度
	/**
	 * A value of -1 means the compass height has not been read yet; onDraw fills it on the first
	 * frame and then reuses it.
	 */
	private int m_imgHeight_navi_s_round = -1;
	Bitmap compassImg = null;
	private Bitmap pointerImg =null;	//上边箭头  显示正北
	static Typeface mFont = null;
	static Typeface bigFont = null;
	/**
	 * Records which layout is loaded, so onSizeChanged can tell whether the orientation really
	 * changed before reloading bitmaps.
	 */
	private boolean isLandscape=false;
	int sw =0;
	int sh = 0;
	private Bitmap bgImg = null;
	int m_iconId =0;
	private int m_tImgsID = -1;//用来判断当前转向图标是否更改
	volatile Bitmap tImgs = null;
	private int m_speedImgsID = -1;//用来判断当前限速是否更改
	private Bitmap speedImgs = null;
	private int m_gpsImgsID = -1;//用来判断当前GPS是否更改
	Bitmap gpsImg = null;
	int angle = 0;
	int d = 0;
	int ld = 0;
	double percent = 0;
	int count = 0;
	/**
	 * Starts at 1 so the percent division in drawDistText has a non-zero divisor until
	 * setTotalDist runs.
	 */
	int totalDist = 1;
	int icount = '0';
	private String nextRoadname = "";
	private String curRoadname = "";
	int mFontHeight = 0; // Font height
	short textGap = 0;
	String sDist = "";
	String sLd = "";
	Matrix matrix = new Matrix();
	Matrix matrix2 = new Matrix();
	
	NaviControler m_Controler;
	
	/**
	 * Maps integer keys to drawable ids. Turn icons use engine id plus 1000. Large distance glyphs
	 * use the character code itself. Small glyphs use the character code minus 38. GPS icons use
	 * satellite count plus 130, so 1 to 6 gives 131 to 136. Speed-limit icons use the limit plus
	 * 150, so 30 gives 180.
	 */
	static public HashMap<Integer, Integer> iconMap = new HashMap<Integer, Integer>();
	
	static{
		iconMap.put(1001,R.drawable.navi_s_1);
		iconMap.put(1002,R.drawable.navi_s_2);
		iconMap.put(1003,R.drawable.navi_s_3);
		iconMap.put(1004,R.drawable.navi_s_4);
		iconMap.put(1005,R.drawable.navi_s_5);
		iconMap.put(1006,R.drawable.navi_s_6);
		iconMap.put(1007,R.drawable.navi_s_7);
		iconMap.put(1008,R.drawable.navi_s_8);
		iconMap.put(1009,R.drawable.navi_s_9);
		iconMap.put(1010,R.drawable.navi_s_10);
		iconMap.put(1011,R.drawable.navi_s_11);
		iconMap.put(1012,R.drawable.navi_s_12);
		iconMap.put(1013,R.drawable.navi_s_13);
		iconMap.put(1014,R.drawable.navi_s_14);
		iconMap.put(1015,R.drawable.navi_s_15);
		iconMap.put(1022,R.drawable.navi_s_22);
		iconMap.put(1027,R.drawable.navi_s_27);
		iconMap.put(1028,R.drawable.navi_s_28);
		iconMap.put(1029,R.drawable.navi_s_29);
		iconMap.put(1035,R.drawable.navi_s_35);
		iconMap.put(1042,R.drawable.navi_s_42);
		iconMap.put(1043,R.drawable.navi_s_43);
		iconMap.put(1044,R.drawable.navi_s_44);
		iconMap.put(1501,R.drawable.navi_s_501);
		iconMap.put(1502,R.drawable.navi_s_502);
		
		// Keys 48 to 57, 107, 109 and 46 are the character codes of '0' to '9', 'k', 'm' and '.',
		// so drawDistText can look up each character of a lowercase distance string directly.
		iconMap.put(48,R.drawable.navi_s_l_0);
		iconMap.put(49,R.drawable.navi_s_l_1);
		iconMap.put(50,R.drawable.navi_s_l_2);
		iconMap.put(51,R.drawable.navi_s_l_3);
		iconMap.put(52,R.drawable.navi_s_l_4);
		iconMap.put(53,R.drawable.navi_s_l_5);
		iconMap.put(54,R.drawable.navi_s_l_6);
		iconMap.put(55,R.drawable.navi_s_l_7);
		iconMap.put(56,R.drawable.navi_s_l_8);
		iconMap.put(57,R.drawable.navi_s_l_9);
		iconMap.put(107,R.drawable.navi_s_l_k);
		iconMap.put(109,R.drawable.navi_s_l_m);
		iconMap.put(46,R.drawable.navi_s_l_dot);
		
		// Keys 10 to 19 are '0' to '9' minus 38; 75 and 77 are the codes of 'K' and 'M' and are
		// looked up unchanged.
		iconMap.put(10,R.drawable.navi_s_s_0);
		iconMap.put(11,R.drawable.navi_s_s_1);
		iconMap.put(12,R.drawable.navi_s_s_2);
		iconMap.put(13,R.drawable.navi_s_s_3);
		iconMap.put(14,R.drawable.navi_s_s_4);
		iconMap.put(15,R.drawable.navi_s_s_5);
		iconMap.put(16,R.drawable.navi_s_s_6);
		iconMap.put(17,R.drawable.navi_s_s_7);
		iconMap.put(18,R.drawable.navi_s_s_8);
		iconMap.put(19,R.drawable.navi_s_s_9);
		iconMap.put(75,R.drawable.navi_s_s_k);
		iconMap.put(77,R.drawable.navi_s_s_m);
		
		//gps
		iconMap.put(131,R.drawable.navi_s_gps_1);
		iconMap.put(132,R.drawable.navi_s_gps_2);
		iconMap.put(133,R.drawable.navi_s_gps_3);
		iconMap.put(134,R.drawable.navi_s_gps_4);
		iconMap.put(135,R.drawable.navi_s_gps_5);
		iconMap.put(136,R.drawable.navi_s_gps_6);
		
		//speed
		iconMap.put(155, R.drawable.navi_sp_5);
		iconMap.put(180, R.drawable.navi_sp_30);
		iconMap.put(190, R.drawable.navi_sp_40);
		iconMap.put(210, R.drawable.navi_sp_60);
		iconMap.put(220, R.drawable.navi_sp_70);
		iconMap.put(230, R.drawable.navi_sp_80);
		iconMap.put(240, R.drawable.navi_sp_90);
		iconMap.put(270, R.drawable.navi_sp_120);
		
		bigFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		mFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		
	}

	
	/**
	 * The context must implement NaviControler, or the cast below throws ClassCastException.
	 */
	public SimpNaviView(Context context,int width,int height) {
		super(context);
		m_Controler = (NaviControler)context;
		MainInfo.GetInstance().MemCheck();
		int nImgID = R.drawable.navi_s_bg_;
		int nPointImgID = R.drawable.navi_s_n;
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			// This width is replaced at once, because reSetScreenToLand sets sw to a fixed 480 or
			// 320.
			this.sw = width;
			reSetScreenToLand(false);
		}
		else
		{
			nImgID = R.drawable.navi_s_bg_h;
			reSetScreenToLand(true);
			nPointImgID = R.drawable.navi_s_n_h;
			this.pointerImg_x = 0;
			this.isLandscape = true;
		}
		// A decode failure is only printed, so a bitmap may stay null; onDraw would then throw and
		// stop in its own catch.
		try
		{
			bgImg = BitmapFactory.decodeResource(getResources(), nImgID);
			pointerImg =BitmapFactory.decodeResource(getResources(), nPointImgID);
			compassImg=BitmapFactory.decodeResource(getResources(), R.drawable.navi_s_round);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		this.sh = height;
		
		// Cleared so the first bound update in SetCurPointSimp reads the route's total distance.
		bCalced = false;
	}
	
	/**
	 * Reloads the background and pointer only when the orientation differs from the loaded layout.
	 * The compass bitmap is the same in both orientations and is kept.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int nImgID = R.drawable.navi_s_bg_;
		int nPointImgID = R.drawable.navi_s_n;
		boolean bReset = false;
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			// Same orientation as before: nothing to reload, so the method returns.
			if(!this.isLandscape)
				return;
			bReset = true;
			reSetScreenToLand(false);
		}
		else
		{
			if(this.isLandscape)
				return;
			bReset = true;
			nImgID = R.drawable.navi_s_bg_h;
			sw = 470;
			reSetScreenToLand(true);
			nPointImgID = R.drawable.navi_s_n_h;
			this.pointerImg_x = 0;
			this.isLandscape = true;
		}
		// The old bitmaps are recycled before decoding replacements, so their native memory is
		// released right away.
		if(bReset){
			if(bgImg!=null)
				bgImg.recycle();
			if(pointerImg!=null)
				pointerImg.recycle();
			bgImg = null;
			pointerImg = null;
			try
			{
				bgImg = BitmapFactory.decodeResource(getResources(), nImgID);
				pointerImg =BitmapFactory.decodeResource(getResources(), nPointImgID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	
	public void setGPSImage(Bitmap image)
	{
		this.gpsImg  = image;
	}
	
	public void setImages(Bitmap ti)
	{
		tImgs = ti;
	}
	
	/**
	 * The value is negated so the compass turns the opposite way to the heading and north keeps
	 * pointing north.
	 */
	public void setCurAngle(int in_angle)
	{
		angle = -in_angle;
	}
	
	public  void setNextRoadname(String next, String name) 
	{
		this.nextRoadname = next;
		this.curRoadname = name;
	}
	
	public void setDistString(String dist, String ld)
	{
		sDist = dist;
		sLd = ld;
	}
	
	
	/**
	 * Also seeds ld with the total, so remaining distance equals the whole route until newer data
	 * arrives.
	 */
	public void setTotalDist(int td)
	{
		totalDist = td;
		this.ld = td;
	}
	
	/**
	 * Draws two distance readouts from glyph bitmaps and, as a side effect, updates percent for
	 * the progress bar. onDraw must therefore call it before drawing the bar.
	 */
	private void drawDistText(Canvas canvas) {
		int remainingDist = this.ld;
		
		int td = d;
		int leavingDist = 0;
		
		int tld = totalDist;
		String dstr;
		// Rounds down to a readable unit: 12345 gives "12km", 2345 gives "2300m", 234 gives
		// "230m", 50 gives "50m", and 15 or less gives "0m".
		if (td >= 10*1000) {
			td = td/1000;
			dstr = td+"km";
		} else if ( td > 1000) {
			td = (td/100)*100;
			dstr = td +"m";
		} else if (td > 100){
			td = (td/10)*10;
			dstr = td +"m";
		} else if (td > 15) {
			dstr = td + "m";
		} else {
			dstr = "0m";
		}
		
		// A non-empty engine string takes priority over the computed one and is lowercased to
		// match the lowercase glyph keys.
		if (sDist != null && sDist.length() >0) {
			dstr = sDist.toLowerCase();
		}

		int tlen = dstr.length();
		int x = 0;
		int y = 0;
		// The width of the '0' glyph is used for every character to centre the string within sw.
		// Landscape shifts it right, by 383 normally or 230 on HVGA.
		int numWidth = getResources().getDrawable(R.drawable.navi_s_l_0).getIntrinsicWidth();
		if(isLandscape){
			x = (sw -tlen*numWidth )/2 + 383;
			y = 285;
			if(Constant.SCR_TYPE ==Constant.SCR_TYPE_HVGA){
				x = (sw -tlen*numWidth )/2 + 230;
				y = 180;
			}
		}else{
			x = (sw -tlen*numWidth )/2;
			y = 333;
			if(Constant.SCR_TYPE ==Constant.SCR_TYPE_HVGA){
				x = (sw -tlen*numWidth )/2;
				y = 200;
			}
		}
		
		for (int i = 0; i < tlen; i++) {
			Bitmap bi;
			char c = dstr.charAt(i);
			// A character with no key makes get return null, and unboxing it throws
			// NullPointerException, which ends the whole onDraw pass in its catch.
			bi = BitmapFactory.decodeResource(getResources(), iconMap.get((int) c));
			if (bi != null) {
				canvas.drawBitmap(bi, x, y, null);
				x += bi.getWidth();
			}
		}

		// Parses the remaining-distance string into metres. "2.5km" loses its last two characters
		// and gives 2500; "350m" loses one and gives 350.
		if (sLd !=null && sLd.length() >0 && sLd.indexOf('k') > 0) {
			leavingDist = (int)(Double.parseDouble(sLd.substring(0,sLd.length()-2))*1000);
		} else if (sLd != null &&  sLd.length() > 0) {
			leavingDist = (int)Double.parseDouble(sLd.substring(0,sLd.length()-1));
		}
		// With no string, the readout falls back to totalDist. Formatting then switches to KM from
		// 3000 up, so 4500 shows "4KM".
		if (sLd != null && sLd.length() > 0) {
			tld = leavingDist;
		}

		//前面的是转向目的地距离,后面的是关键点的距离
		if (tld >= 3*1000) {
			tld = tld/1000;
			dstr = tld+"KM";
		} else if ( tld > 1000) {
			tld = (tld/100)*100;
			dstr = tld + "M";
		} else if (tld > 100){
			tld = (tld/10)*10;
			dstr = tld + "M";
		} else if (tld > 15){
			dstr = tld+"M";
		} else {
			dstr = "0M";
		}
		
		tlen = dstr.length();
		x = length_x;
		for (int i = 0; i < tlen; i++) {
			Bitmap bi;
			char c = dstr.charAt(i);
			// 'K' (75) and 'M' (77) are at or above 'K' and use their own codes. Digits (48 to 57)
			// are shifted by 38 to the small-glyph keys 10 to 19.
			if (c >= 'K') {
				bi = BitmapFactory.decodeResource(getResources(),iconMap.get((int) c));
			} else {
				
				bi = BitmapFactory.decodeResource(getResources(),iconMap.get((int)c-10-28));
			}
			if (bi != null) {
				canvas.drawBitmap(bi, x, length_y, null);
				x += bi.getWidth();
			}
		}
		
		// Fraction of the route already covered. With totalDist 10000 and 2500 left it is 0.75.
		// With an empty string, leavingDist is 0 and the bar is full. Double division means a
		// total of 0 yields infinity or NaN rather than an exception.
		percent = (double)(totalDist-leavingDist)/totalDist ;
	}
	
	/**
	 * Draws the next road name large and the current road name small, each centred within sw, then
	 * centres the turn icon horizontally.
	 */
	private void drawTurnInfo(Canvas canvas,int x,int y) {
		canvas.translate(0, 0);
		Paint p = new Paint();
		Rect bounds = new Rect();	
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setTypeface(bigFont);
		p.setTextSize(40);
		if(Constant.SCR_TYPE ==Constant.SCR_TYPE_HVGA){
			p.setTextSize(26);
		}
		p.setColor(Color.WHITE);
		int textX;
		if (nextRoadname != null) {
			// The placeholder is written back into the field, so it stays until setNextRoadname
			// supplies a new name.
			if (nextRoadname.length() == 0)
				nextRoadname = "无名路";
			p.getTextBounds(nextRoadname, 0, nextRoadname.length(), bounds);
			mFontHeight = bounds.height();
			textX = (sw-bounds.width())/2;
			canvas.drawText(nextRoadname, textX, nextRoadname_y, p);
		}
		
		p.setTextSize(20);
		if (curRoadname != null) {
			if (curRoadname.length() == 0)
				curRoadname = "无名路";
			p.getTextBounds(curRoadname, 0, curRoadname.length(), bounds);
			mFontHeight = bounds.height();
			textX = (sw-bounds.width())/2;
			canvas.drawText(curRoadname, textX, currRoadName_y, p);
		}
		
		// The icon is positioned from its own width, so icons of different sizes stay centred.
		if(tImgs!=null){
			int imgX = 0;
			int imgY =0;
			if(isLandscape){
				imgX = (sw -tImgs.getWidth() )/2 + 383;
				imgY =90;
				if(Constant.SCR_TYPE ==Constant.SCR_TYPE_HVGA){
					imgX = (sw -tImgs.getWidth() )/2 + 230;
					imgY =60;
				}
			}else{
				imgX = (sw -tImgs.getWidth() )/2;
				imgY =133;
				if(Constant.SCR_TYPE ==Constant.SCR_TYPE_HVGA){
					imgX = (sw -tImgs.getWidth() )/2;
					imgY =80;
				}
			}
			canvas.drawBitmap(tImgs, imgX, imgY, null);
		}
	}
	
	/**
	 * Maps speed to a needle angle starting at 220 degrees, adding 1.5 degrees per unit and
	 * wrapping once past 360. Speed 0 gives 220, and speed 100 gives 370, which wraps to 10.
	 */
	private int getDegree(int speed){
		
		int degree =(int) (speed * 1.5f)+220;
		if(degree >=360)
			degree = degree-360;
		return degree;
	}
	
	/**
	 * Paints back to front. Any exception, such as a null bitmap, is printed and skips everything
	 * after the failing step for that frame.
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int degrees = 0;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		try
		{
			canvas.drawBitmap(bgImg, 0, 0, paint);
			
			drawTurnInfo(canvas,0,0);
			
			// Must run before the progress bar because it computes percent.
			drawDistText(canvas);
			paint.setColor(Color.rgb(10, 200, 10));
			int w = 2;
			int h = 2;
			// Bar width is percent times progress_length, so 0.75 with a length of 190 fills 142.5
			// pixels. It is 20 pixels tall on WVGA and 8 on other screens.
			if (percent > 0) {
				if(Constant.SCR_TYPE ==Constant.SCR_TYPE_WVGA)
					canvas.drawRoundRect(new RectF(progressBar_left, progressBar_top, (float)(progressBar_left + percent
						* this.progress_length), progressBar_top + 20), w, h, paint);
				else
					canvas.drawRoundRect(new RectF(progressBar_left, progressBar_top, (float)(progressBar_left + percent
							* this.progress_length), progressBar_top + 8), w, h, paint);
			}
			
			// A thin triangle 4 pixels wide pointing 30 pixels up from its origin, drawn as the
			// speed needle after translating to its hub and rotating.
			Path mPath = new Path();  
	        mPath.moveTo(0, 0);  
	        mPath.lineTo(2, -30);  
	        mPath.lineTo(4, 0);  
	        mPath.close(); 
			
	        paint.setAntiAlias(true);
	        paint.setColor(Color.RED);  
	        paint.setStrokeJoin(Paint.Join.ROUND);  
	        paint.setStrokeCap(Paint.Cap.ROUND); 
	        degrees = getDegree(speed);  
	        canvas.save();
	        canvas.translate(speed_x, speed_y);
	        canvas.rotate(degrees);
	        canvas.drawPath(mPath, paint); 
			canvas.restore();
			
			canvas.save();
			// 绘制指北针
			if(m_imgHeight_navi_s_round<0){
				m_imgHeight_navi_s_round = compassImg.getHeight();
			}
			// The rotation pivot is the compass image's vertical centre, with compass_rotate_x as
			// the horizontal pivot.
			int compass_rotate_y = compass_center+m_imgHeight_navi_s_round/2;
			matrix.setRotate(angle, compass_rotate_x, compass_rotate_y);
			// setMatrix replaces the canvas's whole current matrix instead of concatenating, and
			// the surrounding save and restore undo it.
			canvas.setMatrix(matrix);
			paint.setAntiAlias(true);
			canvas.drawBitmap(compassImg, compass_x, compass_center, paint);
			canvas.restore();
			// Drawn after restore, so the north pointer stays fixed while the compass face turns
			// beneath it.
			canvas.drawBitmap(pointerImg, pointerImg_x, pointerImg_y, paint);
			if (gpsImg != null) {
				canvas.drawBitmap(gpsImg, gpsImg_x, gpsImg_y, null);
			}
			
			if (speedImgs != null) {
				canvas.drawBitmap(speedImgs, speedImg_x, speedImg_y, null);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	int speed = 0;
	boolean bCalced = false;
	/**
	 * Pulls the latest guidance state from the engine and updates fields and cached bitmaps.
	 * Nothing is drawn here; it only requests a redraw.
	 */
	public void SetCurPointSimp(boolean bBinded)
	{	
		VNInterface poVNInterface = VNInterface.GetInstance();
		try
		{	
			GemoPoint coor = null;
			NaviInfo info = null;
			// In unbound mode info stays null, so the check below fails and no field changes.
			if(!bBinded)
			{
				coor = poVNInterface.VNInterfaceGetCurrPos();
			}
			else
			{
				coor = poVNInterface.VNInterfaceGetBindPos();
				info = poVNInterface.VNInterfaceGetNaviInfo();
			}
			if(coor != null && info != null)
			{
				byte gpsNum = m_Controler.getGpsNum();
				speed = poVNInterface.VNInterfaceGetSpeed();
				// Capped at 6 because GPS icons exist only up to key 136.
				if (gpsNum > 6) {
					gpsNum = 6;
				}
				
				//处理初始总里程 
				if(!bCalced)
				{
					// Read once per view instance, on the first bound update, as the baseline for
					// the progress bar.
					int totaldist2 = poVNInterface.VNInterfaceGetDistance();	
					setTotalDist(totaldist2);
					bCalced = true;
				}
				
				if(info != null)
				{
					// The 1000 offset keeps turn icon keys apart from the glyph, GPS and speed
					// keys in the shared map. An unmapped id leaves tImgs null, so no turn icon is
					// drawn.
					int iconId = info.m_nID+1000;
					setDistString(info.m_paestrInfo2, info.m_paestrDisLeft);
					// Decoding only when the id changes avoids creating a new bitmap on every
					// update.
					if (m_tImgsID != iconId)
					{						
						Integer ti = iconMap.get(new Integer(iconId));
						tImgs = (ti != null) ? BitmapFactory.decodeResource(getResources(), ti) : null;
						m_tImgsID = iconId;
					}
					
					setCurAngle(info.m_iAngle);
					setNextRoadname(info.m_paestrInfo1, info.m_paestrCurRName);
					
					// A count of 0 maps to key 130, which is absent, so the icon is cleared.
					if (m_gpsImgsID != gpsNum) {
						Integer gi = iconMap.get(new Integer(gpsNum + 130));
						if (gi != null) {
							if(gpsImg!=null)
								gpsImg.recycle();
							gpsImg = BitmapFactory.decodeResource(getResources(), gi);
						} else {
							gpsImg = null;
						}
						m_gpsImgsID = gpsNum;
					}
					// The limit plus 150 selects the icon, and the last limit is remembered so
					// repeated values skip decoding.
					int spd  = poVNInterface.VNInterfaceGetCurRouteLimitSpeed();
					if (m_speedImgsID != spd) {
						Integer si = iconMap.get(new Integer(spd + 150));
						if (si != null) {
							speedImgs = BitmapFactory.decodeResource(getResources(), si);
						}
						m_speedImgsID = spd;
					}
					// postInvalidate queues the redraw on the UI thread, so this method can be
					// called from another thread.
					postInvalidate();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	

	/**
	 * 按横屏或竖屏重新设置屏幕布局参数
	 */
	private void reSetScreenToLand(boolean isLand){
		// Landscape values are set first, and HVGA then overrides all of them. This branch does
		// not set isLandscape; both callers set it after calling.
		if(isLand){
			sw = 470;
			nextRoadname_y = 65;
			compass_center = 337;
			progressBar_left = 24; 		//进度条距离左边距离
			progressBar_top = 125;		//进度条距离上边距离
			currRoadName_y =210;
			length_y = 125;
			length_x = 335;
			gpsImg_x = -17;
			gpsImg_y = 265;
			speedImg_x = -1;
			speedImg_y = 276;
			compass_x = 7;
			compass_rotate_x = 246;
			speed_x = 107;
			speed_y = 326;
			pointerImg_y = 0;
			progress_length = 266;
			if(Constant.SCR_TYPE ==Constant.SCR_TYPE_HVGA){
				sw = 320;
				nextRoadname_y = 30;
				compass_center = 215;
				progressBar_left = 20; 		//进度条距离左边距离
				progressBar_top = 82;		//进度条距离上边距离
				currRoadName_y =125;
				length_y = 80;
				length_x = 230;
				gpsImg_x = -9;
				gpsImg_y = 164;
				speedImg_x = 6;
				speedImg_y = 185;
				compass_x = 5;
				compass_rotate_x = 168;
				speed_x = 67;
				speed_y = 206;
				pointerImg_y = -10;
				progress_length = 175;
			}
		}else{
			// Portrait values mirror the landscape block, including the same HVGA override. Here
			// isLandscape is cleared inside the method.
			sw =480;
			nextRoadname_y = 50;
			compass_center = 657;
			progressBar_left = 17; 		//进度条距离左边距离
			progressBar_top = 444;		//进度条距离上边距离
			currRoadName_y =510;
			length_y = 444;
			length_x = 343;
			gpsImg_x = -2;
			gpsImg_y = 586;
			speedImg_x = 0;
			speedImg_y = 596;
			compass_x = -12;
			compass_rotate_x = 240;
			speed_x = 106;
			speed_y = 649;
			pointerImg_y = -30;
			pointerImg_x = 0;
			progress_length = 285;
			pointerImg_x = 0;
			isLandscape = false;
			if(Constant.SCR_TYPE ==Constant.SCR_TYPE_HVGA){
				sw = 320;
				nextRoadname_y = 30;
				compass_center = 385;
				progressBar_left = 10; 		//进度条距离左边距离
				progressBar_top = 250;		//进度条距离上边距离
				currRoadName_y =300;
				length_y = 250;
				length_x = 230;
				gpsImg_x = 0;
				gpsImg_y = 343;
				speedImg_x = 0;
				speedImg_y = 354;
				compass_x = -7;
				compass_rotate_x = 160;
				speed_x = 68;
				speed_y = 387;
				pointerImg_y = -90;
				pointerImg_x = 0;
				progress_length = 190;
			}
		}
		
		
	}
	
	
}
