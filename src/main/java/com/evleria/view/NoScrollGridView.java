/*
 * Lays out a GridView at the full height of all its rows, so it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.evleria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView{
	
	public NoScrollGridView(Context context){
		super(context);
	}
	
	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public NoScrollGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

		    // The top two bits of a measure spec hold its mode, so the size is shifted to fit in
		    // the remaining bits.
		    int expandSpec = MeasureSpec.makeMeasureSpec(  
		            Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
		    super.onMeasure(widthMeasureSpec, expandSpec);  
 
	}

}
