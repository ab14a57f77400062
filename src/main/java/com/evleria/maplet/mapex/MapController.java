/*
 * Wraps a native map view with a Java-side controller: camera calls such as center, zoom,
 * rotation, tilt and fling are forwarded to it, some with coordinates reordered or rescaled. An
 * optional limit keeps zoom between 3 and 9 in the zoom methods and their checks. The native view
 * gets this controller at construction, and status changes come back through postStatus. Each
 * status is a bit flag queued on a Handler and later dispatched, under one lock, to the listener
 * list for each set bit.
 */
package com.evleria.maplet.mapex;

import android.os.Handler;
import android.os.Message;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.Projection;
import com.lanraria.mapqmt.IntPair;
import com.lanraria.mapqmt.internal.NativeMapView;

import java.util.ArrayList;
import java.util.List;

public class MapController {

    /**
     * 0x2F is binary 101111, so the default registration covers flags 1, 2, 4, 8 and 32 but not
     * 16.
     */
    public static final int STATUS_MASK_DEFAULT = 0x2F;
    public static final int STATUS_FLAG_1 = 0x01;
    public static final int STATUS_FLAG_2 = 0x02;
    public static final int STATUS_FLAG_4 = 0x04;
    public static final int STATUS_FLAG_8 = 0x08;
    public static final int STATUS_FLAG_16 = 0x10;
    public static final int STATUS_FLAG_32 = 0x20;
    public static final int STATUS_FLAG_ALL = 0x3F;
    public static final int LEGACY_FLAG_1 = 0x01;
    public static final int LEGACY_FLAG_2 = 0x02;

    private static final int DEFAULT_BITS = 0x25;
    /**
     * Static, so setNaviMode on any controller changes the value seen through every instance.
     */
    public static boolean naviMode = false;
    public boolean rotationEnabled = true;
    public boolean touchEnabled = true;
    private HelloMap map;
    private MapProjection projection;

    // constructing it fills the shared zoom level table
    private ZoomLevels zoomLevels = new ZoomLevels();

    private NativeMapView nativeView;

    public MapController(HelloMap map, NativeMapView nativeMapView) {
        this.map = map;
        this.nativeView = nativeMapView;
        this.nativeView.setMapController(this);
        this.projection = new MapProjection(map, this);
    }

    /**
     * The pair is passed to the native view in reverse order, second then first; getCenter swaps
     * back, so a center read and then set round-trips unchanged.
     */
    public void setCenter(IntPair center) {
        this.nativeView.SetCenter(center.getSecond(), center.getFirst());
    }

    public void scrollBy(int x, int y) {
        this.nativeView.ScrollBy(x, y);
    }

    public IntPair getCenter() {
        int[] pt = new int[2];
        this.nativeView.GetCenter(pt);

        return new IntPair(pt[1], pt[0]);
    }

    /**
     * When true, zoomIn, zoomOut, setZoom, canZoomIn and canZoomOut keep the level within 3..9;
     * setZoomLevel bypasses the limit.
     */
    private boolean zoomLimited = false;

    public void setZoomLimited(boolean limited) {
        this.zoomLimited = limited;
    }

    public void zoomIn() {
        if (!this.zoomLimited || this.getZoom() < 9) {
            this.nativeView.ZoomIn();
        }
    }

    public void zoomOut() {
        if (!this.zoomLimited || this.getZoom() > 3) {
            this.nativeView.ZoomOut();
        }
    }

    public void flingBy(float x, float y) {
        this.nativeView.FlingBy(x, y);
    }

    public int getZoom() {
        return this.nativeView.GetZoom();
    }

    /**
     * With the limit on, out-of-range values are clamped rather than rejected, e.g. 12 becomes 9
     * and 1 becomes 3.
     */
    public void setZoom(int zoom) {
        if (this.zoomLimited) {
            if (zoom < 3) {
                zoom = 3;
            }

            if (zoom > 9) {
                zoom = 9;
            }
        }

        this.nativeView.SetZoom(zoom);
    }

    /**
     * At the upper limit this answers false without asking the native view; otherwise the native
     * view decides.
     */
    public boolean canZoomIn() {
        if (this.zoomLimited && this.getZoom() >= 9) {
            return false;
        } else {
            return this.nativeView.CanZoomIn();
        }
    }

    public boolean canZoomOut() {
        if (this.zoomLimited && this.getZoom() <= 3) {
            return false;
        } else {
            return this.nativeView.CanZoomOut();
        }
    }

    public boolean getRotationEnabled() {
        return this.rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public boolean getTouchEnabled() {
        return this.touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void scaleBy(float ds) {
        this.nativeView.ScaleBy(ds);
    }

    public void zoomToSpan(int spanX, int spanY) {
        this.nativeView.ZoomToSpan(spanX, spanY);
    }

    public void setMapRotation(float angle) {
        this.nativeView.SetMapAngle(angle);
    }

    public void rotateBy(float yaw) {
        this.nativeView.RotateBy(yaw);
    }

    public float getMapRotation() {
        return this.nativeView.GetMapAngle();
    }

    public void setDegree(float angle) {
        this.nativeView.SetOverlookAngle(angle);
    }

    public float getDegree() {
        return this.nativeView.GetOverlookAngle();
    }

    public void overlookBy(float angle) {
        this.nativeView.OverlookBy(angle);
    }

    public int getDefaultDegree() {
        // the tilt, in degrees, that the tilted view takes
        return 47;
    }

    public int getDefaultBits() {
        // the tilt, in degrees, that the 3D view takes
        return 37;
    }

    public void resetOverlookAngle(float angle) {
        this.nativeView.SetOverlookAngle(angle);
    }

    public float getZoomVal() {
        return this.nativeView.GetZoomVal();
    }

    public Projection getProjection() {
        return projection;
    }

    public float getAngle() {
        return nativeView.GetMapAngle();
    }

    /**
     * Looks up the native zoom level as an index into a 21-entry table, so zoom 0 gives 5000000
     * and zoom 20 gives 1.
     */
    public int getScaleMeters() {
        int zoom = nativeView.GetZoom();

        int[] zoomSizes = new int[] { 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1 };

        return zoomSizes[zoom];
    }

    public float getTilt() {
        return nativeView.GetOverlookAngle();
    }

    public void setZoomLevel(int level) {
        nativeView.SetZoom(level);
    }

    public void zoomInTo(Point2 pt) {
        nativeView.ZoomIn();
    }

    public void setScale(float valZoom) {
        nativeView.SetZoomVal(valZoom);
    }

    /**
     * Each coordinate is divided by 3.6 and truncated toward zero before reaching the native view;
     * 36.0 becomes 10 and 3.5 becomes 0.
     */
    public void setCenterGeo(Point2 geo) {
        nativeView.SetCenter((int) (geo.x / 3.6D), (int) (geo.y / 3.6D));
    }

    public void animateTo(Point2 point, int zoom) {
        nativeView.AnimateTo((int) (point.x / 3.6D), (int) (point.y / 3.6D), zoom, -1.0F, -1.0F);
    }

    public void setTilt(float tilt) {
        nativeView.SetOverlookAngle(tilt);
    }

    public void setRotation(float angle) {
        nativeView.SetMapAngle(angle);
    }

    public void setRotationAndTilt(float rotate, float tilt) {
        nativeView.SetMapAngle(rotate);
        nativeView.SetOverlookAngle(tilt);
    }

    public void setNaviMode(boolean enabled) {
        naviMode = enabled;
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the controller, not on the thread that calls postStatus.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The map is always invalidated first, and laid out again when it has three or more
            // children, before any listener runs.
            map.postInvalidate();

            if (map.getChildCount() >= 3) {
                map.requestLayout();
            }

            // Bits are checked in order 1, 2, 4, 8, 16, 32, and each listener gets that single bit
            // plus msg.arg1. An exception or error from a listener ends dispatch for this message
            // and goes no further than this handler.
            try {
                synchronized (lock) {
                    if ((msg.what & 1) != 0) {
                        for (MapStatusListener ml : MapController.this.listeners1) {
                            ml.onMapStatusChanged(1, msg.arg1);
                        }
                    }

                    if ((msg.what & 2) != 0) {
                        for (MapStatusListener ml : MapController.this.listeners2) {
                            ml.onMapStatusChanged(2, msg.arg1);
                        }
                    }

                    if ((msg.what & 4) != 0) {
                        for (MapStatusListener ml : MapController.this.listeners4) {
                            ml.onMapStatusChanged(4, msg.arg1);
                        }
                    }

                    if ((msg.what & 8) != 0) {
                        for (MapStatusListener ml : MapController.this.listeners8) {
                            ml.onMapStatusChanged(8, msg.arg1);
                        }
                    }

                    if ((msg.what & 16) != 0) {
                        for (MapStatusListener ml : MapController.this.listeners16) {
                            ml.onMapStatusChanged(16, msg.arg1);
                        }
                    }

                    if ((msg.what & 32) != 0) {
                        for (MapStatusListener ml : MapController.this.listeners32) {
                            ml.onMapStatusChanged(32, msg.arg1);
                        }
                    }
                }
            } catch (Exception e) {
            } catch (Error r) {
            }
        }
    };
    /**
     * Declared after handler, but the handler reads it only when a message arrives, by which time
     * construction has set it.
     */
    private Object lock = new Object();

    /**
     * One list per status bit, named by bit value; a listener sits in every list whose bit it
     * registered for.
     */
    private List<MapStatusListener> listeners1 = new ArrayList<MapStatusListener>();
    private List<MapStatusListener> listeners4 = new ArrayList<MapStatusListener>();
    private List<MapStatusListener> listeners2 = new ArrayList<MapStatusListener>();
    private List<MapStatusListener> listeners8 = new ArrayList<MapStatusListener>();
    private List<MapStatusListener> listeners16 = new ArrayList<MapStatusListener>();
    private List<MapStatusListener> listeners32 = new ArrayList<MapStatusListener>();

    /**
     * Adds to the list of each set bit with no duplicate check, so registering twice makes the
     * listener fire twice per status. A mask of 0 registers nothing.
     */
    public void addStatusListener(MapStatusListener listener, int bits) {

        synchronized (lock) {
            if ((bits & 1) != 0) {
                listeners1.add(listener);
            }
            if ((bits & 2) != 0) {
                listeners2.add(listener);
            }
            if ((bits & 4) != 0) {
                listeners4.add(listener);
            }
            if ((bits & 8) != 0) {
                listeners8.add(listener);
            }
            if ((bits & 16) != 0) {
                listeners16.add(listener);
            }
            if ((bits & 32) != 0) {
                listeners32.add(listener);
            }
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry per list, so a listener added twice for
     * a bit needs two removals.
     */
    public void removeStatusListener(MapStatusListener listener, int bits) {
        synchronized (lock) {
            if ((bits & 1) != 0) {
                listeners1.remove(listener);
            }

            if ((bits & 2) != 0) {
                listeners2.remove(listener);
            }

            if ((bits & 4) != 0) {
                listeners4.remove(listener);
            }

            if ((bits & 8) != 0) {
                listeners8.remove(listener);
            }

            if ((bits & 16) != 0) {
                listeners16.remove(listener);
            }

            if ((bits & 32) != 0) {
                listeners32.remove(listener);
            }
        }
    }

    public void registerStatusListener(MapStatusListener listener) {
        addStatusListener(listener, STATUS_MASK_DEFAULT);
    }

    public void unRegisterStatusListener(MapStatusListener listener) {
        removeStatusListener(listener, STATUS_MASK_DEFAULT);
    }

    /**
     * The flag becomes msg.what and the value msg.arg1; postStatus(5, 12) later calls bit-1
     * listeners with (1, 12) and then bit-4 listeners with (4, 12).
     */
    public void postStatus(int flag, int value) {
        Message message = handler.obtainMessage(flag, value, 0);

        handler.sendMessage(message);
    }

    public static interface MapStatusListener {
        public void onMapStatusChanged(int status, int value);
    }
}
