package com.evleria.flowcount;

import java.util.HashMap;
import java.util.Map;

/**
 * One day's traffic ("yyyy-MM-dd" in name), a ProtocolCounter per address, each keyed by the hour.
 */
public class DayCounter {
	public String name = null;

	Map<String, ProtocolCounter> counters = new HashMap<String, ProtocolCounter>();

	/** Adds up/down bytes of an address at an hour on a network type; keepAll counts a new connection. */
	public void addFlow(String address, int hour, int networkType, long up, long down, boolean keepAll) {
		ProtocolCounter counter = counters.get(address);
		if (counter == null) {
			counter = new ProtocolCounter();
			counter.name = address;
			counters.put(address, counter);
		}
		counter.record(hour, networkType, up, down, keepAll);
	}
}
