/*
 * Clears selected kinds of user and cache data in one background pass, chosen by bit flags in the
 * single Integer argument, while a non-cancelable wait dialog is shown. doInBackground tests each
 * flag in turn and calls the matching helper or application method, and clearing the map cache
 * also sets needsRefresh. onPostExecute closes the dialog and sends message 2 to the caller's
 * handler on every run. It also sends message 3 when needsRefresh was set, then resets the flag.
 * The application object is taken from the NaviManager context when the task is built.
 */
package com.evleria.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.data.cache.DataManager;
import com.evleria.routeImg.RouteImgListAct;
import com.evleria.tts.TTSListActivity;
import com.evleria.tts.VoiceManifest;
import com.evleria.tts.download.TtsDownloadItem;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.util.Vector;

import unnamed.DestinationManager;
import unnamed.TtsDataManager;

public class CacheClearTask extends AsyncTask<Integer, Void, String>
{

    private static final String provinceListFileName = "provinceList.xml";
    public static String mapDataPath = null;
    /**
     * Evaluated once when the class loads, so the base path NaviManager reports at that moment is
     * fixed here. clearLocData uses this field only to find the province list file.
     */
    public static String locDataDir = NaviManager.getInstance().getBasePath()
            + "/locdata/";
    private SingleGearLoadingDialog progressDialog = null;

    EnaviAplication app = (EnaviAplication) NaviManager.getInstance()
            .getContext().getApplicationContext();
    // 是否刷新
    boolean needsRefresh = false;

    private Activity activity;
    private Handler handler;

    public CacheClearTask(Activity activity, Handler handler)
    {
        super();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new SingleGearLoadingDialog(activity);
        progressDialog.setTitle(R.string.ui_wait);
        progressDialog.setMessageText("正在删除缓存,请稍候...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... progress)
    {
        if (!this.isCancelled())
        {
            super.onProgressUpdate(progress);
        }
    }

    @Override
    protected String doInBackground(Integer... params)
    {
        // 搜索记录
        if ((params[0] & 0x01) > 0)
        {
            app.clearAllSearchHistory();
        }
        // 搜索历史
        if ((params[0] & 0x02) > 0)
        {
            app.clearAllHistory();
            app.clearRouteHistory();
        }
        // 地图缓存
        if ((params[0] & 0x20) > 0)
        {
            // 32 is the request code that makes clearLocData ask the map to clear the renamed
            // directory.
            clearLocData(32);
            needsRefresh = true;
        }
        // 路线图
        if ((params[0] & 0x40) > 0)
        {
            deleteRouteImages();
        }
        // 语音包
        if ((params[0] & 0x80) > 0)
        {
            deleteTtsData();
        }
        // 删除家和公司
        if ((params[0] & 0x04) > 0)
        {
            clearNaviData();
        }
        // 常用地点
        if ((params[0] & 0x08) > 0)
        {
            clearCollectionData();
        }
        // 相机数据
        if ((params[0] & 0x100) > 0)
        {
            deleteCameraDir();
        }

        // The result is always null, and onPostExecute does not use it.
        return null;
    }

    /**
     * 删除相机文件夹
     */
    private void deleteCameraDir()
    {
        String folder = NaviManager.getInstance().getBasePath()
                + File.separator + "naviconfig" + File.separator + "camera";
        File f = new File(folder);
        if (f.exists())
        {
            // File.delete removes a directory only when it is empty, so its contents are left to
            // deleteFile.
            f.delete();
            ChannelUtil.deleteFile(f);
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // 清除缓存成功
        handler.sendEmptyMessage(2);
        // Message 3 follows message 2 only when the map cache was cleared in this run.
        if (needsRefresh)
        {
            handler.sendEmptyMessage(3);
            needsRefresh = false;
        }
    }

    /**
     * 删除语音包
     */
    private void deleteTtsData()
    {
        File ttsListFile = new File(TTSListActivity.TTS_DATA_DIR
                + "ttsList.xml");
        VoiceManifest manifests = TTSListActivity.TtsListStore
                .loadFromFile(ttsListFile);

        if (manifests != null)
        {
            // For each download, the altFileName and fileName entries under its saveDir are
            // removed when present. A null manifest skips straight to removing the list file.
            for (TtsDownloadItem oldMani : manifests.downloads)
            {
                File zipFile = new File(oldMani.saveDir, oldMani.altFileName);
                if (zipFile.exists())
                {
                    ChannelUtil.deleteFile(zipFile);
                }
                File zipDir = new File(oldMani.saveDir, oldMani.fileName);
                if (zipDir.exists())
                {
                    ChannelUtil.deleteFile(zipDir);
                }
            }
        }

        // 再删ttsList.xml
        if (ttsListFile.exists())
        {
            ChannelUtil.deleteFile(ttsListFile);
        }

        EnaviAplication app = (EnaviAplication) activity.getApplication();
        // Text setting 28 is reset to an empty string once the voice data is gone.
        app.saveTextSetting(28, "");
    };

    /**
     * 删家和公司信息
     */
    private void clearNaviData()
    {
        DataManager dm = DataManager.getInstance();
        // Home and company are cleared both in the DataManager stores and through a
        // DestinationManager built on the shared application object.
        dm.getHomeiDataInterface().delete();
        dm.getCompanyInterface().delete();

        DestinationManager destinationManager = new DestinationManager(app);
        destinationManager.clearHome();
        destinationManager.clearCompany();
    }

    /**
     * 清楚收藏夹里面的常用地点
     */
    private void clearCollectionData()
    {
        DataManager.getInstance().getCollectionInterface().delete();
    }

    /**
     * 删除路线图
     */
    private void deleteRouteImages()
    {
        File provDir = new File(RouteImgListAct.ROUTE_PROV_DIR);

        if (provDir != null)
        {
            try
            {
                // 如果不存在就不删除了
                if (provDir.exists())
                {
                    String strDir = provDir.getAbsolutePath();
                    // The directory is removed by an rm -rf command that the application runs. Its
                    // output is checked only for the text fail, in any letter case.
                    String resultStr = EnaviAplication.getInstance().runCommand(
                            new String[]
                            {
                                    "rm", "-rf", strDir });

                    if (resultStr != null
                            && resultStr.toLowerCase().contains("fail"))
                    {
                        // On a reported failure the directory is renamed to its path plus the
                        // current milliseconds, and File.delete is tried on the new name; that
                        // removes it only if it is empty.
                        File newFile = new File(strDir
                                + System.currentTimeMillis());
                        provDir.renameTo(newFile);

                        newFile.delete();
                    }
                }

            }
            catch (Exception ex)
            {
                // Any exception is printed and swallowed, so a failed delete does not stop the
                // remaining cleanup steps.
                ex.printStackTrace();
            }
        }
    }

    // 删除locdata目录，requestCode为32时通知地图清理该目录
    private String clearLocData(int requestCode)

    {
        // The province list file is deleted first, and the locdata directory is then moved aside
        // rather than deleted.
        File delFile = new File(locDataDir, provinceListFileName);
        if (delFile.exists())
        {
            ChannelUtil.deleteFile(delFile);
        }
        String resultStr = null;
        try
        {
            String baseDir = NaviManager.getInstance().getBasePath()
                    + "/locdata";
            Vector<String> delList = new Vector<String>();

            // The list holds one path, so the loop runs once. A missing or non-directory path is
            // skipped without error.
            delList.add(baseDir);
            // 删除文件
            for (int a = 0; a < delList.size(); a++)
            {
                File f = new File(delList.get(a).toString());
                if (f.isDirectory())
                {
                    File fileDelete = new File(delList.get(a).toString());
                    // Renaming frees the locdata path at once. The map then clears the renamed
                    // copy, whose name is the old path followed by the current time in
                    // milliseconds.
                    File newFile = new File(fileDelete.getAbsolutePath()
                            + System.currentTimeMillis());
                    fileDelete.renameTo(newFile);
                    if (requestCode == 32)
                    {
                        NaviManager.getInstance().getMap()
                                .clearCache(newFile.getAbsolutePath());
                    }
                }
            }
            resultStr = "SUCCESS";
        }
        catch (Exception e)
        {
            resultStr = "FAIL";
        }
        finally
        {
            try
            {
                // The finally block waits two seconds on the worker thread before asking the map
                // to redraw, whether the rename succeeded or threw.
                Thread.sleep(2000);
            }
            catch (Exception ee)
            {

            }
            NaviManager.getInstance().getMap().postInvalidate();
        }

        // Returns SUCCESS or FAIL, and the caller in doInBackground ignores the value.
        return resultStr;
    }

    private void clearRoadTrafficData()
    {
        DataManager dm = DataManager.getInstance();
        dm.getRoadTrafficInterface().delete();
        dm.getRoadTrafficInterface().cleanOriginalData();
    }

    /**
     * 返回TTS数据的目录
     * 
     * @return
     */
    private String findTtsDataDir()
    {
        // Looks for a ttsdata folder under the external base path when storage is mounted and
        // NaviManager has a base path, and falls back to the internal one. Returns null when
        // neither folder exists.
        String dataFolder = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
                && (NaviManager.getInstance().getBasePath() != null))
        {
            File sdCardFile = new File(TtsDataManager.getInstance()
                    .getBasePath(true) + "/ttsdata/");

            if (sdCardFile != null && sdCardFile.exists())
            {
                dataFolder = sdCardFile.getAbsolutePath();
            }
            else
            {
                // 查找手机内部
                File pathLocXml = new File(TtsDataManager.getInstance()
                        .getBasePath(false) + "/ttsdata/");
                if (pathLocXml != null && pathLocXml.exists())
                {
                    dataFolder = pathLocXml.getAbsolutePath();
                }
            }
        }
        else
        {
            File pathLocXml = new File(TtsDataManager.getInstance()
                    .getBasePath(false) + "/ttsdata/");
            if (pathLocXml != null && pathLocXml.exists())
            {
                dataFolder = pathLocXml.getAbsolutePath();
            }
        }

        return dataFolder;
    }

}
