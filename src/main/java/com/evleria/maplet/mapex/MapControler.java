/*
 * Keeps the map's view state and changes it on request: a focus point in geographic units, a zoom
 * handled by MapZoomer and a rotation held by MapRotator. Each move method scales a step by the
 * zoom value and, when rotation is on, turns it with the rotator's fixed-point sine and cosine. It
 * then clamps the focus to a fixed longitude and latitude box. Next it tells MapControlerListener
 * instances through dispath and MapStatusListener instances through the focus or angle
 * dispatchers. The synchronized mutators that change focus, zoom index or rotation end with
 * notify(), which wakes one thread waiting on this object's monitor.
 */
package com.evleria.maplet.mapex;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.drawer.MapThemeMgr;

import java.util.ArrayList;
import java.util.List;

public class MapControler {
    /**
     * Plain change callback: dispath calls onChanged on each registered instance after a view
     * change, without saying what changed.
     */
    public interface MapControlerListener {
        public abstract void onChanged();
    };
    
    /**
     * Also a listener of the running map's controller (MapController), whose centre (status 1) and
     * rotation (status 2) changes it hands on.
     */
    public interface MapStatusListener extends MapController.MapStatusListener {
        public abstract void onRotationAngleChanged(int newAngle);
        public abstract void onFocusChanged(MapCoordinate newFocus);

        /**
         * Any status value other than the two flags is ignored. The centre is read into a new
         * MapCoordinate, so the listener gets its own object. The controller angle is truncated to
         * int before being reported.
         */
        public default void onMapStatusChanged(int status, int value) {
            HelloMap map = HelloMap.getInstance();
            if (status == MapController.STATUS_FLAG_1) {
                MapCoordinate focus = new MapCoordinate();
                map.MapGetCenter(focus);
                onFocusChanged(focus);
            } else if (status == MapController.STATUS_FLAG_2) {
                onRotationAngleChanged((int) map.getController().getAngle());
            }
        }
    };

    /** 地图焦点 */
    MapCoordinate m_Focus;
    private MapZoomer m_Zoomer;
    /** 地图旋转 */
    MapRotator m_Rotator = new MapRotator();
    private MapProjection m_Projection;

    /** 物理缩放等级 */
    public int[] m_piMapGradeZoomIndex;

    /** 图渲染 */
    MapThemeMgr m_ThemeMgr;

    private final static int DEFAULT_ZOOM_INDEX = 3;

    /**
     * Bounds of the box that moveUp, moveDown, moveLeft, moveRight, setCenter and translate clamp
     * the focus into after computing it; y is latitude and x is longitude.
     */
    private final static int LATBOTTOM = 2 * 3600 * 1000; /* 2度, 单位为1/1000秒 */
    private final static int LATTOP = 54 * 3600 * 1000;/* 54度, 单位为1/1000秒 */
    private final static int LONLEFT = 73 * 3600 * 1000;/* 73度, 单位为1/1000秒 */
    private final static int LONRIGHT = 136 * 3600 * 1000; /* 136度, 单位为1/1000秒 */
    List<MapControlerListener> m_ListenerList;
    List<MapStatusListener> m_StatusListenerList;
    /**
     * The zoomer is built first because its zoom index feeds the theme manager. The projection
     * comes last because it takes the focus, rotator and zoomer already made. m_Rotator is ready
     * from its declaration. Both listener lists start empty.
     */
    public MapControler( int cenlon, int cenlat, int zoom, String datadir, MapThemeMgr thememgr, MapWindow win ) {

        m_ThemeMgr = thememgr;
        // Four-slot array handed to MapZoomer with the data directory and start zoom; this class
        // never reads or writes its slots itself.
        m_piMapGradeZoomIndex = new int[4];
                
        m_Focus = new MapCoordinate(cenlon, cenlat);
        m_Zoomer = new MapZoomer(datadir, m_piMapGradeZoomIndex, zoom);
        if(m_ThemeMgr!=null){
            // The theme adjustment is a static call, so the thememgr reference only decides
            // whether it runs.
            MapThemeMgr.MapThemeMgrZoomAjust(m_Zoomer.getZoomIndex());
        }

        m_Projection = new MapProjection(win, m_Focus, m_Rotator, m_Zoomer);

        m_ListenerList = new ArrayList<MapControler.MapControlerListener>();
        m_StatusListenerList = new ArrayList<MapControler.MapStatusListener>();

    }

    public MapProjection getMapProjection() {
        return m_Projection;
    }

    /**
     * 向前移动地图位置, 旋转时沿旋转后的方向移动
     * 
     * @param moveStep
     *            移动步长
     * @return 总是返回true
     */
    public synchronized boolean moveUp( int moveStep ) {
        // Unrotated, the focus moves north by zoomVal*moveStep*4 units, the same 4-per-pixel
        // latitude factor MapCoordinateMgr divides by. For example, zoomVal 100 and step 10 add
        // 4000.
        if (!m_Rotator.m_bRotate){
            m_Focus.y += ((int) m_Zoomer.getZoomVal()*moveStep)<<2;
        }
        else{

            // Above zoom value 2048 the step is computed in double, so the int product
            // sin*step*zoom*5 used by the other path cannot grow past int range.
            if(m_Zoomer.getZoomVal()>2048){
                // A rotated forward move follows the rotated up direction: x gains the sine and y
                // the cosine, both fixed-point with 1024 meaning 1. So sine 1024 and cosine 0 turn
                // the whole step eastward.
                m_Focus.x += (int) (moveStep * (((double) m_Rotator.m_iSin) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 5); 
                m_Focus.y += (int) (moveStep * (((double) m_Rotator.m_iCos) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 4);
            }
            else{
                // Same step in int: the full product is formed first and >>10 then divides by
                // 1024, rounding toward negative infinity.
                m_Focus.x += ((m_Rotator.m_iSin * moveStep * (int) m_Zoomer.getZoomVal()) * 5)>>10;

                m_Focus.y += ((m_Rotator.m_iCos * moveStep * (int) m_Zoomer.getZoomVal()) * 4)>>10;
            }

         }
        // The clamp comes after the move, so a step past the box edge stops at the edge instead of
        // being refused; the method still returns true.
        m_Focus.y = m_Focus.y>LATTOP ? LATTOP:m_Focus.y;
        m_Focus.y = m_Focus.y<LATBOTTOM ? LATBOTTOM:m_Focus.y;
        m_Focus.x = m_Focus.x>LONRIGHT ? LONRIGHT:m_Focus.x;
        m_Focus.x = m_Focus.x<LONLEFT ? LONLEFT:m_Focus.x;
        
        // Listeners run on the caller's thread while this monitor is held. Calling back into a
        // synchronized method here re-enters the lock, but adding or removing listeners during
        // dispatch can throw ConcurrentModificationException from the list iterator.
        dispath(0);

        dispatchFocusChanged(0);
        // notify() is legal here only because the method is synchronized.
        notify();
        return true;
    }

    public synchronized boolean moveDown( int moveStep ) {

        // Mirror of moveUp with each increment subtracted, using the same 2048 switch and the same
        // clamp.
        if (!m_Rotator.m_bRotate) {

            m_Focus.y -= ((int) m_Zoomer.getZoomVal()*moveStep)<<2;

        } else {

            if(m_Zoomer.getZoomVal()>2048){
                
                m_Focus.x -= (int) (moveStep * (((double) m_Rotator.m_iSin) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 5);

                m_Focus.y -= (int) (moveStep * (((double) m_Rotator.m_iCos) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 4);
            }else{
                
                m_Focus.x -= ((m_Rotator.m_iSin * moveStep * (int) m_Zoomer.getZoomVal()) * 5)>>10;

                m_Focus.y -= ((m_Rotator.m_iCos * moveStep * (int) m_Zoomer.getZoomVal()) * 4)>>10;
                
            }

        }
        m_Focus.y = m_Focus.y>LATTOP ? LATTOP:m_Focus.y;
        m_Focus.y = m_Focus.y<LATBOTTOM ? LATBOTTOM:m_Focus.y;
        m_Focus.x = m_Focus.x>LONRIGHT ? LONRIGHT:m_Focus.x;
        m_Focus.x = m_Focus.x<LONLEFT ? LONLEFT:m_Focus.x;
        dispath(0);
        dispatchFocusChanged(0);
        notify();
        return true;
    }

    public synchronized boolean moveLeft( int moveStep ) {

        // The unrotated horizontal step uses the longitude factor 5. For example, zoomVal 100 and
        // step 10 move 5000 units west.
        if (!m_Rotator.m_bRotate) {

            m_Focus.x -= m_Zoomer.getZoomVal() * moveStep * 5;

            // Wraps across the -180 degree seam, since 648,000,000 units are 180 degrees; the box
            // clamp below then acts on the wrapped value.
            if (m_Focus.x < -648000000) {
                m_Focus.x += 1296000000;
            }
        } else {
            
            if(m_Zoomer.getZoomVal()>2048){
                
                // A rotated left move runs along the rotated x axis, perpendicular to moveUp's
                // direction: x loses the cosine term and y gains the sine term.
                m_Focus.x -= (int) (moveStep * (((double) m_Rotator.m_iCos) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 5);

                m_Focus.y += (int) (moveStep * (((double) m_Rotator.m_iSin) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 4);
            }else{
                
              
                m_Focus.x -= ((m_Rotator.m_iCos * moveStep * (int) m_Zoomer.getZoomVal()) * 5)>>10;

                m_Focus.y += ((m_Rotator.m_iSin * moveStep * (int) m_Zoomer.getZoomVal()) * 4)>>10;
            }

        }
        m_Focus.y = m_Focus.y>LATTOP ? LATTOP:m_Focus.y;
        m_Focus.y = m_Focus.y<LATBOTTOM ? LATBOTTOM:m_Focus.y;
        m_Focus.x = m_Focus.x>LONRIGHT ? LONRIGHT:m_Focus.x;
        m_Focus.x = m_Focus.x<LONLEFT ? LONLEFT:m_Focus.x;
        dispath(0);
        dispatchFocusChanged(0);
        notify();
        return true;
    }

    /**
     * Mirror of moveLeft: x gains and y loses along the rotated x axis, with the wrap at +180
     * degrees coming before the clamp.
     */
    public synchronized boolean moveRight( int moveStep ) {

        if (!m_Rotator.m_bRotate) {

            m_Focus.x += m_Zoomer.getZoomVal() * moveStep * 5;
            if (m_Focus.x > 648000000) {

                m_Focus.x -= 1296000000;
            }
        } else {
            
            
            if(m_Zoomer.getZoomVal()>2048){
                
                m_Focus.x += (int) (moveStep * (((double) m_Rotator.m_iCos) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 5);
                m_Focus.y -= (int) (moveStep * (((double) m_Rotator.m_iSin) / 1024.0) * ((double) m_Zoomer.getZoomVal()) * 4);
            }else{
                
              
                m_Focus.x += ((m_Rotator.m_iCos * moveStep * (int) m_Zoomer.getZoomVal()) * 5)>>10;

                m_Focus.y -= ((m_Rotator.m_iSin * moveStep * (int) m_Zoomer.getZoomVal()) * 4)>>10;
            }
        }
        m_Focus.y = m_Focus.y > LATTOP ? LATTOP : m_Focus.y;
        m_Focus.y = m_Focus.y < LATBOTTOM ? LATBOTTOM : m_Focus.y;
        m_Focus.x = m_Focus.x > LONRIGHT ? LONRIGHT : m_Focus.x;
        m_Focus.x = m_Focus.x < LONLEFT ? LONLEFT : m_Focus.x;
        dispath(0);
        dispatchFocusChanged(0);
        notify();
        return true;
    }

    public synchronized boolean canZoomIn() {
        return m_Zoomer.canZoomIn();
    }

    /**
     * A higher zoom index means zooming out, so this holds while the index is below the last one,
     * which is the count minus one.
     */
    public synchronized boolean canZoomOut() {
        return m_Zoomer.getZoomIndex() < m_Zoomer.getZoomCnt() - 1;
    }

    public synchronized boolean zoomIn() {
        return m_Zoomer.zoomIn();
    }

    public synchronized boolean zoomOut() {
        return m_Zoomer.zoomOut();
    }

    /**
     * Runs without this object's lock. After a change it only calls dispath: no status listeners
     * are told and notify() is not called.
     */
    public boolean scaleBy( int fact ) {

        // A factor above 1 shrinks the zoom value, which zooms in, so it is refused once the value
        // is at or below the zoomer's minimum.
        if (fact > 1 && m_Zoomer.getZoomVal() <= m_Zoomer.getMinZoom())
            return false;
        if (fact < 1 && m_Zoomer.getZoomVal() >= m_Zoomer.getMaxZoom())
            return false;

        // Divides the zoom value by fact through a hundredfold intermediate, then truncates. For
        // example, zoomVal 400 and fact 2 give 40000/2 = 20000, then /100 = 200. A false result
        // from the zoomer is passed back with no listener call.
        double val = (double) (m_Zoomer.getZoomVal() * 100);
        val /= fact;
        if (!m_Zoomer.setZoomVal((int) (val / 100))) {
            return false;
        } else {
            dispath(0);
            return true;
        }

    }

    /**
     * Delegates only; no listeners and no notify() run here, unlike setZoom.
     */
    public synchronized boolean setZoomVal( int val ) {
        return m_Zoomer.setZoomVal(val);
    }

    /**
     * Clamps zoom to 0..count-1, so index 99 with 10 levels becomes 9. It returns false without
     * notifying when the clamped index already matches the current one.
     */
    public synchronized boolean setZoom( int zoom ) {
        if (zoom > m_Zoomer.getZoomCnt() - 1) {
            zoom = m_Zoomer.getZoomCnt() - 1;
        } else if (zoom < 0)
            zoom = 0;

        if (zoom == m_Zoomer.getZoomIndex())
            return false;

        m_Zoomer.setZoomIndex(zoom);

        if(m_ThemeMgr!=null){
            MapThemeMgr.MapThemeMgrZoomAjust(zoom);
        }
        
        dispath(0);
        notify();
        return true;
    }

    public synchronized boolean setCenter( int lon, int lat ) {

        // The remainders keep lon under 180 degrees and lat under 90 degrees in magnitude. Java's
        // % keeps the sign, so a negative input stays negative until the clamp pulls it into the
        // box.
        m_Focus.x = lon % 648000000;
        m_Focus.y = lat % 324000000;
        m_Focus.y = m_Focus.y>LATTOP ? LATTOP:m_Focus.y;
        m_Focus.y = m_Focus.y<LATBOTTOM ? LATBOTTOM:m_Focus.y;
        m_Focus.x = m_Focus.x>LONRIGHT ? LONRIGHT:m_Focus.x;
        m_Focus.x = m_Focus.x<LONLEFT ? LONLEFT:m_Focus.x;
        dispath(0);
        dispatchFocusChanged(0);
        notify();
        return true;

    }

    /**
     * Pans by a screen-pixel delta: positive dx moves the focus east and positive dy moves it
     * south. The steps are 5 and 4 units per pixel times the zoom value, matching
     * MapCoordinateMgr's screen scale.
     */
    public synchronized boolean translate( int dx, int dy ) {

        if (!m_Rotator.m_bRotate) {

            m_Focus.y -= ((int) m_Zoomer.getZoomVal() * dy)<<2;
            m_Focus.x += m_Zoomer.getZoomVal() * dx * 5;
            if (m_Focus.x > 648000000) {
                m_Focus.x -= 1296000000;
            }
        } else {
            // Here the int path is taken below 2048 and the double path at 2048 and above, so at
            // exactly 2048 it differs from the move methods.
            if (m_Zoomer.getZoomVal() < 2048) {

                // Rotates (dx, dy) in fixed point, with x using cos*dx - sin*dy and y using sin*dx
                // + cos*dy. The products are scaled by the zoom value and 5 or 4 before >>10
                // divides by 1024.
                m_Focus.x += ((m_Rotator.m_iCos * dx - m_Rotator.m_iSin * dy) * (int) m_Zoomer.getZoomVal()) * 5>>10;

                m_Focus.y -= ((m_Rotator.m_iSin * dx + m_Rotator.m_iCos * dy) * (int) m_Zoomer.getZoomVal()) * 4>>10;

            } else {
                m_Focus.x += (int) ((m_Rotator.m_iCos * dx / 1024.0 - m_Rotator.m_iSin * dy / 1024.0) * m_Zoomer.getZoomVal() * 5);

                m_Focus.y -= (int) ((m_Rotator.m_iSin * dx / 1024.0 + m_Rotator.m_iCos * dy / 1024.0) * m_Zoomer.getZoomVal() * 4);

            }

        }

        m_Focus.y = m_Focus.y>LATTOP ? LATTOP:m_Focus.y;
        m_Focus.y = m_Focus.y<LATBOTTOM ? LATBOTTOM:m_Focus.y;
        m_Focus.x = m_Focus.x>LONRIGHT ? LONRIGHT:m_Focus.x;
        m_Focus.x = m_Focus.x<LONLEFT ? LONLEFT:m_Focus.x;
        dispath(0);
        dispatchFocusChanged(0);
        notify();
        return true;
    }

    /**
     * Turns rotation on at the given angle. While m_bRotate is true, the move methods, translate
     * and MapCoordinateMgr's conversions take their rotated branches.
     */
    public synchronized boolean rotate( int angle ) {
        m_Rotator.setStat(true, angle);
        dispath(0);
        dispatchRotationAngleChanged(0);
        notify();
        return true;
    }

    /**
     * Turns rotation off by passing false and angle 0 to the rotator; status listeners then
     * receive whatever angle the rotator holds.
     */
    public synchronized boolean closeRotate() {
        m_Rotator.setStat(false, 0);
        dispath(0);
        dispatchRotationAngleChanged(0);
        notify();
        return true;
    }

    /**
     * Copies the focus into the caller's object; a null argument is ignored.
     */
    public void getCenter( MapCoordinate pLonLat ) {
        if (pLonLat != null) {
            pLonLat.x = m_Focus.x;
            pLonLat.y = m_Focus.y;
        }
    }

    public double getZoomVal() {
        return m_Zoomer.getZoomVal();
    }

    public int getZoomIndex() {
        return m_Zoomer.getZoomIndex();
    }

    public int getRotateAngle() {
        return m_Rotator.m_iAngle;
    }

    public boolean isRotating() {
        return m_Rotator.m_bRotate;
    }

    /**
     * The duplicate check uses equals through List.contains, so registering the same listener
     * twice keeps one entry.
     */
    public void registerListener( MapControlerListener lis ) {
        if (!m_ListenerList.contains(lis)) {
            m_ListenerList.add(lis);
        }


    }

    public void unRegisterListener( MapControlerListener lis ) {
        m_ListenerList.remove(lis);
    }

    /**
     * The type argument is not read; listeners get onChanged in registration order.
     */
    public void dispath( int type ) {
        for (MapControlerListener lis : m_ListenerList) {
            lis.onChanged();
        }
    }

    public void registerStatusListener( MapStatusListener lis ) {
        if (!m_StatusListenerList.contains(lis)) {
            m_StatusListenerList.add(lis);
        }
    }

    public void unRegisterStatusListener( MapStatusListener lis ) {
        m_StatusListenerList.remove(lis);
    }

    public void dispatchRotationAngleChanged( int type ) {
        for (MapStatusListener lis : m_StatusListenerList) {
            lis.onRotationAngleChanged(m_Rotator.m_iAngle);
        }
    }

    /**
     * Passes m_Focus itself, so a listener that keeps or edits it sees or changes the live focus.
     */
    public void dispatchFocusChanged( int type) {
        for (MapStatusListener lis : m_StatusListenerList) {
            lis.onFocusChanged(m_Focus);
        }
    }

    /**
     * Returns the live focus object; writes through it bypass the clamp and the listeners.
     */
    public MapCoordinate getCenterRef() {
        return m_Focus;
    }

    public MapRotator getRotator() {
        return m_Rotator;
    }
    
    public MapZoomer getZoomer(){
        return m_Zoomer;
    }
}
