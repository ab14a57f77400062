/*
 * Final error screen. The OK button and the back key both run the same shutdown: finish,
 * restartPackage on this package, then MainInfo Exit and finalize. Page pause and resume are
 * reported to NetStat only when MainInfo.IsNeedNetStat is true.
 */
package com.evleria.navi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;

public class Failure extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uifailure);
		
		Button butOk = (Button) findViewById(R.id.ok);
		butOk.setOnClickListener(new Button.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Failure.this.finish();
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
				
				MainInfo.GetInstance().Exit();
				MainInfo.GetInstance().finalize();
			}
		});
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int viewWidth = dm.widthPixels;
		// Button width is half the screen width in pixels, for example 240 on a 480-pixel screen.
		butOk.setWidth(viewWidth / 2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Failure.this.finish();
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
			
			MainInfo.GetInstance().Exit();
			MainInfo.GetInstance().finalize();
			
			// Returning true consumes the back key, so the default back handling does not run
			// after the shutdown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() 
	{
    	
		String name = this.getClass().getName();
		
		if(MainInfo.GetInstance().IsNeedNetStat())
		{
			// The substring keeps the dot, so "com.evleria.navi.Failure" becomes ".Failure".
			NetStat.onPausePage(name.substring(name.lastIndexOf(".")));
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		
		super.onResume();
		if(MainInfo.GetInstance().IsNeedNetStat())
		{
			NetStat.onResumePage();
		}
	}
}
