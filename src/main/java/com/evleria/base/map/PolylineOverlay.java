/*
 * Keeps polylines as arrays of GemoPoint built from paired int arrays and, on every draw, projects
 * them to screen points through HelloMap.geoToScreen before stroking them. Width and colour are
 * single values for the whole overlay, so the latest addLine call sets them for every stored line,
 * while the solid or dashed style is fixed by the constructor.
 */
package com.evleria.base.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.pub.GemoPoint;

import java.util.ArrayList;

/**
 * 折线图层
 * <p/>
 * 如果多个调用addLine函数，如果最后一个参数为true，则清除之前添加的线
 */
public class PolylineOverlay extends Overlay {
    /**
     * 实线
     */
    public static final int LINE_SOLID = 0;

    /**
     * 虚线
     */
    public static final int LINE_DASHED = 1;

    /**
     * 线风格
     */
    private int lineStyle = LINE_SOLID;

    private Context context = null;
    /**
     * 线宽 默认:4
     */
    private int lineWidth = 4;

    /**
     * 线颜色,默认 RGB(255,156,0)
     */
    private int lineColor = Color.rgb(255, 156, 0);

    /**
     * 点集
     */
    private ArrayList<GemoPoint[]> pointSets = null;

    /**
     * 屏幕点阵
     */
    private ArrayList<MapPoint[]> projectedSets = null;

    /**
     * The style passed here applies to this PolylineOverlay only.
     */
    public PolylineOverlay(Context context, int lineStyle) {
        this.context = context;
        this.lineStyle = lineStyle;
    }

    /**
     * 增加一段线
     *
     * @param lats      各点的第一个坐标
     * @param lons      各点的第二个坐标
     * @param lineWidth 线宽
     * @param lineColor 线颜色
     * @param toClear   清除之前添加的线
     */
    public void addLine(int[] lats, int[] lons, int lineWidth, int lineColor,
                        boolean toClear) {
        // The width is always taken, even when the point arrays are null. A color is stored
        // unless it is -1, which keeps the current color (Color.WHITE is -1 as well).
        this.lineWidth = lineWidth;
        if (lineColor != -1) this.lineColor = lineColor;

        if (lats == null || lons == null) return;

        // lons needs at least lats.length entries, since both are read by the same index; a
        // shorter lons throws ArrayIndexOutOfBoundsException and extra entries are ignored.
        GemoPoint[] m_GeoPointSet = new GemoPoint[lats.length];
        for (int i = 0; i < lats.length; i++) {
            m_GeoPointSet[i] = new GemoPoint(lats[i], lons[i]);
        }
        if (m_GeoPointSet != null) {
            // With toClear, earlier lines and their projection are dropped before this one is
            // stored; empty arrays are stored too and later skipped by projectPoints.
            if (toClear) {
                pointSets = null;
                projectedSets = null;
            }
            if (pointSets == null) {
                pointSets = new ArrayList<GemoPoint[]>();
            }
            pointSets.add(m_GeoPointSet);
        }
    }

    /**
     * 清除折线
     */
    public void clear() {
        // Only pointSets is dropped; the next draw projects nothing, sets projectedSets to null
        // and returns early.
        pointSets = null;
    }

    /**
     * 点阵投影计算
     */
    private ArrayList<MapPoint[]> projectPoints(ArrayList<GemoPoint[]> m_GeoPointSet, HelloMap mapView) {

        // Null or empty input returns null, which draw treats as nothing to draw.
        if (m_GeoPointSet == null || (m_GeoPointSet != null && m_GeoPointSet.size() == 0))
            return null;

        ArrayList<MapPoint[]> ret = new ArrayList<MapPoint[]>();
        for (int i = 0; i < m_GeoPointSet.size(); i++) {
            GemoPoint[] m_GeoPoint = m_GeoPointSet.get(i);
            // Null or empty line arrays are left out, so the result can be shorter than the input.
            if (m_GeoPoint == null || (m_GeoPoint != null && m_GeoPoint.length == 0))
                continue;
            MapPoint[] m_MapPoint = new MapPoint[m_GeoPoint.length];
            for (int j = 0; j < m_GeoPoint.length; j++) {
                m_MapPoint[j] = new MapPoint();
                // Each point gets a fresh MapPoint filled by geoToScreen, so screen positions come
                // from the map's state at this draw call.
                mapView.geoToScreen(m_GeoPoint[j].m_mapPoint, m_MapPoint[j]);
            }
            if (m_MapPoint != null && (m_MapPoint != null && m_MapPoint.length == 0))
                continue;
            ret.add(m_MapPoint);
        }
        return ret;
    }

    /**
     * 线绘制函数
     *
     * @see Overlay#draw(Canvas, HelloMap, boolean)
     */
    @Override
    public void draw(Canvas canvas, HelloMap mapView, boolean shadow) {
        // Projection is redone on every call rather than reusing earlier results.
        projectedSets = projectPoints(pointSets, mapView);

        if (projectedSets == null || (projectedSets != null && projectedSets.size() == 0))
            return;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        // The paint is rebuilt on each draw from the overlay-wide colour and width, for example
        // the default 4-pixel stroke in rgb(255, 156, 0).
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();

        for (int i = 0; i < projectedSets.size(); i++) {
            MapPoint[] pixelSet = projectedSets.get(i);
            for (int j = 0; j < pixelSet.length; j++) {
                // A line starts with moveTo at its first point and continues with lineTo to the
                // rest, so points p0, p1, p2 give two segments; a one-point line strokes nothing.
                path.moveTo(pixelSet[0].pixelX, pixelSet[0].pixelY);
                for (int k = 1; k < pixelSet.length; k++) {
                    path.lineTo(pixelSet[k].pixelX, pixelSet[k].pixelY);
                }
                if (lineStyle == LINE_DASHED) {
                    // The dash pattern is 5 pixels on and 5 off, repeated, with phase 1; once set
                    // it stays on this draw's paint for every later line.
                    PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                    paint.setPathEffect(effects);
                }

                canvas.drawPath(path, paint);
            }
        }
    }
}
