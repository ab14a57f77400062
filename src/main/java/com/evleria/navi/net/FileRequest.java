/*
 * Fields are public and filled by SetGetData or SetPostData after the constructor fixes the
 * method; DownloadThread reads bGet and bHttpClient to pick the transfer and uses key to tag
 * callbacks.
 */
package com.evleria.navi.net;

import java.util.Map;

/**
 * 一次下载请求：GET 或 POST、线程名、请求key、地址与参数。
 */
public class FileRequest {
	public boolean bGet;// true 为 GET，false 为 POST
	public String threadName;
	public String key;
	public String url;
	public Map<String, String> headinfo;// POST 附加的请求头
	public Map<String, String> urldata;// POST 的参数
	public boolean bHttpClient;// true 用 HttpClient，false 用 URLConnection
	public boolean bGZip;

	public FileRequest(boolean bGet) {
		this.bGet = bGet;
	}

	public void SetGetData(String threadName, String key, String url, boolean bHttpClient, boolean bGZip) {
		this.threadName = threadName;
		this.key = key;
		this.url = url;
		this.bHttpClient = bHttpClient;
		this.bGZip = bGZip;
	}

	public void SetPostData(String threadName, String key, String url, Map<String, String> headinfo,
			Map<String, String> urldata, boolean bHttpClient, boolean bGZip) {
		// POST setup reuses the GET setter for the shared fields, then adds headers and form data;
		// a GET request leaves both maps null.
		SetGetData(threadName, key, url, bHttpClient, bGZip);
		this.headinfo = headinfo;
		this.urldata = urldata;
	}
}
