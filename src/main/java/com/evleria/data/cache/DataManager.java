/*
 * Singleton facade that hands out the seven per-type cache singletons through the shared
 * DataInterface API, so callers reach each store without naming its class.
 */
package com.evleria.data.cache;

import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.widget.RouteSave;

import java.util.ArrayList;

import unnamed.ChannelItem;

/**
 * 
 * <Br>
 * 类描述: 数据管理器
 */
public class DataManager {

	private static DataManager dataManager;

	private DataManager() {
	}

	/**
	 * Created lazily on the first call; each getter below likewise delegates to its store's own
	 * getInstance, so repeated calls return the same store objects.
	 */
	public static DataManager getInstance() {
		if (dataManager == null) {
			dataManager = new DataManager();
		}
		return dataManager;
	}

	/**
	 * 获取收藏夹数据操作API
	 */
	public DataInterface<ArrayList<PoiInDb>> getCollectionInterface() {
		return CollectionData.getInstance();
	}

	/**
	 * 获取搜索记录数据操作API
	 */
	public DataInterface<ArrayList<String>> getSearchInterface() {
		return SearchData.getInstance();
	}

	/**
	 * 获取历史记录数据操作API
	 */
	public DataInterface<ArrayList<PoiInDb>> getHistoryInterface() {
		return HistoryData.getInstance();
	}

	/**
	 * 获取路径数据操作API
	 */
	public DataInterface<ArrayList<RouteSave>> getPathDataInterface() {
		return PathData.getInstance();
	}

	/**
	 * 获取路况数据操作API
	 */
	public DataInterface<ArrayList<ChannelItem>> getRoadTrafficInterface() {
		return RoadTrafficData.getInstance();
	}

	/**
	 * 获取家的数据操作API
	 */
	public DataInterface<PoiBase> getHomeiDataInterface() {
		return HomeData.getInstance();
	}

	/**
	 * 获取公司数据操作API
	 */
	public DataInterface<PoiBase> getCompanyInterface() {
		return CompanyData.getInstance();
	}

}
