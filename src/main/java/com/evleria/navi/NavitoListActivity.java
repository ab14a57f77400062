/*
 * List screen with the same lifecycle as NavitoActivity: it finishes on exit state, a failed
 * context check, storage removal or "ExitSystem", reports NetStat pages, and stops MainInfo's POI
 * search threads on destroy. A back press starts the shared static MainInfo.timer. If onKeyUp
 * arrives within 1500 ms it finishes this screen; otherwise the timer task sends message 5 and the
 * handler opens Main. The task and onKeyUp both lock on this activity, so whichever runs first
 * nulls task and the other backs off.
 */
package com.evleria.navi;

import android.app.ListActivity;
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

public class NavitoListActivity extends ListActivity{
	private BroadcastReceiver m_BR=null;
	private TimerTask task;
	/**
	 * Any message, whatever its what value, starts Main with CLEAR_TOP; created on the UI thread,
	 * so the timer thread's message is handled there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			
				Intent intent=new Intent();
				intent.setClass(NavitoListActivity.this, Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			
		}			
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the list window use the platform translucent theme.
		setTheme(android.R.style.Theme_Translucent);
		// When either check fails, no receiver is registered and m_BR stays null for onDestroy.
		if (MainInfo.GetInstance().IsExit())
			finish();
		else if (!MainInfo.GetInstance().CheckContext(NavitoListActivity.this))
			finish();
		else {
			MainInfo.GetInstance().AutoReg();
			m_BR = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					// Media mounted, shared and scanner actions are in the filter but cause
					// nothing here.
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
	public void onResume() {
		super.onResume();
		if (MainInfo.GetInstance().IsNeedNetStat())
			NetStat.onResumePage();
		// Closes on resume whenever MainInfo reports exit.
		if (MainInfo.GetInstance().IsExit())
			finish();
	}	
	@Override
	protected void onPause() {
		String fName = getClass().getName();
		if (MainInfo.GetInstance().IsNeedNetStat())
			NetStat.onPausePage(fName.substring(fName.lastIndexOf(".")));
		super.onPause();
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
		// While a press is pending, further key downs are ignored and return false.
		if (MainInfo.timer!=null)
			return false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// a long press on back returns to the main screen, a short one finishes in onKeyUp
			MainInfo.timer = new Timer();
			task = new TimerTask(){
				@Override
				public void run() {	
					synchronized (NavitoListActivity.this) {
						// onKeyUp already handled the press, so the long-press path must not run.
						if (task == null)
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
	public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
		// Requiring task != null means a release after the task fired falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && MainInfo.timer!=null && task != null)
		{
			task.cancel();
			task = null;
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
