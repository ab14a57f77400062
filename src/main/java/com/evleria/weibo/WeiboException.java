// Stand-in for the Sina Weibo OAuth 1 SDK's error (com.evleria.weibo.WeiboException): the
// message and the HTTP status of the failed call (0 when no call was made).
package com.evleria.weibo;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = 0;

	public WeiboException(String message) {
		super(message);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
