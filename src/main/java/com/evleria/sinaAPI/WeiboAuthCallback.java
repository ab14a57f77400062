package com.evleria.sinaAPI;

import android.os.Bundle;

/** Told how an authorization (WeiboAuth.authorize) ended. */
public interface WeiboAuthCallback {
	void onComplete(Bundle values);

	void onError(WeiboException e);

	void onCancel();

	void onWeiboException(WeiboRequestException e);
}
