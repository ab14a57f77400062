/*
 * Shows one of two prompts or a short toast, chosen by the int extra "dialogid" of the launching
 * intent. Value 0, also the result when the extra is absent, shows a voice-file download prompt.
 * Its confirm button finishes this activity and posts to handler, which starts this package's
 * APIMain activity with extra code 10. Value 1 shows the GPS settings prompt, 2 and 3 show toasts,
 * and any other value shows nothing.
 */
package com.evleria.traffic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;

public class GotoAppDialog extends BaseActivity{
	
	/**
	 * Managed-dialog ids, for example 4097 for the download prompt; showDialog, onCreateDialog and
	 * removeDialog must use the same value.
	 */
	private static final int DIALOG_WIDGET_BASE		= 4096;
	private static final int DIALOG_WIDGET_GOTOAPP		= DIALOG_WIDGET_BASE+1;
	private static final int DIALOG_NO_GPS		= DIALOG_WIDGET_BASE+2;
	
	private EnaviAplication m_App;
	
	/**
	 * Defers gotoApp until the confirm click handler has returned; the queued message still runs
	 * after finish() has been called.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gotoApp();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		int code =0;
		if(bundle != null && bundle.containsKey("dialogid")){
			code= bundle.getInt("dialogid");
		}
		if (code == 0) {
			showDialog(DIALOG_WIDGET_GOTOAPP);
		}else if(code==1){
			showDialog(DIALOG_NO_GPS);
		}else if(code==2){
			Toast.makeText(this, "网络连接超时，请检查网络，稍后再试。", Toast.LENGTH_SHORT).show();
		}else if(code==3){
			Toast.makeText(this, "没有发现CDMA手机卡，本服务只支持中国电信CDMA用户", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WIDGET_GOTOAPP:
			dialog = this.getDilogNaviStop(this);
			break;
		case DIALOG_NO_GPS:
			dialog = getDialogNoGps(this);
			break;
		default:
			break;
		}

		return dialog;
	}
	/**
	 * Static and built only on the passed activity, so another activity can show it under
	 * DIALOG_NO_GPS too.
	 */
	public static Dialog getDialogNoGps(final Activity act) {
		return new   AlertDialog.Builder(act) 
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setTitle("提示")
		.setMessage("尚未打开GPS定位功能，打开GPS可获得更精准的位置，是否现在进行设置？")
		.setPositiveButton("设置",new DialogInterface.OnClickListener() {//"设置"按钮监听
				
			public void onClick(DialogInterface dialog, int whichButton) {//监听函数
					try{
						act.removeDialog(DIALOG_NO_GPS);
						act.finish();
						// Any exception from opening the location settings is swallowed.
						Intent gpsOptionsIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
						act.startActivityForResult(gpsOptionsIntent,0);
					}catch(Exception e){}
				}
			} 
		) 
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				act.removeDialog(DIALOG_NO_GPS);
				act.finish();
			}
		}).setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the search key; every other key, back included, keeps
				// its default handling.
				if(keyCode==KeyEvent.KEYCODE_SEARCH)//屏蔽搜索键
					return true;
				return false;
			}
		})
		.create(); 
	}

	/**
	 * setClassName makes the intent explicit, so the package-name action and the categories do not
	 * pick the target. The flags reuse or create its task, clear activities above it and keep it
	 * out of recents; exceptions are only printed.
	 */
	private void gotoApp(){
		try{
			String pack = this.getPackageName(); 
			String className = "com.evleria.enavi.Act.APIMain";
			Intent viewIntent = new Intent(); 
            Bundle mbundle=new Bundle();
            mbundle.putInt("code", 10);
            viewIntent.putExtras(mbundle);
            viewIntent.setAction(pack); 
            viewIntent.addCategory("android.intent.category.LAUNCHER");
            viewIntent.addCategory("android.intent.category.DEFAULT");
			viewIntent.setClassName(pack,className); 
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(viewIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private Dialog getDilogNaviStop(final Activity act) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);

        dialog.setTitle("路况播报");
        dialog.setMessage("语音文件不存在,是否下载语音文件?");
        dialog.setPositiveButton("确定", 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int whichButton) {
        				act.removeDialog(DIALOG_WIDGET_GOTOAPP);
						act.finish();
						handler.sendEmptyMessage(0);
        			}
        }).setNegativeButton("取消", 
        		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,
				int whichButton) {
    				act.removeDialog(DIALOG_WIDGET_GOTOAPP);
					act.finish();
				}
		});
        // Back or an outside tap cancels without calling either button, so the activity is
        // finished here too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				act.finish();
			}
		});
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
       return dialog.create();
    }

	@Override
	protected void saveData() {
	}
}
