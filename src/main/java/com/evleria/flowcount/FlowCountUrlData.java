/*
 * Groups one URL's traffic by hour of day, passing each record to a per-hour accumulator that it
 * creates on demand.
 */
package com.evleria.flowcount;

import java.util.HashMap;
import java.util.Map;

public class FlowCountUrlData {

	public String url = null;

	Map<Integer, FlowCountHourData> data = null;

	public FlowCountUrlData() {
		this.data = new HashMap<Integer, FlowCountHourData>();
	}

	/**
	 * Repeated calls with the same hour reuse one entry, so the totals add up instead of replacing
	 * each other.
	 */
	public void addData(int hour, int netType, long upCount, long downCount, boolean bManualClick) {

		FlowCountHourData hourData = null;
		if (this.data.containsKey(hour)) {
			hourData = this.data.get(hour);
		} else {
			hourData = new FlowCountHourData();
			hourData.hour = hour;
			this.data.put(hour, hourData);
		}

		if (hourData != null) {
			hourData.addData(netType, upCount, downCount, bManualClick);
		}
	}
}
