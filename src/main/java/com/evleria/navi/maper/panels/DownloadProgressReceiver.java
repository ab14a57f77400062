/*
 * Receives download-progress broadcasts and, only when the boolean extra flag is true, posts a
 * DownloadProgressUpdater to the navigation activity's UI thread.
 */
package com.evleria.navi.maper.panels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evleria.navi.MainInfo;

//进度条接收类
class DownloadProgressReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context ct, Intent intent) {
		Boolean flag=intent.getBooleanExtra("flag", false);
		if(!flag)
			return;
		MainInfo.GetInstance().getNaviControler().runOnUiThread(new DownloadProgressUpdater(this));
	}
}
