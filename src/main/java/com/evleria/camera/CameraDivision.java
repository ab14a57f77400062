/*
 * Groups download items under an integer type, which defaults to 1.
 */
package com.evleria.camera;

import java.util.List;

public class CameraDivision {
	public int type = 1;
	public List<CameraDownloadItem> items;// 摄像头结点列表
}
