/*
 * Turns the walk-route JSON into a WalkDataManager holding one WalkRoute per element of "routes".
 * For each route it reads the points, then derives the remaining distance at every point and the
 * bounding rectangle. It then reads the optional via indexes and builds WalkSections in array
 * order. The section ids and per-point distances it sets are read later by WalkNaviDateSet.
 */
package com.evleria.navi.walk;

import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 解析步行路线服务器返回的JSON：
 * {"routes":[{"distance":米,"time":毫秒,"coords":[x0,y0,x1,y1,...],"via":[途经点下标...],
 *   "sections":[{"dir":,"cross":,"via":,"start":,"end":,"distance":,"time":,"from":,"to":,"toVoiceId":}]}]}
 * 每点到终点的距离与矩形包络由点集算出。
 */
public class WalkDataParse extends BaseParse<WalkDataManager> {

	@Override
	public WalkDataManager parseJSON(byte[] json, double xMax) throws Exception {
		// The bytes are decoded as UTF-8; missing required keys make the org.json getters throw,
		// and that exception is passed to the caller.
		JSONArray routes = new JSONObject(new String(json, "UTF-8")).getJSONArray("routes");
		WalkDataManager manager = new WalkDataManager();
		manager.walkRoutes = new ArrayList<WalkRoute>();
		for (int r = 0; r < routes.length(); r++) {
			JSONObject o = routes.getJSONObject(r);
			WalkRoute route = new WalkRoute();
			route.m_nDistance = o.getInt("distance");
			route.totalTime = o.getInt("time");
			JSONArray xy = o.getJSONArray("coords");
			// The test i + 1 < length takes values in x,y pairs and drops an odd trailing value,
			// so 5 numbers give 2 points.
			for (int i = 0; i + 1 < xy.length(); i += 2)
				route.coords.add(new GemoPoint(xy.getInt(i), xy.getInt(i + 1)));
			int n = route.coords.size();
			route.m_pCurToEndDis = new int[n];
			double dis = 0;
			// Legs are summed from the end, so each entry holds the distance from that point to
			// the last one. Three points with legs of 100 and 50 give [150, 50, 0]; the last entry
			// keeps the array default 0.
			for (int i = n - 2; i >= 0; i--) {
				dis += GisToolSet.GetLonLatDist(route.coords.get(i), route.coords.get(i + 1));
				route.m_pCurToEndDis[i] = (int) dis;
			}
			// get(0) throws on an empty coords list, so every route needs at least one point.
			GemoPoint first = route.coords.get(0);
			route.m_Rect.clearData();
			route.m_Rect.m_RectMinLon = route.m_Rect.m_RectMaxLon = first.x;
			route.m_Rect.m_RectMinLat = route.m_Rect.m_RectMaxLat = first.y;
			for (GemoPoint p : route.coords) {
				route.m_Rect.m_RectMinLon = Math.min(route.m_Rect.m_RectMinLon, p.x);
				route.m_Rect.m_RectMaxLon = Math.max(route.m_Rect.m_RectMaxLon, p.x);
				route.m_Rect.m_RectMinLat = Math.min(route.m_Rect.m_RectMinLat, p.y);
				route.m_Rect.m_RectMaxLat = Math.max(route.m_Rect.m_RectMaxLat, p.y);
			}
			// "via" is optional; when it is absent the size is 0 and the index array is empty, not
			// null.
			JSONArray via = o.optJSONArray("via");
			route.m_iViaSize = via == null ? 0 : via.length();
			route.m_iViaIndex = new int[route.m_iViaSize];
			for (int i = 0; i < route.m_iViaSize; i++)
				route.m_iViaIndex[i] = via.getInt(i);
			JSONArray sections = o.getJSONArray("sections");
			for (int i = 0; i < sections.length(); i++) {
				JSONObject s = sections.getJSONObject(i);
				WalkSection section = new WalkSection();
				// The id is the position in "sections"; WalkNaviDateSet compares it with the
				// section count minus one to detect the final section.
				section.id = i;
				section.dir = s.getInt("dir");
				// The opt getters give 0, false or null when a key is missing, so these fields may
				// stay unset.
				section.crosstype = s.optInt("cross");
				section.isVia = s.optBoolean("via");
				section.starPointIndex = s.getInt("start");
				section.endPointIndex = s.getInt("end");
				section.distance = s.getInt("distance");
				section.time = s.getInt("time");
				section.fromName = s.optString("from", null);
				section.toName = s.optString("to", null);
				section.toNameVoiceId = s.optInt("toVoiceId");
				route.walkSections.add(section);
			}
			route.navisize = route.walkSections.size();
			manager.walkRoutes.add(route);
		}
		return manager;
	}
}
