/*
 * Holds the walk routes plus the path and guide list that VoiceTool derives from them.
 */
package com.evleria.navi.walk;

import com.evleria.navi.walk.model.MapNaviGuide;
import com.evleria.navi.walk.model.MapNaviPath;

import java.util.List;

public class WalkDataManager {
	public List<WalkRoute> walkRoutes;// 分段信息
	public MapNaviPath naviPath;// 保存路线
	public List<MapNaviGuide> guideList;
}
