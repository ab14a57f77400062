package com.evleria.sinaAPI;

/** A request that failed: the server's error text and HTTP status, or the cause. */
public class WeiboException2 extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = 0;

	public WeiboException2(String message) {
		super(message);
	}

	/** The server's answer to a request, with its HTTP status. */
	public WeiboException2(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public WeiboException2(Exception cause) {
		super(cause);
	}
}
