/*
 * Performs a manual unsubscribe request on a background thread and reports progress and outcome to
 * a Handler. The constructor sends 8202; onStop sends 8203 and clears isShow so run sends no final
 * message. run starts a one-second counter, calls unsubscribe, and retries once if it returned
 * null. unsubscribe may first fetch order info, then switches the network to the "ctwap" APN,
 * waits for a connection, and requests the unsubscribe page through the WAP proxy. run reads the
 * reply's ResultCode and chooses a message from it, the AppFeeAuthInterface fields, or the latest
 * stored auth record.
 */
package com.evleria.fee;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.base.EnaviAplication;
import com.evleria.tool.ApnHelper;
import com.evleria.tools.NetTool;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class UnsubscribeThread extends Thread
{
	/**
	 * Set false by onStop from another thread; run checks it only once, after the requests finish.
	 */
	private boolean isShow = true;
	/**
	 * Seconds elapsed, incremented by MyTask; the connection wait gives up when it reaches 60.
	 */
	private int Timer = 0;
	ApnHelper apnHelper = new ApnHelper(NaviManager.getInstance().getContext());
	private Timer m_Timer;
	private Handler handler;
	public UnsubscribeThread(Handler handler) {
		this.handler = handler;
		// Sent on the thread that creates the object, before start.
		handler.sendEmptyMessage(8202);
	}
	public void onStop() {
		isShow = false;
		handler.sendEmptyMessage(8203);
	}
	/*
	 * 手动退订过程
	 */
	private String unsubscribe()
	{
		String buyString = null;
		try {
			// Parses the order-info reply the same way FeeAuthHandlerTask does; any exception here
			// skips the request, and unsubscribe returns null.
			if (AppFeeAuthInterface.ProductId == null || AppFeeAuthInterface.ProductId.equals("")) {
				// 首次直接退订，需要获取productID
				String result = NetTool.getData(new StringBuffer().append(Constant.domain_enavi_server).append("evleria_nmsc/GetOrderInfo?ID=60&flag=1").toString());
				AppFeeAuthInterface.appAuthMessage = result;
				final String sPDID = "$PDCTID=";
				int spIndex = result.indexOf(sPDID) + sPDID.length();
				AppFeeAuthInterface.ProductId = result.substring(spIndex, spIndex + 21);
				AppFeeAuthInterface.userMsg = result.split("\\$")[2].split("=")[1];

				String sType;
				String orderType;
				if (result != null && result.length() > 0) {
					sType = "$LTYPE=";
					orderType = result.substring(sType.length(),
							sType.length() + 1);
				}
				else
					orderType = "";

				AppFeeAuthInterface.feeOrderInfo = orderType;
			}
			apnHelper.changeWiFiStatus(false);//关掉wifi
			apnHelper.connectNetwork(0);
			apnHelper.changeApnType("ctwap");
			// Polls every 100 ms. On timeout it cancels and nulls m_Timer, which lets run tell
			// that it must restart the counter before retrying; the request is still attempted
			// after the loop.
			while(!apnHelper.isConnectInternet()){
				sleep(100);
				if(Timer == 60){//60秒后退出
					m_Timer.cancel();
					m_Timer = null;					
					break;
				}
			}
			//私有网络代理
			Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(NaviManager.getInstance().getContext().getString(R.string.wap_proxy), Integer.parseInt(NaviManager.getInstance().getContext().getString(R.string.wap_proxy_port))));
			String strUrl = "http://wap.vnet.mobi/orderDeal.jspx?dealType=3&productId=" + AppFeeAuthInterface.ProductId + "&idType=0&backurl=";
			// The matching finishRecord below runs even when the request threw.
			if (AppModel.IsNeedFlowCount()) {
				NaviManager.getInstance().getFlowCount().addRecord("http://wap.vnet.mobi/orderDeal.jspx?dealType=3&productId=" + AppFeeAuthInterface.ProductId + "&idType=0&backurl=", false, true);
			}
			//向地址发起请求
			URL url = new URL(strUrl);
			URLConnection urlConnection = url.openConnection(p);
			
    		urlConnection.setRequestProperty("X-ClientType", "1");
			
			//获取退订结果流
			InputStream is = urlConnection.getInputStream();

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			
			// Reads one byte at a time until end of stream; the buffer grows beyond its initial 50
			// bytes.
			for (;;) {
				current = is.read();
				if (current == -1)
					break;
				baf.append((byte) current);
			}

			buyString = new String(baf.toByteArray(), "UTF-8").trim();
			
			is.close();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (AppModel.IsNeedFlowCount()) {
			NaviManager.getInstance().getFlowCount().finishRecord("http://wap.vnet.mobi/orderDeal.jspx?dealType=3&productId=" + AppFeeAuthInterface.ProductId + "&idType=0&backurl=");
		}
		return buyString;
	}
	public void run() {
		m_Timer = new Timer();
		m_Timer.schedule(new MyTask(), 1, 1000);
		
		String buyString = unsubscribe();
		// A null result means the first attempt threw, so the counter is reset and the request is
		// tried once more.
		if (buyString == null) {
			Timer = 0;
			if (m_Timer == null) {
				m_Timer = new Timer();
				m_Timer.schedule(new MyTask(), 1, 1000);
			}
			buyString = unsubscribe();
		}
		if (isShow)
		{
			// Sent before the result message whenever isShow still holds.
			handler.sendEmptyMessage(514);
			Log.e("sinber", "buyString:" + AppFeeAuthInterface.appAuthMessage);
			
			if (buyString != null && !buyString.equals("")) {
				String s1 = "<ResultCode>";
				int s1_idx = buyString.indexOf(s1);
				int l1 = s1.length();
				// Takes up to three characters after the tag: "<ResultCode>0</ResultCode>" gives
				// "0</" (success) and "<ResultCode>130</ResultCode>" gives "130"; a missing tag
				// gives "".
				String s = s1_idx < 0 ? "" : buyString.substring(s1_idx + l1, Math.min(buyString.length(), s1_idx + l1 + 3));
				if (s.equals("0</")) {

					// Reports the unsubscribe (opType 3) to the server, then sends 8192 with 4107.
					NetTool.getData(new StringBuffer().append(Constant.domain_enavi_server).append("evleria_nmsc/AssistInsertOrderInfo?mdn=").append(NetTool.strMDN).append("&opType=").append("3").append("&productID=" + AppFeeAuthInterface.ProductId).toString());
					Message message = handler.obtainMessage(8192, Integer.valueOf(4107));
					handler.sendMessage(message);
				}
				else {
					// 退订失败后根据已有鉴权信息进行提示
					// 已经获取到了用户状态信息和user消息
					if (AppFeeAuthInterface.feeOrderInfo != null && (s.equals("130") || s.equals("132") || s.equals("999"))) {
						if (AppFeeAuthInterface.feeOrderInfo.equals("0")) {
							handler.sendMessage(handler.obtainMessage(8192, Integer.valueOf(4109)));
							return;
						}
						if (AppFeeAuthInterface.feeOrderInfo.equals("2")) {
							if (AppFeeAuthInterface.userMsg.contains("试用期") ||AppFeeAuthInterface.userMsg.contains("请先订购")) {
								handler.sendMessage(handler.obtainMessage(8192, Integer.valueOf(4112)));
								return;
							}
							handler.sendMessage(handler.obtainMessage(8192, Integer.valueOf(4108)));
							return;
						}
						else if (AppFeeAuthInterface.feeOrderInfo.equals("1")){
							handler.sendMessage(handler.obtainMessage(8192, Integer.valueOf(4110)));
							return;
						}
					}
					// Falls back to the stored record: a record of "1" with those codes gives
					// 4110, any other stored record sends nothing, and no record sends 8201 with
					// the code text.
					EnaviAplication App = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
					String RequestInfo = App.getLatestAuthRecordResult();
					if (RequestInfo != null) {
						if (RequestInfo.equals("1")) {
							if (s.equals("130") || s.equals("132")|| s.equals("999"))
								handler.sendMessage(handler.obtainMessage(8192, Integer.valueOf(4110)));
						}
					}
					else {
						Message message = handler.obtainMessage(8201, s);
						handler.sendMessage(message);
					}
				}
			}
			else {
				// A null or empty reply from both attempts gives 4097.
				Message message = handler.obtainMessage(8192, Integer.valueOf(4097));
				handler.sendMessage(message);
			}
		}
	}
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			Timer++;
		}
	}
}
