/*
 * Callback contract for replacing the item at a given list position.
 */
package com.evleria.navi;

import com.evleria.navi.obj.BaseItem;

public interface AdapterInterface {

	public void updItem(int pos, BaseItem item);

}
