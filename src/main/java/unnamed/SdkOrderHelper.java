/*
 * Starts a FeeManager payment with the current HttpHelper.mdn and fixed arguments; getInstance
 * lazily makes one shared helper.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.evleria.fee.FeeManager;
import com.evleria.tools.HttpHelper;

/**
 * 通过计费SDK订购天气图层（与网页的天气订购相同的计费点）。
 */
public class SdkOrderHelper {
	private static SdkOrderHelper instance = null;

	public static SdkOrderHelper getInstance() {
		if (instance == null) {
			instance = new SdkOrderHelper();
		}
		return instance;
	}

	public void createOrder(Activity activity) {
		// new Handler() needs a Looper on the calling thread.
		FeeManager.startPayment(activity, new Handler(), HttpHelper.mdn, "90009789", 2);
	}
}
