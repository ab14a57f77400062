/*
 * Plain bean set and read field by field; nothing checks the id or name.
 */
package com.evleria.navi.routerecoder;

/**
 * 一条记录的轨迹（road 表的一行）：编号与名称。
 */
public class Route {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
