package com.evleria.sinaAPI;

/** A request that failed: the server's error text and HTTP status, or the cause. */
public class WeiboRequestException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = 0;

	public WeiboRequestException(String message) {
		super(message);
	}

	/** The server's answer to a request, with its HTTP status. */
	public WeiboRequestException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public WeiboRequestException(Exception cause) {
		super(cause);
	}
}
