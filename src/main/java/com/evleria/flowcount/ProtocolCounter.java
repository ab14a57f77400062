/*
 * Second level of the flow tally: record finds or creates the FlowStats for the given integer key,
 * stamping the key on first use, then forwards type, bytes, packets and newConn to its add.
 * Exceptions are swallowed.
 */
package com.evleria.flowcount;

import java.util.HashMap;
import java.util.Map;

public class ProtocolCounter {
	public String name = null;
	
	Map<Integer, FlowStats> counters = new HashMap<Integer, FlowStats>();
	
	public void record (int protocol, int type, long bytes, long pkts, boolean newConn) {
		try {
			FlowStats stats = null;
			if (counters.containsKey(protocol)) {
				stats = counters.get(protocol);
			} else {
				stats = new FlowStats();
				stats.key = protocol;
				counters.put(protocol, stats);
			}
			if (stats != null) {
				stats.add(type, bytes, pkts, newConn);
			}
		} catch (Exception e) {
		}
	}
}
