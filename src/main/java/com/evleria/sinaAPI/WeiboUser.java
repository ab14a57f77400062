// Stand-in for the Sina Weibo SDK's user record (com.evleria.sinaAPI.WeiboUser).
package com.evleria.sinaAPI;

public class WeiboUser {
	private String id;
	private String screenName;

	public String getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}
}
