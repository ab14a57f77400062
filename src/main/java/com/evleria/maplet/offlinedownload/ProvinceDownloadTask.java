/*
 * Download task for one province's map data, carrying its id and a list selection flag.
 */
package com.evleria.maplet.offlinedownload;

import com.evleria.download.DownloadTask;

public class ProvinceDownloadTask extends DownloadTask {

	public String provinceId;
	
	public boolean selected = false;
	
	public ProvinceDownloadTask() {
		super();
	}
	
}
