/*
 * Starts a payment through the PayHelper SDK for an existing order, or sends the user to
 * phone-number registration when there is no order number. The short pay() overload fills in the
 * 30000 ms default timeout and delegates to the full one.
 */
package com.evleria.fee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welravia.inapppaylib.PayHelper;
import com.evleria.enavi.Act.RegisterByPhoneNumber;

/**
 * 调用计费SDK进行支付
 * 
 */
public class PayLauncher {
	private Activity activity;

	private static String PAY_APP_ID = "YOUR_PAY_APP_ID";
	private static String PAY_APP_KEY = "YOUR_PAY_APP_KEY";

	private static String PAY_SECOND_APP_ID = "YOUR_PAY_SECOND_APP_ID";
	private static String PAY_SECOND_APP_KEY = "YOUR_PAY_SECOND_APP_KEY";

	// 超时时间
	private static int PAY_TIMEOUT = 30 * 1000;

	/**
	 * 过包网站计费程序
	 * 
	 * @param context
	 *            Activity
	 * @param feeInfo
	 *            计费信息
	 */
	public static void pay(Activity context, Handler handler,
			String orderNo, String feeInfo, int appType) {
		pay(context, handler, orderNo, feeInfo, PAY_TIMEOUT, appType);
	}

	/**
	 * 过包网站计费程序
	 * 
	 * @param context
	 *            Activity
	 * @param feeInfo
	 *            计费信息
	 * @param timeOut
	 *            超时时间
	 */
	public static void pay(Activity context, Handler handler,
			String orderNo, String feeInfo, int timeOut, int appType) {
		Log.d("SDKPAY", orderNo+"||"+feeInfo);
		// A null or empty order number skips payment and opens RegisterByPhoneNumber with
		// back_to_map set to true; this path sends nothing to the handler.
		if (orderNo == null || orderNo.isEmpty()) {
			
			Intent intent = new Intent();
			intent.setClass(context, RegisterByPhoneNumber.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("back_to_map", true);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			PayHelper ph = PayHelper.getInstance(context);
			// appType 2 selects the second id and key pair; every other value uses the first pair.
			if (appType == 2) {
				ph.init(PAY_SECOND_APP_ID, PAY_SECOND_APP_KEY);
			} else {
				ph.init(PAY_APP_ID, PAY_APP_KEY);
			}
			ph.settimeout(timeOut);

			ph.pay(context, feeInfo, orderNo, handler, "hkajsd");
		}
	}
}
