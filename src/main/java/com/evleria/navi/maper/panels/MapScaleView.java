/*
 * Draws a map scale bar. On each draw it measures the ground distance across a stretch of map
 * units that grows with the zoom value, starting from the map center. It rounds that distance to a
 * label value and sizes the bar so its length matches the label. The view takes its size from its
 * background's minimum size, so a background must be set before measuring. The map reference is
 * taken from MainInfo when the view is created.
 */
package com.evleria.navi.maper.panels;

import com.evleria.maplet.Point2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.tools.GisToolSet;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;

/**
 * 比例尺
 *
 */
public class MapScaleView extends View {

	private static int RATE_H = 6			 ; 			// 标记线高度
	private Paint paint1 = new Paint()		 ;
	private Paint paint2 = new Paint()		 ;
	/**
	 * Half the bar length in pixels; the starting 50 only seeds x1 and x3, which onDraw recomputes
	 * from the measured distance.
	 */
	private int rate_w   = 50				 ; 			// 标记线宽度
	HelloMap mapview 	 = MainInfo.GetInstance().GetMap() ;	 
	
	public MapScaleView(Context context) {
		super(context);
	}
	
	@Override  
	public void onMeasure(int widthMeasureSpec ,int heightMeasureSpec)
	{
		super.setMeasuredDimension(getBackground().getMinimumWidth(), getBackground().getMinimumHeight());
	}
	@Override
	protected void onDraw(Canvas g) {
		
		this.getBackground().draw(g);
		int midpoint_x1 = 47 ;
		int midpoint_y1 = 35 ;
		if (Constant.SCR_TYPE != Constant.SCR_TYPE_WVGA) {
			midpoint_x1 = 33 ;
			midpoint_y1 = 25 ;
		}
		int x1          = midpoint_x1 - rate_w / 2 ;
		int y1          = midpoint_y1              ;
		int x2          = midpoint_x1              ;
		int y2          = midpoint_y1 + RATE_H     ;
		int x3          = x2 + rate_w / 2          ;
		int y3          = y2                       ;
		StringBuffer sb = new StringBuffer()       ;
		//根据比例取比例尺距离
		int zoomNum = (int) MainInfo.GetInstance().GetMap().getController().getZoomVal();
		if(Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA)
			paint2.setTextSize(14)  ;
		else 
			paint2.setTextSize(12)  ;
		
		paint2.setColor(Color.WHITE) ;
		paint1.setColor(Color.WHITE) ;
		MapCoordinate  startpoint = new MapCoordinate() ;
		MapCoordinate  endpoint   = new MapCoordinate() ;
		Point2 center = new Point2(); mapview.getCenter(center); startpoint.x = center.x; startpoint.y = center.y;
		// The sampled span is zoomNum*300 map units east of the center, so it widens as the zoom
		// value grows.
		endpoint.x = startpoint.x +  zoomNum *300 	    ;
		endpoint.y = startpoint.y + 0 	                ;
		int dist = GisToolSet.GetLonLatDist(startpoint,endpoint) ;
		int first = getFirstNum(dist) ; //一位
		int bits = getBitNum(dist)    ;//长度
		int desdist = 1               ;
		desdist = bits - desdist      ;
		// Rounding example: dist 3720 gives first 3 and bits 4; the remainder 720 gives second 7,
		// which is raised to 10, so desdist1 = 3*1000 + 10*100 = 4000, labelled 4km. A second
		// digit of 0 stays 0.
		int second = getFirstNum((int) (dist - first * Math.pow(10,desdist)));
		if (second > 0 && second <= 5) {
			second = 5 ;
		} else if (second > 5 && second <=9) {
			second = 10 ;
		}
		// For a single-digit dist, Math.pow(10,-1) truncates to 0, so desdist1 is just that digit.
		int desdist1 = (int) Math.pow(10,bits - 1) * first + (int) Math.pow(10,bits - 2) * second ;
		// From 1000 m up the label is in km with one decimal when needed: 1500 prints as "1.5km".
		if (desdist1 < 1000) {
			sb.append(desdist1) ;
			sb.append("m")      ;
		} else {
			sb.append(desdist1 / 1000)       ;
			if (desdist1 % 1000 != 0) {
				sb.append('.').append(desdist1 % 1000 / 100) ;
			}
			sb.append("km")     ;
		}
		g.drawText(sb.toString(), midpoint_x1 - 15,y1-8, paint2);//比例标注
				
		paint1.setStyle(Paint.Style.STROKE) ;
		// Scales the half-length so the bar matches the label: with 4000 and 3720 it is
		// 100000/3720 = 26, giving a bar 52 px long centered on midpoint_x1.
		rate_w = (desdist1*25)/dist	    ;		
		x1	   = midpoint_x1 - rate_w;
		x3	   = x2 + rate_w;
		
		//画线
		g.drawRect(x1, y1, x3, y3, paint1);//标尺
		//填充左半段
		g.drawRect(x1, y1, x2, y2, paint2);//标尺
	}
	
	/**
	 * Leading decimal digit, for example 3720 gives 3; values 0 to 9 return themselves.
	 */
	private int getFirstNum(int num) {
		
		while(num / 10 > 0) {
			num = num / 10 ;
		}	
		return num         ;
	}
	
	/**
	 * Number of decimal digits, 1 for values 0 to 9; for example 3720 gives 4.
	 */
	private int getBitNum(int num) {
		
		int cnt = 1        ;
		while((num / 10) > 0) {
			num = num / 10 ;
			cnt += 1 	   ;
		}
		
		return cnt         ;
	}

}
