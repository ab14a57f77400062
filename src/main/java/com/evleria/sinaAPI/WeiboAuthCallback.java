// Stand-in for the Sina Weibo SDK's authorization listener (com.evleria.sinaAPI.WeiboAuthCallback).
package com.evleria.sinaAPI;

import android.os.Bundle;

public interface WeiboAuthCallback {
	void onComplete(Bundle values);

	void onError(WeiboException e);

	void onCancel();

	void onWeiboException(WeiboException2 e);
}
