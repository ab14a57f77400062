/*
 * Download manager whose permission check marks a route image item downloaded and writes it back
 * to the shared list.
 */
package com.evleria.routeImg;

import android.app.Activity;
import android.text.TextUtils;

import com.evleria.download.DownloadTask;

import unnamed.DownloadTaskManager;

public class RouteImgOperator extends DownloadTaskManager {

	public RouteImgOperator(Activity activity) {
		super(activity);
	}

	@Override
	public boolean isDownloadAllowed(DownloadTask task) {
		boolean result = false;
		if (task instanceof RouteImgItem) {
			RouteImgItem item = (RouteImgItem) task;
			item.downloaded = true;
			// A non-empty description replaces the version; the result is what the list update
			// returns, and other task types get false.
			if(!TextUtils.isEmpty(item.description)){
				item.version = item.description;
			}
			synchronized (RouteImgListAct.LOCK) {
				result = RouteImgListAct.updateItemInList(item);
			}
		}

		return result;
	}
}
