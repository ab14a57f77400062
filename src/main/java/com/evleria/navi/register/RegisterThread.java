/*
 * Runs HttpRequest.RequestInfo() on a background thread and posts the result to the given Handler
 * unless onStop came first; the activity's orientation stays fixed from construction until onStop.
 */
package com.evleria.navi.register;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

public class RegisterThread extends Thread{
	String RequestInfo;
	private Handler handler;
	private String imsi;
	private Activity act;
	private boolean isShow = true;
	public RegisterThread(Activity act, Handler handler,String imsi){
		this.act = act;
		this.handler = handler;
		this.imsi = imsi;
		// Locks the orientation the activity has now (1 is portrait), so a rotation cannot
		// recreate it while the request is pending.
		if(act.getApplicationContext().getResources().getConfiguration().orientation==1){
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}else{
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	public void onStop() {
		isShow = false;
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	public void run(){
		
		  
		RequestInfo = HttpRequest.RequestInfo();
		
		// The message keeps what 0, and a null result is sent as the text "null".
		if(isShow)
		{
			Message msg = new Message();
			if (RequestInfo != null) {
				msg.obj=RequestInfo;
			}else{
				msg.obj="null";	
				RequestInfo="null";
			}
			handler.sendMessage(msg);
		}
		
	}

}
