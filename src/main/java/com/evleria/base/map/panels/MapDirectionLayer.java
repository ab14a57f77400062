/*
 * Shows a compass bitmap that follows the map view. When the visible flag is set, each draw tilts
 * the image about the X axis using the map controller's tilt, then turns it against the map's
 * angle, both about the view centre. With the flag clear, nothing is drawn at all.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.ImageView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController;

public class MapDirectionLayer extends ImageView {
	
	HelloMap map = NaviManager.getInstance().getMap();
	MapController controller = map.getController();
	/**
	 * Starts false, so the compass stays blank until setVisability(true). The flag is read only in
	 * onDraw.
	 */
	boolean visible = false;
	Bitmap compassBitmap;
	
	short offsetX=50;
	short offsetY=50;


	public MapDirectionLayer(Context context) {
		super(context);
		try {
			compassBitmap = BitmapFactory.decodeResource(EnaviAplication
					.getInstance().getResources(), R.drawable.ui_compass);
		} catch (Exception e) {
			compassBitmap = null;
		}
		
		
		if( compassBitmap != null){
			this.setImageBitmap(compassBitmap);
		}
	}
	
	
	@Override
    public void onDraw(Canvas canvas){
    	
    	if( visible == true ){
			// 开启抗锯齿和位图过滤
			canvas.save();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.translate(getWidth() / 2, getHeight() / 2);
			Matrix mat = new Matrix();
			Camera mCamera = new Camera();
			mCamera.save();
			// A tilt of 90 gives no X rotation, while a tilt of 30 gives (90 - 30) * 2 / 3 = 40
			// degrees.
			mCamera
					.rotateX((90 - controller.getTilt()) * 2 / 3);
			mCamera.getMatrix(mat);
			mCamera.restore();
			canvas.concat(mat);
			// 旋转地图
			canvas.rotate( - controller.getAngle());
			canvas.translate(-getWidth() / 2, -getHeight() / 2);
			super.onDraw(canvas);
			canvas.restore();
    		
    	}
    }
    public void setVisability(boolean visability) {
		if (this.visible != visability) {
			this.visible = visability;
		}
	}
}
