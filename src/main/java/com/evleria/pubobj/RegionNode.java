/*
 * Serializable region record with ids, names, an int array mapcoord, a city level and three
 * service flags.
 */
package com.evleria.pubobj;

public class RegionNode implements java.io.Serializable {
	// 区域id
	public byte zoneid;

	// 行政级别名称，简拼
	String shortDec;

	// 区域名称
	public String name;

	// 拼音
	public String SID;

	// 编码
	public int AC;

	/**
	 * Stored by reference, so later changes to the caller's array appear here.
	 */
	public int[] mapcoord;

	// 城市属别( 0：普通大概,1:五个地级市中心城区，2：五个地级市的县级市) 

	short citylevel;

	// 是否开通出租车(0：未开通，1：开通) 
	byte taxi;

	// 是否开通公交车(0：未开通，1：开通) 
	byte bus;

	// 是否开通交通信息(0：未开通，1：开通) 
	byte traffic;

	public RegionNode(byte _zoneid, String shortDec, String _name,
			String _SID, int _AC, int[] _mapcoord, short _citylevel,
			byte _taxi, byte _bus, byte _traffic) {
		super();
		this.zoneid = _zoneid;
		this.shortDec = shortDec;
		this.name = _name;
		this.SID = _SID;
		this.AC = _AC;
		this.mapcoord = _mapcoord;
		this.citylevel = _citylevel;
		this.taxi = _taxi;
		this.bus = _bus;
		this.traffic = _traffic;
	}

	/**
	 * Sets only name and AC; every other field keeps its default, so mapcoord is null and the
	 * flags are 0.
	 */
	public RegionNode(String _name, int _AC) {
		this.name = _name;
		this.AC = _AC;
	}
}
