/*
 * Identifies a road section by a map id and a link id, and two sections are equal when both ids
 * match.
 */
package com.evleria.topwidget.channel;

public class RoadSection {
	private int m_linkid;
	private int m_mapid;
	
	/**
	 * Takes the arguments in mapid, linkid order, the same order ChannelDataHelper writes and
	 * reads the pairs.
	 */
	public RoadSection(int mapid, int linkid) {
		m_linkid = linkid;
		m_mapid = mapid;
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o != null && o instanceof RoadSection) {
			RoadSection rs = (RoadSection) o;
			if (rs.m_linkid == m_linkid && rs.m_mapid == m_mapid) {
				res = true;
			}
		}

		return res;
	}
	
	public int getLinkid() {
		return m_linkid;
	}
	public void setLinkid(int linkid) {
		m_linkid = linkid;
	}
	public int getMapid() {
		return m_mapid;
	}
	public void setMapid(int mapid) {
		m_mapid = mapid;
	}
}
