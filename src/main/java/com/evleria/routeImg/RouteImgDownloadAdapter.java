/*
 * Download list adapter for route image items. Tapping an item can first ask about mobile data
 * cost before the task is refreshed. The action button asks for confirmation, then cancels the
 * task's worker, deletes its files and resets it to not downloaded. The reset item is written back
 * to the list held by RouteImgListAct under RouteImgListAct.LOCK, the same lock RouteImgOperator
 * takes when a download is allowed.
 */
package com.evleria.routeImg;

import android.content.Context;
import android.content.DialogInterface;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadListAdapter;
import com.evleria.download.DownloadTask;
import com.evleria.download.DownloadTask.State;
import com.evleria.tools.ApnManager;
import com.evleria.widget.CustomAlertDialog;

import java.io.File;

import unnamed.DownloadTaskManager;

public class RouteImgDownloadAdapter extends DownloadListAdapter {
	
	public RouteImgDownloadAdapter(Context context, DownloadTaskManager dtm, Class<? extends DownloadDataItemView> clazz) {
		super(context, dtm, clazz);
	}
	
	@Override
	protected void onItemClick(final DownloadTask task, final DownloadDataItemView view) {
		super.onItemClick(task, view);
		boolean shown = false;
		
		ApnManager apn = new ApnManager();
		// Warn about mobile data costs until the user has agreed to download over the mobile network
		if (!NaviManager.getInstance().getMapController().isOfflinePromptConfirmed() && apn.getActiveNetworkType() == 0) {
			// Only tasks not yet started (EMPTY or IDEL) get the prompt; tasks in any other state
			// fall through to refreshTask.
			if (task.state == State.EMPTY || task.state == State.IDEL){
				showConfirmDialog(task, view,
						"下载地图数据可能会产生较大的流量费用，建议使用手机wlan连接网络。", 0);
				shown = true;
			}
		}
		if (!shown) {
			refreshTask(task, view);
		}
	}

	@Override
	public void onItemAction(final DownloadTask task, final DownloadDataItemView view) {
		// The cast assumes every task in this adapter is a RouteImgItem; its priority picks one of
		// two wordings for the delete prompt.
		final RouteImgItem item = (RouteImgItem)task;
		String msg = null;
		if (item.priority == 1) {
			msg = "确定将下载的" + task.name + "删除吗？";
		}
		else {
			msg = "确定将下载的" + task.name + "的数据删除吗？";
		}
		CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadTaskManager.DownloadWorker callback = item.getCallback();
				if (callback != null) {
					callback.cancel(true);
				}
				// The alternate file and the main file are each removed by renaming to the name
				// plus an underscore and then deleting the renamed file.
				File file = new File(item.saveDir, item.altFileName);
				if (file.exists()) {
					try {
						File temp = new File(item.saveDir, item.altFileName + "_");
						file.renameTo(temp);
						temp.delete();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				file = new File(item.saveDir, item.fileName);
				if (file.exists()) {
					try {
						File temp = new File(item.saveDir, item.fileName + "_");
						file.renameTo(temp);
						temp.delete();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The item goes back to the not-downloaded state and is redrawn before the shared
				// list is synced.
				item.state = State.EMPTY;
				item.message = null;
				item.downloaded = false; // 是否下载标志 
				notifyDataSetChanged();
				synchronized (RouteImgListAct.LOCK) {
					RouteImgListAct.updateItemInList(item);
				}
			}
		})
		.setPositiveButtonRes(R.string.ui_cancle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		})
		.show();
		// Runs whether or not the deletion is later confirmed.
		super.onItemAction(task, view);
	}
	
}
