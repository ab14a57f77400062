/*
 * Holds one group of resource items and its level, which starts at 1.
 */
package com.evleria.routeImg;

import java.util.List;

/**
 * 资源组
 *
 */
public class RouteImgGroup {
	/**详细信息*/
	public List<RouteImgItem> items;
	/**层次*/
	public int level;

	public RouteImgGroup() {
		level = 1;
	}
}
