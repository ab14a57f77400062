/*
 * Sends the order request on a background thread and reports the outcome to the UI Handler it was
 * given. Construction posts message 103 to show progress. run() calls buy() up to twice, then
 * posts 4 to hide progress, followed by one result message, unless onStop has cleared isShow.
 * Results use what 2 with a dialog id in obj, or BUY_ERR with the three-character code, matching
 * BuyActivity's Handler.
 */
package com.evleria.navi.register;

import android.os.Handler;
import android.os.Message;

import com.evleria.R;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.tool.ApnHelper;
import com.evleria.tool.ApnInfo;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class BuyThread extends Thread {
	public static final int BUY_ERR = 100;
	public static final int DIALOG_BUY_SUCCEED = 101;
	public static final int DIALOG_BUY_FAIL = 102;
	public static final int DIALOG_BUY_BOUGHT = 105;
	/**
	 * Cleared by onStop and checked once, after the request. A stopped thread still finishes its
	 * network call but posts nothing more.
	 */
	private boolean isShow = true;
	
	ApnHelper apnHelper = new ApnHelper(MainInfo.m_oContext);
	private Handler handler;
	public BuyThread(Handler handler) {
		// The constructor runs on the caller's thread, so the progress dialog is requested before
		// start().
		this.handler = handler;
		// show the progress dialog
		this.handler.sendEmptyMessage(103);
	}
	public void onStop()
	{
		isShow = false;
		// dismiss the progress dialog
		handler.sendEmptyMessage(4);
	}	
	
	/**
	 * Forces a mobile data connection before ordering. It turns WiFi off and waits while the type
	 * is 1, connects type 0 and waits for it, then switches to the ctwap APN and waits for
	 * internet, checking every 50 ms. It then fetches the order URL through the WAP proxy from
	 * resources and returns the trimmed UTF-8 body, or null if any step throws.
	 */
	private String buy()
	{
		String ret = null;
		try
		{
			// 关wifi
			apnHelper.changeWiFiStatus(false);
			while(apnHelper.getNetWorkType() == 1)
			{
				sleep(50);
			}
			apnHelper.connectNetwork(0);

			while (apnHelper.getNetWorkType() != 0) {
				sleep(50);
			}

			apnHelper.changeApnType("ctwap");
			ApnInfo defaultApn = apnHelper.getDefaultAPN();
			if (!defaultApn.getUser().toLowerCase().startsWith(
					"ctwap"))
				sleep(50);
			while (true) {
				
				if (apnHelper.isConnectInternet()) {
					break;
				}
				sleep(50);
			}
			
			java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(MainInfo.m_oContext.getString(R.string.wap_proxy), Integer.parseInt(MainInfo.m_oContext.getString(R.string.wap_proxy_port))));
			// ProductId comes from HttpRequest.getHttp, so that request must have run first.
			URL url = new URL(MainInfo.m_oContext.getString(R.string.order_server) + "orderDeal.jspx?dealType=1&productId=" + HttpRequest.ProductId + "&idType=0&backurl=");
			URLConnection  urlConnection  =  url.openConnection(p);
			
			urlConnection.setRequestProperty("X-ClientType", "1");
			InputStream  is  =  urlConnection.getInputStream();  
			int  current  =  0;   
			ByteArrayBuffer baf = new ByteArrayBuffer(50);   
			while ((current = is.read())  !=  - 1) {     
		        baf.append((byte)current);   
		   }     
			
			   ret = new String(baf.toByteArray(),"UTF-8").trim();  
			   is.close();
			   return ret;
		}catch(Exception e)
		{  
			e.printStackTrace();
		}
		return ret;
	}
	public void run() {
		// A null result (an exception) gets one retry; an empty body is not retried and leads to
		// network-failure message 26.
		String buyString = buy(); 
		if (buyString == null)
		{
			buyString = buy();
		}
		if(isShow)
		{
			handler.sendEmptyMessage(4);	
			Message message;
			
			if(buyString != null && !buyString.equals("")){
			
				int s1_idx, l1;
				String s1 = "<ResultCode>";
				s1_idx = buyString.indexOf(s1);
				l1 = s1.length();
				// Takes the three characters after the tag. "<ResultCode>0</ResultCode>" gives
				// "0</" (success), "<ResultCode>131</ResultCode>" gives "131" (already ordered),
				// and "<ResultCode>205</ResultCode>" sends "205" as the BUY_ERR code.
				String s = buyString.substring(s1_idx + l1, s1_idx + l1 + 3);
				//0表示订购成功
				if (s.equals("0</"))
				{
					// Success is written to the local database before the dialog is requested.
					OpDB db = new OpDB(MainInfo.m_oContext);
					db.buy();
					message = handler.obtainMessage(2, BuyThread.DIALOG_BUY_SUCCEED);
					handler.sendMessage(message);
				}
				else
				{
					if(s.equals("131"))
					{
						message = handler.obtainMessage(2, BuyThread.DIALOG_BUY_BOUGHT);
						handler.sendMessage(message);
					}else
					{
					message = handler.obtainMessage(BuyThread.BUY_ERR, s);
					handler.sendMessage(message);
					}
				}
			}
			else
			{
				// network request failed
				message = handler.obtainMessage(2, 26);
				handler.sendMessage(message);
				}
			}
	}
}
