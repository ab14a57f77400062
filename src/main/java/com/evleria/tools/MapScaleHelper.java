/*
 * Picks a map zoom level that fits a latitude/longitude rectangle on screen, and works out how
 * many pixels a rounded scale-bar distance covers. init stores the rectangle and the Context, then
 * runs adjustMapScale right away. That method measures the rectangle in metres, divides by the
 * pixels left between the top and bottom panels, snaps the result to the ZOOM_LEVELS table and
 * animates the map to the rectangle's centre. Screen size and panel heights are cached in fields
 * on first use. A busy flag on NaviManager's map controller keeps adjustMapScale from running
 * while that controller is marked busy.
 */
package com.evleria.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.ZoomLevels;
import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;

public class MapScaleHelper {

    /**
     * Lazy singleton. reset sets it to null, so the next getInstance builds a fresh object with
     * all cached sizes at zero.
     */
    private static MapScaleHelper instance = null;

    private Context context = null;
    /**
     * Pixel heights of the panels above and below the map, worked out from drawable heights. They
     * are filled only inside the branch that runs while a screen dimension is still zero.
     */
    int mapTopHeight = 0;
    int mapBottomHeight = 0;
    private RectPoint rectPoint = null;
    private DisplayMetrics mDisplayMetrics = null;
    int screenWidth = 0;
    int screenHeight = 0;

    public static MapScaleHelper getInstance() {
        if (instance == null) {
            instance = new MapScaleHelper();
        }
        return instance;
    }

    /**
     * Clears the instance but not screenWidth or screenHeight. Because instance becomes null, the
     * next getInstance starts over with zeros anyway.
     */
    public void reset() {
        context = null;
        mapTopHeight = 0;
        mapBottomHeight = 0;
        rectPoint = null;
        instance = null;
        mDisplayMetrics = null;
    }

    /**
     * Must be called with a non-null context whenever rectPoint is non-null, because
     * adjustMapScale reads resources from it straight away.
     */
    public void init(Context context, RectPoint rectPoint) {
        this.context = context;
        this.rectPoint = rectPoint;
        adjustMapScale();
    }

    private void adjustMapScale() {
        // Skipped entirely when the rectangle is null or the map controller is already busy.
        // Otherwise busy stays set until just after animateTo.
        if (rectPoint != null && !NaviManager.getInstance().getMapController().isBusy()) {
            NaviManager.getInstance().getMapController().setBusy(true);
            if (screenWidth == 0 || screenHeight == 0) {
                if (mDisplayMetrics == null) {
                    mDisplayMetrics = context.getResources().getDisplayMetrics();
                }
                if (context.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenWidth = mDisplayMetrics.widthPixels;
                    screenHeight = mDisplayMetrics.heightPixels;
                    if (mapTopHeight == 0) {
                        // Top area is twice the icon211 height plus the search bar background
                        // height. This is the same in both orientations.
                        mapTopHeight = context.getResources()
                                .getDrawable(R.drawable.icon211).getIntrinsicHeight() * 2
                                + context.getResources()
                                        .getDrawable(R.drawable.ui_map_topsearch_bg)
                                        .getIntrinsicHeight();
                    }
                    if (mapBottomHeight == 0) {
                        // Portrait reserves two list panels and three panel_2 rows. Landscape
                        // below reserves one list panel and two rows.
                        mapBottomHeight = context.getResources()
                                .getDrawable(R.drawable.ui_map_menu_panel_list)
                                .getIntrinsicHeight() * 2
                                + context.getResources()
                                        .getDrawable(R.drawable.ui_map_menu_panel_2)
                                        .getIntrinsicHeight() * 3;
                    }
                }
                else {
                    if (mapTopHeight == 0) {
                        mapTopHeight = context.getResources()
                                .getDrawable(R.drawable.icon211).getIntrinsicHeight() * 2
                                + context.getResources()
                                        .getDrawable(R.drawable.ui_map_topsearch_bg)
                                        .getIntrinsicHeight();
                    }
                    if (mapBottomHeight == 0) {
                        mapBottomHeight = context.getResources()
                                .getDrawable(R.drawable.ui_map_menu_panel_list)
                                .getIntrinsicHeight()
                                + context.getResources()
                                        .getDrawable(R.drawable.ui_map_menu_panel_2)
                                        .getIntrinsicHeight() * 2;
                    }
                    // In landscape the metrics already reflect the current orientation, so
                    // screenHeight holds heightPixels and screenWidth holds widthPixels.
                    screenHeight = mDisplayMetrics.heightPixels;
                    screenWidth = mDisplayMetrics.widthPixels;
                }
            }
            int mapHintIconWidth = context.getResources()
                    .getDrawable(R.drawable.icon211).getIntrinsicWidth();

            GemoPoint rectMinPoint = new GemoPoint(rectPoint.m_RectMinLon, rectPoint.m_RectMinLat);
            GemoPoint rectMaxPoint = new GemoPoint(rectPoint.m_RectMaxLon, rectPoint.m_RectMaxLat);
            int level = 0;
            // Rectangle bounds are integers scaled by 3600000 per degree, as the divisions below
            // show. The centre is a plain integer average.
            int centerLon = (rectPoint.m_RectMinLon + rectPoint.m_RectMaxLon) / 2;
            int centerLat = (rectPoint.m_RectMinLat + rectPoint.m_RectMaxLat) / 2;
            float[] results = new float[1];
            // Both measurements start at the minimum corner. The first changes only the latitude
            // end, giving a span along one axis. The second also moves the longitude end, so it
            // measures the rectangle's diagonal, and that is what widthSize holds.
            Location.distanceBetween(rectPoint.m_RectMinLat / 3600000f,
                    rectPoint.m_RectMinLon / 3600000f, rectMaxPoint.y / 3600000f,
                    rectMinPoint.x / 3600000f, results);

            int heightSize = (int)results[0];
            Location.distanceBetween(rectPoint.m_RectMinLat / 3600000f,
                    rectPoint.m_RectMinLon / 3600000f, rectMaxPoint.y / 3600000f,
                    rectMaxPoint.x / 3600000f, results);
            int widthSize = (int)results[0];
            // 52*5/4 is 65, so each size becomes the metres that 65 pixels must cover. Example:
            // 2000 m across 800 - 100 - 200 = 500 usable pixels gives 2000*260/500/4 = 260.
            heightSize = heightSize * 52
                    * 5 / (screenHeight - mapTopHeight - mapBottomHeight)
                    / 4;
            widthSize = widthSize * 52 * 5
                    / (screenWidth - mapHintIconWidth) / 4;

            // The larger requirement wins, so the whole rectangle fits in both directions.
            int Size = heightSize > widthSize ? heightSize : widthSize;
            // Snaps down to the table entry just below the size. 260 lies in (250, 500], so level
            // 4 (250) is chosen. Sizes up to 10 map to level 0. Sizes of 500000 or more map to the
            // last level. A size exactly equal to an entry (e.g. 25) maps to the entry before it.
            for (int i = 0; i < ZOOM_LEVELS.length; i++) {
                if (0 == i) {
                    if (Size <= ZOOM_LEVELS[i]) {
                        // 小于最小比例尺
                        level = i;
                        Size = ZOOM_LEVELS[i];
                        break;
                    }
                } else if (Size <= ZOOM_LEVELS[i] && Size > ZOOM_LEVELS[i - 1]) {
                    level = i - 1;
                    Size = ZOOM_LEVELS[i - 1];
                    break;
                } else if (Size >= ZOOM_LEVELS[ZOOM_LEVELS.length - 1]) { // 大于最大比例尺
                    level = ZOOM_LEVELS.length - 1;
                    Size = ZOOM_LEVELS[ZOOM_LEVELS.length - 1];
                    break;
                }
            }

            Point2 point = new Point2(centerLon, centerLat);
            Log.d("devuser", " Size = " + level);
            if ((level + 2) >= 18) {
                level = 16;
            }
            // The map's zoom index is the table index offset by 2, so level 4 is shown with
            // ZoomLevels value 6.
            NaviManager.getInstance().getMap().getController()
                    .animateTo(point, ZoomLevels.getLevelValue(level + 2));
            NaviManager.getInstance().getMapController().setBusy(false);
            NaviManager.getInstance().getMap().refresh();
        }
    }

    /**
     * Returns the pixel length of a scale bar whose distance is the measured 65-pixel distance
     * rounded up at its second digit. It returns 0 when that distance is 0.
     */
    public int getScaleBarPixels(int barWidth) {
        StringBuffer scaleText = new StringBuffer();

        HelloMap mMapView = NaviManager.getInstance().getMap();
        int zoomLevel = (int)(NaviManager.getInstance().getMap().getController().getZoomVal());

        Point2 cMapLon = new Point2();
        mMapView.getCenter(cMapLon);

        GemoPoint cMapPoint = new GemoPoint(cMapLon);
        // The test point is shifted along x by zoomLevel*325 from the map centre. The distance to
        // it is taken as what 65 pixels span at this zoom.
        GemoPoint destMapPoint = new GemoPoint(zoomLevel * 5 * 65 + cMapPoint.x, cMapPoint.y);

        int screenLonLatDist = (int)GisToolSet.GetLonLatDist(cMapPoint, destMapPoint);

        // 计算显示的距离(米)
        int displayDist = 0;
        // Rounding example: 3720 gives leading digit 3, four digits and remainder 720. The
        // remainder's leading 7 becomes 10, so displayDist is 3000 + 10*100 = 4000. That yields
        // 4000*65/3720 = 69 pixels.
        int curLevel = firstDigit(screenLonLatDist);
        int curDigitNum = digitCount(screenLonLatDist);
        int remain = (int)(screenLonLatDist - curLevel * Math.pow(10.0, curDigitNum - 1));
        // This takes the remainder's own leading digit whatever its size, so 3050 (remainder 50)
        // rounds to 3500. A remainder of 0 keeps 0 and leaves the value unchanged.
        int newFirstDigit = firstDigit(remain);
        if (newFirstDigit > 0 && newFirstDigit <= 5) {
            newFirstDigit = 5;
        } else if (newFirstDigit > 5 && newFirstDigit <= 9) {
            newFirstDigit = 10;
        }
        int newDigitNum = curLevel * (int)Math.pow(10.0, curDigitNum - 1)
                + newFirstDigit * (int)Math.pow(10.0, curDigitNum - 2);
        displayDist = newDigitNum;
        if (displayDist < 1000) {
            scaleText.append(displayDist).append("m");
        } else {
            scaleText.append(displayDist / 1000).append("km");
        }

        // 计算比例
        if (screenLonLatDist == 0) {
            return 0;
        } else {
            int curScreenDist = displayDist * 65 / screenLonLatDist;
            return curScreenDist;
        }
    }

    /** 返回第一为数字 */
    private int firstDigit(int number) {
        // Divides by 10 until one digit is left. Zero or negative input is returned unchanged.
        while ((number / 10) > 0) {
            number = number / 10;
        }
        return number;
    }

    /** 返回整数位数 */
    private int digitCount(int number) {
        // Counts one digit for zero and for any negative value, since the loop never runs for
        // them.
        int num = 1;
        while ((number / 10) > 0) {
            number = number / 10;
            num++;
        }
        return num;
    }

    /**
     * 比例尺: 10m, 25m, 50m,100m,250m,500m,1000m,2000m,5000m, 10000m, 20000m,
     * 40000m, 60000m, 100000m 200000m, 500000m
     */
    private static final int[] ZOOM_LEVELS = {
        10, 25, 50, 100, 250, 500, 1000, 2000, 5000, 10000, 20000, 40000, 60000, 100000,
        200000, 500000
    };
}
