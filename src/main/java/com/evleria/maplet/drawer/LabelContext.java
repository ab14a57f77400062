/*
 * Lays out map text labels so that they do not overlap, then draws them. Callers register polyline
 * and point labels one at a time. Each candidate becomes screen rectangles of fontsize-square
 * cells, is tested against every rectangle already in m_pRectList, and is dropped on any overlap,
 * so earlier registrations win. Polyline names are spread character by character along the line's
 * screen points, while point names sit in one rectangle beside the point. LabelContextDraw later
 * paints each kept label with its theme's colour and size, and LabelContextClear empties all three
 * lists for a fresh layout.
 */
package com.evleria.maplet.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evleria.maplet.MapWindow;
import com.evleria.maplet.mapex.MapPlineEx;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.tools.ArrayList;

public class LabelContext {
	public LabelContext(int font_size, MapWindow mapwindow) {
		this.m_iFontSize = font_size;
		this.m_pMapWindow = mapwindow;
		this.m_pRectList = new ArrayList(30);
		this.m_pPlineLabelList = new ArrayList(20);
		this.m_pPointLabelList = new ArrayList(10);
	}

	/**
	 * Changes only the layout cell size used by later registrations; labels already registered
	 * keep their rectangles, and drawing uses each theme's own font size.
	 */
	public void LabelContextSetFontSize(int font_size) {
		this.m_iFontSize = font_size;
	}

	/**
	 * Kept labels and occupied rectangles are emptied together, so the next registrations are
	 * tested only against each other.
	 */
	public void LabelContextClear() {
		if (this.m_pPlineLabelList != null) {
			this.m_pPlineLabelList.clear();
		}

		if (this.m_pPointLabelList != null) {
			this.m_pPointLabelList.clear();
		}

		if (this.m_pRectList != null) {
			this.m_pRectList.clear();
		}

	}

	/**
	 * Each polyline character is drawn at the left and bottom corner of its own cell, so the cell
	 * bottom is the text baseline; pos holds x,y pairs, two floats per character. Point names are
	 * drawn as one string from their rectangle's left and bottom, and both offsets shift every
	 * label by the same amount.
	 */
	private void LableContextDrawOffset(Canvas g, Paint p, int xOffset,
			int yOffset) {

		int i;
		for (i = 0; i < this.m_pPlineLabelList.size(); i++) {
			PlineLabel pl = (PlineLabel) this.m_pPlineLabelList.get(i);
			if (pl != null) {
			    int j;
			    int posIndex = 0;
			    float pos[] = new float[pl.m_pName.length() * 2];
				for (j = 0; j < pl.m_pName.length(); j++) {
					pos[posIndex++] = pl.m_pRectArray[j].m_iLeft + xOffset;  
					pos[posIndex++] = pl.m_pRectArray[j].m_iBottom + yOffset;
				}
				
				p.setARGB(pl.m_iTColorA, pl.m_iTColorR, pl.m_iTColorG, pl.m_iTColorB);
				p.setTextSize(pl.m_iTFontSize);
				
				g.drawPosText(pl.m_pName, pos, p);
			}
		}

		for (i = 0; i < this.m_pPointLabelList.size(); i++) {
			PointLabel pl = (PointLabel) this.m_pPointLabelList.get(i);
			p.setARGB(pl.m_iTColorA, pl.m_iTColorR, pl.m_iTColorG, pl.m_iTColorB);
			p.setTextSize(pl.m_iTFontSize);
			g.drawText(pl.m_pName, pl.m_Rect.m_iLeft + xOffset, pl.m_Rect.m_iBottom + yOffset, p);
		}

	}

	public void LabelContextDraw(Canvas g, boolean offscr) {
		// A fresh Paint is made on each call; its black colour is overwritten by each label's
		// setARGB before any text is drawn, and zero offsets keep labels at their registered
		// positions.
		Paint p = new Paint();
		
		p.setColor(Color.BLACK);
		
		this.LableContextDrawOffset(g, p, 0, 0);
	}

	/**
	 * The name is kept only if the line's total travel can hold one fontsize per character, every
	 * character can be placed, and none of the resulting cells overlaps an existing one.
	 */
	public void LabelContextRegistPlineLabel(MapPlineEx pline, PlineTheme pt) {
		if (pline != null && pline.m_pName != null
				&& pline.m_pName.length() != 0) {
			// Xdt and Ydt total the horizontal and vertical travel along the line; lastX,lastY end as the
			// last point.
			int Xdt = 0;
			int Ydt = 0;
			int lastX = pline.m_pScreenX[0];
			int lastY = pline.m_pScreenY[0];

			for (int i = 1; i < pline.m_iScrCoorLength; ++i) {
				int x = pline.m_pScreenX[i];
				int y = pline.m_pScreenY[i];
				Xdt += Math.abs(x - lastX);
				Ydt += Math.abs(y - lastY);
				lastX = x;
				lastY = y;
			}

			// This is a quick length filter: for example, 4 characters at font size 12 need at
			// least 48 pixels of travel. Placement can still fail afterwards, because it measures
			// each segment by its larger axis only.
			if (Xdt + Ydt >= pline.m_pName.length() * this.m_iFontSize) {
				LabelRect[] tmplist = (LabelRect[]) null;
				boolean isReverse = false;
				// The dominant axis decides the walking direction. A mostly horizontal line is
				// walked from its left end and a mostly vertical one from its smaller-y end, so
				// text reads left to right or top to bottom on screen.
				if (Xdt > Ydt) {
					if (pline.m_pScreenX[0] > lastX) {
						isReverse = true;
					}
				} else if (pline.m_pScreenY[0] > lastY) {
					isReverse = true;
				}

				
				if (isReverse) {
					tmplist = this.LabelGetRectArrayReverse(pline,
							this.m_iFontSize);
				} else {
					tmplist = this.LabelGetRectArray(pline, this.m_iFontSize);
				}

				if (tmplist != null) {
					if (!this.LabelListIntersect(this.m_pRectList, tmplist)) {
						PlineLabel pl = new PlineLabel();
						pl.m_pRectArray = tmplist;
						pl.m_pName = pline.m_pName;
						// With no theme, the style fields keep their default of zero.
						if (pt != null) {
							pl.m_iTFontSize = pt.m_iTFontSize;
							pl.m_iTColorA = pt.m_iTColorA;
							pl.m_iTColorR = pt.m_iTColorR;
							pl.m_iTColorG = pt.m_iTColorG;
							pl.m_iTColorB = pt.m_iTColorB;
						}

						this.m_pPlineLabelList.append(pl);
						// Every cell is added, so later labels must avoid each character's cell
						// rather than the line's bounding box.
						this.m_pRectList.addAll(tmplist);
					}
				}

			}
		}

	}

	public void LabelContextRegistPointLabel(MapPointEx point, PointTheme pt) {
		if (point != null && point.m_pName != null
				&& point.m_pName.length() != 0) {
			PointLabel pl = new PointLabel();
			pl.m_Rect = new LabelRect();
			// The rectangle starts half a font to the right of the point and half a font above it,
			// and is one fontsize cell per character wide and one cell high; all values are cast
			// to short.
			pl.m_Rect.m_iLeft = (short) (point.m_ScreenX + this.m_iFontSize / 2);
			pl.m_Rect.m_iTop = (short) (point.m_ScreenY - this.m_iFontSize / 2);
			pl.m_Rect.m_iRight = (short) (pl.m_Rect.m_iLeft + point.m_pName
					.length() * this.m_iFontSize);
			pl.m_Rect.m_iBottom = (short) (pl.m_Rect.m_iTop + this.m_iFontSize);
			pl.m_pName = point.m_pName;
			pl.m_iTFontSize = pt.m_iTFontSize;
			pl.m_iTColorA = pt.m_iTColorA;
			pl.m_iTColorR = pt.m_iTColorR;
			pl.m_iTColorG = pt.m_iTColorG;
			pl.m_iTColorB = pt.m_iTColorB;

			// The point label is kept only if its rectangle overlaps no stored rectangle; any hit
			// drops it silently.
			for (int i = 0; i < this.m_pRectList.size(); i++) {
				LabelRect rect = (LabelRect) this.m_pRectList.get(i);
				if (this.LabelRectIntersect(rect, pl.m_Rect)) {
					return;
				}
			}

			this.m_pRectList.append(pl.m_Rect);
			this.m_pPointLabelList.append(pl);
		}

	}

	/**
	 * The comparisons are inclusive, so rectangles that only share an edge count as overlapping.
	 */
	boolean LabelRectIntersect(LabelRect rect1, LabelRect rect2) {
		return rect1.m_iBottom >= rect2.m_iTop && rect1.m_iTop <= rect2.m_iBottom 
        && rect1.m_iLeft <= rect2.m_iRight && rect1.m_iRight >= rect2.m_iLeft;
	}

	/**
	 * Returns true on the first overlapping pair; an empty list1 never intersects.
	 */
	boolean LabelListIntersect(ArrayList list1, LabelRect[] list2) {
		for (int i = 0; i < list1.size(); ++i) {
			LabelRect rect1 = (LabelRect) list1.get(i);
			for (int j = 0; j < list2.length; ++j) {
				if (this.LabelRectIntersect(rect1, list2[j])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Walks the segments from the first point and centres one fontsize cell per character on
	 * points spaced fontsize apart. Segment length is max(|dx|,|dy|). Example: font 10, segment
	 * (0,0) to (40,0), 3 characters gives remain 40-10=30, so centres fall at 40-30=10, then 20,
	 * then 30, and the first cell spans x 5 to 15. Returns null if a visited segment start lies
	 * outside the map window, or if the line ends before every character is placed.
	 */
	LabelRect[] LabelGetRectArray(MapPlineEx plex, int fontsize) {
		int remain = 0;
		int curcharindex = 0;
		short[] coorlistx = plex.m_pScreenX;
		short[] coorlisty = plex.m_pScreenY;
		int pointcnt = plex.m_iScrCoorLength;
		int namelength = plex.m_pName.length();
		LabelRect[] res = new LabelRect[namelength];
		int i = 1;

		while (i < pointcnt && curcharindex < namelength) {
			int dx = coorlistx[i] - coorlistx[i - 1];
			int dy = coorlisty[i] - coorlisty[i - 1];
			int absdx = Math.abs(dx);
			int absdy = Math.abs(dy);
			int reallength = Math.max(absdx, absdy);
			int[] tmplx = new int[2];
			int[] tmply = new int[2];
			tmplx[0] = coorlistx[i - 1];
			tmply[0] = coorlisty[i - 1];
			// Only the start point of each visited segment is checked, and one point outside the
			// window rejects the whole label.
			if (!this.m_pMapWindow.include(tmplx[0], tmply[0])) {
				res = (LabelRect[]) null;
				break;
			}

			// remain is the distance from the next centre to the current segment's end; a negative
			// value carries into the next segment, so the spacing survives bends.
			remain += reallength;
			if (i == 1) {
				// The first centre sits one fontsize in from the line start, so the first cell
				// stays clear of the endpoint.
				remain -= fontsize;
			}

			while (remain > 0 && curcharindex < namelength) {
				tmplx[0] = (short) (coorlistx[i - 1] + (reallength - remain)
						* dx / reallength);
				tmply[0] = (short) (coorlisty[i - 1] + (reallength - remain)
						* dy / reallength);
				res[curcharindex] = new LabelRect();
				res[curcharindex].m_iLeft = (short) (tmplx[0] - fontsize / 2);
				res[curcharindex].m_iTop = (short) (tmply[0] - fontsize / 2);
				res[curcharindex].m_iBottom = (short) (res[curcharindex].m_iTop + fontsize);
				res[curcharindex].m_iRight = (short) (res[curcharindex].m_iLeft + fontsize);

				++curcharindex;
				remain -= fontsize;
			}

			++i;
		}

		// Fewer placed characters than the name length means the line was too short.
		if (curcharindex != namelength) {
			res = (LabelRect[]) null;
		}

		return res;
	}

	/**
	 * Mirrors LabelGetRectArray but walks from the last point back to the first. Point i+1 is each
	 * segment's start, and the first centre is one fontsize in from the last point.
	 */
	LabelRect[] LabelGetRectArrayReverse(MapPlineEx plex, int fontsize) {
		int remain = 0;
		int curcharindex = 0;
		short[] coorlistx = plex.m_pScreenX;
		short[] coorlisty = plex.m_pScreenY;
		int pointcnt = plex.m_iScrCoorLength;
		int namelength = plex.m_pName.length();
		LabelRect[] res = new LabelRect[namelength];

		for (int i = pointcnt - 2; i >= 0 && curcharindex < namelength; --i) {
			int dx = coorlistx[i] - coorlistx[i + 1];
			int dy = coorlisty[i] - coorlisty[i + 1];
			int absdx = Math.abs(dx);
			int absdy = Math.abs(dy);
			int reallength = Math.max(absdx, absdy);
			int[] tmplx = new int[2];
			int[] tmply = new int[2];
			tmplx[0] = coorlistx[i + 1];
			tmply[0] = coorlisty[i + 1];
			if (!this.m_pMapWindow.include(tmplx[0], tmply[0])) {
				res = (LabelRect[]) null;
				break;
			}

			remain += reallength;
			if (i == pointcnt - 2) {
				remain -= fontsize;
			}

			while (remain > 0 && curcharindex < namelength) {
				tmplx[0] = (short) (coorlistx[i + 1] + (reallength - remain)
						* dx / reallength);
				tmply[0] = (short) (coorlisty[i + 1] + (reallength - remain)
						* dy / reallength);
				res[curcharindex] = new LabelRect();
				res[curcharindex].m_iLeft = (short) (tmplx[0] - fontsize / 2);
				res[curcharindex].m_iTop = (short) (tmply[0] - fontsize / 2);
				res[curcharindex].m_iBottom = (short) (res[curcharindex].m_iTop + fontsize);
				res[curcharindex].m_iRight = (short) (res[curcharindex].m_iLeft + fontsize);

				++curcharindex;
				remain -= fontsize;
			}
		}

		if (curcharindex != namelength) {
			res = (LabelRect[]) null;
		}

		return res;
	}

	MapWindow m_pMapWindow;
	/**
	 * Holds every occupied cell of kept polyline and point labels; the list is shared so that both
	 * kinds avoid each other.
	 */
	ArrayList m_pRectList;
	ArrayList m_pPlineLabelList;
	ArrayList m_pPointLabelList;
	/**
	 * Layout cell size in pixels, used for spacing and rectangle size; it is separate from each
	 * theme's drawing font size.
	 */
	int m_iFontSize;

	/**
	 * Screen rectangle in short pixel coordinates, where top is the smaller y.
	 */
	private class LabelRect {
		short m_iLeft;
		short m_iTop;
		short m_iRight;
		short m_iBottom;
	}

	private class PlineLabel {
		/**
		 * Holds one cell per character of m_pName, in drawing order, next to the text colour and
		 * size copied from the theme.
		 */
		LabelRect[] m_pRectArray;
		String m_pName;
		short m_iTFontSize;
		short m_iTColorA;
		short m_iTColorR;
		short m_iTColorG;
		short m_iTColorB;
	}

	private class PointLabel {
		LabelRect m_Rect;
		String m_pName;
		short m_iTFontSize;
		short m_iTColorA;
		short m_iTColorR;
		short m_iTColorG;
		short m_iTColorB;
	}
}
