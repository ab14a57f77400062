/*
 * Serializable record for one dynamic layer: name, icon bitmap and URL, id, version, zoom range,
 * downloaded block ids, map extent and block zoom level.
 */
package com.evleria.dynamiclayer;

import android.graphics.Bitmap;

import java.io.Serializable;

public class LayerClass implements Serializable{
	
	 private static final long serialVersionUID = 1L; 
	 String name;   // 图层名称(缓存中有可能不存国名称)
	 Bitmap iconbitmap;   //图标
	 int layerid;    //图层id
	 double layerversion;  //图层版本号
	 String iconurl;    //图标地址
	 String zoomrange;  //显示范围
	 String blockids;   //存在block下载了的。。
	 double xmin;       //地图范围
	 double xmax;
	 double ymax;
	 double ymin;
	 int blockzoom;   //block层级
}
