package com.evleria.data.cache;

/**
 * 数据库工厂，主要是对不同类的通用 数据操作
 * 
 * @param <T>
 *            泛型变量，主要用于不同数据类型应用
 */
public interface DataInterface<T> {
	/**
	 * 需要保存的数据对象是否抛出异常
	 */
	public boolean getDataObjectException();

	/**
	 * 插入数据
	 * 
	 * @param object
	 *            保存数据，类型不确定
	 */
	public void insert(T object);

	/**
	 * 删除数据
	 */
	public void delete();

	/**
	 * 更新数据
	 * 
	 * @param object
	 *            更新数据
	 */
	public void update(T object);

	/**
	 * 获取一份缓存数据
	 * 
	 * @return 数据对象
	 */
	public T select();

	/**
	 * 判断缓存是否存在
	 * 
	 * @return 存在true，不存在false
	 */
	public boolean exist();

	/**
	 * 清除原始数据
	 */
	public void cleanOriginalData();

	/**
	 * 获取原始数据对象
	 * 
	 * @return 获取不同的缓存对象，进行数据保存更新
	 */
	public T getOriginalData();
}
