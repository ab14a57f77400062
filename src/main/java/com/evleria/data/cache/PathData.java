/*
 * Holds the saved-route list of RouteSave items in a singleton that pairs an in-memory list with a
 * copy that ObjectCacheManager persists under the PATH key. insert and update replace the list and
 * write it through, delete empties both, and select reconciles them. The original-data methods go
 * to the application object's route cache.
 */
package com.evleria.data.cache;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.ObjectCacheManager;
import com.evleria.widget.RouteSave;

import java.io.File;
import java.util.ArrayList;

/**
 * 路径数据
 * 
 *
 */
public class PathData implements DataInterface<ArrayList<RouteSave>> {

	private static PathData pathData = null;
	private ArrayList<RouteSave> list = null;
	/**
	 * Resolved at construction, so NaviManager needs a context before the first getInstance call.
	 */
	private EnaviAplication m_App = (EnaviAplication) NaviManager
			.getInstance().getContext().getApplicationContext();

	/**
	 * 私有化
	 */
	private PathData() {
		list = new ArrayList<RouteSave>();
	}

	/**
	 * 单例模式,得到 PathData 对象
	 * 
	 * @return PathData对象实例
	 */
	public static PathData getInstance() {
		if (pathData == null) {
			pathData = new PathData();
		}
		return pathData;
	}

	public boolean getDataObjectException() {
		return ObjectCacheManager.getInstance().hasObjectException(DataType.PATH.getName());
	}

	public void insert(ArrayList<RouteSave> obj) {
		list = obj;
		ObjectCacheManager.getInstance().saveObject(DataType.PATH.getName(), list);
	}

	public void delete() {
		// Empties the list object in place, which also empties any list a caller passed to insert
		// or got back from select.
		list.clear();
		ObjectCacheManager.getInstance().deleteObject(DataType.PATH.getName());
	}

	public void update(ArrayList<RouteSave> obj) {
		insert(obj);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<RouteSave> select() {
		if (exist()) {
			ArrayList<RouteSave> itemList;
			// Storage is read only while the in-memory list is empty; e.g. an empty list and a
			// stored list of 2 routes yields those 2, which then become the cached list.
			if (!list.isEmpty()) {
				itemList = list;
			} else {
				itemList = (ArrayList<RouteSave>) ObjectCacheManager.getInstance().readObject(
						DataType.PATH.getName());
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
				DataType.PATH.getName());
		if (file != null) {
			isExist = file.exists();
		}
		return isExist;
	}

	public void cleanOriginalData() {
		m_App.clearRouteHistory();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<RouteSave> getOriginalData() {
		return (ArrayList<RouteSave>) m_App.getRouteSaveCache();
	}
}
