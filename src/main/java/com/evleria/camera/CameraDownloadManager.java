/*
 * Lets a camera download proceed only after the item has been marked downloaded and saved through
 * the owning CameraListAct. The save runs under CameraListAct.SYNC_LOCK.
 */
package com.evleria.camera;

import android.app.Activity;
import android.text.TextUtils;

import com.evleria.download.DownloadTask;

import unnamed.DownloadTaskManager;

public class CameraDownloadManager extends DownloadTaskManager {
	CameraListAct listActivity = null;
	
	public CameraDownloadManager(Activity activity) {
		super(activity);
		// The activity passed in must be a CameraListAct, or this cast throws.
		listActivity = (CameraListAct) activity;
	}

	@Override
	public boolean isDownloadAllowed(DownloadTask task) {
		if (task instanceof CameraDownloadItem) {
			CameraDownloadItem mapTask = (CameraDownloadItem) task;
			mapTask.downloaded = true;
			if (!TextUtils.isEmpty(mapTask.alias)) {
				mapTask.version = mapTask.alias;
			}
			synchronized (CameraListAct.SYNC_LOCK) {
				return listActivity.saveDownloadItem(mapTask);
			}
		}
		return false;
	}

}
