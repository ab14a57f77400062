/*
 * Draws its text on the canvas as a horizontally scrolling marquee instead of using TextView's own
 * text drawing. Callers set the colour, speed and view size first, then call init, which captures
 * the current text, measures it and places the baseline. startScroll and stopScroll only flip
 * isStarting and request a redraw. While scrolling, onDraw moves two copies of the text left by
 * the speed on each frame. The horizontal offset and the running flag survive an instance-state
 * save and restore.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends TextView{
	/**
     * 文本宽度
     */
    public float textLength = 0f;
    /**
     * 控件宽度
     */
    private float fltViewWidth = 0f;
    
    /**
     * 控件高度
     */
    private float fltViewHeight = 0f;
    
    /**
     * X轴位移
     */
    private float fltTextX = 0f;
    
    /**
     * X轴第二个文本位移
     */
    private float fltTextX2 = 0f;
    
    /**
     * 文本垂直位置
     */
    private float fltTextY  = 0f;
    /**
     * 速度
     */
    private float fltV;
    /**
     * 是否开始了
     */
    public boolean isStarting = false;
    
    private Paint mPaint = null;
    private String text = "";
    
    int nTextColor = Color.WHITE;
	

    
    public AutoScrollTextView(Context context) {
            super(context);
            initView();
    }
    
    public AutoScrollTextView(Context context, AttributeSet attrs){
            super(context, attrs);        
            initView();	
    }
    
    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle){
            super(context, attrs, defStyle);
            initView();
    }
    
    public void setScrollSpeed(float V)
    {
    	fltV = V;
    }
    
    /**
     * 设置文字颜色，需在init之前调用
     * @param nColor
     */
    @Override
    public void setTextColor(int nColor)
    {
    	// This does not call the superclass, so the colour reaches only mPaint, which is
    	// configured in init.
    	nTextColor = nColor;
    }
    
    /**
     * 设置控件宽高
     * @param fltWidth
     * @param fltHeight
     */
    public void setAspect(float fltWidth, float fltHeight)
    {
    	fltViewWidth = fltWidth;
		fltViewHeight = fltHeight;
    }
    
    private void initView(){
    	
    }

    /**
     * 需最后设置的TextView宽度，并初始化
     */
    public void init()
    {
    	mPaint = getPaint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(nTextColor);
		text = getText().toString();
		// textLength decides in onDraw whether the text moves at all; text set after init is not
		// picked up until init runs again.
		textLength = mPaint.measureText(text);
		
        fltTextX = 5f;
        // The second copy starts beyond the right edge, e.g. width 200 and text length 300 put it
        // at 500.
        fltTextX2 = fltViewWidth + textLength;
        //计算文字中心点（画文字时Y轴默认由下向上画）
   	 	fltTextY = (getTextSize() + getPaddingTop() + fltViewHeight) / 2.0f - 3;
    }
    
    /**
     * Stops now and restarts 800 ms later on the UI thread, so the stopped state is drawn meanwhile.
     */
    public void reset() {
		stopScroll();
		postDelayed(new Runnable() {
			public void run() {
				startScroll();
			}
		}, 800);
	}
    
    @Override
    public Parcelable onSaveInstanceState() {
        // Only the first copy's offset and the running flag are stored.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.textX = fltTextX;
        ss.isStarting = isStarting;
        return ss;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
    
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        fltTextX = ss.textX;
        isStarting = ss.isStarting;
    }
    
    public static class SavedState extends BaseSavedState {
        public boolean isStarting = false;
        public float textX = 0;
        SavedState(Parcelable superState) {
            super(superState);
        }
    
        private SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: the boolean array first, then the float. A
            // null or empty array leaves isStarting false.
            boolean [] b = in.createBooleanArray();
            if (b!=null && b.length > 0)
                isStarting = b[0];
            textX = in.readFloat();
        }
    
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{isStarting});
            out.writeFloat(textX);
        }
    
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in ) {
                return new SavedState(in);
            }
    
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
    
    /**
     * 开始滚动
     */
    public void startScroll() {
    	isStarting = true;
    	invalidate();
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
    	isStarting = false;
        invalidate();
    }

    /**
     * 绘制文字
     */
    @Override
    public void onDraw(Canvas canvas) {

    	
       if(!isStarting)
       { 
    	   canvas.drawText(text, fltTextX, fltTextY, mPaint);
       }
       else
       {
	       // Text no wider than the view stays put; the speed is in pixels per frame.
	       if (textLength > fltViewWidth) {
	     		  fltTextX -= fltV;
	              fltTextX2 -= fltV;
	            // Once the first copy's right end passes mid-view, the second copy takes its
	            // position and the first copy re-enters at the right edge. With width 200, text
	            // 300 and x starting at 5, this fires when x drops below -200: the copy at -201
	            // still shows its tail up to 99 while a new copy enters at 200.
	            if( (fltTextX + textLength) < (fltViewWidth/2) )
	            {
	              fltTextX2 = fltTextX;
	              fltTextX = fltViewWidth;
	            }
	       }
	       canvas.drawText(text, fltTextX, fltTextY, mPaint);
	       canvas.drawText(text, fltTextX2, fltTextY, mPaint);                      
       }
       // Requesting another draw from inside onDraw keeps frames coming continuously, even while
       // scrolling is stopped.
       invalidate();
      }

}
