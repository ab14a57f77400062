/*
 * Pairs a version string with a list of divisions, storing both references as given.
 */
package com.evleria.camera;

import java.util.List;

public class CameraData {
	public String version = "1";// 文件版本
	public List<CameraDivision> divisions;// 结点列表
	public CameraData(String version2, List<CameraDivision> divisions2) {
		version = version2;
		divisions = divisions2;
	}
}
