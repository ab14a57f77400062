/*
 * Holds the search-history list of strings in a singleton that pairs an in-memory list with a copy
 * that ObjectCacheManager persists under the SEARCH key. insert and update replace the list and
 * write it through, delete empties both, and select reconciles them. The original-data methods go
 * to the application object's search history.
 */
package com.evleria.data.cache;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.ObjectCacheManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 搜索记录
 * 
 *
 */
public class SearchData implements DataInterface<ArrayList<String>> {

	private static SearchData searchData = null;
	private ArrayList<String> list = null;
	/**
	 * Resolved at construction, so NaviManager needs a context before the first getInstance call.
	 */
	private EnaviAplication m_App = (EnaviAplication) NaviManager
			.getInstance().getContext().getApplicationContext();

	/**
	 * 私有化构造方法
	 */
	private SearchData() {
		list = new ArrayList<String>();
	}

	/**
	 * 单例模式,得到SearchData对象
	 * 
	 * @return SearchData对象实例
	 */
	public static SearchData getInstance() {
		if (searchData == null) {
			searchData = new SearchData();
		}
		return searchData;
	}

	public boolean getDataObjectException() {
		return ObjectCacheManager.getInstance().hasObjectException(DataType.SEARCH.getName());
	}

	public void insert(ArrayList<String> obj) {
		list = obj;
		ObjectCacheManager.getInstance().saveObject(DataType.SEARCH.getName(), list);
	}

	public void delete() {
		// Empties the list object in place, which also empties any list a caller passed to insert
		// or got back from select.
		list.clear();
		ObjectCacheManager.getInstance().deleteObject(DataType.SEARCH.getName());
	}

	public void update(ArrayList<String> obj) {
		insert(obj);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> select() {
		if (exist()) {
			ArrayList<String> itemList = null;
			// Storage is read only while the in-memory list is empty; e.g. an empty list and a
			// stored list of 5 queries yields those 5, which then become the cached list.
			if (!list.isEmpty()) {
				itemList = list;
			}else{
				itemList = (ArrayList<String>) ObjectCacheManager.getInstance().readObject(
						DataType.SEARCH.getName());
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
				DataType.SEARCH.getName());
		if (file != null) {
			isExist = file.exists();
		}
		return isExist;
	}

	public void cleanOriginalData() {
		m_App.clearAllSearchHistory();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getOriginalData() {
		return (ArrayList<String>) m_App.getSearchHistory();
	}

}
