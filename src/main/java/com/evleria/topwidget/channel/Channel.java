/*
 * Plain data holder for one channel: an id, a display name, an optional destination and a creation
 * time. ChannelDataHelper builds these from stored rows, and ChannelManager caches and edits them.
 */
package com.evleria.topwidget.channel;

import java.util.Date;

public class Channel {
	private long m_id;				// ID（为了保证唯一性，采用时间戳作为ID）
	private String m_name;			// 名称
	private ChannelDestination m_dest;
	private Date m_createTime;

	public Channel(){
		// The id is the current time in milliseconds, so two channels built in the same
		// millisecond get the same id.
		m_id = System.currentTimeMillis();
		m_name = "自定义";
		m_createTime = new Date();
	}

	public Channel(String name){
		m_id = System.currentTimeMillis();
		m_name = name;
		m_createTime = new Date();
	}

	/**
	 * Takes every stored value as given, including a possibly null createTime; getChannels builds
	 * channels this way from database rows.
	 */
	public Channel(long cid, String name, ChannelDestination dest, Date createTime){
		m_id = cid;
		m_name = name;
		m_dest = dest;
		m_createTime = createTime;
	}

	/**
	 * The id and destination come from the caller, but the creation time is set to now.
	 */
	public Channel(long cid, String name, ChannelDestination dest){
		m_id = cid;
		m_name = name;
		m_dest = dest;
		m_createTime = new Date();
	}
	public long getId() {
		return m_id;
	}
	public void setId(long id) {
		this.m_id = id;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		this.m_name = name;
	}
	public ChannelDestination getDest() {
		return m_dest;
	}
	public void setDest(ChannelDestination dest) {
		this.m_dest = dest;
	}
	public void setCreateTime(Date createTime) {
		this.m_createTime = createTime;
	}
	public Date getCreateTime() {
		return m_createTime;
	}
}
