// Stand-in for the Sina Weibo OAuth 1 SDK's client (com.evleria.weibo.Weibo). There is no Weibo
// service here: every call to the server fails with a WeiboException.
package com.evleria.weibo;

import android.content.Context;

public class Weibo {
	public static final String APP_KEY = "";
	public static final String APP_SECRET = "";
	public static final String URL__CALLBACK = "weibo4android://OAuthActivity";
	public static final String URL_AUTHENTICATION = "http://api.t.sina.com.cn/oauth/authorize";

	private static Weibo instance = null;
	private String consumerKey;
	private String consumerSecret;
	private RequestToken requestToken;
	private String accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		consumerKey = key;
		consumerSecret = secret;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public RequestToken generateRequestToken(Context context, String key, String secret, String callback)
			throws WeiboException {
		throw new WeiboException("无法连接新浪微博");
	}

	public void generateAccessToken(Context context, RequestToken token) throws WeiboException {
		throw new WeiboException("无法连接新浪微博");
	}

	public User verifyCredentials(Context context) throws WeiboException {
		throw new WeiboException("无法连接新浪微博");
	}

	public void updateStatus(Context context, String status, String path, String lat, String lon)
			throws WeiboException {
		throw new WeiboException("无法连接新浪微博");
	}

	public void updateStatus(Context context, String status, String lat, String lon) throws WeiboException {
		throw new WeiboException("无法连接新浪微博");
	}
}
