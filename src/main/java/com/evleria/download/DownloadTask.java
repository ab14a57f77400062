/*
 * Holds the state of one download: its source URL, its size, its file names under saveDir, and its
 * State. Equality uses only url, altFileName and saveDir, each compared null-safely. The worker
 * that drives the task is held through a weak reference, so getCallback can return null once that
 * worker is gone.
 */
package com.evleria.download;

import java.lang.ref.WeakReference;

import unnamed.DownloadTaskManager;

public class DownloadTask {

    private WeakReference<DownloadTaskManager.DownloadWorker> callback;

    public String url;

    public long size;

    public String altFileName;

    public String fileName;

    public String name;

    public String version = "1.0";

    public boolean needsUpdate = false;

    public boolean downloaded = false;

    public String message;

    public String saveDir;

    public int priority = 0;

    public enum State {
        EMPTY, IDEL, RUNNING, FINISHING, UPDATE, DECOMPRESSION, WAITING
    }

    public State state = State.EMPTY;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownloadTask) {
            DownloadTask item = (DownloadTask) obj;
            return same(url, item.url) && same(altFileName, item.altFileName) && same(saveDir, item.saveDir);
        }
        return false;
    }

    /**
     * Two nulls are equal, but a null and a non-null are not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The previous worker is cancelled before it is replaced, so it stops driving this task.
     */
    public void setCallback(DownloadTaskManager.DownloadWorker callback) {
        if (this.getCallback() != null) {
            this.getCallback().cancel(true);
            this.callback.clear();
        }
        this.callback = new WeakReference<DownloadTaskManager.DownloadWorker>(callback);
    }

    /**
     * Returns null if no worker was ever set or if the worker has been garbage-collected.
     */
    public DownloadTaskManager.DownloadWorker getCallback() {
        return callback != null ? callback.get() : null;
    }
}
