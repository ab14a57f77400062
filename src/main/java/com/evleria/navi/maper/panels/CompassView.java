/*
 * A view that paints its background and, while drawing is enabled, a compass needle bitmap rotated
 * about a fixed pivot. The constructor offsets x and y by the pivot (14,27) from half the north
 * panel size, so the pivot lands on the panel centre. For example, a 100x120 panel gives x=36 and
 * y=33, which puts the pivot at (50,60).
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.evleria.R;

public class CompassView extends View 
{
	private Context mContext;
	private Paint	paint = new Paint();
	private int nAngle=180;
	//bitmap for the compass needle
	private Bitmap m_bmCompass=null;
	private boolean m_bDraw=false;
	private int x,y;
	//constructor
	public CompassView(Context context)
	{
		super(context);
		mContext = context;
		x = mContext.getResources().getDrawable(R.drawable.ui_panel_north_1).getIntrinsicWidth()/2-14;

		y = mContext.getResources().getDrawable(R.drawable.ui_panel_north_1).getIntrinsicHeight()/2-27;
		try{
			m_bmCompass = BitmapFactory.decodeResource(getResources(),R.drawable.ui_panel_north_compass);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public void SetDraw(boolean bIn)
	{
		m_bDraw=bIn;
	}
	
	public void setnAngle(int angle) {
		// The angle is reversed and wrapped; 90 becomes 270, and 0 or 360 become 0. The extra 360
		// keeps the result non-negative for inputs up to 720.
		nAngle = (360 - angle + 360) % 360; 	
	}
	
    @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	// The measure specs are ignored; the view's size is always its background's minimum size.
    	super.setMeasuredDimension(getBackground().getMinimumWidth(), getBackground().getMinimumHeight());
    	
	}
	@Override
	protected void onDraw(Canvas g) {
		getBackground().draw(g);
		if (m_bDraw)
		{
			// Save and restore keep the translation from carrying over to later drawing on the
			// same canvas.
			g.save();
			g.translate(x, y);
			Matrix matrix = new Matrix();
			matrix.setRotate(nAngle,14,27);
			g.drawBitmap(m_bmCompass, matrix, paint);		
			g.restore();
		}
	}	
}
