// Stand-in for the billing SDK's payment entry (com.welravia.inapppaylib.PayHelper) that
// com.evleria.fee.PayLauncher calls. There is no payment service here: every payment answers
// unpaid, as message 293 (the SDK's failure) with a BaseResponse saying so.
package com.welravia.inapppaylib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.welravia.inapppaylib.bean.response.BaseResponse;

public class PayHelper {
	public static final int MSG_PAY_FAILED = 293;

	private static PayHelper instance = null;

	public static PayHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PayHelper();
		}
		return instance;
	}

	public void init(String appId, String appKey) {
	}

	public void settimeout(int timeout) {
	}

	public void pay(Activity activity, String feeInfo, String orderNo, Handler handler, String extra) {
		handler.obtainMessage(MSG_PAY_FAILED, new BaseResponse("支付未完成")).sendToTarget();
	}
}
