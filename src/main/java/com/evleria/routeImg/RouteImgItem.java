/*
 * Download task for one route image, adding a title, a sort position and a description, plus
 * status and state codes.
 */
package com.evleria.routeImg;

import com.evleria.download.DownloadTask;

public class RouteImgItem extends DownloadTask {
	public static final int STATUS_ERROR_GENERIC = -1;
	public static final int STATUS_ERROR_CANCELLED = -2;
	public static final int STATUS_ERROR_TIMEOUT = -3;
	public static final int STATUS_ERROR_INVALID = -4;

	/** 就绪 */
	public static final int STATE_READY = 1;

	/** 允许 */
	public static final int STATE_RUNNING = 2;

	/** 完成 */
	public static final int STATE_DONE = 3;
	
	/**标题*/
	public String title;

	/**位置*/
	public int sortIndex;

	/**描述*/
	public String description = "";

	public RouteImgItem() {
		
	}

	
	/**
	 * Copies another item's descriptive and file fields, including the downloaded and needs-update
	 * flags, but leaves this item's state, priority and worker callback as they were.
	 */
	public void copyFrom(RouteImgItem item) {
		this.title = item.title;
		this.saveDir = item.saveDir;
		this.altFileName = item.altFileName;
		this.fileName = item.fileName;
		this.message = item.message;
		this.needsUpdate = item.needsUpdate;
		this.downloaded = item.downloaded;
		this.name = item.name;
		this.version = item.version;
		this.url = item.url;
		this.sortIndex = item.sortIndex;
		this.description = item.description;
	}

	
}
