/*
 * Holds the saved home location as a single PoiBase in a singleton, cached in a field and
 * persisted by ObjectCacheManager under the HOME key. Writes go to both places and delete clears
 * both, while select loads from storage lazily. The original-data methods go through the data
 * manager that NaviManager supplies for its context.
 */
package com.evleria.data.cache;

import com.evleria.NaviManager;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.ObjectCacheManager;

import java.io.File;

/**
 * 家的数据
 *
 */
public class HomeData implements DataInterface<PoiBase> {

	private static HomeData home = null;
	private PoiBase poiBase = null;

	/**
	 * 私有化
	 */
	private HomeData() {

	}

	/**
	 * 单例模式,得到HomeData对象
	 * 
	 * @return HomeData对象实例
	 */
	public static HomeData getInstance() {
		if (home == null) {
			home = new HomeData();
		}
		return home;
	}

	public boolean getDataObjectException() {
		return ObjectCacheManager.getInstance().hasObjectException(DataType.HOME.getName());
	}

	public void insert(PoiBase object) {
		poiBase = object;
		ObjectCacheManager.getInstance().saveObject(DataType.HOME.getName(), poiBase);
	}

	public void delete() {
		poiBase = null;
		ObjectCacheManager.getInstance().deleteObject(DataType.HOME.getName());
	}

	public void update(PoiBase object) {
		insert(object);
	}

	@SuppressWarnings("unchecked")
	public PoiBase select() {
		if (exist()) {
			// Storage is read only while the field is null, so a value set by insert is returned
			// without a read; with no file the field is returned as is, which is null after
			// delete.
			if (poiBase == null) {
				PoiBase po = (PoiBase) ObjectCacheManager.getInstance()
						.readObject(DataType.HOME.getName());
				poiBase = po;
			}
		}
		return poiBase;
	}

	public boolean exist() {
		boolean isExist = false;
		File file = ObjectCacheManager.getInstance().getObjectFile(
				DataType.HOME.getName());
		if (file != null) {
			isExist = file.exists();
		}
		return isExist;
	}

	public void cleanOriginalData() {
		NaviManager.getInstance()
				.getDataManager(NaviManager.getInstance().getContext())
				.clearHome();
	}

	public PoiBase getOriginalData() {
		return NaviManager.getInstance()
				.getDataManager(NaviManager.getInstance().getContext()).getHome();
	}

}
