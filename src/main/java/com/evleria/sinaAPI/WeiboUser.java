/*
 * Holds a user's id and screen name, which can't change once built; the empty constructor leaves
 * both null.
 */
package com.evleria.sinaAPI;

/** The user of an authorized account. */
public class WeiboUser {
	private String id;
	private String screenName;

	public WeiboUser() {
	}

	public WeiboUser(String id, String screenName) {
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
