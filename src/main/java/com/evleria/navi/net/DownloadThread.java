/*
 * The request is wrapped in a DownloadNaviClass at construction; run then picks GET or POST and
 * HttpClient or URLConnection from the request flags and blocks in that call. The adapter listener
 * adds the request key to each data and timer callback before passing it on, and the returned
 * bytes are ignored, so results reach the DownloadListener through callbacks.
 */
package com.evleria.navi.net;

/**
 * 在自己的线程里执行一个 FileRequest，把结果交给 DownloadListener。
 */
public class DownloadThread extends Thread {

	public interface NetGetPostListener {
		void onSaveData(int flag, byte[] data);

		void onFinish(boolean finish);

		void onTimer(int code, int time);
	}

	/**
	 * Package-private so FileDownloader can match a thread by its request's threadName or key.
	 */
	final FileRequest request;
	private final DownloadListener listener;
	private final DownloadNaviInterface download;

	public DownloadThread(FileRequest request, DownloadListener listener) {
		super(request.threadName);
		this.request = request;
		this.listener = listener;
		download = new DownloadNaviClass(request);
	}

	@Override
	public void run() {
		NetGetPostListener l = new NetGetPostListener() {
			public void onSaveData(int flag, byte[] data) {
				listener.onSaveData(flag, request.key, data);
			}

			public void onFinish(boolean finish) {
				listener.isFinish(finish);
			}

			public void onTimer(int code, int time) {
				// The timer code is dropped; only the time is passed on.
				listener.onTime(request.key, time);
			}
		};
		if (request.bGet) {
			if (request.bHttpClient)
				download.DownloadGet_HttpClent(l);
			else
				download.DownloadGet_URLConnection(l);
		} else {
			if (request.bHttpClient)
				download.DownloadPost_HttpClent(l);
			else
				download.DownloadPost_URLConnection(l);
		}
	}

	/** 中止下载，通知 onClear。 */
	public void stopDownload() {
		download.onStop();
		listener.onClear(request.key);
	}
}
