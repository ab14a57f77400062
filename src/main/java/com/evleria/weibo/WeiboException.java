package com.evleria.weibo;

/** A failed call: its message and HTTP status (0 when no answer came). */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = 0;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
