/*
 * Assembles and reports a location-failure record, and can append text to a cache file in the app
 * cache directory. buildStatString joins three parts with "|": DeviceSummary's device string,
 * GpsInfoFormatter's text for the location service's current GpsStatus, and CellInfo's cell
 * string. report sends that string as event 3000503 through NaviManager. getInstance must run
 * first because it sets the static context and cacheFilePath, overwriting both on every call.
 * writeToCache does its file work on a new thread for each call.
 */
package unnamed;

import android.content.Context;
import android.location.GpsStatus;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 定位失败的统计
 * 
 */
public class PosFailStat {

    private static PosFailStat instance = null;
    private static Context context = null;
    public static String cacheFilePath = null;

    public static PosFailStat getInstance(Context context) {
        if (instance == null) {
            instance = new PosFailStat();
        }
        PosFailStat.context = context;
        // The context must be non-null here, since getCacheDir is called on it directly.
        cacheFilePath = context.getCacheDir().getAbsolutePath()
                + File.separator + "PosFailStatCache.data";

        return instance;
    }

    /**
     * 报告定位失败事件
     */
    public void report() {
        RequestParams builder = new RequestParams();
        builder.append(buildStatString());
        NaviManager.getInstance().reportEvent(3000503, builder);
    }

    /**
     * 生成统计信息
     * 
     * @return 统计信息字符串
     */
    public String buildStatString() {
        StringBuilder infoStr = new StringBuilder();

        // Without a context the result is an empty string.
        if (context != null) {
            infoStr = new StringBuilder();

            infoStr.append(DeviceSummary.getInstance(context).getDeviceInfo())
                    .append("|");

            GpsStatus gs = null;
            // The application context is cast to EnaviAplication; with no location service gs
            // stays null, the GPS part is empty and the result looks like "device||cell".
            if (((EnaviAplication) context.getApplicationContext()).getLocationService() != null) {
            	gs = ((EnaviAplication) context.getApplicationContext()).getLocationService().getGpsStatus();
            }

            infoStr.append(GpsInfoFormatter.getInstance(context).formatGpsStatus(gs)).append("|");

            infoStr
                    .append(CellInfo.getInstance(context).getCellInfo());
        }

        return infoStr.toString();
    }

    /**
     * location error post info to cache
     * 
     * @param content
     */
    public synchronized void writeToCache(final String content) {
        new Thread(new Runnable() {
            public void run() {
                if (context == null) {
                    return;
                }
                // Rebuilds the path when it is empty, using the same file name as getInstance.
                if (TextUtils.isEmpty(cacheFilePath))
                    cacheFilePath = context.getCacheDir().getAbsolutePath()
                            + File.separator+"PosFailStatCache.data";

                if (!TextUtils.isEmpty(cacheFilePath)) {
                    File file = new File(cacheFilePath);

                    if (file.exists() && file.isFile()) {
                        // 8 * 640 * 1024 = 5,242,880 bytes (5 MiB); a larger file is deleted and
                        // recreated empty before this content is appended.
                        if (file.length() > 8 * 640 * 1024) {
                            file.delete();
                            try {
                                if (!file.createNewFile())
                                    return;
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                return;
                            }
                        }
                    } else {
                        // Creates missing parent directories; if that fails nothing is written.
                        if (!file.getParentFile().exists()) {
                            if (!file.getParentFile().mkdirs()) {
                                return;
                            }
                        }
                        try {
                            if (!file.createNewFile())
                                return;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return;
                        }
                    }
                    if (file.exists() && file.isFile()) {
                        FileOutputStream fos = null;
                        DataOutputStream dos = null;
                        try {
                            // true opens the file in append mode, so each call adds to the end.
                            fos = new FileOutputStream(file, true);
                            dos = new DataOutputStream(fos);

                            // Content is written as UTF-8 bytes with no separator, so any
                            // delimiter between entries must be in the content itself.
                            dos.write((content).getBytes("utf-8"));
                            dos.flush();
                            dos.close();

                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing streams that are already closed has no effect, so this
                            // second close only matters after an exception.
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (dos != null) {
                                    dos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

}
