/*
 * Builds a horizontal list row in code: an optional icon, then a title and a single-line marquee
 * content text side by side, with an optional smaller hint line beneath them. The content and hint
 * widths are capped from the screen width so the marquee scrolls instead of wrapping. Everything
 * is set up in the constructor and the view keeps no state afterwards.
 */
package com.evleria.feedback;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.base.AlwaysMarqueeTextView;

public class SelectItemMarqueeView extends LinearLayout 
{
    /**
     * Minimum height applied to the title row only when there is no hint.
     */
    private int minHeight  = 100;
    ImageView iconView;
    public SelectItemMarqueeView(Context context, Drawable icon, String title, String content, String hint, boolean showArrow, int bkroundId, int textColor, boolean isLand)
    {
        super(context);
        // Passing -1 keeps the default background.
        if (bkroundId != -1) 
        {
            setBackgroundResource(bkroundId);
        }
        iconView = new ImageView(context);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        
        if(icon != null)
        {
        	ImageView ii = new ImageView(context);
        	ii.setImageDrawable(icon);
        	ii.setPadding(0, 2, 5, 2);
        	addView(ii, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
      //textview长度计算
        int maxTextlength = 0;
        int displayWitdth = 0;
        // Width budget is screen width minus 10 px, halved first in landscape when isLand is set;
        // for a 1280 px landscape screen with isLand that gives 640 - 10 = 630.
        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)
        {
        	if (isLand) {
        		//宽度为屏幕的一半
            	displayWitdth = context.getResources().getDisplayMetrics().widthPixels/2 - 10;
			}else {
				displayWitdth = context.getResources().getDisplayMetrics().widthPixels - 10;
			}
        	
		}
        else {
        	displayWitdth = context.getResources().getDisplayMetrics().widthPixels - 10;
		}
    	maxTextlength = displayWitdth ;
        
        // An icon takes its own width plus 10 more; a 48 px icon turns 630 into 572.
        if(icon != null)
        	maxTextlength -= icon.getIntrinsicWidth()+10;
        
        TextView titleTxt = new TextView(context);
        
        AlwaysMarqueeTextView contentTxt = new AlwaysMarqueeTextView(context);
        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.addView(titleTxt, new LinearLayout.LayoutParams(
                   LinearLayout.LayoutParams.WRAP_CONTENT,
                   LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.addView(contentTxt, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only exactly opaque black is applied; any other colour leaves the default text colour.
        if (textColor == 0xFF000000)
        {
            titleTxt.setTextColor(textColor);
            contentTxt.setTextColor(textColor);
        }
        titleTxt.setText(title);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleTxt.setSingleLine();
        
        contentTxt.setText(content);
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        
        maxTextlength -= titleTxt.getWidth();
        
        contentTxt.setMaxWidth(maxTextlength);
        contentTxt.setSingleLine();
        // Single line plus marquee ellipsizing, together with the width cap, lets long content
        // scroll rather than wrap.
        contentTxt.setEllipsize(TruncateAt.MARQUEE);
        
        // A blank or null hint puts the title row straight in this view; otherwise title row and
        // hint are stacked in a vertical container.
        if (hint == null || hint.trim().equals(""))
        {
            ll.setMinimumHeight(minHeight);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            addView(ll, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            LinearLayout tContainer = new LinearLayout(context);
            tContainer.setOrientation(LinearLayout.VERTICAL);
            tContainer.setGravity(Gravity.CENTER_VERTICAL);
            tContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            tContainer.addView(ll, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            
            TextView hintTxt = new TextView(context);
            if (textColor == 0xFF000000)
            {
            	hintTxt.setTextColor(textColor);
            }
            hintTxt.setText(hint);
            hintTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // Reuses the same width cap as the content so the hint is no wider than the text above
            // it.
            hintTxt.setMaxWidth(maxTextlength);
            hintTxt.setEllipsize(TruncateAt.MARQUEE);
            tContainer.addView(hintTxt, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            addView(tContainer);
        }
    }
}
