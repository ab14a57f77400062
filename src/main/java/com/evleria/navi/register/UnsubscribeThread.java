/*
 * Sends an unsubscribe request on a background thread and reports the outcome to a Handler as
 * message codes. Construction posts 103 at once. run switches mobile data to the ctwap APN, sends
 * the request through the WAP proxy and, unless stopped, posts 4 followed by one result message.
 * onStop clears the volatile isShow flag, which ends every wait loop and suppresses the result,
 * and posts 4 itself.
 */
package com.evleria.navi.register;

import android.os.Handler;
import android.os.Message;

import com.evleria.R;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.tool.ApnHelper;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class UnsubscribeThread extends Thread {
	private volatile boolean isShow = true;
	private Handler handler;
	ApnHelper apnHelper = new ApnHelper(MainInfo.m_oContext);

	public UnsubscribeThread(Handler handler) {
		this.handler = handler;
		handler.sendEmptyMessage(103);
	}

	public void onStop() {
		isShow = false;
		handler.sendEmptyMessage(4);
	}

	private String unsubscribe() {
		String buyString = null;

		try {
			apnHelper.changeWiFiStatus(false);
			// Each wait polls every 50 ms, bounded only by isShow: first until the network type
			// leaves 1, then until it becomes 0.
			while(isShow && apnHelper.getNetWorkType()==1)
				sleep(50);
			apnHelper.connectNetwork(0);
			while(isShow && apnHelper.getNetWorkType()!=0)
				sleep(50);
			apnHelper.changeApnType("ctwap");
			// If the default APN's user does not yet start with ctwap, this waits a single 50 ms
			// before polling for internet access.
			if(!apnHelper.getDefaultAPN().getUser().toLowerCase().startsWith("ctwap"))
				sleep(50);
			while(isShow && !apnHelper.isConnectInternet())
				sleep(50);
			if(!isShow)
				return null;
			// Proxy host and port and the server address come from string resources; a non-numeric
			// port makes parseInt throw, which ends as a null result.
			Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					MainInfo.m_oContext.getString(R.string.wap_proxy), Integer.parseInt(MainInfo.m_oContext.getString(R.string.wap_proxy_port))));
			URL url = new URL(
					MainInfo.m_oContext.getString(R.string.order_server) + "orderDeal.jspx?dealType=3&productId="
							+ HttpRequest.ProductId
							+ "&idType=0&backurl=");
			URLConnection urlConnection = url.openConnection(p);
			urlConnection.setRequestProperty("X-ClientType",
					"1");
			InputStream is = urlConnection.getInputStream();
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;

			// Reads one byte at a time into a buffer that starts at 50 bytes and grows, then
			// decodes it as UTF-8 and trims it.
			while ((current = is.read()) != -1) {
				baf.append((byte) current);
			}
			buyString = new String(baf.toByteArray(), "UTF-8").trim();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buyString;

	}

	public void run() {

		// A null result gets exactly one retry; an empty string does not.
		String buyString = unsubscribe();
		if (buyString == null) {
			buyString = unsubscribe();
		}

		if (isShow) {
			// 4 goes out before the result message, the same code that onStop sends.
			handler.sendEmptyMessage(4);
			if ((buyString != null) && !buyString.equals("")) {
				//<ResultCode>0</ResultCode>
				String s1="<ResultCode>";
				int s1_idx=buyString.indexOf(s1);
				int l1=s1.length();
				// Takes at most three characters after the tag: "<ResultCode>0</ResultCode>" gives
				// "0</", a code of 132 gives "132", and a missing tag gives an empty string.
				String s=s1_idx<0?"":buyString.substring(s1_idx+l1,Math.min(buyString.length(),s1_idx+l1+3));
				if(s.equals("0</")){
					OpDB opDB = new OpDB(
							MainInfo.m_oContext);
					opDB.unsub();
					Message message = handler.obtainMessage(2, 24);
					handler.sendMessage(message);
				}else{
					OpDB opDB = new OpDB(
							MainInfo.m_oContext);
					int isBuy=opDB.isBuy();
					// isBuy 2 or the codes 132 and 999 post what 2 with 25; any other code, the
					// empty one included, is posted as is with what 21.
					if(isBuy==2||s.equals("132")||s.equals("999")){
						Message message = handler.obtainMessage(2,25);
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage(21,s);
						handler.sendMessage(message);
					}
				}
			} else if (buyString == null || buyString.equals("")) {
				// An empty or null response after the retry posts what 2 with 26.
				Message message = handler.obtainMessage(2, 26);
				handler.sendMessage(message);
			}
		}
	}
}
