/*
 * Draws a button whose background is a balloon frame built from ten resource drawables: four
 * corners, four edges, a centre fill and a bottom arrow. set(referX, referY) stores a size and
 * build() pads it and stretches the edges and centre to fit; draw() then places every piece by
 * translating the canvas. drawableStateChanged() maps the button's pressed or focused state onto
 * the drawable's setState(int), which puts a multiply colour filter on every piece, and then asks
 * for a redraw. Until set() is called the frame size is zero.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.Button;

import com.evleria.R;

public class PicMapButton extends Button{
	

	//地图按钮外框画图drawable
	private static class MapFocusDrawable extends Drawable{
		/**
		 * Starting text sizes: 23 for the title paint and 18 for the text and description paints.
		 * The button's setTitleTextSize, setTextSize and setDiscriptionTextSize replace them.
		 */
		private final static int TITLESIZE = 23;
		private final static int NAMESIZE = 18;
		//文字区域画笔
		private TextPaint m_TitlePaint = new TextPaint();
		private TextPaint m_TextPaint = new TextPaint();
		//文字区域信息
		private TextPaint m_DiscPaint = new TextPaint();
		/**
		 * Frame size in pixels. It stays 0 until set() stores the caller's size and build() pads
		 * it, and draw() and both intrinsic-size getters read it.
		 */
		private float m_iWidth = 0;
		private float m_iHeight = 0;
		/**
		 * Holds the last value given to setState(int); any value other than STATE_PRESSED clears
		 * the tint.
		 */
		private int m_iState = PicMapButton.MapFocusDrawable.STATE_DEFAULT;
		//分隔线
		private Drawable m_TextDivider = null;
		private Drawable m_Balloon_Left = null;
		private Drawable m_Balloon_Right = null;
		private Drawable m_Balloon_Upper = null;
		private Drawable m_Balloon_Lower = null;
		private Drawable m_Balloon_ll = null;
		private Drawable m_Balloon_lr = null;
		private Drawable m_Balloon_ul = null;
		private Drawable m_Balloon_ur = null;
		private Drawable m_Balloon_arrow = null;	  			
		private Drawable m_Balloon_center = null;	  			
		
		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = 1;
		
		MapFocusDrawable(Context context){
			m_TitlePaint.setAntiAlias(true);
			m_TitlePaint.setTextSize(TITLESIZE);
			m_TextPaint.setAntiAlias(true);
			m_TextPaint.setTextSize(NAMESIZE);	
			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(NAMESIZE);					
			m_TextDivider = context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
			m_Balloon_Left =context.getResources().getDrawable(R.drawable.balloon_left);
			m_Balloon_Right =context.getResources().getDrawable(R.drawable.balloon_right);
			m_Balloon_Upper =context.getResources().getDrawable(R.drawable.balloon_upper);
			m_Balloon_Lower =context.getResources().getDrawable(R.drawable.balloon_lower);			
			m_Balloon_ll =context.getResources().getDrawable(R.drawable.balloon_ll);
			m_Balloon_lr =context.getResources().getDrawable(R.drawable.balloon_lr);
			m_Balloon_ul =context.getResources().getDrawable(R.drawable.balloon_ul);
			m_Balloon_ur =context.getResources().getDrawable(R.drawable.balloon_ur);
			m_Balloon_arrow = context.getResources().getDrawable(R.drawable.balloon_arrow);
			m_Balloon_center = context.getResources().getDrawable(R.drawable.balloon_center);
			// Each piece is bounded at half its intrinsic size, so a 22 px wide image would be
			// drawn 11 px wide. build() later replaces the stretched dimension of the four edges.
			m_Balloon_Left.setBounds(0, 0, m_Balloon_Left.getIntrinsicWidth()/2, m_Balloon_Left.getIntrinsicHeight()/2 );
			m_Balloon_Right.setBounds(0, 0, m_Balloon_Right.getIntrinsicWidth()/2, m_Balloon_Right.getIntrinsicHeight()/2 );
			m_Balloon_Upper.setBounds(0, 0, m_Balloon_Upper.getIntrinsicWidth()/2, m_Balloon_Upper.getIntrinsicHeight()/2 );
			m_Balloon_Lower.setBounds(0, 0, m_Balloon_Lower.getIntrinsicWidth()/2, m_Balloon_Lower.getIntrinsicHeight()/2 );
			m_Balloon_ll.setBounds(0, 0, m_Balloon_ll.getIntrinsicWidth()/2, m_Balloon_ll.getIntrinsicHeight()/2 );
			m_Balloon_lr.setBounds(0, 0, m_Balloon_lr.getIntrinsicWidth()/2, m_Balloon_lr.getIntrinsicHeight()/2 );
			m_Balloon_ul.setBounds(0, 0, m_Balloon_ul.getIntrinsicWidth()/2, m_Balloon_ul.getIntrinsicHeight()/2 );
			m_Balloon_ur.setBounds(0, 0, m_Balloon_ur.getIntrinsicWidth()/2, m_Balloon_ur.getIntrinsicHeight()/2 );
			// The centre piece gets no bounds here; build() is what sizes it to the interior.
			m_Balloon_arrow.setBounds(0, 0, m_Balloon_arrow.getIntrinsicWidth()/2, m_Balloon_arrow.getIntrinsicHeight()/2 );
		}

		@Override
		public void draw(Canvas canvas) {	
			// The centre is drawn first so that the edges and corners paint over its borders. The
			// 11 px offsets place the edge pieces just inside the corners.
			this.drawAt(canvas, m_Balloon_center, 11, 11);
			//边框与四个角
			this.drawAt(canvas, m_Balloon_ul, 0, 0);
			this.drawAt(canvas, m_Balloon_Left, 0, 11);
			this.drawAt(canvas, m_Balloon_ll, 0, m_iHeight-11);
			this.drawAt(canvas, m_Balloon_Upper, 11, 0);
			this.drawAt(canvas, m_Balloon_Lower, 11, m_iHeight - 11);			
			this.drawAt(canvas, m_Balloon_ur, m_iWidth-11, 0);
			this.drawAt(canvas, m_Balloon_Right, m_iWidth-11, 11);
			this.drawAt(canvas, m_Balloon_lr, m_iWidth-11, m_iHeight-11);
			//底部小角
			this.drawAt(canvas, m_Balloon_arrow, m_iWidth/2 - m_Balloon_arrow.getIntrinsicWidth()/4, m_iHeight-11);
		}
		
		/**
		 * Translating a saved canvas moves a piece whose bounds start at 0,0 without changing
		 * those bounds; restore() keeps the offset from leaking into the next piece.
		 */
		private void drawAt(Canvas canvas, Drawable picture, float offX, float offY)
		{
			canvas.save();
			canvas.translate(offX, offY);
			picture.draw(canvas);
			canvas.restore();			
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		/**
		 * This int overload is separate from Drawable.setState(int[]). STATE_PRESSED multiplies
		 * every piece by one opaque colour, so white areas take that colour and dark areas stay
		 * dark; any other value removes the filters.
		 */
		public void setState(int stat)
		{
			m_iState = stat;
			switch(m_iState)
			{
			case STATE_PRESSED:
				m_Balloon_Left.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_Right.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_Upper.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_Lower.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_ll.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_lr.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_ul.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_ur.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_arrow.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_center.setColorFilter(Color.argb(0xff, 0xff, 0xc7, 0), PorterDuff.Mode.MULTIPLY);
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
		/**
		 * Filters set on the drawable as a whole are ignored; tinting happens per piece in
		 * setState(int).
		 */
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
		
		public int getIntrinsicWidth()
		{	
			return (int)Math.ceil(m_iWidth);	
		}
		
		public int getIntrinsicHeight()
		{
			// The reported height is 25 px taller than the frame, which leaves room below the
			// bottom edge row where the arrow is drawn.
			return (int) Math.ceil(m_iHeight)+25;
		}
		
		/**
		 * build() adds to the stored size, so it expects set() to have assigned a fresh size just
		 * before it.
		 */
		private void build()
		{
			// For set(100, 40) the frame becomes 121 by 55. The upper and lower edges and the
			// centre become 99 wide and the side edges 33 tall, which leaves 11 px at each end for
			// the corners.
			m_iWidth += 21;
			m_iHeight += 15;
			m_Balloon_Left.setBounds(0, 0, m_Balloon_Left.getIntrinsicWidth()/2, (int)m_iHeight -22 );
			m_Balloon_Right.setBounds(0, 0, m_Balloon_Right.getIntrinsicWidth()/2, (int)m_iHeight -22 );
			m_Balloon_Upper.setBounds(0, 0, (int)m_iWidth-22, m_Balloon_Upper.getIntrinsicHeight()/2 );
			m_Balloon_Lower.setBounds(0, 0, (int)m_iWidth-22, m_Balloon_Lower.getIntrinsicHeight()/2 );
			m_Balloon_center.setBounds(0, 0, (int)m_iWidth-22, (int)m_iHeight-22);
			m_TextDivider.setBounds(0, 0, (int)m_iWidth, m_TextDivider.getIntrinsicHeight());
		}
		
	}

	private MapFocusDrawable m_Background;
	
	public PicMapButton(Context context) {
		super(context);
		m_Background = new MapFocusDrawable(context);
		this.setBackgroundDrawable(m_Background);
		// An int[] argument resolves to the inherited Drawable.setState(int[]), not the int
		// overload, so no tint is applied until drawableStateChanged() runs.
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	/**
	 * The button must call this before the background draws at a usable size, and must call it
	 * again whenever the size changes.
	 */
	public void set(int referX, int referY)
	{
		m_Background.m_iWidth = referX;
		m_Background.m_iHeight = referY;
		m_Background.build();
	}
	
	/**
	 * 设置标题文字大小
	 * @param size 大小
	 */
	public void setTitleTextSize(float size)
	{
		// This only changes the title paint held by the background drawable; the button's own text
		// size is left alone.
		m_Background.m_TitlePaint.setTextSize(size);
	}
	
	@Override
	public void setTextSize(float size)
	{
		super.setTextSize(size);
		// The same size goes to both the button's own text and the drawable's text paint.
		m_Background.m_TextPaint.setTextSize(size);
	}
	
	/**
	 * 设置描述文字大小
	 * @param size 文字大小
	 */
	public void setDiscriptionTextSize(float size)
	{
		m_Background.m_DiscPaint.setTextSize(size);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressed and focused both use the tint; a button that is neither pressed nor focused
		// clears it.
		if(this.isPressed())
		{//点中
			m_Background.setState(MapFocusDrawable.STATE_PRESSED);
		}
		else
		{//聚焦
			if(this.hasFocus())
				m_Background.setState(MapFocusDrawable.STATE_PRESSED);
			else
				m_Background.setState(MapFocusDrawable.STATE_DEFAULT);
		}
		// The filters change only the pieces, so the background is invalidated so that it redraws
		// with the new tint.
		m_Background.invalidateSelf();
	}

}
