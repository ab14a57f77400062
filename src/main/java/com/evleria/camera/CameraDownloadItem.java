/*
 * Defines a download task for camera data that adds an alias string. It also holds integer
 * constants for failure states and for item kinds, which the adapter compares with priority.
 */
package com.evleria.camera;

import com.evleria.download.DownloadTask;

public class CameraDownloadItem extends DownloadTask {
	public static final int STATE_FAILED	= -1;
	public static final int STATE_CANCELLED	= -2;
	public static final int STATE_PAUSED	= -3;
	public static final int STATE_ABORTED	= -4;
	
	public static final int KIND_MAIN		= 1;
	public static final int KIND_PARTIAL	= 2;
	public static final int KIND_EXTRA		= 3;

	public String alias = "";
	
	public CameraDownloadItem() {
	}
	
	/**
	 * Copies the descriptive and file fields only; state and priority are left as they were on
	 * this item.
	 */
	public void copyFrom(CameraDownloadItem item) {
		this.saveDir = item.saveDir;
		this.altFileName = item.altFileName;
		this.fileName = item.fileName;
		this.message = item.message;
		this.needsUpdate = item.needsUpdate;
		this.downloaded = item.downloaded;
		this.name = item.name;
		this.version = item.version;
		this.url = item.url;
		this.alias = item.alias;
	}

}
