/*
 * Draws a map bubble as a TextView whose background is a private Drawable that paints a title and
 * an optional description as wrapped lines inside fixed margins. The view's setters write straight
 * into the drawable's fields. setText makes buildText work out the bubble's intrinsic size, and
 * draw later splits each string into lines with breakText. buildText reads the text sizes and the
 * min and max widths when it runs, so set these before setText or the stored size goes stale.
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

/**
 * 这个类就是我们在地图上加的图标，文字气泡
 */
public class TextMapView extends TextView
{
	private MapFocusDrawable m_Background;

	/** 构造函数 */
	public TextMapView(Context context)
	{
		super(context);
		// The drawable holds all text, paints and sizes, so every getter and setter below reads or
		// writes its fields.
		m_Background = new MapFocusDrawable(context);
		setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	public CharSequence getTitle()
	{
		return m_Background.m_Title;
	}

	public void setText(CharSequence title, CharSequence info)
	{
		m_Background.m_Title = title;
		// An empty description is stored as null, so buildText adds no height for it and draw
		// skips it.
		m_Background.m_Info = (info != null && info.equals("")) ? null : info;
		m_Background.buildText(); // 设置文字
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 设置跑马灯
	}

	public void setMaxWidth(int maxpixels)
	{
		super.setMaxWidth(maxpixels);
		// The same max width bounds the wrap width in buildText and in draw.
		m_Background.m_iMaxWidth = maxpixels;
	}

	public void setMinWidth(int minpixels)
	{
		// Only the drawable's minimum changes, and it takes effect at the next setText.
		m_Background.m_iMinWidth = minpixels;
	}

	/**
	 * 得到标题的TextPaint
	 */
	public TextPaint getTitlePaint()
	{
		return m_Background.m_TitlePaint;
	}

	/** 得到最大宽度 */
	public float getMaxWidth_2()
	{
		return m_Background.m_iMaxWidth;
	}

	/** 设置标题的大小 */
	public void setTitleTextSize(float size)
	{
		m_Background.m_TitlePaint.setTextSize(size);
	}

	/** 设置描述的大小 */
	public void setDiscriptionTextSize(float size)
	{
		m_Background.m_DiscPaint.setTextSize(size);
	}

	/**
	 * 这个类用作气泡画，一般只有2个状态哦
	 */
	private static class MapFocusDrawable extends Drawable
	{
		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = 1;

		private TextPaint m_TitlePaint; // 标题的画笔
		private TextPaint m_DiscPaint; // 描述的画笔
		private int m_iMaxWidth; // 最大宽
		private int m_iMinWidth; // 最小宽
		private float m_iWidth; // 气泡长度
		private float m_iHeight; // 气泡高度

		/** 这个是用在换行的时候，差不多的行距 */
		private static final int TEXTSPACE = 4;

		private CharSequence m_Title;
		private CharSequence m_Info;

		MapFocusDrawable(Context context)
		{
			m_TitlePaint = new TextPaint(); // 先new出来，到时直接用
			m_DiscPaint = new TextPaint(); // 先new出来，到时直接用

			m_iMaxWidth = FontSizeManager.BUBBLEWIDTH;
			m_iMinWidth = 60;
			m_iWidth = m_iMinWidth;
			m_iHeight = 0;

			m_TitlePaint.setAntiAlias(true);
			m_TitlePaint.setTextSize(FontSizeManager.LARGESIZE);

			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(FontSizeManager.SMALLSIZE);
		}

		/**
		 * 真正的画文字
		 */
		public void draw(Canvas canvas)
		{
			// Text starts TOP pixels below the bubble's upper edge.
			int starty = TOP; // 在气泡中，文字起始高度点

			// 开始画文字了要
			starty = drawTextWithPaint(canvas, m_Title, m_TitlePaint, starty);
			drawTextWithPaint(canvas, m_Info, m_DiscPaint, starty);
		}

		/**
		 * 本函数完成换行问题 <br>
		 * 如果为空，则不用画了
		 */
		private int drawTextWithPaint(Canvas canvas, CharSequence str, TextPaint textPaint, int starty)
		{
			if (str != null)
			{
				// 先得到一行，一行一行的画
				int textlen = 0;
				while (textlen < str.length())
				{
					// breakText returns how many characters from textlen fit in the max width
					// minus both margins.
					int charCount = textPaint.breakText(str, textlen, str.length(), true, m_iMaxWidth - MARGIN_LEFT - MARGIN_RIGHT, null);
					// 画了再说
					canvas.drawText(str, textlen, textlen + charCount, MARGIN_LEFT, (starty + textPaint.getTextSize()), textPaint);
					textlen += charCount; // 跳转
					// Each line takes text size plus TEXTSPACE, truncated to int; a size of 20
					// gives 24 pixels per line.
					starty += (int) ((textPaint.getTextSize() + TEXTSPACE)); // 加高度
				}
			}
			// Returns the y below the last line so the description starts under the title; null
			// text leaves starty unchanged.
			return starty;
		}

		/**
		 * 透明程度
		 */
		public int getOpacity()
		{
			return 0;
		}

		public void setAlpha(int alpha)
		{
		}

		public void setColorFilter(ColorFilter cf)
		{
		}

		public int getIntrinsicWidth()
		{
			// Rounds the float width up so the last fractional pixel is not clipped.
			return (int) Math.ceil(m_iWidth);
		}

		public int getIntrinsicHeight()
		{
			return (int) Math.ceil(m_iHeight);
		}

		private final int TOP = 10;
		private final int BOTTOM = 10;
		private final int MARGIN_RIGHT = 10;
		private final int MARGIN_LEFT = 10;

		/**
		 * 计算气泡长度，高度。
		 * <p>
		 * 一是设置气泡长度，二是设置气泡里文本的高度
		 */
		private void buildText()
		{
			m_iWidth = 0;
			m_iHeight = TOP; // 先设置顶部位置，到时文字起始高度

			/*
			 * <br> 计算最短所需宽度，先把题目和描述文字算到气泡长度里。然后再进行换行处理，调整气泡长度。
			 */
			float titleTextLength = 0;
			if (m_Title != null)
			{
				titleTextLength = m_TitlePaint.measureText(m_Title.toString());
			}
			float infoTextLength = 0;
			if (m_Info != null)
			{
				infoTextLength = m_DiscPaint.measureText(m_Info.toString());
			}
			// The width starts as the wider of the unwrapped title and description plus margins,
			// clamped to the max and then the min, so the min wins if it is larger; title 150 and
			// description 90 give 170.
			m_iWidth = titleTextLength;
			if (m_iWidth < infoTextLength)
			{
				m_iWidth = infoTextLength;
			}
			m_iWidth += MARGIN_LEFT + MARGIN_RIGHT;
			if (m_iWidth > m_iMaxWidth)
			{
				m_iWidth = m_iMaxWidth;
			}
			if (m_iWidth < m_iMinWidth)
			{
				m_iWidth = m_iMinWidth;
			}

			if (m_Title != null)
			{
				// Each wrapped line adds text size plus TEXTSPACE; a 20-pixel title on 2 lines
				// adds 48.
				m_iHeight += (getLineNum(m_Title.toString(), m_iWidth - MARGIN_LEFT - MARGIN_RIGHT, m_TitlePaint) * (m_TitlePaint.getTextSize() + TEXTSPACE));
			}
			if (m_Info != null)
			{
				m_iHeight += (getLineNum(m_Info.toString(), m_iWidth - MARGIN_LEFT - MARGIN_RIGHT, m_DiscPaint) * (m_DiscPaint.getTextSize() + TEXTSPACE));
			}
			// 注意底部位置
			m_iWidth += MARGIN_LEFT;
			m_iHeight += BOTTOM;
		}

		/**
		 * Sums per-character widths, truncated to int; when the sum passes maxWidth it starts a
		 * new line and measures that character again (i--). With maxWidth 30 and five 12-pixel
		 * characters this gives 3 lines, and empty text still counts as 1.
		 */
		private int getLineNum(String text, float maxWidth, TextPaint textPaint)
		{
			int w = 0;
			int lineNum = 1;
			int textLength = text.length();
			for (int i = 0; i < textLength; i++)
			{
				String s = text.substring(i, i + 1);
				w = (int) (w + textPaint.measureText(s));
				if (w > maxWidth)
				{
					lineNum++;
					i--;
					w = 0;
				}
			}
			return lineNum;
		}
	}
}
