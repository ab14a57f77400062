/*
 * Groups a road name with the list of road sections watched for it; addRoadSection skips a section
 * equal to one already held.
 */
package com.evleria.topwidget.channel;

import java.util.ArrayList;
import java.util.List;

public class RoadAttentionObj {
	private String name;						// 路名
	private List<RoadSection> roadList = new ArrayList<RoadSection>();
	
	public RoadAttentionObj() {
		name = "无名路";
	}
	
	public RoadAttentionObj(String name, List<RoadSection> rslist) {
		// setName ignores a blank name, and this constructor sets no default, so a blank name here
		// leaves name null.
		setName(name);
		setRoadList(rslist);
	}
	
	/**
	 * 添加路段
	 * @param rs
	 */
	public void addRoadSection(RoadSection rs){
		for (RoadSection r : roadList) {
			if (r.equals(rs)) {
				return;
			}
		}
		roadList.add(rs);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null || name.trim().equals("")) {
			return;
		}
		this.name = name;
	}

	public List<RoadSection> getRoadList() {
		return roadList;
	}

	public void setRoadList(List<RoadSection> roadList) {
		// Keeps the given list itself, so later addRoadSection calls also change the caller's
		// list.
		this.roadList = roadList;
	}
}
