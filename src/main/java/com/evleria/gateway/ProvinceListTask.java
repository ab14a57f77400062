/*
 * A UserVerifyTask whose background step ignores its arguments and returns the fee manager's
 * getPayTypeWithParam result for the fixed code "11", passing along the inherited silent flag.
 */
package com.evleria.gateway;

import android.content.Context;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.fee.UserVerifyTask;

public class ProvinceListTask extends UserVerifyTask {

	public ProvinceListTask(Context context, int type, Handler handler,
			boolean silent) {
		super(context, type, handler, silent);
	}

	@Override
	protected String doInBackground(Object... params) {
		return verifyUser(params);
	}

	@Override
	protected String verifyUser(Object... params) {
		return NaviManager.getInstance().getFeeManager()
				.getPayTypeWithParam(silent, "11");
	}

}
