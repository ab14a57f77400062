/*
 * Aggregates traffic records for one date, keyed by URL. Each URL entry splits further by hour,
 * where byte counts and manual clicks accumulate.
 */
package com.evleria.flowcount;

import java.util.HashMap;
import java.util.Map;

public class FlowCountDateData {

	public String date = null;

	Map<String, FlowCountUrlData> data = null;

	public FlowCountDateData() {
		this.data = new HashMap<String, FlowCountUrlData>();
	}

	/**
	 * Creates the URL entry the first time that URL is seen, then hands the rest of the record to
	 * it.
	 */
	public void addData(String url, int hour, int netType, long upCount, long downCount,
			boolean bManualClick) {

		FlowCountUrlData urlData = null;
		if (this.data.containsKey(url)) {
			urlData = this.data.get(url);
		} else {
			urlData = new FlowCountUrlData();
			urlData.url = url;
			this.data.put(url, urlData);
		}

		if (urlData != null) {
			urlData.addData(hour, netType, upCount, downCount, bManualClick);
		}
	}
}
