/*
 * Android FrameLayout that holds a HelloMap reference; its constructor only passes the context to
 * FrameLayout.
 */
package com.evleria.maplet;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 
 * PDA Android MapView类 
 * 创建类用于显示地图图层。
 */
public class MapView extends FrameLayout {

	HelloMap    m_Map2D;
	public MapView(Context context) {
        super(context);
    }
}
