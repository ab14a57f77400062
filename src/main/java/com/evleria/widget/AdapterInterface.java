package com.evleria.widget;

import com.evleria.pubobj.BaseItem;

/**
 * <p>Title: 接口</p>
 */
public interface AdapterInterface 
{
	/**
	 * <p>Title: updItem</p>
	 * <p>Description: 更新ListItem内容</p>
	 * @param Position:当前更新的位置
	 * @param item:更新的内容
	 */
	public void updItem(int Position, BaseItem item); 
}
