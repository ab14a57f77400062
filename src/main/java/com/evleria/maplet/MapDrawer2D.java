/*
 * Renders one map frame of vector and tile data onto a shared background bitmap. MapDrawer2DRedraw
 * decodes each byte buffer into polylines, styled polylines, regions, styled regions, tiles and
 * text labels. It then sorts and clips the main polylines, projects them, and paints in a fixed
 * back-to-front order: background, region fills, region borders, tile bitmaps, polyline passes by
 * style type, styled regions and polylines, and finally labels. The feature lists are fields
 * shared across calls and are emptied in a finally block. The constructor publishes the instance
 * through getInstance, which the label code passes on; saveTileBitmap writes the same background
 * bitmap out as a PNG.
 */
package com.evleria.maplet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.evleria.maplet.mapex.Polyline;
import com.evleria.maplet.mapex.Region;
import com.evleria.maplet.mapex.TextLabel;
import com.evleria.maplet.mapex.ThemeManager;
import com.evleria.maplet.mapex.Zoomer;
import com.evleria.maplet.tools.ByteReader;
import com.evleria.maplet.tools.LineClipper;
import com.evleria.maplet.tools.LineSegment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.RenderFlags;

/**
 * 2D 矢量数据渲染类
 */
public class MapDrawer2D {
	/**
	 * Set by every constructor call, so the most recently built drawer wins; it stays null until
	 * the first construction.
	 */
	private static MapDrawer2D m_hInst = null;
	public static MapDrawer2D getInstance() {
		return m_hInst;
	}

	/**
	 * Half of the full longitude span 1296000000 that the tile code adds or subtracts; a
	 * centre-relative difference beyond plus or minus this value is wrapped around.
	 */
	public static final int MAXLON = 648000000;
	public static final int MAXLAT = 324000000;
	/**
	 * Map-coordinate deltas are divided by zoom times this factor to get pixels; for example, a
	 * delta of 4000 at zoom 1 becomes 1000 pixels.
	 */
	public static final int MAPCOORFACTORX = 4;
	public static final int MAPCOORFACTORY = 4;

	/**
	 * Map units per pixel before the coordinate factors, copied from the mpp argument at the start
	 * of each redraw.
	 */
	public float zoom;
	private float density = 1;
	/**
	 * Window centre in pixels and map centre in map coordinates, all overwritten at the start of
	 * each redraw.
	 */
	public int winCenterX, winCenterY, centerLon, centerLat;
	/**
	 * Visible area in map coordinates, enlarged by 10 percent on every side; polylines are clipped
	 * against it.
	 */
	public ViewBounds env;
	public Canvas canvas;
	public Path path;
	public Paint paint;

	private ThemeManager     m_MapThemeMgr;
	private Zoomer           m_Zoomer;

	/**
	 * Counting-sort buckets indexed by style id, so every polyline style id passed to the sort
	 * must be below 2048.
	 */
	public short[] m_pSortIndex;
	public short    m_iLastPlineConf;
	/**
	 * Reset to 0 before the region fill, region border, tile and styled-polyline passes.
	 */
	public short    m_iLastRegionConf;

    /**
     * Filled by a redraw and emptied in its finally block, so between calls these lists are empty.
     */
    private ArrayList<Polyline> plineList, stlPlineList;
    private ArrayList<Region> regionList, stlRegionList;
    private ArrayList<MapTile> mapTileList;
    private ArrayList<TextLabel> ptiList;

	public MapDrawer2D(float foo, ThemeManager pMapThemeMgr, Zoomer pZoomer) {
		// Registers this object as the instance returned by getInstance, replacing any earlier
		// one.
		m_hInst = this;
		canvas = new Canvas();
		path = new Path();
		paint = new Paint();
		env = new ViewBounds();

		m_pSortIndex = new short[2048];
		m_iLastPlineConf = m_iLastRegionConf = 0;

		plineList = new ArrayList<Polyline>(); stlPlineList = new ArrayList<Polyline>();
		regionList = new ArrayList<Region>(); stlRegionList = new ArrayList<Region>();
		mapTileList = new ArrayList<MapTile>(); ptiList = new ArrayList<TextLabel>();

		m_MapThemeMgr = pMapThemeMgr;
		m_Zoomer = pZoomer;
 	}

	// 开始渲染
	public void MapDrawer2DRedraw(int winW, int winH, int lon, int lat, float mpp, byte[] bin_pline, byte[] stl_pline, byte[] bin_region, byte[] stl_region, byte[] bin_tile, byte[] bin_pti) {
		// lastid, nextid and groupStart track the current style group, so that each group's
		// deferred pass is drawn before the next group starts.
		int i, j, sx, sy, ex, ey, lastid = 0, nextid = 0, groupStart = 0;
		boolean bTrueColor;

		zoom = mpp; centerLon = lon; centerLat = lat;
		winCenterX = winW / 2;
		winCenterY = winH / 2;

		// 设置需要绘制图形的范围
		env.minLon = (int)(centerLon - winCenterX * zoom * MAPCOORFACTORX * 11.0F / 10.0F);
		// Each bound is half the window in pixels times zoom times the factor times 1.1; for winW
		// 800 and zoom 2 that is 400*2*4*1.1 = 3520 units on each side of centerLon.
		env.maxLon = (int)(centerLon + winCenterX * zoom * MAPCOORFACTORX * 11.0F / 10.0F);
		env.minLat = (int)(centerLat - winCenterY * zoom * MAPCOORFACTORY * 11.0F / 10.0F);
		env.maxLat = (int)(centerLat + winCenterY * zoom * MAPCOORFACTORY * 11.0F / 10.0F);

		// Nothing is drawn and no buffer is decoded unless the map, its view, its layer and the
		// background bitmap all exist.
		if(com.evleria.maplet.HelloMap.getMap() != null && com.evleria.maplet.HelloMap.getMap().getView() != null) {
			if(com.evleria.maplet.HelloMap.getMap().getView().getLayer() !=null && com.evleria.maplet.tools.GLTexTool.bgBitmap != null) {
				try {
					// All later drawing through this canvas lands in the shared background bitmap.
					canvas.setBitmap(com.evleria.maplet.tools.GLTexTool.bgBitmap);

					{
						ByteReader reader;

						if(bin_pline != null) {
							reader = ByteReader.wrap(bin_pline);
							// Records are decoded one after another until the reader reports none
							// remain.
							while(reader.hasNext()) {
								Polyline pline = new Polyline(reader);
								plineList.add(pline);
							}
						}
						if (stl_pline != null) {
							reader = ByteReader.wrap(stl_pline);
							while(reader.hasNext()) {
								Polyline pline = new Polyline(reader);
								// Styled polylines are projected at once because they are never
								// sorted or clipped; main polylines are projected only after
								// clipping.
								pline.project(this);
								stlPlineList.add(pline);
							}
						}
						if (bin_region != null) {
							reader = ByteReader.wrap(bin_region);
							while(reader.hasNext()) {
								Region region = new Region(reader);
								region.prepare(this);
								regionList.add(region);
							}
						}
						if (stl_region != null) {
							reader = ByteReader.wrap(stl_region);
							while(reader.hasNext()) {
								Region region = new Region(reader);
								region.prepare(this);
								stlRegionList.add(region);
							}
						}
						if (bin_tile != null) {
							reader = ByteReader.wrap(bin_tile);
							while(reader.hasNext()) {
								MapTile tile = new MapTile(reader);
								mapTileList.add(tile);
							}
						}
						if (bin_pti != null) {
							reader = ByteReader.wrap(bin_pti);
							while(reader.hasNext()) {
								TextLabel pti = new TextLabel(reader);
								// The label receives the registered instance, which is this drawer
								// whenever it is the last one constructed.
								pti.init(MapDrawer2D.getInstance());
								ptiList.add(pti);
							}
						}

						// 排序pline
						if (zoom < 1024) {
							// Sorting happens only below zoom 1024; at larger zooms the decoded
							// order is kept.
							MapDrawer2DSortSTRPline(plineList);
						}

						{
							// 裁剪Polyline
							ArrayList<Polyline> clip = new ArrayList<Polyline>(9);
							for (i = 0; i < plineList.size(); i++) {
								Polyline pline = plineList.get(i);

								// 判断是否被裁剪
								if((pline.bounds.maxLon - pline.bounds.minLon) / (zoom * MAPCOORFACTORX) > 10000 || (pline.bounds.maxLat - pline.bounds.minLat) / (zoom * MAPCOORFACTORY) > 10000) {
									// This may add zero, one or several pieces, depending on how
									// often the line leaves and re-enters env.
									MapPlineClip(pline, env, clip);
								} else {
									clip.add(pline);
								}
							}
							// Only the clipped or small lines remain, and they keep their sorted
							// order.
							plineList.clear(); plineList.addAll(clip); clip.clear();
						}

						// 投影斜坐标转成屏幕坐标
						for (i = 0; i < plineList.size(); i++) {
							// Projection runs after clipping so the screen arrays match the
							// clipped vertices.
							plineList.get(i).project(this);
						}

						path.reset();

						// The theme level drives the label gap and the segment check in the label
						// pass.
						int drawLevel = this.m_MapThemeMgr.getLevel(this.zoom);
						ThemeColor backgroundColor = this.m_MapThemeMgr.getBackground();
						// Every drawing pass below runs only when the theme supplies a background
						// colour.
						if (null != backgroundColor) {
							if (RenderFlags.useArgb) {
								this.canvas.drawARGB(backgroundColor.alpha2, backgroundColor.red2, backgroundColor.green2, backgroundColor.blue2);
							} else {
								this.canvas.drawARGB(backgroundColor.alpha, backgroundColor.red, backgroundColor.green, backgroundColor.blue);
							}

							this.m_iLastRegionConf = 0;
							if (this.zoom < 800 * 2) {
								// Regions get true colour only below zoom 1600.
								bTrueColor = true;
							} else {
								bTrueColor = false;
							}

							// 绘制region
							for (i = 0; i < regionList.size(); i++) {
								Region polygon = regionList.get(i);
								// A null region or a missing theme manager ends the whole redraw
								// here; the finally block still empties the lists.
								if (polygon != null) {
									if (this.m_MapThemeMgr != null) {
										polygon.fill(this, this.m_MapThemeMgr.getRegionStyle(polygon.styleId), bTrueColor);
									} else return;
								} else return;
							}

							this.m_iLastRegionConf = 0;
							// 绘制region border
							for (i = 0; i < regionList.size(); i++) {
								Region polygon = regionList.get(i);
								// Borders are drawn after every fill so that no later fill covers
								// them.
								polygon.stroke(this, this.m_MapThemeMgr.getRegionStyle(polygon.styleId), bTrueColor);
							}

							// 绘制瓦片地图
							this.m_iLastRegionConf = 0;
							// The paint is reset before drawing tiles so that settings left by the
							// region passes do not change how the bitmaps are drawn.
							paint.setShader(null);
							paint.setAntiAlias(true);
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(Color.BLACK);
							paint.setStrokeWidth(3);
							for (i = 0; i < mapTileList.size(); i++){
								MapTile tile = mapTileList.get(i);
								int left, right, top, bottom;

								sx = tile.bounds.minLon - centerLon;
								// Wraps the offset across the date line; for example, a difference
								// of 700000000 exceeds MAXLON and becomes -596000000.
								if(sx > MAXLON) sx -= 1296000000;
								else if(sx < -MAXLON) sx += 1296000000;
								// Latitude is subtracted the other way round because screen y
								// grows downward, so minLat gives the bottom edge.
								sy = centerLat - tile.bounds.minLat;
								sx = (int) (sx / (zoom * MAPCOORFACTORX));
								sy = (int) (sy / (zoom * MAPCOORFACTORY));
								left = winCenterX + sx;
								bottom = winCenterY + sy;
								ex = tile.bounds.maxLon - centerLon;

								if(ex > MAXLON) ex -= 1296000000;
								else if(ex < -MAXLON) ex += 1296000000;
								ey = centerLat - tile.bounds.maxLat;
								ex = (int) (ex / (zoom * MAPCOORFACTORX));
								ey = (int) (ey / (zoom * MAPCOORFACTORY));
								right = winCenterX + ex;
								top = winCenterY + ey;

								Rect src = new Rect(), dst = new Rect();
								src.set(0, 0, tile.bitmap.getWidth(), tile.bitmap.getHeight());
								dst.set(left, top, right, bottom);
								// The whole tile bitmap is stretched into the projected rectangle.
								this.canvas.drawBitmap(tile.bitmap, src, dst, paint);
							}

							//绘制polyline
							if (!RenderFlags.useArgb) {
								// just draw outline for non turecolor device
								for (i = 0; i < plineList.size(); i++) { //paint outline
									Polyline pline = plineList.get(i);
									ThemeStyle cfg = this.m_MapThemeMgr.getStyle(pline.styleId);
									// The outline pass runs only without ARGB and only for type 1
									// styles, before any fill passes.
									if (null != cfg && 1 == cfg.type) {
										// draw polyline outline
										pline.drawOutline(this, cfg);
									}
								}
							}

							// 按样式分组绘制，每组结束后补绘该组
							for (nextid = 0, i = 0; i < plineList.size(); i++) {
								Polyline pline = plineList.get(i);
								nextid = pline.styleId;
								// Style ids above 100 are grouped by their quotient: 305 and 312
								// both become 3, and 3 also stays 3, so all three share a group.
								if (nextid > 100) {
									nextid /= 100;
								}
								// When the group changes, members groupStart to i-1 get their
								// deferred pass, which places it above that group's main pass but
								// below the next group.
								if (nextid != lastid) {
									while (groupStart < i) {
										pline = plineList.get(groupStart);
										pline.drawDeferred(this, this.m_MapThemeMgr.getStyle(pline.styleId), RenderFlags.useArgb);
										groupStart++;
									}
									pline = plineList.get(i);
									groupStart = i;
									lastid = nextid;
								}
								pline.draw(this, this.m_MapThemeMgr.getStyle(pline.styleId), RenderFlags.useArgb);
							}
							// The final group's deferred pass is not triggered by any change
							// inside the loop, so it is drawn here.
							while (groupStart < plineList.size()) {
								Polyline pline = plineList.get(groupStart);
								pline.drawDeferred(this, this.m_MapThemeMgr.getStyle(pline.styleId), RenderFlags.useArgb);
								groupStart++;
							}

							for (i = 0; i < plineList.size(); i++) { //paint dashline
								Polyline pline = plineList.get(i);
								ThemeStyle cfg = this.m_MapThemeMgr.getStyle(pline.styleId);
								// Types 2, 4 and 7 each get a full pass over the list, so all
								// solid lines lie under all dashed lines, and those under all
								// double lines.
								if (null != cfg && 2 == cfg.type) {
									int color = Color.argb(cfg.alpha, cfg.red, cfg.green, cfg.blue);
									pline.drawLine(this, cfg.width, cfg.spacing, cfg.offset, color);
								}
							}

							for (i = 0; i < plineList.size(); i++) { //paint dashline
								Polyline pline = plineList.get(i);
								ThemeStyle cfg = this.m_MapThemeMgr.getStyle(pline.styleId);
								if (null != cfg && 4 == cfg.type) {
									int color = Color.argb(cfg.alpha, cfg.red, cfg.green, cfg.blue);
									pline.drawDashed(this, cfg.width, cfg.spacing, cfg.offset, color);
								}
							}

							for (i = 0; i < plineList.size(); i++) { //paint dashline
								Polyline pline = plineList.get(i);
								ThemeStyle cfg = this.m_MapThemeMgr.getStyle(pline.styleId);
								if (null != cfg && 7 == cfg.type) {
									int color = Color.argb(cfg.alpha, cfg.red, cfg.green, cfg.blue);
									pline.drawDoubleLine(this, cfg.width, cfg.dashLength, cfg.spacing, cfg.offset, color);
								}
							}

							if (!RenderFlags.useArgb) {
								for (i = 0; i < plineList.size(); i++) { //paint line
									Polyline pline = plineList.get(i);
									ThemeStyle cfg = this.m_MapThemeMgr.getStyle(pline.styleId);
									// Type 8 lines are drawn directly from the first drawCount
									// projected points, with full opacity regardless of the style
									// alpha.
									if (null != cfg && 8 == cfg.type) {
										paint.setAntiAlias(true);
										paint.setStyle(Paint.Style.STROKE);
										paint.setStrokeWidth(cfg.strokeWidth);
										paint.setARGB(255, cfg.red, cfg.green, cfg.blue);

										path.moveTo(pline.screenX[0], pline.screenY[0]);
										for (j = 1; j < pline.drawCount; j++) {
											path.lineTo(pline.screenX[j], pline.screenY[j]);
										}
										canvas.drawPath(path, paint);
										// Rewinding empties the shared path so the next line does
										// not redraw this one.
										path.rewind();
									}
								}
							}

							{
								// draw stregion outline
								for (i = 0; i < stlRegionList.size(); i++) {
									Region polygon = stlRegionList.get(i);
									// Styled region borders always use true colour, whatever the
									// zoom.
									polygon.stroke(this, this.m_MapThemeMgr.getRegionStyle(polygon.styleId), true);
								}

								// draw stpline outline
								this.m_iLastRegionConf = 0;

								paint.setShader(null);
								paint.setAntiAlias(true);
								paint.setStyle(Paint.Style.STROKE);
								paint.setColor(Color.BLACK);
								paint.setStrokeWidth(3);

								// lastid and groupStart are reset so the grouping from the main
								// list does not carry over into this list.
								for (lastid = 0, groupStart = 0, i = 0; i < stlPlineList.size(); i++) {
									Polyline pline = stlPlineList.get(i);
									nextid = pline.styleId;
									if (nextid > 100) nextid /= 100;
									if (nextid != lastid) {
										while (groupStart < i) {
											pline = stlPlineList.get(groupStart);
											pline.drawDeferred(this, this.m_MapThemeMgr.getStyle(pline.styleId), RenderFlags.useArgb);
											groupStart++;
										}
										pline = stlPlineList.get(i);
										groupStart = i;
										lastid = nextid;
									}
									pline.draw(this, this.m_MapThemeMgr.getStyle(pline.styleId), RenderFlags.useArgb);
								}
								while (groupStart < stlPlineList.size()) {
									Polyline pline = stlPlineList.get(groupStart);
									pline.drawDeferred(this, this.m_MapThemeMgr.getStyle(pline.styleId), RenderFlags.useArgb);
									groupStart++;
								}
							}

							{
								// draw text label
								if (RenderFlags.useArgb) { // only for true color rendering.
									boolean seg = false;

									if (8 == drawLevel || 9 == drawLevel) { // check seg screen
										// Theme levels 8 and 9 enable the segment check for every
										// label.
										seg = true;
									}

									TextStyle cfg = this.m_MapThemeMgr.getTextStyle();
									if (null != cfg) {
										TextLabel pti;
										// For example, drawLevel 3 gives a gap of 5, while
										// drawLevel 7 gives max(2, 1) = 2; rank 0 labels use half
										// the gap.
										int level, gap = Math.max(2, 8 - drawLevel);
										int[] layout = new int[2];
										short color1, color2, color3;
										color1 = color2 = color3 = 0;
										for (i = 0; i < ptiList.size(); i++) { //paint first stage
											pti = ptiList.get(i);
											// The low nibble gives the first-stage size and the
											// high nibble the second-stage size; for 0x21,
											// layout[0] is 1 and layout[1] is 2.
											layout[0] = pti.layout & 0x0F;
											layout[1] = (pti.layout & 0xF0) >> 4;
											level = (pti.rank == 0) ? (gap / 2) : gap;
											if (0 != layout[0] && 0 == layout[1]) {
												// Only labels with a first stage and no second stage
												// are shifted, by level+2 below theme level 10 and
												// by level otherwise.
												pti.setOffset(drawLevel < 10 ? level + 2 : level);
											}
											// A label is drawn when zoom is below 2048 and it
											// either has a nonzero rank or zoom is at most 96.
											if (this.zoom < 2048 && (0 != pti.rank || !(96 < this.zoom))) {
												if (0 < layout[0]) { // the level 1 pti
													if (3 == layout[0]) {
														color1 = cfg.large1;color2=cfg.large2;color3=cfg.large3;
													} else if (2 == layout[0]) {
														color1 = cfg.medium1;color2=cfg.medium2;color3=cfg.medium3;
													} else if (1 == layout[0]) {
														color1 = cfg.small1;color2=cfg.small2;color3=cfg.small3;
													}
													// The fill stages pass level+2 and the outline
													// stages pass level, with each stage drawn over the
													// one before.
													pti.drawLabel(getInstance(), pti, level + 2, color1, color2, color3, seg);
												}
											}
										}

										// Unlike the fill stage, this outline stage applies no
										// zoom or rank filter.
										for (i = 0; i < ptiList.size(); i++) { //paint outline border for level 1 pti
											pti = ptiList.get(i);
											layout[0] = pti.layout & 0x0F;
											layout[1] = (pti.layout & 0xF0) >> 4;
											level = (pti.rank == 0) ? (gap / 2) : gap;
											if (0 < layout[0]) { // the level 1 pti
												if (3 == layout[0]) {
													color1 = cfg.largeOutline1;color2=cfg.largeOutline2;color3=cfg.largeOutline3;
												} else if (2 == layout[0]) {
													color1 = cfg.mediumOutline1;color2=cfg.mediumOutline2;color3=cfg.mediumOutline3;
												} else if (1 == layout[0]) {
													color1 = cfg.smallOutline1;color2=cfg.smallOutline2;color3=cfg.smallOutline3;
												}
												pti.drawLabel(getInstance(), pti, level, color1, color2, color3, seg);
											}
										}

										for (i = 0; i < ptiList.size(); i++) { //paint second stage
											pti = ptiList.get(i);
											layout[0] = pti.layout & 0x0F;
											layout[1] = (pti.layout & 0xF0) >> 4;
											// 画第二层文字
											level = (pti.rank == 0) ? (gap / 2) : gap;
											if (0 == layout[0] && 0 != layout[1]) {
												// Labels with only a second stage are shifted the
												// opposite way from first-stage-only labels.
												pti.setOffset(drawLevel < 10 ? -(level + 2) : -level);
											}
											if (this.zoom < 2048 && (0 != pti.rank || !(96 < this.zoom))) {
												if (0 < layout[1]) { // the level 2 pti
													if (3 == layout[1]) {
														color1 = cfg.large1;color2=cfg.large2;color3=cfg.large3;
													} else if (2 == layout[1]) {
														color1 = cfg.medium1;color2=cfg.medium2;color3=cfg.medium3;
													} else if (1 == layout[1]) {
														color1 = cfg.small1;color2=cfg.small2;color3=cfg.small3;
													}
													pti.drawLabel(getInstance(), pti, level + 2, color1, color2, color3, seg);
												}
											}
										}

										for (i = 0; i < ptiList.size(); i++) { //paint outline border for level 2 pti
											pti = ptiList.get(i);
											layout[0] = pti.layout & 0x0F;
											layout[1] = (pti.layout & 0xF0) >> 4;
											level = (pti.rank == 0) ? (gap / 2) : gap;
											if (0 < layout[1]) { // the level 2 pti
												if (3 == layout[1]) {
													color1 = cfg.largeOutline1;color2=cfg.largeOutline2;color3=cfg.largeOutline3;
												} else if (2 == layout[1]) {
													color1 = cfg.mediumOutline1;color2=cfg.mediumOutline2;color3=cfg.mediumOutline3;
												} else if (1 == layout[1]) {
													color1 = cfg.smallOutline1;color2=cfg.smallOutline2;color3=cfg.smallOutline3;
												}
												pti.drawLabel(getInstance(), pti, level, color1, color2, color3, seg);
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The lists are fields reused by every redraw, so they are emptied on every
					// exit path or the next call would draw this frame's features again. Tile
					// bitmaps are recycled before their tiles are dropped.
					plineList.clear();
					stlPlineList.clear();
					regionList.clear();
					stlRegionList.clear();
					for (i = 0; i < mapTileList.size(); i++) {
						mapTileList.get(i).recycle();
					}
					mapTileList.clear();
					ptiList.clear();
				}
			}
		}
	} // MapDrawer2DRedraw

	// 裁剪折线
	public void MapPlineClip(Polyline pline, ViewBounds box, ArrayList<Polyline> out_plines) {
    	// Walks each segment through the clipper; a kept segment either starts a new piece with
    	// both original end vertices or extends the open piece by one vertex, so pieces hold
    	// original vertices and never clipped coordinates.
    	LineClipper clipper;
    	LineSegment seg = new LineSegment();
    	Polyline new_pline = null;
    	boolean bclip = false;
    	int i;

    	if (pline == null || box == null) return;
    	// A null input or a line with fewer than two points adds nothing.
    	if (pline.pointCount <= 1) return;

    	clipper = new LineClipper(box.minLon, box.maxLon, box.minLat, box.maxLat);

    	for (i = 1; i < pline.pointCount; i++) {
    		seg.x1 = pline.lons[i-1];
    		seg.y1 = pline.lats[i-1];
    		seg.x2 = pline.lons[i];
    		seg.y2 = pline.lats[i];
    		if (clipper.clip(seg)) {
    			if (!bclip) {
    				// Each piece starts as a fresh empty clone whose arrays can hold every source
    				// vertex, so appending cannot overflow.
    				new_pline = MapPlineExClone(pline);
    			}
    			if(new_pline == null) return;

    			if(!bclip) {
    				new_pline.lons[new_pline.pointCount] = pline.lons[i-1];
    				new_pline.lats[new_pline.pointCount] = pline.lats[i-1];
    				new_pline.lons[new_pline.pointCount+1] = pline.lons[i];
    				new_pline.lats[new_pline.pointCount+1] = pline.lats[i];
    				new_pline.pointCount += 2;
    			} else {
    				new_pline.lons[new_pline.pointCount] = pline.lons[i];
    				new_pline.lats[new_pline.pointCount] = pline.lats[i];
    				new_pline.pointCount += 1;
    			}

    			// The piece stays open only while the clipped end equals the original vertex and
    			// more segments follow; for example, when segment 3 leaves the box, v3 is still
    			// appended and the piece is emitted.
    			if (seg.x2 == pline.lons[i] && seg.y2 == pline.lats[i] && i != pline.pointCount - 1) {
    				bclip = true;
    			} else {
    				bclip = false;
    				// The bounds are recomputed from the piece's own vertices before it is handed
    				// out.
    				new_pline.updateBounds();
    				out_plines.add(new_pline);
    				new_pline = null;
    			}
    		}
    	}
	}

	public Polyline MapPlineExClone(Polyline pline) {
	    Polyline new_pline;
	    if(pline == null) return null;

	    // The clone copies style and extra but starts with zero points and empty bounds; the
	    // caller fills the vertices.
	    new_pline = new Polyline();
	    new_pline.styleId = pline.styleId;
	    new_pline.pointCount = 0;
	    new_pline.drawCount = 0;
	    new_pline.extra = pline.extra;
	    new_pline.lons = new int[pline.pointCount];
	    new_pline.lats = new int[pline.pointCount];
	    new_pline.screenX = new short[pline.pointCount];
	    new_pline.screenY = new short[pline.pointCount];
	    new_pline.bounds = new ViewBounds();

	    return new_pline;
	}

	// 先排序（归类）线段
	public void MapDrawer2DSortSTRPline(ArrayList<Polyline> lst) {
        // Counting sort: count per style, prefix-sum, then place each line; forward placement
        // reverses order inside each bucket, and the final backward copy restores it, giving
        // descending style ids. For styles A=3, B=1, C=3, newList is [B, C, A] and the result is
        // [A, C, B].
        int i, plineSize = lst.size();
        if(plineSize > 0) {
			ArrayList<Polyline> newList = new ArrayList<Polyline>(plineSize);
			newList.addAll(lst);
			Polyline pline;
			int maxStyleId = 0;

			// Counts from the previous sort must be cleared, because the prefix sum reads only up
			// to maxStyleId.
			Arrays.fill(m_pSortIndex, (short)0);

			for (i = 0; i < plineSize; ++i) {
				pline = lst.get(i);
				++ m_pSortIndex[pline.styleId];
				maxStyleId = (maxStyleId < pline.styleId)?pline.styleId:maxStyleId;
			}

			for (i = 1; i <= maxStyleId; ++i) {
				m_pSortIndex[i] += m_pSortIndex[i - 1];
			}

			for (i = 0; i < plineSize; ++i) {
				pline = lst.get(i);
				-- m_pSortIndex[pline.styleId];
				newList.set(m_pSortIndex[pline.styleId], pline);
			}

			lst.clear();
			for(i = plineSize - 1; i >= 0; i--) {
				lst.add(newList.get(i));
			}
			newList.clear();
		}
	}

	// 保存图片
	public void saveTileBitmap(String name) {
		// Writes the background bitmap as tiles/<name>.png under external storage, creating the
		// directory when it is missing; errors are only printed.
		if(com.evleria.maplet.tools.GLTexTool.bgBitmap != null) {
			String rootpath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            File PATH = new File(rootpath + java.io.File.separator + "tiles");
            if((PATH.exists() && PATH.isDirectory()) || PATH.mkdir()) {
				File file = new File(PATH.getAbsolutePath() + java.io.File.separator + name + ".png");
				try {
					FileOutputStream fout = new FileOutputStream (file);
					com.evleria.maplet.tools.GLTexTool.bgBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fout);
					fout.flush();
					fout.close();
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
	}

}
