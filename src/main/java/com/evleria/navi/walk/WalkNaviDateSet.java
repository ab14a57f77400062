/*
 * Builds the guidance shown during walk navigation from the current matched position on the first
 * route. As side effects it writes the distance left in the current section and the section's end
 * index back into the PositionInfo. It also formats the distance and remaining-time strings, and
 * picks the arrow's heading.
 */
package com.evleria.navi.walk;

import com.evleria.navi.dataprocessing.PositionInfo;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.NaviInfo;
import com.evleria.navi.pub.PubFunction;

/**
 * 步行导航的诱导信息：由当前匹配位置（PositionInfo.walkSection 与 m_nPointID）生成 NaviInfo，
 * 并把到本段终点的距离写入 m_nLength、播报点写入 m_nSoundPoint，供随后的语音播报使用。
 */
public class WalkNaviDateSet {

	public NaviInfo getWalkNaviInfo(WalkDataManager manager, PositionInfo pos, int mode) {
		NaviInfo info = new NaviInfo();
		// Only the first route is used; other routes in the manager are ignored here.
		WalkRoute route = manager.walkRoutes.get(0);
		WalkSection section = pos.walkSection;
		GemoPoint next = route.coords.get(pos.m_nPointID);
		// This is the distance to the bound point's next vertex, plus the rest of the route from
		// that vertex, minus what lies beyond the section end. For example, 20 m + 300 - 120 gives
		// 200 m.
		pos.m_nLength = (int) GisToolSet.GetLonLatDist(pos.m_bindCoordinate, next)
				+ route.m_pCurToEndDis[pos.m_nPointID] - route.m_pCurToEndDis[section.endPointIndex];
		pos.m_nSoundPoint = section.endPointIndex;

		// The final section shows the arrival icon and "目的地" instead of a turn and a road name.
		boolean last = section.id >= route.walkSections.size() - 1;
		info.m_nID = (short) (last ? 15 : section.dir);// 15 为到达图标
		info.m_iNaviID = pos.m_nSoundPoint;
		info.m_pTurnToName = last ? "到达" : "进入";
		info.m_paestrInfo1 = last ? "目的地" : (section.toName != null ? section.toName : "无名道路");
		info.m_paestrCurRName = section.fromName;
		info.m_paestrInfo2 = disString(pos.m_nLength);
		info.m_paestrDisLeft = disString((int) pos.disBindToEnd);
		// Suppose the total is 600000 ms over 1000 m and 250 m remain. That gives 150000 ms, shown
		// as 00:03.
		info.m_NaviTime = timeString((int) (route.totalTime * pos.disBindToEnd / route.m_nDistance));// 剩余时间按剩余距离折算
		// The intersection flag is set only within 50 m of a non-final turn.
		info.m_bIntersect = !last && pos.m_nLength < 50;
		// 朝向取匹配点到下一点的方向，二者重合时取下一段
		GemoPoint to = next;
		if (to.x == pos.m_bindCoordinate.x && to.y == pos.m_bindCoordinate.y && pos.m_nPointID + 1 < route.coords.size())
			to = route.coords.get(pos.m_nPointID + 1);
		info.m_iAngle = (short) PubFunction.GetLineAngle(pos.m_bindCoordinate, to);
		return info;
	}

	private static String disString(int dis) {
		if (dis < 1000)
			return dis + "米";
		// Under 1000 m the distance is shown in whole metres; 1234 becomes "1.2公里".
		return String.format("%.1f公里", dis / 1000.0);
	}

	/** 时:分，与驾车诱导的剩余时间同式，如 00:13 */
	private static String timeString(int ms) {
		// Adding 59999 rounds up to whole minutes, so 61000 ms counts as 2 minutes.
		int min = (ms + 59999) / 60000;
		return String.format("%02d:%02d", min / 60, min % 60);
	}
}
