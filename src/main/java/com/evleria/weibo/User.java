// Stand-in for the Sina Weibo OAuth 1 SDK's user record (com.evleria.weibo.User).
package com.evleria.weibo;

public class User {
	private String id;
	private String screenName;

	public String getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}
}
