/*
 * Layers are drawn in a fixed order so later ones cover earlier ones: background colour, filled
 * regions, stroked lines, then point circles with optional labels, with each map layer before its
 * user layer. One Paint is shared and reconfigured between layers. The POI filter set by
 * MapDrawerSetPOIFilter decides which point kinds appear until MapDrawerClean clears it.
 */
package com.evleria.maplet.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.evleria.maplet.MapWindow;
import com.evleria.maplet.mapex.DataSet;
import com.evleria.maplet.mapex.MapPlineEx;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.MapRegionEx;
import com.evleria.maplet.tools.ArrayList;

/**
 * Draws a queried data set of the older 2D engine (MapEngine) on a canvas: the theme's background,
 * regions, lines and points at the screen coordinates that MapCoordinateMgr gave them.
 */
public class Drawer {
	private MapThemeMgr m_ThemeMgr;
	private Paint m_Paint = new Paint();
	/**
	 * Point kinds (m_iConfType values) allowed on screen; null shows every kind.
	 */
	private int[] m_pPOIFilter;
	private boolean m_b3DMode;

	public Drawer(Context ctx, MapThemeMgr thememgr, MapWindow window) {
		m_ThemeMgr = thememgr;
		m_Paint.setAntiAlias(true);
	}

	public void MapDrawerClean() {
		m_pPOIFilter = null;
	}

	public void MapDrawerSetPOIFilter(int[] filter) {
		m_pPOIFilter = filter;
	}

	public void MapDrawerSet3DMode(boolean b3DMode) {
		m_b3DMode = b3DMode;
	}

	public boolean MapDrawerGet3DMode() {
		return m_b3DMode;
	}

	public void MapDrawerRedraw(Canvas g, DataSet data, MapWindow window, boolean bPart, boolean bLabel) {
		if (g == null || data == null)
			return;
		// Without a theme manager or a background theme the canvas is not filled here, and the
		// layers are drawn over whatever it already holds.
		BGTheme bg = m_ThemeMgr == null ? null : m_ThemeMgr.MapThemeGetBGColor();
		if (bg != null)
			g.drawARGB(bg.m_iColorA, bg.m_iColorR, bg.m_iColorG, bg.m_iColorB);
		// Regions share one fixed fill colour; stroke style and width are set only afterwards
		// because the same Paint serves every layer.
		m_Paint.setStyle(Paint.Style.FILL);
		m_Paint.setColor(Color.rgb(200, 220, 200));
		drawRegions(g, data.m_pRegionList);
		drawRegions(g, data.m_pUsrRegionList);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeWidth(3);
		m_Paint.setColor(Color.rgb(250, 200, 80));
		drawPlines(g, data.m_pPlineList);
		m_Paint.setColor(Color.rgb(40, 120, 240));
		drawPlines(g, data.m_pUsrPlineList);
		m_Paint.setStyle(Paint.Style.FILL);
		drawPoints(g, data.m_pPointList, bLabel);
		drawPoints(g, data.m_pUsrPointList, bLabel);
	}

	private void drawRegions(Canvas g, ArrayList list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			MapRegionEx reg = (MapRegionEx) list.get(i);
			g.drawPath(path(reg.m_pScreenX, reg.m_pScreenY, reg.m_iScrCoorLength, true), m_Paint);
		}
	}

	private void drawPlines(Canvas g, ArrayList list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			MapPlineEx pl = (MapPlineEx) list.get(i);
			g.drawPath(path(pl.m_pScreenX, pl.m_pScreenY, pl.m_iScrCoorLength, false), m_Paint);
		}
	}

	private void drawPoints(Canvas g, ArrayList list, boolean bLabel) {
		for (int i = 0; list != null && i < list.size(); i++) {
			MapPointEx poi = (MapPointEx) list.get(i);
			if (!shown(poi.m_iConfType))
				continue;
			// The colour is reset for each point because a label on the previous point leaves the
			// Paint black.
			m_Paint.setColor(Color.rgb(220, 60, 60));
			g.drawCircle(poi.m_ScreenX, poi.m_ScreenY, 4, m_Paint);
			// The label starts 6 px right of and 4 px below the centre of the 4 px circle, e.g. a
			// point at (100, 50) gets its text at (106, 54).
			if (bLabel && poi.m_pName != null) {
				m_Paint.setColor(Color.BLACK);
				g.drawText(poi.m_pName, poi.m_ScreenX + 6, poi.m_ScreenY + 4, m_Paint);
			}
		}
	}

	/** A point kind is shown unless a filter is set that lacks it. */
	private boolean shown(int conftype) {
		if (m_pPOIFilter == null)
			return true;
		// Linear scan over the filter; an empty array hides every point.
		for (int kind : m_pPOIFilter)
			if (kind == conftype)
				return true;
		return false;
	}

	/**
	 * Joins the first len screen points, so len must not exceed either array; a null x array or a
	 * len of 0 gives an empty path, and close adds the segment back to the first point.
	 */
	private static Path path(short[] x, short[] y, int len, boolean close) {
		Path path = new Path();
		for (int i = 0; x != null && i < len; i++) {
			if (i == 0)
				path.moveTo(x[i], y[i]);
			else
				path.lineTo(x[i], y[i]);
		}
		if (close)
			path.close();
		return path;
	}

	/**
	 * Draws with the caller's paint, so the paint's style decides whether the triangle is filled
	 * or outlined.
	 */
	public static void fillTriangle(Canvas g, Paint paint, int x0, int y0, int x1, int y1, int x2, int y2) {
		Path path = new Path();
		path.moveTo(x0, y0);
		path.lineTo(x1, y1);
		path.lineTo(x2, y2);
		path.close();
		g.drawPath(path, paint);
	}
}
