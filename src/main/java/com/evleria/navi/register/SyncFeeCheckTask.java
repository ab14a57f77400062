/*
 * Fetches the URL given as the first parameter off the main thread, keeps the single character
 * after the "$LTYPE=" prefix, and publishes it to a static field once finished.
 */
package com.evleria.navi.register;

import android.os.AsyncTask;

import com.evleria.fee.AppFeeAuthInterface;

/**
 * 从服务器获取同步费用订单信息
 *
 */
public class SyncFeeCheckTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		String ret = HttpRequest.getHttp(params[0]);
		String feeOrderInfo = "";
		if (ret != null && ret.length() > 0) {
			String code = "$LTYPE=";
			// Takes only character index 7, so a response shorter than eight characters makes
			// substring throw.
			feeOrderInfo = ret.substring(code.length(), code.length()+1);
		}
		return feeOrderInfo;
	}

	@Override
	protected void onPostExecute(String feeOrderInfo) {
		// Stores an empty string when the response was null or empty.
		AppFeeAuthInterface.feeOrderInfo = feeOrderInfo;
		super.onPostExecute(feeOrderInfo);
	}
}
