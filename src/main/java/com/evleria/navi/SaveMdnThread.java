/*
 * Background thread that registers the device with the user server and reports the outcome to a
 * Handler through message codes. The constructor posts 103 right away on the creating thread. run
 * reads the device id and whether a line number is present, builds a GET URL from Constant values
 * plus the URL-encoded model and user agent, fetches it with Tool.getInput2, then posts 4. A reply
 * that parses to 0 or 1 posts 13; any other reply, unparseable text or null posts message 2 with
 * 10 as its object.
 */
package com.evleria.navi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evleria.R;

import java.net.URLEncoder;

public class SaveMdnThread extends Thread {
	private Handler handler;

	public SaveMdnThread(Handler handler) {
		this.handler = handler;
		handler.sendEmptyMessage(103);
	}

	public void run() {
		String strContent;
		Tool t = new Tool();
		TelephonyManager telMgr = (TelephonyManager) MainInfo.m_oContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		// getDeviceId is called a second time to read the value, so imei stays empty when it
		// returns null.
		if (telMgr.getDeviceId() != null) {
			imei = telMgr.getDeviceId().toString();
		}

		// 0 when the phone reports its own number, 1 otherwise
		int mdnres = 1;
		if (telMgr.getLine1Number() != null) {
			String mdn = telMgr.getLine1Number();
			if (!mdn.equals("")) {
				mdnres = 0;
			}
		}
		StringBuffer sbf = new StringBuffer()
				.append(Constant.domain_user_server).append("pdageruser")
				.append("/MobileRegister?mdn=").append(Constant.mdn).append("&")
				.append("imsi=").append(Constant.imsi).append("&")
				.append("imei=").append(imei).append("&").append("phonetype=")
				.append(URLEncoder.encode(Build.MODEL.toUpperCase())).append(
						"&").append("business=").append("navito_android")
				.append("&").append("mdnres=").append(mdnres).append("&")
				.append("userAgent=").append(
						URLEncoder.encode(MainInfo.m_oContext
								.getString(R.string.userAgent)));
		strContent = t.getInput2(sbf.toString());
		handler.sendEmptyMessage(4);
		if (strContent != null) {
			int i;
			try {
				// Surrounding whitespace is trimmed first, so a reply such as "1\n" still counts
				// as 1.
				i = Integer.parseInt(strContent.trim());
			} catch (NumberFormatException e) {
				i = -1;
			}
			if (i == 0 || i == 1) {
				handler.sendEmptyMessage(13);
			} else {
				Message message = handler.obtainMessage(
						2, Integer.valueOf(10));
				handler.sendMessage(message);
			}
		} else {
			Message message = handler.obtainMessage(
					2, Integer.valueOf(10));
			handler.sendMessage(message);
		}

	}
}
