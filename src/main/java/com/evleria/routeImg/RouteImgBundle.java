/*
 * Pairs a bundle id, noted as a version, with the resource groups it holds.
 */
package com.evleria.routeImg;

import java.util.List;

/**
 * 资源捆绑
 *
 */
public class RouteImgBundle {
	/** 版本 */
	public String id;

	/** 组 */
	public List<RouteImgGroup> groups;

	public RouteImgBundle(String id, List<RouteImgGroup> groups) {
		this.id = "1";
		this.id = id;
		this.groups = groups;
	}
}
