/*
 * Shows a title and a snippet inside a TextView by drawing them on a custom background drawable
 * instead of through the TextView's own text. setText hands both strings to the nested drawable
 * and calls buildText, which measures them and sets the drawable's intrinsic width and height.
 * draw then paints a divider at the top, followed by the title and then the snippet, each wrapped
 * to m_iMaxWidth. countLines breaks text exactly as drawTextWithPaint does, so the computed height
 * matches the drawn lines. The width limits are read by buildText, so set them before setText if
 * the measured size should follow them.
 */
package com.evleria.navi.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.evleria.navi.FontSizeManager;

public class FixedInfoView extends TextView{
	private MapFocusDrawable m_Background;
	public FixedInfoView(Context context) {
		super(context);
		m_Background = new MapFocusDrawable(context);		
		super.setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	@Override
	public void setMaxWidth(int max) {
		super.setMaxWidth(max);
		// The limit also goes to the drawable, where it is both the wrap width for each line and
		// the upper clamp on the measured width.
		m_Background.m_iMaxWidth = max;
	}
	
	@Override
	public void  setMinWidth  (int min) {
		m_Background.m_iMinWidth = min;
	}
	
	public void setText(CharSequence title, CharSequence snippet) {
		m_Background.m_Text = title;
		m_Background.m_Snippet = snippet;
		// buildText measures both strings, so it runs only after both are assigned.
		m_Background.buildText();
		// 滚动
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
    public float getMaxWidth_2()    {
    	return m_Background.m_iMaxWidth;
    }
	private static class MapFocusDrawable extends Drawable {
		private CharSequence m_Text, m_Snippet;
		private TextPaint m_TextPaint = new TextPaint(); 	// 画Title的画笔
		private TextPaint m_DiscPaint = new TextPaint();
		private int m_iMaxWidth = FontSizeManager.BUBBLEWIDTH;
		private int m_iMinWidth = 60;
		private float m_iWidth = m_iMinWidth;
		private float m_iHeight = 0.0F;
		private final int TOP = 0;
		private final int BOTTOM = 5;
		private final int MARGIN_RIGHT = 10;
		private final int MARGIN_LEFT = MARGIN_RIGHT;		
		private static final int TEXTSPACE = 4;		
		private Drawable m_TextDivider = null;
		private int divider_h = 0;//分隔条的高度
		
	    public static final int STATE_DEFAULT = 0;
	    public static final int STATE_PRESSED = 1;

		MapFocusDrawable(Context context) {
			m_TextPaint.setAntiAlias(true);
			m_TextPaint.setTextSize(FontSizeManager.SMALLSIZE);
			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(FontSizeManager.SMALLSIZE);
			
		    m_TextDivider = context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);

		    // Divider height plus the TEXTSPACE gap; draw skips this much before the title, and
		    // buildText adds it to the total height.
		    divider_h = (m_TextDivider .getIntrinsicHeight()+TEXTSPACE);
		}
		
		public void draw(Canvas canvas) {
			int _VTop = TOP;

			// 画分隔条
			drawAt(canvas, m_TextDivider, 0, _VTop);
			_VTop += divider_h;
			
			// 画点名
	        _VTop = drawTextWithPaint(canvas,m_Text,m_TextPaint ,_VTop);

	        // 画分类
	        drawTextWithPaint(canvas,m_Snippet,m_DiscPaint ,_VTop);
		}
		
	    private void drawAt(Canvas canvas, Drawable drawable, float x, float y) {
	        canvas.save();
	        canvas.translate(x, y);
	        drawable.draw(canvas);
	        canvas.restore();
	    }

		// 换行的画法
	    private int drawTextWithPaint(Canvas canvas, CharSequence text, TextPaint textPaint,
	    		int top) {
	        if (text != null) {
	        	for(int start=0;start<text.length();){
		        	// breakText counts how many characters from start fit within m_iMaxWidth; each
		        	// line's baseline sits one text size below top, and top then advances by the
		        	// text size plus TEXTSPACE.
		        	int count = textPaint.breakText(text,start,text.length(),true,m_iMaxWidth,null);
		        	canvas.drawText(text,start,start+count,MARGIN_LEFT,(top+textPaint.getTextSize()),textPaint);
		        	top += textPaint.getTextSize()+TEXTSPACE;
		        	start += count;
	        	}
	        }
	        // Returns the y below the last line, so the snippet starts under the title; null text
	        // leaves top unchanged.
	        return top;
	    }		
		
		public int getOpacity() {
			return 0;
		}

		public void setAlpha(int alpha) {
		}

		public void setColorFilter(ColorFilter cf) { }

		public int getIntrinsicWidth() {
			return (int)Math.ceil(m_iWidth);
		}

		public int getIntrinsicHeight() {
			return (int)Math.ceil(m_iHeight);
		}

		// Counts lines the same way drawTextWithPaint breaks them.
		private int countLines(CharSequence text, TextPaint textPaint) {
			int lines = 0;
			if (text != null) {
				for (int start = 0; start < text.length(); lines++)
					start += textPaint.breakText(text, start, text.length(), true, m_iMaxWidth, null);
			}
			return lines;
		}

		private void buildText(){
			m_iWidth = 0.0F;
	        m_iHeight = 0.0F;
	        float textwidth = 0.0F;	
	        float snippetwidth = 0.0F; 

			// 计算Title,address
	        if (m_Text != null) 
	        	textwidth = m_TextPaint.measureText(m_Text.toString());
	        
	        if (m_Snippet != null) 
	        	snippetwidth = m_DiscPaint.measureText(m_Snippet.toString());
	        
	        // 得到文字的最大宽度
	        m_iWidth = textwidth;
	        if(m_iWidth < snippetwidth)
        		m_iWidth = snippetwidth;
	        
	        m_iWidth += MARGIN_LEFT;
	        
	        // 设置最小和最大宽度
			if(m_iWidth > m_iMaxWidth)
				m_iWidth = m_iMaxWidth;
			// Example: a title 120 wide, a snippet 80 wide, max 200 and min 60: the wider 120 plus
			// the left margin gives 130, which is within both bounds, and the right margin below
			// makes it 140.
			if(m_iWidth < m_iMinWidth)
				m_iWidth = m_iMinWidth;
			
			// 计算高度
			m_iHeight += countLines(m_Text, m_TextPaint)*(m_TextPaint.getTextSize() + TEXTSPACE); 
			m_iHeight += countLines(m_Snippet, m_DiscPaint)*(m_DiscPaint.getTextSize() + TEXTSPACE);
			
			m_iWidth += MARGIN_RIGHT;// 右边漏点空隙
			m_iHeight += BOTTOM;// 高度加下边距
			m_iHeight += divider_h;
			// 调整分隔条画出点
			m_TextDivider.setBounds(0, 0, (int)m_iWidth,m_TextDivider.getIntrinsicHeight());
		}
	}
}
