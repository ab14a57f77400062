/*
 * Holds one key's totals: add counts a connection when newConn is set, then adds bytes and packets
 * to the type 1 or type 0 pair. Any other type changes only count.
 */
package com.evleria.flowcount;

public class FlowStats {

	public int key = 0;
	public int count = 0;
	
	public long type1Bytes = 0;
	public long type1Packets = 0;
	
	public long type0Bytes = 0;
	public long type0Packets = 0;
	
	public boolean enabled = false;
	
	public void add(int type, long bytes, long pkts, boolean newConn) {
		if (newConn) count ++;
		switch (type) {
		case 1:
			type1Bytes += bytes;
			type1Packets += pkts;
			break;
			
		case 0:
			type0Bytes += bytes;
			type0Packets += pkts;
			break;
		}
	}

	
}
