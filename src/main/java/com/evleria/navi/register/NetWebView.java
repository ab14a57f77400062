/*
 * Shows a yes/no prompt whose checkbox starts ticked. Yes stores the checkbox state as "1" or "0"
 * under key "data" in the "data" SharedPreferences, then shows a progress dialog whose creation
 * starts a thread that cancels it, finishes this screen and opens Mianze. No and the back key lead
 * to the same exit confirmation as in Mianze, and pause and resume report to NetStat when MainInfo
 * enables it.
 */
package com.evleria.navi.register;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.navi.MainInfo;

public class NetWebView extends Activity{
	String RequestInfo;
	private int result;
	private ConnectivityManager cm;		//网络操作 
	private static final int DIALO_EXIT = 1;
	private static final int DIALO_OPENNET = 0;
	/**
	 * Alias used from listeners and the worker thread, where this would name the inner object.
	 */
	NetWebView nwv =this ;
	
	/**
	 * Back opens the exit confirmation and returns false instead of finishing; other keys fall
	 * through to the default.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
				showDialog(DIALO_EXIT);		
		}else
			return super.onKeyDown(keyCode,event);
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uinetwebview);
		final int w = getResources().getDisplayMetrics().widthPixels;
		final int h = getResources().getDisplayMetrics().heightPixels;
		//底部菜单
		LinearLayout bottomLayout=(LinearLayout)findViewById(R.id.bottomLayout);
		// Same split as Mianze: 180 px for the bottom bar, and the screen height minus 230 px for
		// the text.
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(w, 180));
		final TextView textView=(TextView)findViewById(R.id.text);
		textView.setLayoutParams(new LinearLayout.LayoutParams(w, h-180-50));
		Button agreeBut = (Button)findViewById(R.id.agree);
	    Button disagreeBut = (Button)findViewById(R.id.disagree);
		agreeBut.setWidth(w/2);
		disagreeBut.setWidth(w/2);
		agreeBut.setText("是");
		disagreeBut.setText("否");
		final CheckBox check=(CheckBox)findViewById(R.id.check); 
		// Starts checked, so tapping yes without touching the box stores "1".
		check.setChecked(true);
		check.setText(R.string.never_show);
		check.setTextColor(Color.WHITE);
		//按钮
		agreeBut.setOnClickListener(new View.OnClickListener() {//点击按钮激活按钮
			public void onClick(View v) {
				// Both branches write with commit, so the stored flag is overwritten on every tap,
				// whichever way the box is set.
				if(check.isChecked()){
					SharedPreferences settings = NetWebView.this.getSharedPreferences("data", 0);
					settings.edit().putString("data", "1").commit();
				}else{
					SharedPreferences settings = NetWebView.this.getSharedPreferences("data", 0);
					settings.edit().putString("data", "0").commit();
				}
				showDialog(DIALO_OPENNET);
			}
		});
		disagreeBut.setOnClickListener(new View.OnClickListener() {				//点击按钮退出
			public void onClick(View v) {
				showDialog(DIALO_EXIT);
			}
		});
		
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The worker thread starts while the dialog is being created, and dialogs are cached per
		// id, so it runs only on the first showDialog(DIALO_OPENNET) of this activity.
		case DIALO_OPENNET:
			final ProgressDialog dialog3 = new ProgressDialog(this);
			dialog3.setTitle("语音导航");
			dialog3.setMessage("正在打开网络");
			dialog3.setIndeterminate(false);
			dialog3.setCancelable(true);
			Thread t4 = new Thread() {
				public void run() {
					
					dialog3.cancel();
						
					// Mianze replaces this screen, which is finished so it is not left on the back
					// stack.
					Intent i = new Intent(nwv, Mianze.class);
					nwv.finish();
					NetWebView.this.startActivity(i);	
				}
			};
			t4.start();
			dialog = dialog3;
			break;	
		case DIALO_EXIT:
			dialog = new AlertDialog.Builder(nwv)
					.setTitle("注意")
					.setMessage("您确定要退出吗？")
					.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener(){
					   public void onClick(DialogInterface dialog, int which){
					    
							nwv.finish();
							ActivityManager actMgr = (ActivityManager) NetWebView.this.getSystemService(ACTIVITY_SERVICE);
							actMgr.restartPackage(getPackageName());   
							MainInfo.GetInstance().Exit();
							MainInfo.GetInstance().finalize();
					    }
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
	
					    public void onClick(DialogInterface dialog, int whichButton){
					    	
					    }
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Consuming back keeps the exit prompt up until a button is chosen.
						public boolean onKey(DialogInterface dialog, int i,
								KeyEvent event) {
							if (i == KeyEvent.KEYCODE_BACK){
								return true;
							}
							return false;
						}
					}).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		// As in Mianze, NetStat gets the class name cut at its last dot, e.g. .NetWebView.
		String className = this.getClass().getName();
		if (MainInfo.GetInstance().IsNeedNetStat())
		      NetStat.onPausePage(className.substring(className.lastIndexOf(".")));
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MainInfo.GetInstance().IsNeedNetStat())
		      NetStat.onResumePage();
	}
	
}
