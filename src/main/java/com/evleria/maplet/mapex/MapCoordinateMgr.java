/*
 * Converts geographic coordinates in 1/1000 arc-second units to screen pixels around a window
 * focus point, and back again. The forward direction covers regions, polylines, single points and
 * single coordinates. Each forward conversion takes the offset from the focus and wraps longitude
 * across the ±180 degree seam. It then divides x by zoom times 5 and y by zoom times 4, and when
 * rotation is on it turns the offset with fixed-point sine and cosine scaled by 1024. The list
 * forms reset the object's screen-point count, then fill its own screen arrays.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapWindow;

public class MapCoordinateMgr {
    /** 经度最大值(180度) */
    public static final int MAXLON = 648000000;
    /** 纬度最大值(90度) */
    public static final int MAXLAT = 324000000;
    /** 比例因子 */
    public static final int FACTOR = 3600000;
    /** 地理坐标转换为当前缩放等级下的屏幕坐标[按经纬度等级单位换算] */
    public static final int MAPCOORFACTORX = 5;
    /**
     * Per-pixel divisors: at zoom 100, one pixel covers 500 longitude units and 400 latitude
     * units.
     */
    public static final int MAPCOORFACTORY = 4;

    /**
     * @description 坐标转换方便函数，转换到屏幕区域，得到的屏幕坐标存储于m_pScreenX和m_pScreenY中
     */
    static void MapGetLonLat2ScrRegion( MapRegionEx reg, MapCoordinate focus, MapWindow win, int zoom, MapRotator rotator ) {
        // lastx and lasty track the last stored point, so consecutive points landing on the same
        // pixel are stored once. m_pScreenX and m_pScreenY must have a slot for every input point.
        int lastx = 0, lasty = 0;
        int x, y, dlon, dlat;
        if (reg != null) {
            final int length = reg.m_pLonLatx.length;
            reg.m_iScrCoorLength = 0;
            for (int i = 0; i < length; i++) {
                // Longitude differences over 180 degrees are taken the short way round. For
                // example, a focus at 179 degrees and a point at -179 give 2 degrees, not -358.
                dlon = reg.m_pLonLatx[i] - focus.x;

                if (dlon > 648000000) {
                    dlon -= 1296000000;
                } else if (dlon < -648000000) {
                    dlon += 1296000000;
                }

                // Latitude is subtracted the other way because screen y grows downward, so points
                // north of the focus get a smaller y.
                dlat = focus.y - reg.m_pLonLaty[i];

                // Integer division truncates toward zero: dlon 1234 at zoom 100 gives 1234/500 = 2
                // pixels.
                dlon = dlon / (zoom * MAPCOORFACTORX);
                dlat = dlat / (zoom * MAPCOORFACTORY);

                if (!rotator.m_bRotate) {
                    x = win.m_iFocusX + dlon;
                    y = win.m_iFocusY + dlat;
                } else {
                    // Rotated offset in fixed point: >>10 divides by 1024 and floors, so negative
                    // results round down rather than toward zero.
                    x = win.m_iFocusX + ((rotator.m_iCos * dlon + rotator.m_iSin * dlat) >> 10);
                    y = win.m_iFocusY - ((rotator.m_iSin * dlon - rotator.m_iCos * dlat) >> 10);
                }

                // 与上一点重合时不保存
                if (lastx != x || lasty != y) {
                    // The short cast wraps any value outside -32768..32767.
                    reg.m_pScreenX[reg.m_iScrCoorLength] = (short) x;
                    reg.m_pScreenY[reg.m_iScrCoorLength] = (short) y;
                    reg.m_iScrCoorLength++;
                    lastx = x;
                    lasty = y;

                }
            }// for
        }
    }

    /**
     * @description 线的地理坐标转换为屏幕坐标
     * @param focus
     *            焦点经纬度
     * @param win
     * @param zoom
     *            当前缩放比例
     */
    public static void MapGetLonLat2ScrPline( MapPlineEx plineEx, MapCoordinate focus, MapWindow win, int zoom, MapRotator rotator ) {

        if (plineEx == null || plineEx.m_pLonLatx == null)
            return;

        int lastx = 0, lasty = 0;
        int x, y;
        int dlat, dlon;
        final int length = plineEx.m_pLonLatx.length;
        // The count is reset before the size check, so a line of more than 202400 points reports
        // zero screen points.
        plineEx.m_iScrCoorLength = 0;
        // 点数超过202400时不转换
        if (length > 202400)
            return;
        for (int i = 0; i < length; i++) {
            dlon = plineEx.m_pLonLatx[i] - focus.x;

            if (dlon > 648000000) {
                dlon -= 1296000000;
            } else if (dlon < -648000000) {
                dlon += 1296000000;
            }

            dlat = focus.y - plineEx.m_pLonLaty[i];

            dlon = dlon / (zoom * MAPCOORFACTORX);
            dlat = dlat / (zoom * MAPCOORFACTORY);

            if (!rotator.m_bRotate) {

                x = win.m_iFocusX + dlon;
                y = win.m_iFocusY + dlat;

            } else {
                x = win.m_iFocusX + ((rotator.m_iCos * dlon + rotator.m_iSin * dlat) >> (10));

                y = win.m_iFocusY - ((rotator.m_iSin * dlon - rotator.m_iCos * dlat) >> (10));

            }

            // 与上一点相距超过3像素或为末点时才保存
            if (Math.abs(lastx - x) > 3 || Math.abs(lasty - y) > 3 || i == length - 1) {
                // A point is stored only when it is more than 3 pixels from the last stored one on
                // either axis, or is the final point, so a line always keeps its end.
                plineEx.m_pScreenX[plineEx.m_iScrCoorLength] = (short) x;
                plineEx.m_pScreenY[plineEx.m_iScrCoorLength] = (short) y;
                plineEx.m_iScrCoorLength++;
                lastx = x;
                lasty = y;
            }
        }// for
    }

    /**
     * @description 点的地理坐标转换为屏幕坐标
     */
    static void MapGetLonLat2ScrPoint( MapPointEx pointEx, MapCoordinate focus, MapWindow win, int zoom, MapRotator rotator ) {
        int dlon, dlat;
        // No null check on pointEx here, unlike the polyline conversion.
        dlon = pointEx.m_pLonLatx - focus.x;
        if (dlon > 648000000) {
            dlon -= 1296000000;
        } else if (dlon < -648000000) {
            dlon += 1296000000;
        }

        dlat = focus.y - pointEx.m_pLonLaty;
        dlon = dlon / (zoom * MAPCOORFACTORX);
        dlat = dlat / (zoom * MAPCOORFACTORY);
        // 判断是否旋转
        if (!rotator.m_bRotate) {
            pointEx.m_ScreenX = (short) (win.m_iFocusX + dlon);
            pointEx.m_ScreenY = (short) (win.m_iFocusY + dlat);

        } else {
            pointEx.m_ScreenX = (short) (win.m_iFocusX + ((rotator.m_iCos * dlon + rotator.m_iSin * dlat) >> (10)));

            pointEx.m_ScreenY = (short) (win.m_iFocusY - ((rotator.m_iSin * dlon - rotator.m_iCos * dlat) >> (10)));

        }
    }

    /**
     * 屏幕坐标转换到对应的经纬度
     * 
     * @param zoom
     *            当前缩放等级
     */
    static void MapGetCoorTrans( MapCoordinate focus, ScrCoordinate pScreenPoint, MapCoordinate pLonLat, MapWindow win, int zoom,
            MapRotator rotator ) {
        // Inverse of MapGetLonLat2Scr without rotation: at zoom 100, a point 10 px right of the
        // window focus gives focus.x + 5000. The resulting longitude is not wrapped.
        if (!rotator.m_bRotate) {
            pLonLat.x = focus.x + (pScreenPoint.x - win.m_iFocusX) * (zoom * MAPCOORFACTORX);
            pLonLat.y = focus.y - (pScreenPoint.y - win.m_iFocusY) * (zoom * MAPCOORFACTORY);

        } else {
            // 旋转系数为定点数, 1024表示1
            int scrdx = win.m_iFocusX - pScreenPoint.x;
            int scrdy = win.m_iFocusY - pScreenPoint.y;

            // The long cast makes the multiplication by zoom and factor run in long, so only the
            // rotated sum has to fit an int. scrdx and scrdy point from the screen point to the
            // window focus, hence the subtraction from focus.x and the addition to focus.y.
            pLonLat.x = focus.x - (int) (((long) (rotator.m_iCos * scrdx - rotator.m_iSin * scrdy) * zoom * MAPCOORFACTORX) >> 10);
            pLonLat.y = focus.y + (int) (((long) (rotator.m_iSin * scrdx + rotator.m_iCos * scrdy) * zoom * MAPCOORFACTORY) >> 10);

        }
    }

    /**
     * 地理坐标转换为当前缩放等级下的屏幕坐标
     * 
     * @param focus
     *            地理坐标中心点
     * @param lonlat
     *            经纬度坐标
     * @param scr
     *            返回屏幕坐标
     * @param win
     *            窗口中心点坐标
     * @param zoom
     *            当前缩放等级
     */
    static void MapGetLonLat2Scr( MapCoordinate focus, MapCoordinate lonlat, ScrCoordinate scr, MapWindow win, int zoom, MapRotator rotator ) {
        // Same steps as the point conversion, writing into a ScrCoordinate instead.
        int dlon, dlat;
        dlon = lonlat.x - focus.x;

        if (dlon > 648000000) {
            dlon -= 1296000000;
        } else if (dlon < -648000000) {
            dlon += 1296000000;
        }
        dlat = focus.y - lonlat.y;
        dlon = dlon / (zoom * MAPCOORFACTORX);
        dlat = dlat / (zoom * MAPCOORFACTORY);
        if (!rotator.m_bRotate) {
            scr.x = (short) (win.m_iFocusX + dlon);
            scr.y = (short) (win.m_iFocusY + dlat);

        } else {
            scr.x = (short) (win.m_iFocusX + ((rotator.m_iCos * dlon + rotator.m_iSin * dlat) >> (10)));

            scr.y = (short) (win.m_iFocusY - ((rotator.m_iSin * dlon - rotator.m_iCos * dlat) >> (10)));

        }
    }

}
