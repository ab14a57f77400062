/*
 * Holds one hour's running totals of uploaded and downloaded bytes, split by network type, plus a
 * count of manual clicks.
 */
package com.evleria.flowcount;

public class FlowCountHourData {

	public int hour = 0;

	public int clickCount = 0;

	public long wifiUp = 0;

	public long wifiDown = 0;

	public long mobileUp = 0;

	public long mobileDown = 0;

	public boolean toRemove = false;

	public FlowCountHourData() {

	}

	/**
	 * A netType other than 0 or 1, say 2, still counts a manual click but adds no bytes.
	 */
	public void addData(int netType, long upCount, long downCount, boolean bManualClick) {

		if (bManualClick) {
			this.clickCount++;
		}

		// 0: mobile network, 1: wifi
		switch (netType) {
		case 1:
			this.wifiUp += upCount;
			this.wifiDown += downCount;
			break;

		case 0:
			this.mobileUp += upCount;
			this.mobileDown += downCount;
			break;

		default:
			break;
		}
	}
}
