/*
 * Holds the favourites list of PoiInDb items in a singleton that pairs an in-memory list with a
 * copy that ObjectCacheManager persists under the COLLECTION key. insert and update replace the
 * list and write it through, and delete empties both. select reconciles the two copies, while the
 * original-data methods read and clear the application object's own collection cache.
 */
package com.evleria.data.cache;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.pubobj.PoiInDb;
import com.evleria.tools.ObjectCacheManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 收藏数据
 *
 */
public class CollectionData implements DataInterface<ArrayList<PoiInDb>> {

	private static CollectionData collectionData = null;
	private ArrayList<PoiInDb> list = null;
	/**
	 * Resolved when the singleton is constructed, so NaviManager must already hold a context
	 * before the first getInstance call.
	 */
	private EnaviAplication m_App = (EnaviAplication) NaviManager
			.getInstance().getContext().getApplicationContext();

	/**
	 * 私有化
	 */
	private CollectionData() {
		list = new ArrayList<PoiInDb>();
	}

	/**
	 * 单例模式,得到CollectionData对象
	 * 
	 * @return CollectionData对象实例
	 */
	public static CollectionData getInstance() {
		if (collectionData == null) {
			collectionData = new CollectionData();
		}
		return collectionData;
	}

	public boolean getDataObjectException() {
		return ObjectCacheManager.getInstance().hasObjectException(
				DataType.COLLECTION.getName());
	}

	public void insert(ArrayList<PoiInDb> object) {
		list = object;
		ObjectCacheManager.getInstance().saveObject(DataType.COLLECTION.getName(), list);
	}

	public void delete() {
		// Clears the list object in place, so a caller still holding the list passed to insert or
		// returned by select sees it emptied too.
		list.clear();
		ObjectCacheManager.getInstance().deleteObject(DataType.COLLECTION.getName());
	}

	public void update(ArrayList<PoiInDb> object) {
		insert(object);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<PoiInDb> select() {
		if (exist()) {
			ArrayList<PoiInDb> itemList = (ArrayList<PoiInDb>) ObjectCacheManager
					.getInstance().readObject(DataType.COLLECTION.getName());
			// The stored object is read whenever the file exists, yet a non-empty in-memory list
			// wins over it; e.g. with an empty list and a file of 3 items, those 3 are returned
			// and become the cached list.
			if (!list.isEmpty()) {
				itemList = list;
			}
			if (itemList == null) {
				return list;
			}
			list = itemList;
		}
		return (list);
	}

	public boolean exist() {
		boolean isExist = false;
		File file = ObjectCacheManager.getInstance().getObjectFile(
				DataType.COLLECTION.getName());
		if (file != null) {
			isExist = file.exists();
		}
		return isExist;
	}

	public void cleanOriginalData() {
		m_App.clearAllCollections();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<PoiInDb> getOriginalData() {
		return (ArrayList<PoiInDb>) m_App.getCollectionCache();
	}
}
