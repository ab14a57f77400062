/*
 * Abstract base that gives each subclass instance a public int index field, assigned in the
 * constructor.
 */
package com.evleria.pubobj;

/**
 * 拥有索引的数据结构
 */
public abstract class IndexedBase 
{
	// 数据索引，初始值为-1
	public int index;
	
	public IndexedBase()
	{
		index = -1;
	}
}
