/*
 * Holds the saved company location as a single PoiBase in a singleton, cached in a field and
 * persisted by ObjectCacheManager under the COMPANY key. Writes go to both places and delete
 * clears both, while select loads from storage lazily. The original-data methods go through the
 * data manager that NaviManager supplies for its context.
 */
package com.evleria.data.cache;

import com.evleria.NaviManager;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.ObjectCacheManager;

import java.io.File;

/**
 * 公司数据
 *
 */
public class CompanyData implements DataInterface<PoiBase> {

	private static CompanyData companyData = null;
	private PoiBase poiBase = null;

	/**
	 * 私有化
	 */
	private CompanyData() {

	}

	/**
	 * 单例模式,得到CompanyData对象
	 * 
	 * @return CompanyData对象实例
	 */
	public static CompanyData getInstance() {
		if (companyData == null) {
			companyData = new CompanyData();
		}
		return companyData;
	}

	public boolean getDataObjectException() {
		return ObjectCacheManager.getInstance().hasObjectException(DataType.COMPANY.getName());
	}

	public void insert(PoiBase object) {
		poiBase = object;
		ObjectCacheManager.getInstance().saveObject(DataType.COMPANY.getName(), poiBase);
	}

	public void delete() {
		poiBase = null;
		ObjectCacheManager.getInstance().deleteObject(DataType.COMPANY.getName());
	}

	public void update(PoiBase object) {
		insert(object);
	}

	@SuppressWarnings("unchecked")
	public PoiBase select() {
		if (exist()) {
			// Storage is read only while the field is null, so a value set by insert is returned
			// without a read; when no file exists the field is returned as is, which is null after
			// delete.
			if (poiBase == null) {
				PoiBase po = (PoiBase) ObjectCacheManager.getInstance()
						.readObject(DataType.COMPANY.getName());
				poiBase = po;
			}
		}
		return poiBase;
	}

	public boolean exist() {
		boolean isExist = false;
		File file = ObjectCacheManager.getInstance().getObjectFile(DataType.COMPANY.getName());
		if (file != null) {
			isExist = file.exists();
		}
		return isExist;
	}

	public void cleanOriginalData() {
		NaviManager.getInstance()
				.getDataManager(NaviManager.getInstance().getContext())
				.clearCompany();
	}

	public PoiBase getOriginalData() {
		return NaviManager.getInstance()
				.getDataManager(NaviManager.getInstance().getContext()).getCompany();
	}

}
