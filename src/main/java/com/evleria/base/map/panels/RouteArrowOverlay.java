/*
 * Draws a rotated arrow marker at each route-book turn on the map, pointing along the route
 * segment that leaves that turn and corrected for the map's own rotation. refreshRoute clears the
 * old markers and reads the route line and route book from the navigation interface. The first
 * time arrows are shown it registers for map status codes 2 and 4, then adds one marker per
 * route-book entry and keeps the returned ids in arrowIds so clearArrows can remove them later.
 * onMapStatusChanged redraws on status 2, and on status 4 it either clears or redraws depending on
 * the value. The ready flag is false while clearArrows runs, and refreshRoute aborts and detaches
 * its listeners if it finds the flag false.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.RouteMapState;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.PubFunction;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.RouteBookSum;
import com.evleria.navi.routebook.RouteBookSumInfo;

import java.util.List;

public class RouteArrowOverlay implements MapController.MapStatusListener {
    
    /**
     * Read only for its intrinsic size; rotateArrow decodes the same resource again for each
     * marker.
     */
    private Drawable arrowDrawable = null;

    Context context;
    HelloMap map;
    boolean ready = true;

    int arrowWidth = 0;
    int arrowHeight = 0;
    
    /**
     * Marker ids returned by addPoiIconMarker, with -1 in slots that got no marker; null when
     * nothing is drawn.
     */
    private int[] arrowIds = null;
    
    RouteMapState mapInfo = null;
    
    /**
     * Keeps the status listeners from being added twice; only detachListeners sets it back to
     * true.
     */
    boolean listenersDetached = true;
    boolean showArrows = true;
    
    /**
     * Any exception is printed and swallowed, which leaves map and mapInfo null and the arrow size
     * at 0.
     */
    public RouteArrowOverlay(Context context) {
        this.context = context;
        try {
            this.map = NaviManager.getInstance().getMap();
            this.mapInfo = NaviManager.getInstance().getMapController();
            this.arrowDrawable = context.getResources().getDrawable(R.drawable.ui_map_navi_arrow);
            this.arrowWidth = arrowDrawable.getIntrinsicWidth();
            this.arrowHeight = arrowDrawable.getIntrinsicHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Synchronized with clearArrows, so a redraw and a clear on different threads cannot
     * interleave their use of arrowIds.
     */
    public synchronized void refreshRoute(boolean showArrows) {
        
        this.showArrows = showArrows;
        
        this.clearArrows();
                
        if (!ready || NaviManager.getInstance().getNaviInterface() == null || NaviManager.getInstance().getNaviInterface().VNInterfaceNaviPathRun()) {
            return;
        }
        
        VNInterface vn = NaviManager.getInstance().getNaviInterface();
        if (vn == null) {
            return;
        }

        List<GemoPoint> routeGeos = vn.VNInterfaceGetNaviLine();
        if (routeGeos == null) {
            return;
        }
        
        RouteBookInfo routeBook = vn.VNIntefaceGetRouteBook(); 
        if (routeBook == null) {
            return;
        }
       
        if (routeBook.m_RouteBookNum == 0) {
            return;
        }
        
        // Listeners are attached only when arrows are wanted, so a refresh with showArrows false
        // never subscribes to map changes.
        if (this.listenersDetached && this.showArrows) {   
            this.listenersDetached = false;
            NaviManager.getInstance().getMap().getController().addStatusListener(this, 4);
            NaviManager.getInstance().getMap().getController().addStatusListener(this, 2);
        }
        
        // Above this zoom value no arrows are drawn, but the listeners stay attached, so a later
        // zoom-in event redraws them.
        if (map.getController().getZoomVal() > 1233.0F) {
            return;
        }

        // Slots are filled in order by index, which counts only entries that actually received a
        // marker; the rest stay -1 for clearArrows to skip.
        arrowIds = new int[routeBook.m_RouteBookSumInfoSize];
        for (int i = 0; i < arrowIds.length; i++) {
            arrowIds[i] = -1;
        }

        int index = 0;
        for (int i = 0; i < routeBook.m_RouteBookNum; i++) {

            RouteBookSum routeBookSum = routeBook.m_RouteBookSum.get(i);

            for (int idx = 0; idx < routeBookSum.m_RouteBookSumInfoNum; idx++) {

                RouteBookSumInfo routeBookSumInfo = routeBookSum.m_RouteBookInfo.get(idx);

                GemoPoint startGeo, endGeo;
                // At the last route point there is no following point, so the segment runs from
                // the previous point to the controller's end point (getEndGemo while pending,
                // otherwise getAltEndGemo); for a 10-point line and m_EndPoint 9, the start is
                // point 8.
                if (routeBookSumInfo.m_EndPoint >= routeGeos.size() - 1) {
                    startGeo = routeGeos.get(routeBookSumInfo.m_EndPoint - 1);
                    if (NaviManager.getInstance().getMapController().isPending()) {
                        endGeo = NaviManager.getInstance().getMapController().getEndGemo();    
                    } else {
                        endGeo = NaviManager.getInstance().getMapController().getAltEndGemo();
                    }
                } else {
                    startGeo = routeGeos.get(routeBookSumInfo.m_EndPoint);
                    endGeo = routeGeos.get(routeBookSumInfo.m_EndPoint + 1);
                }

                // Two equal points would give a zero-length segment with no direction, so the end
                // moves one point further when one exists.
                if (startGeo != null && endGeo != null && startGeo.x == endGeo.x && startGeo.y == endGeo.y) {
                    if (routeBookSumInfo.m_EndPoint + 2 < routeGeos.size()) {
                        endGeo = routeGeos.get(routeBookSumInfo.m_EndPoint + 2);
                    }
                }
                
                if (startGeo != null && endGeo != null) {
                    
                    float angle = map.getController().getAngle();
                    // The map's rotation is subtracted so that the arrow on screen still lines up
                    // with the road after the map is turned.
                    double calcAngle = PubFunction.GetLineAngle(startGeo, endGeo) - 0.0D - angle;                    
                    Drawable drawable = rotateArrow(calcAngle, arrowWidth / 2, arrowHeight / 2);
                    
                    // Bounds centred on the origin centre the icon on the marker coordinate
                    // instead of hanging it from its corner.
                    drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight() / 2, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
                    String arrowBook = routeBookSumInfo.m_BookInfo;

                    if (!ready) {   
                        clearArrows();
                        detachListeners();
                        return;
                    }
                    // The marker id is offset by VNInterfaceGetRouteSumInfoSize; its text is the
                    // entry's m_BookInfo, and its anchor is the segment start.
                    arrowIds[index] = map.addPoiIconMarker(routeBookSumInfo.m_ID + vn.VNInterfaceGetRouteSumInfoSize(), startGeo.x, startGeo.y, arrowBook, drawable, 0.0F, -1, -1);
                    index++;
                }
            }
        }

        if (!ready) {   
            clearArrows();
            detachListeners();
        }

        ready = true;
        NaviManager.getInstance().getMap().refresh();
    }
    
    /**
     * Rotates a fresh decode of the arrow bitmap about (width, height), which callers pass as half
     * the intrinsic size; filtering is on, and the rotated bitmap's bounding box grows with the
     * angle.
     */
    public Drawable rotateArrow(double angle, int width, int height) {

        Matrix matrix = new Matrix();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ui_map_navi_arrow);
        matrix.preRotate((float) angle, width, height);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(bitmap);
        
    }
    
    public void onAttached() {
    }
    
    public void detachListeners() {
        this.listenersDetached = true;
        NaviManager.getInstance().getMap().getController().removeStatusListener(this, 4);
        NaviManager.getInstance().getMap().getController().removeStatusListener(this, 2);        
    }
    
    /**
     * Each live id goes to map.setLayerMode before its slot is reset; the map is refreshed only if
     * there was an array to clear, and ready goes back to true unless an exception cuts the method
     * short.
     */
    public synchronized void clearArrows() {
        
        try {
            
            this.ready = false;
            
            if (arrowIds != null) {
                for (int i = 0; i < arrowIds.length; i++) {
                    if (arrowIds[i] != -1) {
                        map.setLayerMode(arrowIds[i]);
                        arrowIds[i] = -1;
                    }
                }
                arrowIds = null;
                NaviManager.getInstance().getMap().refresh();
            }
            
            this.ready = true;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Status 4 reacts only while attached, and a value above 1234 clears the arrows instead of
     * redrawing them.
     */
    @Override
    public void onMapStatusChanged(int what, int value) {

        switch (what) {
        case 2:
            refreshRoute(this.showArrows);
            break;
        case 4:  
            if (!this.listenersDetached) {
                if (value > 1234) {
                    clearArrows();
                    return;
                }                    
                refreshRoute(this.showArrows);                
            }
            break;
        default:
            break;
        }
    }

}
