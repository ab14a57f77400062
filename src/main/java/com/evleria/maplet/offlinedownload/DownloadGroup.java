/*
 * Holds one titled section of the download list: a heading string and the province download tasks
 * shown under it.
 */
package com.evleria.maplet.offlinedownload;

import java.util.List;

/**
 * 下载列表数据分组
 */
public class DownloadGroup {
	
	/**
	 * 分组标题
	 */
	public String title;
	
	/**
	 * 下载任务列表
	 */
	public List<ProvinceDownloadTask> tasks;

	public DownloadGroup(String title, List<ProvinceDownloadTask> list) {
		this.title = title;
		this.tasks = list;
	}
}
