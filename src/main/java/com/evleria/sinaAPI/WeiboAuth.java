// Stand-in for the Sina Weibo SDK's OAuth 2 client (com.evleria.sinaAPI.WeiboAuth). There is no
// Weibo service here: authorization always fails and every request answers with an error.
package com.evleria.sinaAPI;

import android.app.Activity;
import android.content.Context;

public class WeiboAuth {
	public static final String BASE_URL = "https://api.weibo.com/2/";

	private static WeiboAuth instance = null;
	private static String appKey;
	private static String appSecret;
	private String redirectUrl;
	private OAuthToken token;

	public static synchronized WeiboAuth getInstance() {
		if (instance == null) {
			instance = new WeiboAuth();
		}
		return instance;
	}

	public static String getConsumerSecret() {
		return appSecret;
	}

	public void setKeys(String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public void setToken(OAuthToken token) {
		this.token = token;
	}

	public OAuthToken getToken() {
		return token;
	}

	public void authorize(Activity activity, WeiboAuthCallback callback) {
		callback.onWeiboException(new WeiboException2("无法连接新浪微博"));
	}

	public String execute(Context context, String url, OAuthParams params, String method, OAuthToken token)
			throws WeiboException2 {
		throw new WeiboException2("无法连接新浪微博");
	}
}
