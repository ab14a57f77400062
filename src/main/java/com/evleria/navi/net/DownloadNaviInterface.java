/*
 * Each download method takes the thread's NetGetPostListener for data, completion and timer
 * callbacks and returns bytes; DownloadThread picks one of the HttpClient or URLConnection
 * GET/POST variants from the request's flags and calls onStop to abort.
 */
package com.evleria.navi.net;

/**
 * 一次网络请求的实现（见 DownloadNaviClass），由 DownloadThread 调用。
 */
public abstract class DownloadNaviInterface {
	public abstract byte[] DownloadGet(DownloadThread.NetGetPostListener listener);

	public abstract byte[] DownloadPost(DownloadThread.NetGetPostListener listener);

	public abstract byte[] DownloadGet_HttpClent(DownloadThread.NetGetPostListener listener);

	public abstract byte[] DownloadGet_URLConnection(DownloadThread.NetGetPostListener listener);

	public abstract byte[] DownloadPost_HttpClent(DownloadThread.NetGetPostListener listener);

	public abstract byte[] DownloadPost_URLConnection(DownloadThread.NetGetPostListener listener);

	public abstract void onStop();

	public abstract byte[] DownloadTimer(DownloadThread.NetGetPostListener listener);

	public abstract void DownloadStopTimer();
}
