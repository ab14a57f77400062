/*
 * Base screen that closes itself when storage is removed or an "ExitSystem" broadcast arrives,
 * reports page pauses and resumes to NetStat when MainInfo asks for it, and stops any POI search
 * threads held by MainInfo when destroyed. The back key is timed through the static
 * MainInfo.timer. Releasing it within 1500 ms finishes the screen. Holding it lets a TimerTask
 * post to the handler, which brings Main to the front. onCreate must pass MainInfo's exit and
 * context checks before the receiver is registered.
 */
package com.evleria.navi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;

import java.util.Timer;
import java.util.TimerTask;

public class NavitoActivity extends Activity{
	private BroadcastReceiver m_BR=null;
	private TimerTask task;
	/**
	 * Built on the thread that creates the activity, so a message sent from the timer thread is
	 * handled there; the message content is ignored and any message opens Main with CLEAR_TOP,
	 * removing screens stacked above an existing Main.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			
				Intent intent=new Intent();
				intent.setClass(NavitoActivity.this, Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			
		}			
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving early keeps m_BR null, which onDestroy relies on to skip unregistering.
		if (MainInfo.GetInstance().IsExit())
			finish();
		else if (!MainInfo.GetInstance().CheckContext(NavitoActivity.this))
			finish();
		else {
			MainInfo.GetInstance().AutoReg();
			m_BR = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					// Only removal, unmount, bad removal or "ExitSystem" act; the other actions in
					// the filter arrive but fall through untouched.
					if (intent.getAction().equals("android.intent.action.MEDIA_REMOVED") || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
						Toast.makeText(context, R.string.toast_prompt_SD_out, Toast.LENGTH_LONG).show();
						MainInfo.GetInstance().Exit();
						finish();
					} else if (intent.getAction().equals("ExitSystem"))
					{
						Toast.makeText(context, R.string.toast_prompt_system_shutdown,Toast.LENGTH_LONG).show();
						MainInfo.GetInstance().Exit();
						finish();
					}
				}};
			IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction("ExitSystem");
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction("android.intent.action.MEDIA_SHARED");
			filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			filter.addDataScheme("file");
			registerReceiver(m_BR, filter);
		}
	}
	@Override
	protected void onPause() {
		String fName = getClass().getName();
		if (MainInfo.GetInstance().IsNeedNetStat())
			NetStat.onPausePage(fName.substring(fName.lastIndexOf(".")));
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (MainInfo.GetInstance().IsNeedNetStat())
			NetStat.onResumePage();
		if (MainInfo.GetInstance().IsExit())
			finish();
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_BR!=null)
			unregisterReceiver(m_BR);
		if (MainInfo.GetInstance().GetPOISearchNetT()!=null)
		{
			MainInfo.GetInstance().GetPOISearchNetT().OnStop();
		}
		if (MainInfo.GetInstance().GetPOISearchANetT()!=null)
		{
			MainInfo.GetInstance().GetPOISearchANetT().OnStop();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is already being timed, so the key is swallowed and the pending timer is
		// not replaced.
		if (MainInfo.timer!=null)
			return false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// a long press on back returns to the main screen, a short one finishes in onKeyUp
			MainInfo.timer = new Timer();
			task = new TimerTask(){
				@Override
				public void run() {	
					synchronized (NavitoActivity.class) {
					// Skips when onKeyUp already cleared the timer or a newer press replaced this
					// task.
					if (MainInfo.timer == null || task != this)
						return;
					task.cancel();
					task = null;
					MainInfo.timer.cancel();
					MainInfo.timer = null;
					handler.sendEmptyMessage(5);
					}
				}				
			};
			MainInfo.timer.schedule(task, 1500);
			return false;
		} else
		{
			return super.onKeyDown(keyCode, event);			
		}
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (NavitoActivity.class) {
		// A release before the 1500 ms task fires counts as a short press and finishes only this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && MainInfo.timer!=null)
		{
			if (task!=null)
			{
				task.cancel();
				task = null;
			}
			MainInfo.timer.cancel();
			MainInfo.timer = null;
			finish();
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}	
		}
	}	
}
