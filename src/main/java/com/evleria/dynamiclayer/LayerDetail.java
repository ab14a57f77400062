package com.evleria.dynamiclayer;

import java.io.Serializable;

/**
 * Serializable detail of one layer; extra carries the service's response code.
 */
public class LayerDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	int layerId;        //layerid
    String name;        //图层名称
    String description; //图层描述
    String zoomRange;   //显示范围
    double xMin;        //地图范围X小于
    double yMin;        //地图范围Y小于
	int blockZoom;      //block层级
    String iconUrl;     //图标url
    String blockIds;    //存在block下载了的
    String iconPath;    //图标缓存路径
    ExtraInfo extra;
    int poiId;          //poi id
    String tiles;       //poi所在的瓦片，逗号分隔
    String address;
    String content;
    int btype;
    String tel;
    double x;           //经度
    double y;           //纬度
    String wapUrl;
}
