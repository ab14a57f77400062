package com.evleria.sinaAPI;

import android.content.Context;

import java.io.IOException;

/**
 * 提交请求，结果通过回调返回
 */
public class WeiboRequest {
	
	private WeiboAuth oauth; 
	
	/**
	 * WeiboRequest的构造函数
	 * @param oauth 用来调用execute方法的WeiboAuth对象
	 */
	public WeiboRequest(WeiboAuth oauth) {
		this.oauth = oauth;
	}

	/**
	 * 要获取返回值的请求采用回调机制
	 * @param context 上下文
	 * @param url 请求的URL
	 * @param params 请求参数（OAuthParams）
	 * @param method GET／POST
	 * @param callback 回调，获得返回的字符串或者错误
	 */
	public void requestAsync(final Context context, final String url, final OAuthParams params,
			final String method, final RequestCallback callback) {
		// Each request calls exactly one of onSuccess or onWeiboError. onIoError is never called
		// from here. callback must be non-null.
		new Thread() {
			@Override
			public void run() {
				try {
					String ret = oauth.execute(context, url, params, method, oauth.getToken());
					callback.onSuccess(ret);
				} catch (WeiboRequestException e) {
					callback.onWeiboError(e);
				}
			}
		}.start();
	}

	/**
	 * 回调机制
	 */
	public static interface RequestCallback {
		/**
		 * 请求出错
		 * @param e 异常对象
		 */
		public void onWeiboError(WeiboRequestException e);

		/**
		 * IO错误
		 * @param e 异常对象
		 */
		public void onIoError(IOException e);

		/**
		 * 请求成功
		 * @param json 请求返回的字符串
		 */
		public void onSuccess(String json);
	}
}
