package com.evleria.data.cache;

/**
 * 不同数据标识，例如 收藏夹，搜索记录等数据标识，名称
 * 
 *
 */
public enum DataType {

	/**
	 * 收藏夹
	 */
	COLLECTION("collection"),
	/**
	 * 搜索记录
	 */
	SEARCH("search"),
	/**
	 * 历史记录
	 */
	HISTORY("history"),
	/**
	 * 路径数据
	 */
	PATH("path"),
	/**
	 * 路况数据
	 */
	ROAD_TRAFFIC("route_traffic"),
	/**
	 * 家
	 */
	HOME("home"),
	/**
	 * 公司
	 */
	COMPANY("company");
	
	/**
	 * 构造方法
	 * 
	 * @param name
	 *            不同数据标识，例如 收藏夹，搜索记录等数据标识，名称
	 */
	private DataType(String name) {
		// The name is the ObjectCacheManager key; changing it stops data saved under the old name
		// from being found.
		this.name = name;
	}
	
	/**
	 * 不同数据标识，例如 收藏夹，搜索记录等数据标识，名称
	 */
	private String name = null;
	
	/**
	 * 获取标识名称
	 * @return 数据名称标识
	 */
	public String getName() {
		return name;
	}
	

}
