package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;

/**
 * Common type for map drawables; its one contract is reporting a geographic envelope.
 */
public interface MapObjEx {
    /**
     * @description 获取绘制对象的外包围盒
     * @return 绘制对象地理坐标的外包围盒
     */
    public MapEnvelope getEnvelope();
}
