/*
 * Holds the history list of PoiInDb items in a singleton that pairs an in-memory list with a copy
 * that ObjectCacheManager persists under the HISTORY key. insert and update replace the list and
 * write it through, delete empties both, and select reconciles them. The original-data methods go
 * to the application object's history cache.
 */
package com.evleria.data.cache;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.pubobj.PoiInDb;
import com.evleria.tools.ObjectCacheManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 历史记录
 */
public class HistoryData implements DataInterface<ArrayList<PoiInDb>> {

	private static HistoryData historyData = null;
	private ArrayList<PoiInDb> list = null;
	/**
	 * Resolved at construction, so NaviManager needs a context before the first getInstance call.
	 */
	private EnaviAplication m_App = (EnaviAplication) NaviManager
			.getInstance().getContext().getApplicationContext();

	/**
	 * 私有化构造方法
	 */
	private HistoryData() {
		list = new ArrayList<PoiInDb>();
	}

	/**
	 * 单例模式,得到 HistoryData 对象
	 * 
	 * @return HistoryData对象实例
	 */
	public static HistoryData getInstance() {
		if (historyData == null) {
			historyData = new HistoryData();
		}
		return historyData;
	}

	public boolean getDataObjectException() {
		return ObjectCacheManager.getInstance().hasObjectException(DataType.HISTORY.getName());
	}

	public void insert(ArrayList<PoiInDb> obj) {
		list = obj;
		ObjectCacheManager.getInstance().saveObject(DataType.HISTORY.getName(), list);
	}

	public void delete() {
		// Empties the list object in place, which also empties any list a caller passed to insert
		// or got back from select.
		list.clear();
		ObjectCacheManager.getInstance().deleteObject(DataType.HISTORY.getName());
	}

	public void update(ArrayList<PoiInDb> obj) {
		insert(obj);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<PoiInDb> select() {
		if (exist()) {
			ArrayList<PoiInDb> itemList;
			// Storage is read only while the in-memory list is empty; e.g. an empty list and a
			// stored list of 4 items yields those 4, which then become the cached list.
			if (!list.isEmpty()) {
				itemList = list;
			} else {
				itemList = (ArrayList<PoiInDb>) ObjectCacheManager.getInstance().readObject(
						DataType.HISTORY.getName());
			}
			if (itemList == null) {
				return list;
			}
			list = itemList;
		}
		return list;
	}

	public boolean exist() {
		boolean isExist = false;
		File file = ObjectCacheManager.getInstance().getObjectFile(
				DataType.HISTORY.getName());
		if (file != null) {
			isExist = file.exists();
		}
		return isExist;
	}

	public void cleanOriginalData() {
		m_App.clearAllHistory();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<PoiInDb> getOriginalData() {
		return (ArrayList<PoiInDb>) m_App.getHistoryCache();
	}
}
