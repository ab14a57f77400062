/*
 * List adapter for map downloads that can warn about mobile data costs before a download starts.
 * After the base click handling, the task is refreshed directly if the offline prompt was already
 * confirmed, if the active network type is not 0, or if the task is neither EMPTY nor IDEL; only
 * when none of these holds does the confirm dialog appear.
 */
package com.evleria.maplet.offlinedownload;

import android.content.Context;

import com.evleria.NaviManager;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadListAdapter;
import com.evleria.download.DownloadTask;
import com.evleria.download.DownloadTask.State;
import com.evleria.tools.ApnManager;

import unnamed.DownloadTaskManager;

public class MapDownloadAdapter extends DownloadListAdapter {
	

	public MapDownloadAdapter(Context context, DownloadTaskManager manager, Class<? extends DownloadDataItemView> clazz) {
		super(context, manager, clazz);
	}
	

	@Override
	protected void onItemClick(final DownloadTask task, final DownloadDataItemView view) {
		super.onItemClick(task, view);
		ApnManager apnManager=new ApnManager();
		if (NaviManager.getInstance().getMapController().isOfflinePromptConfirmed()) {
			refreshTask(task, view);
			return;
		}
		
		if (apnManager.getActiveNetworkType() != 0) {
			refreshTask(task, view);
			return;
		}
		
		if (task.state != State.EMPTY && task.state != State.IDEL) {
			refreshTask(task, view);
			return;
		}
		
		// 提示下载可能产生流量费用，确认后再下载
		this.showConfirmDialog(task, view, 
				"下载地图数据可能会产生较大的流量费用，建议使用手机wlan连接网络。",
				0);
	}
}
