/*
 * Builds the dialogs for the backup screens from integer ids: prompt dialogs through
 * CommonDialogs, plus a confirmation dialog that starts a sync. On confirm, the sync dialog loads
 * all local collections, search history, history, saved routes and the home and company entries.
 * If every one of them is empty it downloads the backup from the server; otherwise it uploads. A
 * separate dialog reports how many places were synced.
 */
package com.evleria.user.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.widget.CustomAlertDialog;

import java.util.List;

import unnamed.CommonDialogs;
import unnamed.DestinationManager;

public class BackupDialogs {

	/**
	 * Ids are DIALOG_BASE plus 1 to 10; createDialog has no case for the reserved ones.
	 */
	public static final int DIALOG_BASE = 0X700000;
	
	public static final int DIALOG_NETWORK_ERROR = DIALOG_BASE + 1;
	public static final int DIALOG_SERVER_BUSY = DIALOG_BASE + 2;
	public static final int DIALOG_NOT_REGISTERED = DIALOG_BASE + 3;
	public static final int DIALOG_TIMEOUT = DIALOG_BASE + 4;
	public static final int DIALOG_NO_FAVORITES = DIALOG_BASE + 5;
	public static final int DIALOG_NO_BACKUP = DIALOG_BASE + 6;
	
	public static final int DIALOG_RESERVED_A = DIALOG_BASE + 7;
	
	public static final int DIALOG_SYNC_FAVORITES = DIALOG_BASE + 8;
	public static final int DIALOG_RESERVED_B = DIALOG_BASE + 9;
	public static final int DIALOG_RESERVED_C = DIALOG_BASE + 10;
	
	/**
	 * Static initializer runs when the class loads, so NaviManager must already hold a context by
	 * then.
	 */
	private static EnaviAplication app = 
		(EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
	
	/**
	 * Returns null for any id without a case, including the reserved ids; handler is used only by
	 * the sync dialog.
	 */
	public static Dialog createDialog(final Activity context, final Handler handler, int id) {
		
		Dialog dlg = null;
		
		switch(id) {
		case DIALOG_NETWORK_ERROR:
			dlg = CommonDialogs.createTitledMessageDialog(context, "提示", "网络连接错误，请检查您的网络设置后再试", true);
			break;
			
		case DIALOG_SERVER_BUSY:
			dlg = CommonDialogs.createTitledMessageDialog(context, "提示", "服务忙，请稍后再试", true);
			break;
			
		case DIALOG_NOT_REGISTERED:
			dlg = CommonDialogs.createTitledMessageDialog(context, "提示", "系统没有获取到您的注册信息，请重启应用再试", true);
			break;
			
		case DIALOG_TIMEOUT:
			dlg = CommonDialogs.createTitledMessageDialog(context, "提示", "网络连接超时，请检查您的网络设置后再试", true);
			break;
			
		
		case DIALOG_NO_FAVORITES:
			dlg = CommonDialogs.createTitledMessageDialog(context, "提示", "您的本地收藏夹中没有数据", true);
			break;
			
		case DIALOG_NO_BACKUP:
			dlg = CommonDialogs.createTitledMessageDialog(context, "提示", "您还没有备份过数据", true);
			break;
			
		case DIALOG_SYNC_FAVORITES:
			dlg = createSyncConfirmDialog(context, handler);
			break;
		}
		
		return dlg;
	}
	
	
	public static Dialog createSyncConfirmDialog(final Activity context, final Handler handler) {
		CustomAlertDialog alertDialog = new CustomAlertDialog(context);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("将立即同步收藏夹中的内容");
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Each list may be null or empty; both count as "no data" in the check below.
				List<PoiInDb> pbs = app.loadCollections();
				List<String> tpbs = app.loadSearchHistory();
				List<PoiInDb> hpbs = app.loadHistory();
				List rs = app.loadRouteSaves();
				DestinationManager dm = NaviManager.getInstance().getDataManager(app);
				PoiBase homePb = dm.queryHome();
				PoiBase companyPb = dm.queryCompany();
				
				BackupHelper backupHelper = new BackupHelper();
				// The handler is set before either transfer starts, and it is passed on to
				// BackupHelper for the transfer.
				backupHelper.setHandler(handler);
				// 本地没有任何数据时从服务器下载，否则上传
				if ((null == pbs || pbs.size() == 0) &&
					(null == tpbs || tpbs.size() == 0) &&
					(null == hpbs || hpbs.size() == 0) &&
					(null == rs || rs.size() == 0) &&
					null == homePb && null == companyPb) {
					// Example: if only a home address is stored, homePb is not null, so the data
					// is uploaded rather than downloaded.
					backupHelper.downloadBackup(context);
				}
				else {
					backupHelper.uploadBackup(context);
				}
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Consumes the search key so it has no effect while the dialog is shown; all other
				// keys get default handling.
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				return false;
			}
		});
		
		return alertDialog;
	}
	
	public static Dialog createSyncDoneDialog(final Activity context, boolean success) {
		CustomAlertDialog alertDialog = new CustomAlertDialog(context);
		// The count comes from BackupHelper.getBackupTotal, read at the moment the dialog is
		// created.
		alertDialog.setMessage("已将收藏夹中的内容同步到服务器。共同步" + BackupHelper.getBackupTotal() + "个地点。");
		alertDialog.setTitle("提示");
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				return false;
			}
		});
		
		return alertDialog;
		
	}
}
