/*
 * Keeps an in-memory list of channels in front of ChannelDataHelper and reloads it when the stored
 * version number no longer matches the one seen at the last read. Channel and destination writes
 * call refreshData, which bumps the stored version and then rereads, so this instance stays
 * current. Other instances see the bump and reload on their next version check. Road section
 * writes only bump the version. Name uniqueness is checked against the cached list before any
 * database call.
 */
package com.evleria.topwidget.channel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
	/**
	 * The database version seen at the last readDataFromDB; a mismatch means the cached list is
	 * stale.
	 */
	private int m_fileVersion = 1;
	/** db访问 */
	private ChannelDataHelper m_db;

	/** 频道列表 */
	private List<Channel> m_channelList = null;
	private Context m_context;

	public ChannelManager(Context context) {
		m_context = context;
		m_db = new ChannelDataHelper(m_context);
		m_channelList = new ArrayList<Channel>();

		// The cache is filled from the database as soon as the manager is built.
		readDataFromDB();
	}
	
	/**
	 * 获取频道列表
	 * @return
	 */
	public synchronized List<Channel> getChannelList() {
		// Returns the cached list object itself, so callers see later reloads in it and any change
		// they make alters the cache.
		if (m_fileVersion != m_db.getFileVersion()) {
			readDataFromDB();
		}
		return m_channelList;
	}
	
	/**
	 * 获取文件版本
	 * @return
	 */
	public int getFileVersion() {
		// Reloads only when the stored version differs, then records it as the version seen.
		int v = m_db.getFileVersion();
		if (v != m_fileVersion) {
			readDataFromDB();
		}
		m_fileVersion = v;
		return v;
	}
	
	/**
	 * 添加频道
	 * @param channel
	 */
	public boolean addChannel(Channel channel) {
		boolean res = false;
		if (channel != null) {
			// 名字重复则不添加
			if (m_channelList != null) {
				for (int i = 0; i < m_channelList.size(); i++) {
					Channel cnl = m_channelList.get(i);
					// An existing channel with the same name stops the insert before the database
					// is touched, and false is returned.
					if (cnl.getName().equals(channel.getName())) {
						return res;
					}
				}
			}
			res = m_db.addOrUpdateChannel(channel);
			// Runs even when the insert failed, so the version is bumped either way.
			refreshData();
		}
		return res;
	}

	/**
	 * 更新频道名
	 * 
	 * @param cid
	 * @param name
	 */
	public boolean updateChannelNameById(long cid, String name) {
		boolean res = false;
		if (name == null || name.trim().equals("") || m_channelList == null) {
			return res;
		}
		
		//是否有重名，无重名则可以修改
		for (int i = 0; i < m_channelList.size(); i++) {
			Channel cnl = m_channelList.get(i);
			// A channel may keep its own name; only another id with the same name blocks the
			// rename.
			if (cnl.getName().equals(name) && cnl.getId() != cid) {
				return res;
			}
		}
		
		for (int i = 0; i < m_channelList.size(); i++) {
			Channel c = m_channelList.get(i);
			if (c.getId() == cid) {
				// The cached object is renamed before it is written. updateChannel refreshes, and
				// refreshData below refreshes again, so the version goes up twice.
				c.setName(name);
				updateChannel(c);
				refreshData();
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除目的地的信息
	 * @param cid
	 */
	public void delChannelDestination(long cid){
		m_db.delDestination(cid);
		refreshData();
	}
	
	/**
	 * 删除所有关注路段的信息
	 * @param cid
	 */
	public void delAllRoadSection(long cid){
		// Unlike deleteAllRoadSection, this does not bump the version.
		m_db.delAllRoadSection(cid);
	}
	
	/**
	 * 更新目的地频道
	 * @param cid
	 * @param dest
	 */
	public void addOrUpdateChannelDestination(long cid, ChannelDestination dest){
		m_db.addOrUpdateDestination(cid, dest);
		refreshData();
	}
	
	/**
	 * 通过ID获取频道
	 * @param id
	 */
	public Channel getChannelByID(long id) {
		// 检查数据是否被更新
		if (m_fileVersion != m_db.getFileVersion()) {
			refreshData();
		}
		if (m_channelList != null) {
			for (int i = 0; i < m_channelList.size(); i++) {
				if (m_channelList.get(i).getId() == id) {
					return m_channelList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 删除频道
	 * 
	 * @param id
	 */
	public void delChannelByID(long id) {
		m_db.delChannelById(id);
		refreshData();
	}

	/**
	 * 根据ID获取路段的String列表
	 * 
	 * @param cid
	 * @return
	 */
	public String[] getRoadSecList(long cid) {
		// Names come back in insertion order; null is returned when the channel has no sections.
		List<RoadAttentionObj> roads = m_db.getRoadList(cid);
		String[] res = null;
		if (roads != null && roads.size() != 0) {
			res = new String[roads.size()];
			for (int i = 0; i < roads.size(); i++) {
				res[i] = roads.get(i).getName();
			}
		}
		return res;
	}

	/**
	 * 删除关注路段
	 * 
	 * @param cid
	 * @param roadname
	 */
	public void deleteRoadSection(long cid, String roadname) {
		if (roadname == null || !roadname.trim().equals("")) {
			// Removing a section bumps the version but does not reread the channel cache.
			m_db.delRoadSection(cid, roadname);
			updateFileVersion();
		}
	}
	
	/**
	 * 删除所有关注路段
	 * @param cid
	 */
	public void deleteAllRoadSection(long cid) {
		m_db.delAllRoadSection(cid);
		updateFileVersion();
	}
	
	/**
	 * 为关注频道添加关注路口
	 * 
	 * @param cid
	 * @param roads
	 */
	public void addAttentionRoad(long cid, List<RoadAttentionObj> roads) {
		if (roads == null || roads.size() == 0) {
			return;
		}
		// Each road is merged into the row with the same name, or added as a new row; the version
		// is bumped once after all of them.
		for (RoadAttentionObj ra : roads) {
			m_db.addOrUpdateRoadSection(cid, ra.getName(), ra.getRoadList());
		}
		
		updateFileVersion();
	}

	/**
	 * 更新指定ID的频道
	 * @param channel
	 * @return
	 */
	private boolean updateChannel(Channel channel) {
		boolean res = false;
		// A null channel or a blank name returns false without writing.
		if (channel == null || channel.getName() == null
				|| channel.getName().trim().equals("")) {
			return false;
		}
		res = m_db.addOrUpdateChannel(channel);
		refreshData();
		return res;
	}
	/**
	 * 刷新数据
	 */
	private void refreshData(){
		// Bumping first and reading second makes the cached version equal the new stored one, so
		// this instance does not reload again on its next check.
		updateFileVersion();
		readDataFromDB();
	}
	
	/**
	 * 从数据库中读出数据
	 */
	private void readDataFromDB(){
		// Cleared and refilled in place, so references handed out by getChannelList stay valid.
		m_channelList.clear();
		List<Channel> cls = m_db.getChannels();
		if (cls != null && cls.size() > 0) {
			m_channelList.addAll(cls);
		}

		// 获取版本
		m_fileVersion = m_db.getFileVersion();
	}
	
	/**
	 * 更新文件版本
	 */
	private void updateFileVersion(){
		m_db.updateFileVersion();
	}
}
