/*
 * Accumulates traffic totals in a two-level map: record finds or creates the ProtocolCounter for a
 * site string, then hands it the uid as its inner key, plus type, bytes, packets and newConn. Any
 * exception is swallowed.
 */
package com.evleria.flowcount;

import java.util.HashMap;
import java.util.Map;

public class FlowCounter {

	public String name = null;
	
	Map<String, ProtocolCounter> counters = new HashMap<String, ProtocolCounter>();
	
	public void record(String site, int uid, int type, long bytes,
			long packets, boolean newConn) {
		try {
			ProtocolCounter counter = null;
			if (counters.containsKey(site)) {
				counter = counters.get(site);
			} else {
				counter = new ProtocolCounter();
				counter.name = site;
				counters.put(site, counter);
			}
			if (counter != null) {
				counter.record(uid, type, bytes, packets, newConn);
			}
		} catch (Exception e) {
		}
	}
}
