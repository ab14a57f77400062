/*
 * Removes the given collection items from the application on a worker thread while a
 * non-cancelable wait dialog is shown. onPreExecute opens the dialog on the UI thread.
 * doInBackground removes the items in the first vector and posts message 3 to the caller's
 * handler. onPostExecute then closes the dialog.
 */
package com.evleria.tools;

import android.os.AsyncTask;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Vector;

public class AppDataDeleteTask extends AsyncTask<Vector<Integer>,Void, Boolean>
{

    public static String locDataDir = NaviManager.getInstance().getBasePath()
            + "/locdata/";
    private SingleGearLoadingDialog progressDialog = null;
    private BaseActivity activity;
    private Handler handler;

    public AppDataDeleteTask(BaseActivity activity,Handler handler)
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
        progressDialog.setMessageText("正在删除,请稍候...");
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
    protected Boolean doInBackground(Vector<Integer>... params)
    {
        // Only the first vector is used, and any extra arguments are ignored. The message is sent
        // from the worker thread, so the handler may see it before the dialog closes.
        activity.m_App.removeCollectionItems(params[0]);
        handler.sendEmptyMessage(3);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        dismissProgress(result);
    }
    
    protected void dismissProgress(Boolean result)
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
