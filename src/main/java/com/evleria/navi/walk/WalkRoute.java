package com.evleria.navi.walk;

import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.pub.GemoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条步行路线：点集、分段与途经点。
 */
public class WalkRoute {
	public List<GemoPoint> coords = new ArrayList<GemoPoint>();// 路线点集
	public List<WalkSection> walkSections = new ArrayList<WalkSection>();// 分段
	public int navisize;// 导航段数
	public int m_nDistance;// 总距离（米）
	public int totalTime;// 总时间（毫秒）
	public int[] m_pCurToEndDis;// 每个点到终点的距离
	public RectPoint m_Rect = new RectPoint();// 矩形包络
	public int m_iViaSize;// 途经点个数
	public int[] m_iViaIndex;// 途经点在 coords 中的下标
}
