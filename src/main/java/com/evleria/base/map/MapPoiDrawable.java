/*
 * Draws a numbered POI marker: a balloon image whose bottom center sits at the origin, with the
 * number in bold blue text centered half the balloon's height above it. Everything is drawn in
 * draw through drawAt, inside a canvas save and restore.
 */
package com.evleria.base.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.evleria.R;

/**
 *@see POI Drawable(文字+气泡)
 *
 */
public class MapPoiDrawable extends Drawable
{
    /**
     * The number shown; callers pass the list index plus one.
     */
    private int m_Position = 0;
    private Drawable m_Balloon = null;
    private float m_iWidth = 0.00f;
    private float m_iHeight = 0.00f;
    private Context m_Context = null;

    /**
     * @see 构造
     * @param ctx
     * @param position  POI在列表中的编号
     */
    MapPoiDrawable(Context ctx, int position)
    {
    	m_Context = ctx;
        m_Position = position;
        m_Balloon = ctx.getResources().getDrawable(R.drawable.ui_poi_icon);
        m_Balloon.setBounds(-m_Balloon.getIntrinsicWidth() / 2, -m_Balloon.getIntrinsicHeight(),
        						m_Balloon.getIntrinsicWidth() / 2, 0);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Draw the element in the place.
        drawAt(canvas, m_Balloon, 0, 0);
    }

    private void drawAt(Canvas canvas, Drawable drawable, float xOff, float yOff)
    {
    	// Use a paint and canvas translation to get where we want.
        Paint paint = new Paint();

        // Translate to location and draw.
        canvas.save();
        // draw passes 0, 0, so no shift is applied; save and restore keep the translation from
        // affecting later drawing.
        canvas.translate(xOff, yOff);
        
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(59, 140, 253));
        paint.setFakeBoldText(true);
        // 12sp is converted to pixels with the display metrics, so the text follows the user's
        // font scale.
        int pixelSize = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, m_Context.getResources().getDisplayMetrics());
        paint.setTextSize(pixelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        	
        drawable.draw(canvas);
        // Baseline at minus half the balloon height, e.g. y = -30 for a 60-pixel balloon.
        canvas.drawText("" + m_Position, 0, -m_Balloon.getIntrinsicHeight() / 2, paint);
        
        canvas.restore();
    }

	/**
	 * Alpha and color filter requests have no effect on this drawable.
	 */
	@Override
	public void setAlpha(int alpha) {
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	
	@Override
	public int getOpacity() {
		return 0;
	}
  
}
