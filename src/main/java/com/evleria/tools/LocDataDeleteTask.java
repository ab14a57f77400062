/*
 * Clears the locdata directory on a worker thread behind a non-cancelable wait dialog.
 * doInBackground passes its String arguments to deleteLocData, which removes the province list
 * file and moves the directory aside under a time-stamped name. For the mapCache or satelliteCache
 * type it also hands the moved path to the map's clearCache. onPostExecute closes the dialog.
 */
package com.evleria.tools;

import android.app.Activity;
import android.os.AsyncTask;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.util.Vector;

public class LocDataDeleteTask extends AsyncTask<String,Void, String>
{

    public static String locDataDir = NaviManager.getInstance().getBasePath()
            + "/locdata/";
    private SingleGearLoadingDialog progressDialog = null;
    private Activity activity;

    public LocDataDeleteTask(Activity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new SingleGearLoadingDialog(activity);
        progressDialog.setTitle(R.string.ui_wait);
        progressDialog.setMessageText("正在删除文件,请稍候...");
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
    protected String doInBackground(String... params)
    {
        return deleteLocData(params) ;
    }

    @Override
    protected void onPostExecute(String result)
    {
        dismissProgress(result);
    }
    
    // type[0]为"mapCache"或"satelliteCache"时通知地图清理对应缓存
    protected String deleteLocData(String[] type)
    {
        try
        {
            // Errors while removing the province list are ignored, so the directory step still
            // runs.
            File delFile = new File(locDataDir, "provinceList.xml");
            if (delFile.exists())
            {
                ChannelUtil.deleteFile(delFile);
            }
        }
        catch (Exception e)
        {
        }
        try
        {
            // This local shadows the static field and has no trailing slash; the directory itself
            // is what gets renamed.
            String locDataDir = NaviManager.getInstance().getBasePath()
                    + "/locdata";
            Vector<String> delList = new Vector<String>();
            delList.add(locDataDir);
            // 删除文件
            for (int a = 0; a < delList.size(); a++)
            {
                File f = new File(delList.get(a).toString());
                if (f.isDirectory())
                {
                    File fileDelete = new File(delList.get(a).toString());
                    // The rename frees the locdata path at once. The new name is the old path
                    // followed by the current time in milliseconds.
                    File newFile = new File(fileDelete.getAbsolutePath()
                            + System.currentTimeMillis());
                    fileDelete.renameTo(newFile);
                    // Both cache types make the same clearCache call, and any other type only
                    // renames. When the directory exists, an empty argument array makes type[0]
                    // throw; that is caught and FAIL is returned.
                    if(type[0].equals("mapCache"))
                    {// 地图缓存
                        NaviManager.getInstance().getMap()
                                .clearCache(newFile.getAbsolutePath());
                    }
                    else if(type[0].equals("satelliteCache"))
                    {// 卫星缓存
                        NaviManager.getInstance().getMap()
                                .clearCache(newFile.getAbsolutePath());
                    }
                }
            }
            return "SUCCESS";
        }
        catch (Exception e)
        {
            return "FAIL";
        }
        finally
        {           
            // The map is asked to redraw whether the delete succeeded, failed or found no
            // directory.
            NaviManager.getInstance().getMap().postInvalidate();
        }
    }

    /**
     * The result string is accepted but not used.
     */
    protected void dismissProgress(String result)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
