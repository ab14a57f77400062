/*
 * Fetches a destination point from the remote service on a background thread and reports the
 * outcome to the UI as handler messages. The constructor posts the show-progress message as soon
 * as the thread object is made, and Stop clears isShow and posts the dismiss message. run is gated
 * by isShow: its result messages and the error-code lookup only happen while it is set. A response
 * carrying "$CN" is split into name and coordinate fields, stored as the last point on
 * NaviManager, and answered with MSG_SUCCESS. A response of the form "error=<code>" is mapped to
 * one of the error messages.
 */
package com.evleria.sistant;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.NetTool;

import java.util.StringTokenizer;

public class GetPoiFromServiceThread extends Thread {
	
	private Context mContext;
	private Handler mhandler;

	/**
	 * Cleared by Stop from another thread; run reads it before sending its result messages, so a
	 * cancelled request does not reopen dialogs.
	 */
	public boolean isShow = true;

	/**
	 * The progress message is sent here rather than in run, so the dialog appears before the
	 * thread is even started.
	 */
	public GetPoiFromServiceThread(Context context, Handler handler) {
		mContext = context;
		mhandler = handler;
		mhandler.sendMessage(handler.obtainMessage(SistantInterface.MSG_SISTANT_PROGRESS_DIALOG));
	}

	/**
	 * Does not interrupt the network call; the thread keeps running and only its isShow-gated
	 * messages are suppressed.
	 */
	public void Stop(){
		isShow = false;
		mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SISTANT_PROGRESS_DIALOG_DISMISS));
	}

	public void run() {
		Log.d("ding"," GetPoiFromServiceThread-----------run");
		String res = null;
		try {
			res = NetTool.getData(new StringBuffer().append(Constant.domain_enavi_server)
					.append("telecomnavi/vipsv?ID=6&DV=1001")
					.toString());
			Log.d("ding","url===" + new StringBuffer()
					.append("http://server.example:8081/")
					.append("telecomnavi/vipsv?ID=6&DV=1001"));
			boolean isSucess = false;
			// A null response and a blank one are both reported as a network error.
			if (res == null) {
				if(isShow)
					mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SISTANT_NET_ERROR));
			} else if (res.trim().equals("")) {
				if(isShow)
					mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SISTANT_NET_ERROR));
			} else {
				if(res!=null&&!res.equals("")&&res.indexOf("$CN")>-1) {
					String poiName=null;
					int poiLon=0;
					int poiLat=0;
					// For example "$CN=Park$CX=116.5$CY=39.9" gives the tokens "CN=Park",
					// "CX=116.5" and "CY=39.9". Degrees are scaled by 3600000 and truncated, so
					// 116.5 becomes 419400000. A missing field keeps null or 0, a repeated field
					// keeps its last value, and an unparsable number throws and ends in the outer
					// catch.
					StringTokenizer stk = new StringTokenizer(res, "$");
					while (stk.hasMoreTokens()) {
						String tmp = stk.nextToken();
						if (tmp.startsWith("CN=")) {
							poiName=tmp.substring(3);
						}else if (tmp.startsWith("CX=")) {
							poiLon = (int) (Double.parseDouble(tmp.substring(3)) * 3600000);
						}else if (tmp.startsWith("CY=")) {
							poiLat = (int) (Double.parseDouble(tmp.substring(3)) * 3600000);
						}
					}
					Log.d("ding","GetPoiFromServiceThread-----------poi---"+poiName+" "+poiLon+" "+poiLat);
					// The point is stored before isShow is checked, so it is saved even after
					// Stop.
					NaviManager.getInstance().setLastPoi(new PoiBase(
							poiName, null, null, poiLon, poiLat));
					if(isShow){
						Log.d("ding","GetPoiFromServiceThread-----------MSG_SISTANT_SUCCESS");
						mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SUCCESS));
					}
					return;
				}else{
					if(isShow && !isSucess) {
						int code=0;
						// code stays 0 unless the response starts with "error=", and 0 falls
						// through to MSG_OTHER_ERROR. A non-numeric code such as "error=x" throws
						// and is reported here as MSG_OTHER_ERROR.
						try {
							if(res.startsWith("error=")){
								code =Integer.parseInt(res.substring(6));
							}
						} catch (Exception e) {	
							Log.d("ding","GetPoiFromServiceThread------Exception1 e-----MSG_SISTANT_OTHERERR");
							mhandler.sendMessage(mhandler
									.obtainMessage(SistantInterface.MSG_OTHER_ERROR));
							return;
						}
			            // For example "error=1000003" yields MSG_SISTANT_NO_INFO and
			            // "error=100100" yields MSG_GETMDN_FAIL, which reopens the phone-number
			            // dialog. 1000002, 1000004 and any unlisted code all give MSG_OTHER_ERROR.
			            if (code==100100) {
			            	Log.d("ding","GetPoiFromServiceThread------MSG_NO_MDN");
			            	mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_GETMDN_FAIL));
						    }else if (code==1000000) {											
							    mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SISTANT_NET_ERROR));
						    }else if (code==1000002) {	
						    	mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_OTHER_ERROR));
						    }else if (code==1000003) {
							    mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SISTANT_NO_INFO));
						    }else if (code==1000004) {
							    mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_OTHER_ERROR));
						    }else{
							    //others
							    Log.d("ding","GetPoiFromServiceThread--------------MSG_SISTANT_OTHERERR");
							    mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_OTHER_ERROR));
						    }
					}			
				}							
			}
		} catch (Exception e) {
			// This path sends MSG_OTHER_ERROR without checking isShow.
			e.printStackTrace();
			Log.d("ding","GetPoiFromServiceThread------Exception2 e-----MSG_SISTANT_OTHERERR");
			mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_OTHER_ERROR));
		}			
	}
}
