/*
 * Every method is synchronized on the downloader, so the thread list is changed by one caller at a
 * time; finished threads stay listed until clearData or stopThread removes them.
 */
package com.evleria.navi.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载请求的线程管理：每个请求一个 DownloadThread，按线程名或请求key查找、中止。
 */
public class FileDownloader {
	private final List<DownloadThread> threads = new ArrayList<DownloadThread>();

	public synchronized void download(FileRequest request, DownloadListener listener) {
		DownloadThread thread = new DownloadThread(request, listener);
		threads.add(thread);
		thread.start();
	}

	/** 名为 name（线程名或请求key）的下载是否正在进行。 */
	public synchronized boolean checkThread(String name) {
		for (DownloadThread t : threads) {
			if (t.isAlive() && matches(t, name))
				return true;
		}
		return false;
	}

	public synchronized void stopThread(String name) {
		// Walks backwards so a removal doesn't shift entries still to be visited; every match is
		// removed, alive or not, but only live threads are told to stop.
		for (int i = threads.size() - 1; i >= 0; i--) {
			DownloadThread t = threads.get(i);
			if (matches(t, name)) {
				threads.remove(i);
				if (t.isAlive())
					t.stopDownload();
			}
		}
	}

	/** 丢掉已结束的下载记录。 */
	public synchronized void clearData() {
		for (int i = threads.size() - 1; i >= 0; i--) {
			if (!threads.get(i).isAlive())
				threads.remove(i);
		}
	}

	private static boolean matches(DownloadThread t, String name) {
		// A null name matches nothing.
		return name != null && (name.equals(t.request.threadName) || name.equals(t.request.key));
	}
}
