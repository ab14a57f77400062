/*
 * Builds the map screen: a white, centred LinearLayout holding one TouchView that shows the city's
 * map bitmap. The constructor reads the screen size, loads the city into the SubwayMap singleton
 * and decodes the bitmap from the passed map. When a bitmap comes back, it creates the TouchView
 * with the bitmap size doubled. The layout owns the bitmap and recycles it in recycleBitmap or
 * when it is detached from the window. refreshScreenSize re-fits the TouchView to the current
 * display metrics.
 */
package com.evleria.subway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleria.base.EnaviAplication;

public class ViewArea extends LinearLayout {

    private TouchView image ;
    private DisplayMetrics metrics ;
    private int screenWidth ,screenHeight ;
    private int bitmapWidth = 0, bitmapHeight = 0 ;
    private Bitmap bitmap = null ;
    private Handler handler;
    private int marginX ,marginY ;

	public ViewArea(Context context,  int cityId,SubwayMap m_Map, Handler handler) {
		super(context);
		
		setBackgroundColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		this.handler = handler ;
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        // The singleton's loadCity runs before decodeBitmap is called on the passed map.
        SubwayMap.getInstance().loadCity(cityId);
        bitmap = m_Map.decodeBitmap();
        // If decoding yields null, no TouchView is created, so getImage returns null and
        // refreshScreenSize does nothing.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // The doubled dimensions match TouchView, which halves them for the image size and
            // uses the full values as its zoom-out limit.
            image = new TouchView(context, m_Map, screenWidth, screenHeight,bitmap.getWidth()*2, bitmap.getHeight()*2, cityId);
            image.setHandler(handler);
            image.setImageBitmap(bitmap);
            image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            this.addView(image);
        }
	}
	
	public TouchView getImage(){
		return image ;
	}
	
	public int getBitmapW() {
        return bitmapWidth;
    }

    public int getBitmapH() {
        return bitmapHeight;
    }
    public void refreshScreenSize() {
    	
    	DisplayMetrics dm = EnaviAplication.getInstance().getResources().getDisplayMetrics();
    	this.screenWidth = dm.widthPixels;
    	this.screenHeight = dm.heightPixels;
    	
        if(image != null) {
        	image.fitToScreen(screenWidth, screenHeight);
        }
    }
	
	public void setHandler(Handler handler) {
		this.handler=handler;
	}
	/**
	 * After recycling, the field is set to null, so repeated calls and the later detach skip it.
	 */
	public void recycleBitmap() {
        if (bitmap != null) {
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
        }
    }
	
	@Override
    protected void onDetachedFromWindow() {
        if (bitmap != null) {
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
        }
        super.onDetachedFromWindow();
    }
}
