/*
 * Download manager for province map data whose isDownloadAllowed step unpacks a province task's
 * saved archive into the map engine and reports whether that worked; other task types get false.
 * The task is first marked DECOMPRESSION and detached, then unzipFile runs under the list
 * activity's shared lock, which on success marks the province as downloaded.
 */
package com.evleria.maplet.offlinedownload;

import android.app.Activity;

import com.evleria.NaviManager;
import com.evleria.download.DownloadTask;
import com.evleria.download.DownloadTask.State;

import java.io.File;

import unnamed.DownloadTaskManager;

public class MapDataController extends DownloadTaskManager {

	public MapDataController(Activity activity) {
		super(activity);
	}

	@Override
	public boolean isDownloadAllowed(DownloadTask task) {
		if (task instanceof ProvinceDownloadTask) {
			ProvinceDownloadTask t = (ProvinceDownloadTask) task;
			t.state = State.DECOMPRESSION;
			t.message = "正在解压...";
			this.detachTask(t);
			File file = new File(t.saveDir + t.altFileName);
			boolean result = false;
			synchronized (ProvinceListActivity.downloadLock) {
				result = unzipFile(file, t);
			}
			return result;
		} else {
			return false;
		}
	}
	
    public boolean unzipFile(File f, ProvinceDownloadTask t) {
		if(f==null || !f.exists()){
		    return false;
		}
		// The archive is deleted whatever the outcome; provinceId must be numeric or parseInt
		// throws.
		boolean isDecompression = NaviManager.getInstance().getMap().decompress(f.getPath(),
                Integer.parseInt(t.provinceId));
		f.delete(); 
		if (isDecompression) {
			ProvinceListActivity.markDownloaded(t.provinceId);
		} else {
		    t.message = "解压失败";
	    }
		return isDecompression;
	}

}
