package com.evleria.navi.walk;

import java.util.ArrayList;

/**
 * 步行路线的一段（两个转向点之间）。VoiceTool.speechTextMerge 把本段的语音ID追加到 soundList。
 */
public class WalkSection {
	public int id;// 段序号
	public int dir;// 转向类型 1-8
	public int crosstype;// 过街方式，见 VoiceTool
	public boolean isVia;// 段终点是途经点
	public int starPointIndex;// 起点在 WalkRoute.coords 中的下标
	public int endPointIndex;// 终点在 WalkRoute.coords 中的下标
	public int distance;// 距离（米）
	public int time;// 时间（毫秒）
	public String fromName;// 所在道路名
	public String toName;// 进入道路名
	public int toNameVoiceId;// 进入道路名的语音ID，0为无
	public ArrayList<Integer> soundList = new ArrayList<Integer>();
}
