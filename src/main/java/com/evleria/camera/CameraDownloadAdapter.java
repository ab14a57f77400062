/*
 * Adapts the shared download list to camera data items. Tapping an item may first raise a
 * confirmation dialog before the task is refreshed. The item action asks whether to delete the
 * item's downloaded files. On confirmation it stops any running worker, removes both the alternate
 * and main files, and resets the item to EMPTY. It then saves the item through CameraListAct under
 * CameraListAct.SYNC_LOCK, the same lock CameraDownloadManager holds when it saves.
 */
package com.evleria.camera;

import android.content.Context;
import android.content.DialogInterface;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadListAdapter;
import com.evleria.download.DownloadTask;
import com.evleria.tools.ApnManager;
import com.evleria.widget.CustomAlertDialog;

import java.io.File;

import unnamed.DownloadTaskManager;

public class CameraDownloadAdapter extends DownloadListAdapter {

	public CameraDownloadAdapter(Context context, DownloadTaskManager taskManager,
			Class<? extends DownloadDataItemView> itemViewType) {
		super(context, taskManager, itemViewType);
	}

	@Override
	protected void onItemClick(DownloadTask task, DownloadDataItemView v) {
		super.onItemClick(task, v);
		
		ApnManager apn = new ApnManager();
		
		// Once the map controller reports the offline prompt as confirmed, the check is skipped.
		// Otherwise the dialog appears only when ApnManager reports network type 0 and the task
		// has not started (EMPTY or IDEL). Returning here skips the refreshTask call below.
		if(!NaviManager.getInstance().getMapController().isOfflinePromptConfirmed()){
			if (apn.getActiveNetworkType() == 0
					&& (task.state == DownloadTask.State.EMPTY || task.state == DownloadTask.State.IDEL)) {
				showConfirmDialog(task, v, "下载地图数据可能会产生较大的流量费用，建议使用手机wlan连接网络。", 0);
				return;
			}
		}
		refreshTask(task, v);
	}
	
	@Override
	public void onItemAction(DownloadTask task, DownloadDataItemView v) {
		// Assumes every task in this adapter is a CameraDownloadItem; any other task type makes
		// this cast throw ClassCastException.
		final CameraDownloadItem item = (CameraDownloadItem) task;
		
		CustomAlertDialog builder = new CustomAlertDialog(context);
		builder.setTitle("提示");
		String msg;

		if (item.priority == CameraDownloadItem.KIND_MAIN) {
			msg = "确定将下载的" + task.name + "删除吗？";
		} else {
			msg = "确定将下载的" + task.name + "的数据删除吗？";
		}
		
		builder.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int id) {
						// Cancels the worker first so it stops writing before its files are
						// removed.
						DownloadTaskManager.DownloadWorker cb = item.getCallback();
						if (null != cb) {
							cb.cancel(true);
						}
						
						// Each file is first renamed to its name plus "_" and then deleted. This
						// is done once for altFileName and once for fileName.
						File dst = new File(item.saveDir, item.altFileName);
						
						if (dst.exists()) {
							try {
								File tmp = new File(item.saveDir, item.altFileName + "_");
								dst.renameTo(tmp);
								tmp.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						dst = new File(item.saveDir, item.fileName);
						
						if (dst.exists()) {
							try {
								File tmp = new File(item.saveDir, item.fileName + "_");
								dst.renameTo(tmp);
								tmp.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Resets the fields that mark the item as downloaded, so the list shows it
						// as fresh after notifyDataSetChanged.
						item.state = DownloadTask.State.EMPTY;
						item.message = null;
						item.downloaded = false;
						
						CameraDownloadAdapter.this.notifyDataSetChanged();
						
						synchronized (CameraListAct.SYNC_LOCK) {
							CameraListAct.saveDownloadItem(item);
						}
					}
				}).setPositiveButtonRes(R.string.ui_cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int id) {
					}
				}).show();
		
		// show() does not block, so the superclass action runs as soon as the dialog appears,
		// before the user answers.
		super.onItemAction(task, v);
	}

}
