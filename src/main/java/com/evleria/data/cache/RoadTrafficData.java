/*
 * Caches the road-traffic channel list of ChannelItem objects in a singleton backed by
 * ObjectCacheManager under the ROAD_TRAFFIC key, with ChannelManager as the source of the original
 * channels. When the cache file exists, select takes the in-memory or the stored list; otherwise
 * it seeds the cache from ChannelManager and saves it. cleanOriginalData trims the channels past
 * the built-in ones.
 */
package com.evleria.data.cache;

import com.evleria.NaviManager;
import com.evleria.tools.ObjectCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelItem;
import unnamed.ChannelManager;

/**
 * 路况数据
 *
 */
public class RoadTrafficData implements DataInterface<ArrayList<ChannelItem>> {

	private static RoadTrafficData roadTrafficData = null;
	private ArrayList<ChannelItem> list = null;

	/**
	 * 私有化
	 */
	private RoadTrafficData() {
		list = new ArrayList<ChannelItem>();
	}

	/**
	 * 单例模式,得到RoadTrafficData对象
	 * 
	 * @return RoadTrafficData对象实例
	 */
	public static RoadTrafficData getInstance() {
		if (roadTrafficData == null) {
			roadTrafficData = new RoadTrafficData();
		}
		return roadTrafficData;
	}

	public boolean getDataObjectException() {
		return ObjectCacheManager.getInstance().hasObjectException(DataType.ROAD_TRAFFIC.getName());
	}

	public void insert(ArrayList<ChannelItem> object) {
		list = object;
		ObjectCacheManager.getInstance().saveObject(DataType.ROAD_TRAFFIC.getName(), list);
	}

	public void delete() {
		list.clear();
		ObjectCacheManager.getInstance().deleteObject(DataType.ROAD_TRAFFIC.getName());
	}

	public void update(ArrayList<ChannelItem> object) {
		insert(object);
	}

	public ArrayList<ChannelItem> select() {
		if (exist()) {
			ArrayList<ChannelItem> itemList;
			if (this.list.isEmpty()) {
				itemList = (ArrayList<ChannelItem>) ObjectCacheManager.getInstance().readObject(
						DataType.ROAD_TRAFFIC.getName());
			} else {
				itemList = this.list;
			}

			// Only the first matching entry is removed, in place, and the filtered list is kept in
			// memory without being saved again.
			if (itemList != null) {
				// 移除缓存中的天气预报频道
				for (int i = 0; i < itemList.size(); i++) {
					ChannelItem item = itemList.get(i);
					if (item.getName() != null && item.getName().equals("天气预报")
							&& item.getId() == 2) {
						itemList.remove(i);
						break;
					}
				}
				this.list = itemList;
			} else {
				return this.list;
			}
		} else {
			// With no cache file the channels come straight from ChannelManager and are saved, so
			// the next call takes the cached branch; this branch applies no filter.
			ArrayList<ChannelItem> orginalList = getOriginalData();
			if (orginalList == null) {
				return this.list;
			}

			this.list = orginalList;
			insert(orginalList);
		}
		return (list);
	}

	public boolean exist() {
		boolean isExist = false;
		File file = ObjectCacheManager.getInstance().getObjectFile(
				DataType.ROAD_TRAFFIC.getName());
		if (file != null) {
			isExist = file.exists();
		}
		return isExist;
	}

	public void cleanOriginalData() {
		ChannelManager m_ChannelManager = new ChannelManager(NaviManager
				.getInstance().getContext());
		// This local list shadows the field, so the cached list is left untouched.
		List<ChannelItem> list = m_ChannelManager.getChannels();
		int nCount = list.size();
		int builtinCount = m_ChannelManager.getBuiltinCount();
		// Walks back from the last index to builtinCount, keeping the channels below it; e.g. 8
		// channels with 5 built in removes indices 7, 6 and 5, and nothing is removed when the
		// count is at most builtinCount.
		for (int i = nCount - 1; i >= builtinCount; i--) {
			m_ChannelManager.removeChannel(list.get(i).getId());
		}
	}

	public ArrayList<ChannelItem> getOriginalData() {
		ChannelManager m_ChannelManager = new ChannelManager(NaviManager
				.getInstance().getContext());
		// The cast needs getChannels to return an ArrayList; any other List type throws
		// ClassCastException.
		return (ArrayList<ChannelItem>) m_ChannelManager.getChannels();
	}
}
