// Stand-in for the Sina Weibo SDK's request error (com.evleria.sinaAPI.WeiboException2).
package com.evleria.sinaAPI;

public class WeiboException2 extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException2(String message) {
		super(message);
	}

	public WeiboException2(Exception cause) {
		super(cause);
	}
}
