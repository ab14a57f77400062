package com.evleria.weibo;

/** The user of an account (the server's "id" and "screen_name"). */
public class User {
	private String id;
	private String screenName;

	public User(String id, String screenName) {
		this.id = id;
		this.screenName = screenName;
	}

	public String getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}
}
