/*
 * Draws over its background the number of satellites with a positive signal-to-noise ratio. When
 * that count is zero, it draws a letter for the network position source instead. setGpsStatus
 * stores the latest GpsStatus and asks for a redraw.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.view.View;

import com.evleria.navi.MainInfo;
import com.evleria.navi.maper.NaviControler;

import java.util.Iterator;

public class GpsNumView extends View{
	private GpsStatus m_gsv;
	private Paint paint = new Paint(); 
	public GpsNumView(Context context) { 
		super(context);
	}	
	public void setGpsStatus(GpsStatus gsv){
		m_gsv = gsv;
		invalidate();
	}
	@Override           
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		 // The size comes from the background drawable, so a background must be set before layout.
		 super.setMeasuredDimension(getBackground().getMinimumWidth(),   
				 getBackground().getMinimumHeight());                     
	 }        	
	@Override 
	protected void onDraw(Canvas g){ 					
		getBackground().draw(g);		
		int x=20,y=20;
		int mSatellites = 0;
		int nSaltnum= 0;
		float[] mSnrs = new float[32];
		if (m_gsv != null) {
			Iterable<GpsSatellite> sats = m_gsv.getSatellites();
			Iterator<GpsSatellite> iter = sats.iterator();
			int count = 0;
			while (iter.hasNext()) {
				GpsSatellite sat = iter.next();
				// Only satellites with PRN 32 or less are recorded, packed from index 0 in
				// iteration order.
				if(sat.getPrn()<=32){
					mSnrs[count] = sat.getSnr();
					count++;
				}
			}
			mSatellites = count;
		}
		for (int i = 0; i < mSatellites; i++) {
			// SNRs of zero or below are clamped to zero and not counted.
			if (mSnrs[i] <= 0) {
				mSnrs[i] = 0;
			} else {
				nSaltnum++;
			}
		}		
    	String GpsNum ;
    	GpsNum= String.valueOf(nSaltnum);
        
        paint.setTextSize(15);
		paint.setColor(Color.RED);
		// no satellite in use: show the position source instead
		if (GpsNum.equals("0")) {
			// c, g and w match the LOC_POS_BY_CNET, LOC_POS_BY_GSM and LOC_POS_BY_WIFI states; any
			// other state leaves 0 shown.
			if (MainInfo.GetInstance().getNaviControler().GetPosState() == NaviControler.LOC_POS_BY_CNET) {
				GpsNum = "c";
            } else if (MainInfo.GetInstance().getNaviControler().GetPosState() == NaviControler.LOC_POS_BY_GSM) {
            	GpsNum = "g";
            } else  if (MainInfo.GetInstance().getNaviControler().GetPosState() == NaviControler.LOC_POS_BY_WIFI) {
            	GpsNum = "w";
            }
        }    	
    	g.drawText(GpsNum, x, y, paint);		
	}
}
