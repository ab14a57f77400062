/*
 * Forwards each size change to an optional OnResizeListener after the superclass has handled it,
 * passing the new and old width and height.
 */
package com.evleria.chat.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
	
	public interface OnResizeListener{
		void onResize(int w, int h, int oldw,int oldh);
	}

	private OnResizeListener resizeListener ;
	public void setOnResizeListener (OnResizeListener listener){
		resizeListener = listener;
	}
	
	public ResizeLayout(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without a listener, changes pass silently. On the first layout the old width and height
		// arrive as 0.
		if(resizeListener != null){
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}
}
