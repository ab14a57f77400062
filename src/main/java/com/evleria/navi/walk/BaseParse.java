/*
 * Abstract parser base whose subclasses turn raw JSON bytes plus a double xMax into a result of
 * type T, and may throw any Exception.
 */
package com.evleria.navi.walk;

public abstract class BaseParse<T> {

	/**
	 * 解析JSON数据
	 */
	public abstract T parseJSON(byte[] json ,double xMax) throws Exception;
}
