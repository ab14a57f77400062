/*
 * Java side of a native map engine: it loads the mapqmt library, makes sure the configuration,
 * data, offline-map (omd) and cache directories exist, and then builds a tile downloader, a
 * traffic data manager and a city lookup service, each given this instance. It registers itself
 * and both directories with native code before registering every offline map database already on
 * disk. The private on* methods are entry points the native engine calls back: they queue map
 * tiles, set which traffic tiles are active, forward status to the map controller and finish
 * snapshots. Offline packages are installed by unpacking to a temporary file and swapping it with
 * the old database, with a backup so the old data can be restored.
 */
package com.lanraria.mapqmt.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.evleria.maplet.DataListener;
import com.evleria.maplet.OnValueListener;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.OverlayItem;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class NativeMapView {

    /**
     * Queues map tile requests that native code makes through onMapRequest.
     */
    private TileDownloader server;
    /**
     * Holds the set of traffic tiles in use; it is cleared when traffic display is turned off or
     * native code passes null.
     */
    private TrafficDataManager traffic;
    /**
     * Sends city lookup results to its listeners; it gets the map controller in setMapController.
     */
    private CityLookup cityServer;

    /**
     * Stays null until setMapController is called; until then, status changes from native code are
     * dropped.
     */
    private MapController controller;
    /**
     * Java-side copy of the traffic switch, so setTraffic can skip calls that change nothing.
     */
    private boolean isTraffic;
    /**
     * Gets the map id from an offline database file name with find(), so the digits anywhere in
     * the name count; for "12.db", group 1 is "12" and map id 12 is registered.
     */
    private Pattern omdFileNamePattern = Pattern.compile("(\\d+).db");
    private String confdir;
    private String datadir;
    private long snapId = 0;			//点屏快照的ID
    private Map<Long, Message> snapShotMsgList = new HashMap<Long, Message>();	//快照的回调消息等待消息

    /**
     * All four directories are created before any manager or native call needs them; confdir and
     * datadir are also handed to native code.
     */
    public NativeMapView(Context context, String confdir, String datadir, String mapurl, String trfurl) {
        try {
            System.loadLibrary("mapqmt");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isTraffic = false;

        this.confdir = confdir;
        this.datadir = datadir;

        if (!new File(confdir).exists())
            new File(confdir).mkdirs();

        if (!new File(datadir).exists())
            new File(datadir).mkdirs();

        if (!new File(datadir + "/omd").exists())
            new File(datadir + "/omd").mkdirs();

        if (!new File(datadir + "/cache").exists())
            new File(datadir + "/cache").mkdirs();

        // The downloader, traffic manager and city lookup below each take this view or the context
        // when built.
        server = new TileDownloader(context, mapurl, this);
        traffic = new TrafficDataManager(context, trfurl, this);
        cityServer = new CityLookup(context, context.getString(com.evleria.R.string.city_lookup_server));

        // The callback target and directories go to native code before the loop below registers
        // any offline database.
        initRequestCallback(this, confdir, datadir);

        // listFiles returns null when the directory cannot be read, so the loop is skipped; only
        // names matching the pattern are registered.
        File omday[] = new File(datadir + "/omd").listFiles();
        if (omday != null) {
            for (int i = 0; i < omday.length; i++) {
                String name = omday[i].getName();
                Matcher m = omdFileNamePattern.matcher(name);
                if (m.find())
                    addOMD(Integer.parseInt(m.group(1)));
            }
        }
    }

    public boolean isTraffic() {
        return isTraffic;
    }

    /**
     * Returns at once when the state is unchanged, so native code and the traffic manager only
     * hear about real changes.
     */
    public void setTraffic(boolean istraffic) {
        if (istraffic == isTraffic)
            return;

        isTraffic = istraffic;

        // Native code takes the switch as an int: 1 for on, 0 for off.
        setTrafficNative(isTraffic ? 1 : 0);

        // Clearing the active tile set when traffic is turned off means the manager keeps no tiles
        // from the last view.
        if (!isTraffic)
            traffic.setActiveTiles((Set<Integer>) null);
    }

    public void addTrafficDataListener(DataListener listener) {
        traffic.addListener(listener);
    }

    public void removeTrafficDataListener(DataListener listener) {
        traffic.removeListener(listener);
    }

    public void addCityDataListener(OnValueListener listener) {
        cityServer.addListener(listener);
    }

    public void removeCityDataListener(OnValueListener listener) {
        cityServer.removeListener(listener);
    }

    public void stopCityLookup() {
        cityServer.stop();
    }

    native int addOMD(int mapid);

    native int removeOMD(int mapid);

    native void onOMDChanged();

    /**
     * Native code drops the database before the file is deleted, and onOMDChanged runs between the
     * two. The method returns true even when no file for the id exists.
     */
    public boolean removeOfflineMapData(int mapid) {
        File file = new File(datadir + "/omd/" + mapid + ".db");

        if (file.exists()) {
            removeOMD(mapid);
            onOMDChanged();
            file.delete();
        }
        return true;
    }

    /**
     * Unpacks a gzip offline map package into omd/<mapid>.db and returns true only once native
     * code has accepted it. The data first goes to <mapid>.tmp. Any old <mapid>.db is unregistered
     * and renamed to <mapid>.bak. The tmp file then takes the .db name and is registered. If
     * registration fails, the backup is renamed back and registered again. Any exception deletes
     * the tmp file and gives false.
     */
    public boolean uncompressOfflineDataPackage(String filepath, int mapid) {
        File file = new File(datadir + "/omd/" + mapid + ".db");
        File file_tmp = new File(datadir + "/omd/" + mapid + ".tmp");
        File file_bak = new File(datadir + "/omd/" + mapid + ".bak");

        DataInputStream in = null;
        FileOutputStream zos = null;

        try {
            in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(filepath)), 1024 * 1000));
            zos = new FileOutputStream(file_tmp);
            byte[] buf = new byte[10240];
            int readed = 0;
            // read returns -1 at the end of the stream, which ends the loop; it does not return 0
            // here, since the buffer is never empty.
            while ((readed = in.read(buf)) > 0) {
                zos.write(buf, 0, readed);
            }
            // Both streams are closed and set to null here, so the catch and finally blocks do not
            // close them a second time.
            zos.close();
            zos = null;
            in.close();
            in = null;

            if (file.exists()) {
                // The old database is unregistered before the rename, so native code is not using
                // it while it is moved.
                removeOMD(mapid);
                //如果有旧文件，重命名为bak,覆盖替换的时候具有更好的安全性
                if (file.renameTo(file_bak) == false) {
                    // If the rename fails, the old file is still in place under its own name, so
                    // it is registered again before the exception leads to false.
                    addOMD(mapid);
                    throw new Exception("rename to bak Fail");
                }
            }

            // The result of this rename is not checked; if it fails, the addOMD call below reports
            // the failure.
            file_tmp.renameTo(file);
            // A return of 0 from addOMD means native code could not load the new database.
            if (addOMD(mapid) == 0) {
                //如果添加的时候有错误
                removeOMD(mapid);
                // The rejected new file is deleted before the backup is renamed back, because the
                // rename cannot replace an existing file.
                file.delete();

                if (file_bak.exists()) {
                    //将bak文件重命名为本名，继续使用旧文件
                    if (file_bak.renameTo(file)) {
                        addOMD(mapid);
                    }
                }

                throw new Exception("add OMD Fail");
            }

            //删除备份
            file_bak.delete();
            // onOMDChanged runs only after a successful install; failed paths do not reach it.
            onOMDChanged();
            Log.e("OMD", "put OMD " + mapid + " Success!");
            return true;
        } catch (Exception e) {
            if (zos != null) {
                try {
                    zos.close();
                    zos = null;
                } catch (Exception e1) {
                }
            }
            file_tmp.delete();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (Exception e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public String getConfDir() {
        return confdir;
    }

    public String getDataDir() {
        return datadir;
    }

    /**
     * The controller is shared with the city lookup service and also receives the status changes
     * reported by onMapStatChanged.
     */
    public void setMapController(MapController ctl) {
        controller = ctl;
        cityServer.setMapView(controller);
    }

    /**
     * Map modes for SetCurMapMode; each constant has a fixed int value, which getValue returns.
     */
    public static enum MapMode {
        /**
         * 浏览状态。
         */
        MODE_BROWSE(0),

        /**
         * 导航状态。
         */
        MODE_NAV(1),

        /**
         * 路况状态。
         */
        MODE_ROADI(2);

        MapMode(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        private int value;
    }


    /**
     * 获取JNI接口版本。
     *
     * @return JNI接口版本。
     */
    public native int getNativeVersion();

    /**
     * 根据坐标转换为经纬度。
     *
     * @param x   [in] 待转换的x坐标。
     * @param y   [in] 待转换的y坐标。
     * @param geo [out] 接收经纬度的数组。
     */
    public native int Pixel2LonLat(float x, float y, int[] geo);

    /**
     * 根据经纬度转换为坐标。
     *
     * @param x   [in] 待转换的经度。
     * @param y   [in] 待转换的纬度。
     * @param geo [out] 接收坐标的数组。
     */
    public native int LonLat2Pixel(int x, int y, float[] geo);

    /**
     * 移动地图中心点位置。
     *
     * @param x [in] 待移至地图中心点的x。
     * @param y [in] 待移至地图中心点的y。
     */
    public native void SetCenter(int x, int y);

    /**
     * 获取地图中心点位置。
     *
     * @param center [out] 用于获取地图中心位置的数组。
     */
    public native void GetCenter(int[] center);

    /**
     * 设置地图缩放比。
     *
     * @param x [in] 缩放比。
     */
    public native void ScaleBy(float x);

    /**
     * 设置地图缩放级别。
     *
     * @param x [in] 缩放级别。
     */
    public native void SetZoom(int x);

    /**
     * 判断是否可以缩小。
     *
     * @return true-能继续缩小，false-不能缩小。
     */
    public native boolean CanZoomOut();

    /**
     * 判断是否可以放大。
     *
     * @return true-能继续放大，false-不能放大。
     */
    public native boolean CanZoomIn();

    /**
     * 获取当前缩放级别。
     *
     * @return 当前缩放级别。
     */
    public native int GetZoom();

    /**
     * 缩小一级。
     */
    public native void ZoomOut();

    /**
     * 放大一级。
     */
    public native void ZoomIn();

    /**
     * 获取地图倾角。
     *
     * @return 当前角度。
     */
    public native float GetOverlookAngle();

    /**
     * 设置地图倾角。
     *
     * @param overlookAngle 地图倾角。
     */
    public native void SetOverlookAngle(float overlookAngle);

    /**
     * 获取地图角度。
     *
     * @return 当前角度。
     */
    public native float GetMapAngle();

    /**
     * 设置地图角度。
     *
     * @param angle 地图角度。
     */
    public native void SetMapAngle(float angle);

    /**
     * 移动地图位置。
     *
     * @param x [in] 移动的x方向。
     * @param y [in] 移动的y方向。
     */
    public native void ScrollBy(int x, int y);

    /**
     * 滚屏地图位置。
     *
     * @param x [in]	滚动的x方向。
     * @param y [in]	滚动的y方向。
     */
    public native void FlingBy(float x, float y);

    /**
     * 更新小车。
     *
     * @param car   [in] 小车类型。
     * @param angle [in] 方向角。
     */
    public native void SetShowCar(int car, float angle);

    /**
     * 设置小车位置。
     *
     * @param x [in] 小车x位置。
     * @param y [in] 小车y位置。
     */
    public native void SetCarCenter(float x, float y);

    /**
     * 更新小车位置。
     *
     * @param x     [in] 小车x位置。
     * @param y     [in] 小车y位置。
     * @param angle [in] 小车方向角。
     * @param speed [in] 小车速度。
     */
    public native void UpdateCarPos(float x, float y, float angle, float speed);

    /**
     * 设置小车位置不随地图旋转。
     *
     * @param on [in]   TRUE:是  FALSE:否。
     */
    public native void SetCarStaticInScr(boolean on);

    /**
     * 设置小车覆盖区域。
     */
    public native void SetCarCoverageArea(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, float alpha);

    /**
     * 设置小车POI点位。
     */
    public native void SetCarPoiData(int id, int car, Bitmap bitmap, float x, float y, int flag);

    /**
     * 更新小车POI点位置。
     *
     * @param id [in]	POI 数据ID。
     */
    public native void UpdateCarPoiData(int id, int car, float x, float y, float angle1);

    /**
     * 开启小车POI点位信息。
     */
    public native void EnableShowCarPoi();

    /**
     * 关闭小车POI点位信息。
     */
    public native void DisableShowCarPoi();

    /**
     * 移除所有POI点位信息。
     */
    public native void ClearMapPoiData();

    /**
     * 添加POI点位信息
     *
     * @return poiId
     */
    public native int AddMapPoiData(int x, int y, int type, Bitmap bitmap, float angle, int offsetX, int offsetY);

    /**
     * 移除POI点位信息
     *
     * @param poiId [in] poiId。
     */
    public native void RemoveMapPoiData(int poiId);

    /**
     * 更新POI点位信息
     *
     * @param poiId   [in] poiId。
     * @param x       [in] poi点位x。
     * @param y       [in] poi点位y。
     * @param angle1  [in] poi点位旋转角度。
     */
    public native int UpdateMapPoiData(int poiId, int x, int y, float angle1);

    /**
     * 配置地图中需要显示的POI类型。
     *
     * @param type [in] poi类型。
     */
    public native void AddNeededShowPOI(int type);

    /**
     * 移除地图中需要显示的POI类型。
     *
     * @param type [in] poi类型。
     */
    public native void RemoveNeededShowPOI(int type);

    /**
     * 移除地图中所有需要显示的POI类型。
     */
    public native void RemoveAllNeededShowPOI();

    public native void SetAntiControlState(boolean on);

    /**
     * 设置夜间模式。
     *
     * @param on [in]   TRUE:夜间  FALSE:白天。
     */
    public native void SetNightMode(boolean on);

    /**
     * 设置是否显示卫星图。
     *
     * @param on [in]   TRUE:是  FALSE:否。
     */
    public native void SetShowTiles(boolean on);

    /**
     * 设置或更换当前引擎的地图模式。
     *
     * @return FALSE 失败
     */
    public native boolean SetCurMapMode(MapMode mode);


    /**
     * 启用线划
     */
    public native void EnableShowMapLine();

    /**
     * 关闭线划
     */
    public native void DisableShowMapLine();

    /**
     * 移除所有线划
     */
    public native void ClearMapLineData();

    /**
     * 添加地图线划。
     *
     * @return 线划id
     */
    public native int AddMapLineData(int pt1[], int pt2[], int size, int style, int color, int type, int stretchx, int stretchy, float width);


    /**
     * 启用面划
     */
    public native void EnableShowMapPolygon();

    /**
     * 关闭面划
     */
    public native void DisableShowMapPolygon();

    /**
     * 移除所有面划
     */
    public native void ClearMapPolygonData();

    /**
     * 添加地图面划。
     *
     * @return 面划id
     */
    public native int AddMapPolygonData(int pt1[], int pt2[], int size, int style, int type, int z, int f, int pr, int pg, int pb, int pa, int br, int bg, int bb, int ba, boolean bIf, float lineWidht, boolean b);


    /**
     * 查找面划
     *
     * @return 面划id
     */
    public native int FindMapPolygon(int pt1, int pt2);

    /**
     * 查找POI
     *
     * @return poiId
     */
    public native int FindMapPoi(int pt1, int pt2);

    /**
     * 添加路况线划。
     *
     * @return 线划id。
     */
    public native int AddPlineTI(int t1[], int t2[], int c1, int v1[], int v2[], int v3[], int v4, int c2[], int v5, int type, boolean up);

    /**
     * 更新线划。
     *
     * @param lineid     [in] 线ID。
     */
    public native int EditPline(int lineid, int type, int u, int sizeofv1, int pt1[], int t1Sizeof);

    /**
     * 添加线划。
     *
     * @return 线划id
     */
    public native int AddPline(int t1[], int t2[], int size, int v1, int v2, boolean up);

    /**
     * 移除线划。
     *
     * @param id [in] 线划ID。
     */
    public native void RemoveObj(int id);

    /**
     * 删除所有线划。
     */
    public native void RemoveAllObjs();

    public native void initSurface(Surface surface);


    public native void changeSurface(int width, int height, float scale);

    public native void destroySurface();


    // 由native代码回调，请求地图数据。
    private synchronized void onMapRequest(long sizes[], long tiles[]) {
        server.enqueueTiles(sizes, tiles);
    }

    // 由native代码回调，请求路况数据；null表示清空。
    private void onTIRequest(int[] tiles) {
        // The tile keys are copied into a set, so repeated keys count only once; a null array
        // clears the active tiles instead.
        if (tiles != null) {
            Set<Integer> set = new HashSet<Integer>();
            for (int i = 0; i < tiles.length; i++) {
                set.add(tiles[i]);
            }
            traffic.setActiveTiles(set);
            return;
        }
        traffic.setActiveTiles((Set<Integer>) null);
    }

    // 由native代码回调，通知地图状态变化。
    private void onMapStatChanged(int stat, int value) {
        // Status changes arriving before setMapController are dropped.
        if (controller != null) {
            controller.postStatus(stat, value);
        }
    }


    /**
     * Registers the callback target and the two directories with native code; the constructor
     * calls it before any addOMD.
     */
    private native void initRequestCallback(NativeMapView jkrefer, String conf, String data);

    // for tile manager
    native int putTileData(long tilekey, byte[] data, int offset, int length);

    native void onTrafficInfoUpdated();

    native int getTileStat(long tilekey);


    // for traffic manager
    native void setTrafficDataInCity(int tilekey, byte[] data, int offset, int length);

    native void setTrafficDataRTIC(byte[] data, int offset, int length);

    native void setTrafficNative(int traffic);

    public native int getTrafficStat(int x, int y);

    native int isTrafficNative();

    native void reloadDataConf();

    native void reloadIconConf();

    native void reloadThemeConf();

    native void reloadZoomConf();


    public native boolean SetCurRouteID(int eGISid);

    // 设置选中的路线
    public native boolean SetChoosedRouteLine(int gLineID);

    // 给定参考点坐标，寻找路线。
    public native int SetCurRouteByWinXY(int x, int y);

    // 寻找线的id。
    public native int FindRouteLineTest(float x, float y);

    // 设置是否显示路线箭头。
    public native void SetRouteArrowShow(boolean bShow);

    // 设置箭头类型。
    public native void SetRouteArrowType(int type);

    // 设置箭头大小。
    public native void SetRouteArrowWH(float arrowWidth, float arrowHeight);

    // 设置路线是否被点选中。
    public native void SetRouteLineMask(boolean bMask);

    // 设置线的文字。
    public native boolean SetRouteLineText(int flag, Bitmap b, int len);

    // 动画移动到指定位置。
    public native void AnimateTo(int x, int y, float level, float angle, float offset);

    // 停止动画。
    public native void StopAnimation(int animationId);


    // 设置POI点位旋转角度。
    public native boolean SetMapPoiRotation(int nID, float fAngle);


    private native byte[] GetPointAtLocationNative(float px, float py);

    /**
     * Reads the native result in little-endian order: int x, int y, a short count n, then n UTF-16
     * code units making the title. A count of 0 or less leaves the title null. Both coordinates
     * are multiplied by 3.6 and cut to int; for example, posx 1000 becomes 3600. Returns null when
     * native code finds nothing.
     */
    public OverlayItem getPointAtLocation(float x, float y) {
        OverlayItem ret = null;
        byte[] bytes = null;
        if ((bytes = GetPointAtLocationNative(x, y)) != null) {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            int posx = buf.getInt();
            int posy = buf.getInt();
            String title = null;

            short size = buf.getShort();
            if (size > 0) {
                char[] str = new char[size];
                for (int i = 0; i < size; i++) {
                    str[i] = (char) buf.getShort();
                }

                title = new String(str);
            }

            ret = new OverlayItem((int) (posx * 3.6), (int) (posy * 3.6), title, 0, 0);
        }

        return ret;
    }

    /**
     * Decodes the bytes from off to off+len into a Bitmap; BitmapFactory returns null when the
     * bytes cannot be decoded.
     */
    private Bitmap decodeBitmapStream(byte[] bytes, int off, int len) {
        return BitmapFactory.decodeByteArray(bytes, off, len);
    }

    public TileDownloader getMaperServer() {
        return server;
    }

    public native void OverlookBy(float angle);

    public native void RotateBy(float angle);

    /**
     * A Message already waiting is not sent again, because Message does not override equals and
     * the check compares the same object. Each new request gets the next snapId as its key.
     * msg.obj must hold the target Bitmap, or the cast fails. The native snapshot starts while the
     * lock is still held.
     */
    public void snapShot(Message msg) {
        synchronized (snapShotMsgList) {
            if (!snapShotMsgList.containsValue(msg)) {
                snapId++;
                snapShotMsgList.put(snapId, msg);
                Bitmap bmp = (Bitmap) msg.obj;
                snapShot(snapId, bmp);
            }
        }
    }

    /**
     * Removes the Message saved for the id and sends it to its Handler. An unknown id gives a null
     * Message, and the exception this causes is caught and ignored here, as is any failure to
     * send.
     */
    private void onSnapShotComplete(long lid) {
        synchronized (snapShotMsgList) {
            Message remsg = snapShotMsgList.remove(lid);
            try {
                remsg.sendToTarget();
            } catch (java.lang.Exception e) {

            }
        }
    }

    public native void ZoomToSpan(int width, int height);

    public native void SetZoomVal(float fzoom);

    public native float GetZoomVal();

    /**
     * Native half of the snapshot; it takes the id that onSnapShotComplete later receives,
     * together with the Bitmap to fill.
     */
    private native void snapShot(long lid, Bitmap bmp);

}
