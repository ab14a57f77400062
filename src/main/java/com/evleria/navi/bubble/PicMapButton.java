/*
 * Draws a Button's background as a stretchable balloon pieced together from separate corner, edge,
 * centre and arrow images, and tints it while the button is pressed or focused. The constructor
 * loads every piece and gives each corner, each edge and the arrow half its intrinsic size. set(w,
 * h) then stores the balloon size, and build stretches the four edges and the centre to fill the
 * space between the 11-pixel corner offsets. Call set before the balloon is shown, since the
 * centre has no bounds until build runs. drawableStateChanged picks a state, and setState applies
 * or clears a multiply colour filter on every piece.
 */
package com.evleria.navi.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.evleria.R;

public class PicMapButton extends Button {
	private MapFocusDrawable m_Background;
	
	public PicMapButton(Context context) {
		super(context);
		m_Background = new MapFocusDrawable(context);		
		super.setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	public void set(int w,int h) {
		m_Background.m_iWidth = w;
		m_Background.m_iHeight = h;
		m_Background.build();
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressed and focused map to the same tinted state; anything else clears the tint.
		if (this.isPressed())
			m_Background.setState(MapFocusDrawable.STATE_PRESSED);
		else if (this.hasFocus())
			m_Background.setState(MapFocusDrawable.STATE_PRESSED);
		else
			m_Background.setState(MapFocusDrawable.STATE_DEFAULT);
		// The filters change the pieces but not this drawable's bounds, so invalidateSelf requests
		// a redraw to show the new tint.
		m_Background.invalidateSelf();	
	}
	
	private static class MapFocusDrawable extends Drawable {
		private float m_iWidth = 0.0F;
		private float m_iHeight = 0.0F;
	    public static final int STATE_DEFAULT = 0;
	    public static final int STATE_PRESSED = 1;

		private int m_iState = 0;
		// 气泡的各个部分图片
		private Drawable m_Balloon_Left = null, m_Balloon_Right = null,
						 m_Balloon_Upper = null,m_Balloon_Lower = null,
						 m_Balloon_ll = null, m_Balloon_lr = null,
						 m_Balloon_ul = null, m_Balloon_ur = null,
						 m_Balloon_arrow = null, m_Balloon_center = null;
		
		MapFocusDrawable(Context context) {
			m_Balloon_Left = context.getResources().
					getDrawable(R.drawable.balloon_left);
			m_Balloon_Right = context.getResources().
		    		getDrawable(R.drawable.balloon_right);
			m_Balloon_Upper = context.getResources().
		    		getDrawable(R.drawable.balloon_upper);
			m_Balloon_Lower = context.getResources().
		    		getDrawable(R.drawable.balloon_lower);
			m_Balloon_ll = context.getResources().
	    			getDrawable(R.drawable.balloon_ll);		
			m_Balloon_lr = context.getResources().
					getDrawable(R.drawable.balloon_lr);
			m_Balloon_ul = context.getResources().
					getDrawable(R.drawable.balloon_ul);
			m_Balloon_ur = context.getResources().
					getDrawable(R.drawable.balloon_ur);
			m_Balloon_arrow = context.getResources().
					getDrawable(R.drawable.balloon_arrow);
			m_Balloon_center = context.getResources().
					getDrawable(R.drawable.balloon_center);
			
			// Half-size bounds for every piece but the centre; the corners and the arrow keep
			// them, while build later replaces each edge's stretched dimension.
			m_Balloon_Left.setBounds(0, 0, m_Balloon_Left.getIntrinsicWidth()/2,m_Balloon_Left.getIntrinsicHeight()/2);
			m_Balloon_Right.setBounds(0, 0, m_Balloon_Right.getIntrinsicWidth()/2,m_Balloon_Right.getIntrinsicHeight()/2);
			m_Balloon_Upper.setBounds(0, 0, m_Balloon_Upper.getIntrinsicWidth()/2,m_Balloon_Upper.getIntrinsicHeight()/2);
			m_Balloon_Lower.setBounds(0, 0, m_Balloon_Lower.getIntrinsicWidth()/2,m_Balloon_Lower.getIntrinsicHeight()/2);
			m_Balloon_ll.setBounds(0, 0, m_Balloon_ll.getIntrinsicWidth()/2,m_Balloon_ll.getIntrinsicHeight()/2);
			m_Balloon_lr.setBounds(0, 0, m_Balloon_lr.getIntrinsicWidth()/2,m_Balloon_lr.getIntrinsicHeight()/2);
			m_Balloon_ul.setBounds(0, 0, m_Balloon_ul.getIntrinsicWidth()/2,m_Balloon_ul.getIntrinsicHeight()/2);
			m_Balloon_ur.setBounds(0, 0, m_Balloon_ur.getIntrinsicWidth()/2,m_Balloon_ur.getIntrinsicHeight()/2);
			m_Balloon_arrow.setBounds(0, 0, m_Balloon_arrow.getIntrinsicWidth()/2,m_Balloon_arrow.getIntrinsicHeight()/2);
		}
		
		public void draw(Canvas canvas) {
			// Pieces are placed with 11-pixel offsets from each side, where the corners end and
			// the edges begin; for set(100, 60) the centre is at (11, 11), the right column at x =
			// 89 and the bottom row at y = 49.
			int _VTop = 0, _VLeft = 0;
			
			// 处理底色
			drawAt(canvas, m_Balloon_center, 11, 11);
			
			// 处理左列：左上角、左边、左下角
			drawAt(canvas, m_Balloon_ul, _VLeft, _VTop);
			drawAt(canvas, m_Balloon_Left, _VLeft, _VTop + 11);
			drawAt(canvas, m_Balloon_ll, _VLeft, m_iHeight - 11);
			
			// 处理上下边
			drawAt(canvas, m_Balloon_Upper, _VLeft + 11, _VTop);
			drawAt(canvas, m_Balloon_Lower, _VLeft + 11, m_iHeight - 11);

			// 处理右列：右上角、右边、右下角
			drawAt(canvas, m_Balloon_ur, m_iWidth - 11, _VTop);
			drawAt(canvas, m_Balloon_Right, m_iWidth - 11, _VTop + 11);
			drawAt(canvas, m_Balloon_lr, m_iWidth - 11, m_iHeight - 11);

			// 画箭头
			drawAt(canvas,m_Balloon_arrow, m_iWidth / 2 - m_Balloon_arrow.getIntrinsicWidth()/4,m_iHeight - 11);
		}
		
	    private void drawAt(Canvas canvas, Drawable drawable, float x, float y) {
	        canvas.save();
	        canvas.translate(x, y);
	        drawable.draw(canvas);
	        canvas.restore();
	    }

		public int getOpacity() {
			return 0;
		}

		public void setAlpha(int alpha) {
		}

		public void setColorFilter(ColorFilter cf) { }

	    /**
	     * This is an int overload separate from Drawable.setState(int[]); STATE_PRESSED multiplies
	     * every piece by one fixed colour, and any other value clears the filters.
	     */
	    public void setState(int stat) {
	    	m_iState = stat;
	    	switch(m_iState){
	    	case STATE_PRESSED:
	    		m_Balloon_Left.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_Right.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_Upper.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_Lower.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_ll.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_lr.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_ul.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_ur.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_arrow.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		m_Balloon_center.setColorFilter(Color.argb(255, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
	    		break;
	    	default:
	    		m_Balloon_Left.clearColorFilter();
	    		m_Balloon_Right.clearColorFilter();
	    		m_Balloon_Upper.clearColorFilter();
	    		m_Balloon_Lower.clearColorFilter();
	    		m_Balloon_ll.clearColorFilter();
	    		m_Balloon_lr.clearColorFilter();
	    		m_Balloon_ul.clearColorFilter();
	    		m_Balloon_ur.clearColorFilter();
	    		m_Balloon_arrow.clearColorFilter();
	    		m_Balloon_center.clearColorFilter();
	    		break;
	    	}
	    }
		
		public int getIntrinsicWidth() {
			return (int)Math.ceil(m_iWidth);
		}

		public int getIntrinsicHeight() {
			// Reports 11 pixels past m_iHeight, leaving room under the bottom row, which starts at
			// m_iHeight - 11 together with the arrow.
			return (int)Math.ceil(m_iHeight + 11);
		}

		private void build() {
			// Edges and centre stretch across the space left by two 11-pixel offsets; for set(100,
			// 60) the top and bottom edges get width 78, the sides get height 38, and the centre
			// is 78 by 38.
			m_Balloon_Left.setBounds(0, 0, m_Balloon_Left.getIntrinsicWidth()/2,(int) m_iHeight-22);
			m_Balloon_Right.setBounds(0, 0, m_Balloon_Right.getIntrinsicWidth()/2, (int) m_iHeight-22);
			m_Balloon_Upper.setBounds(0, 0, (int) m_iWidth - 22, m_Balloon_Upper.getIntrinsicHeight()/2);
			m_Balloon_Lower.setBounds(0, 0, (int) m_iWidth - 22, m_Balloon_Lower.getIntrinsicHeight()/2);
			m_Balloon_center.setBounds(0, 0, (int) m_iWidth - 22, (int) m_iHeight - 22); 
		}
	}
}
