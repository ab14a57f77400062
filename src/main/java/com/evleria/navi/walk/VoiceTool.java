/*
 * Turns a computed walking route into spoken and displayed guidance. speechTextMerge appends
 * prompt IDs to each section's soundList. It then builds a MapNaviPath with steps for each route,
 * stores it in WalkDataManager, and calls getWalkNaviGuides, which turns the first route's
 * sections and sound lists into text guide points. voiceToText and SetTurnstraightFoot run during
 * navigation: they read the current SoundPlayerInfo, compare it with the history in SoundRouteInfo
 * to suppress repeats and backward notices, turn prompt IDs into text and write the history back.
 * Guide names depend on the soundList contents, so speechTextMerge must fill them first.
 */
package com.evleria.navi.walk;

import android.text.TextUtils;
import android.util.Log;

import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.pub.CommonDefination;
import com.evleria.navi.pub.DecideNedds;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.VNaviReqInfo;
import com.evleria.navi.soundplayer.SoundPlayerInfo;
import com.evleria.navi.soundplayer.SoundRouteInfo;
import com.evleria.navi.soundplayer.VNSoundPlayerNaviSpots;
import com.evleria.navi.soundplayer.VNSoundTools;
import com.evleria.navi.walk.model.MapNaviGuide;
import com.evleria.navi.walk.model.MapNaviPath;
import com.evleria.navi.walk.model.MapNaviStep;

import java.util.ArrayList;
import java.util.List;

public class VoiceTool {

	/**
	 * 不进行过街提示
	 */
	public final static int NONE_CROSS = 0;
	/**
	 * 斑马线过街
	 */
	public final static int PEDESTRIAN_ZEBRA_CROSS = 1;

	/**
	 * 平行过街
	 */
	public final static int PEDESTRIAN_PARALLEL_CROSS = 2;

	/**
	 * 地下通道
	 */
	public final static int UNDERGROUND_PASSAGE = 3;

	/**
	 * 高架步道
	 */
	public final static int FOOTBRIDGE = 4;

	/**
	 * UnderlineCross 行人过大段路,暂不做语音提示
	 **/
	public final static int NO_MARKING = 5;

	/**
	 * Prohibit_crossing 禁止行人通行
	 **/
	public final static int PROHIBIT_CROSSING = 9;
	/**
	 * 【直梯】 Straight_ladder
	 **/
	public final static int STRAIGHT_LADDER = 10;
	/**
	 * 【扶梯】 Escalator
	 **/
	public final static int ESCALATOR = 11;

	/**
	 * 【电梯】 Ladder
	 **/
	public final static int LADDER = 12;
	/**
	 * 【爬坡】 Steep_hill
	 **/
	public final static int STEEP_HIL = 13;

	/**
	 * 【缆车】 Cableway
	 **/
	public final static int CABLEWAY = 14;

	/**
	 * 【地下通道】 Underground_passage_2 地下通道语音
	 **/
	public final static int UNDERGROUND_PASSAGE_2 = 16;
	
	/**
	 * 【Building】 Building 楼内
	 **/
	public final static int BUILDING = 17;
	
	/**
	 * 【Free_park】 Free_park 免费停车场
	 **/
	public final static int FREE_PARK = 18;
	
	/**
	 * 【Toll_park】 Toll_park 收费停车场
	 **/
	public final static int TOLL_PARK = 19;
	
	/**
	 * 【Square】 Square 广场
	 **/
	public final static int SQUARE = 20;
	
	/**
	 * 【Receive】 Receive 接客点
	 **/
	public final static int RECEIVE = 21;

	/**
	 * Adds to whatever soundList already holds, so running it twice on the same sections repeats
	 * every ID.
	 */
	public static void speechTextMerge(WalkDataManager walkDataManager,
			VNaviReqInfo reqInfo) {
		if (walkDataManager != null && walkDataManager.walkRoutes != null
				&& walkDataManager.walkRoutes.size() > 0) {
			List<WalkRoute> walkRoutes = walkDataManager.walkRoutes;
			for (int i = 0; i < walkRoutes.size(); i++) {
				WalkRoute walkRoute = walkRoutes.get(i);
				if (walkRoute == null || walkRoute.walkSections == null
						|| walkRoute.walkSections.size() <= 0) {
					// Returning here stops the whole method at the first null or section-less
					// route, so later routes are left untouched.
					return;
				}
				List<WalkSection> walkSections = walkRoute.walkSections;
				for (int j = 0; j < walkSections.size(); j++) {
					WalkSection walkSection = walkSections.get(j);
					// The last section gets only the arrival prompt. Every other section gets a
					// crossing prompt chosen by crosstype and, for plain or marked crossings, a
					// turn or via prompt.
					if (j == walkSections.size() - 1) {
						// 【到达目的地】
						walkSection.soundList.add(14);

					} else {
						// 过街提示
						switch (walkSection.crosstype) {
						case PEDESTRIAN_ZEBRA_CROSS:
							walkSection.soundList.add(801);
							break;
						case PEDESTRIAN_PARALLEL_CROSS:
							walkSection.soundList.add(802);
							break;
						case UNDERGROUND_PASSAGE:
							walkSection.soundList.add(822);
							walkSection.soundList.add(803);
							break;
						case FOOTBRIDGE:
							walkSection.soundList.add(825);
							walkSection.soundList.add(804);
							break;
						// NO_MARKING, and any crosstype not listed, adds no crossing prompt.
						case NO_MARKING:
							break;
						case PROHIBIT_CROSSING:
							walkSection.soundList.add(809);
							break;
						case STRAIGHT_LADDER:
							walkSection.soundList.add(825);
							walkSection.soundList.add(810);
							break;
						case ESCALATOR:
							walkSection.soundList.add(825);
							walkSection.soundList.add(811);
							break;
						case LADDER:
							walkSection.soundList.add(825);
							walkSection.soundList.add(812);
							break;
						case STEEP_HIL:
							walkSection.soundList.add(813);
							break;
						case CABLEWAY:
							walkSection.soundList.add(825);
							walkSection.soundList.add(814);
							break;
						case UNDERGROUND_PASSAGE_2:
							walkSection.soundList.add(822);
							walkSection.soundList.add(816);
							break;
						case BUILDING:
							walkSection.soundList.add(825);
							walkSection.soundList.add(817);
							break;
						case FREE_PARK:
							walkSection.soundList.add(823);
							walkSection.soundList.add(818);
							break;
						case TOLL_PARK:
							walkSection.soundList.add(823);
							walkSection.soundList.add(819);
							break;
						case SQUARE:
							walkSection.soundList.add(823);
							walkSection.soundList.add(820);
							break;
						case RECEIVE:
							walkSection.soundList.add(823);
							walkSection.soundList.add(821);
							break;
						}
						// 【走到下一个路口】
						if ((walkSection.crosstype == NONE_CROSS)
								|| (walkSection.crosstype == PEDESTRIAN_ZEBRA_CROSS)
								|| (walkSection.crosstype == PEDESTRIAN_PARALLEL_CROSS)) {
							// Turn prompts are added only for NONE_CROSS, zebra or parallel
							// crossings; other types keep just the prompts from the switch. Via
							// sections get 560 instead of a turn.
							if (walkSection.isVia) {
								walkSection.soundList.add(560);
							} else {
								// With a known name voice the order is turn, 77, name ID; for
								// example, dir 3 gives 0x2E, 77, toNameVoiceId.
								if (walkSection.toNameVoiceId > 0) {
									walkSection.soundList
											.add(transIconType(walkSection.dir));
									walkSection.soundList.add(77);
									walkSection.soundList
											.add(walkSection.toNameVoiceId);
									Log.e("hm", "speechTextMerge---toNameVoiceId = " + walkSection.toNameVoiceId);
								} else {
									walkSection.soundList
											.add(transIconType(walkSection.dir));
								}
							}
						}
					}
				}

				// A new path is built for every route and assigned to walkDataManager.naviPath, so
				// after the loop only the last route's path is kept.
				MapNaviPath naviPath = new MapNaviPath();
				// 设置总路程
				naviPath.setAllLength(walkRoute.m_nDistance);

				// 设置经过点
				List<GemoPoint> tempGemoPoints = new ArrayList<GemoPoint>();
				// The index array has m_iViaSize slots. A null request point leaves its slot 0 and
				// adds no point, so the point list can be shorter than the index array.
				// pathPointList needs at least m_iViaSize entries.
				int[] tempWayPointLengths = new int[walkRoute.m_iViaSize];
				if (reqInfo.pathPointList != null) {
					for (int v = 0; v < walkRoute.m_iViaSize; v++) {
						GemoPoint temPoint = null;
						if ((temPoint = reqInfo.pathPointList[v]) != null) {
							tempGemoPoints.add(new GemoPoint(temPoint.x,
									temPoint.y));
							tempWayPointLengths[v] = walkRoute.m_iViaIndex[v];
						}
					}
					naviPath.setWayPointIndex(tempWayPointLengths);
					naviPath.setWayPoint(tempGemoPoints);
				} else {
					naviPath.setWayPointIndex(new int[0]);
					naviPath.setWayPoint(null);
				}
				// 设置路线点集
				List<GemoPoint> pts = new ArrayList<GemoPoint>();
				for (int y = 0; y < walkRoute.coords.size(); y++) {
					pts.add(new GemoPoint(walkRoute.coords.get(y).x,
							walkRoute.coords.get(y).y));
				}

				// 设置矩形包络
				naviPath.setRectPoint(walkRoute.m_Rect);
				naviPath.setCoordList(pts);
				// 设置总时间
				naviPath.setAllTime(walkRoute.totalTime / 1000);

				naviPath.setStartPoint(new GemoPoint(
						reqInfo.m_Coordinate1.x, reqInfo.m_Coordinate1.y));
				naviPath.setEndPoint(new GemoPoint(
						reqInfo.m_Coordinate2.x, reqInfo.m_Coordinate2.y));

				List<WalkSection> steps = walkRoute.walkSections;
				List<MapNaviStep> mapNaviSteps = new ArrayList<MapNaviStep>();
				// Only the first navisize sections become steps, and navisize must not exceed
				// walkSections.size().
				for (int w = 0; w < walkRoute.navisize; w++) {
					WalkSection walkSection = steps.get(w);
					MapNaviStep step = new MapNaviStep();
					// Step length is the drop in remaining distance across the section; for
					// example, 500 at the start index and 320 at the end index give 180.
					step.setLength((walkRoute.m_pCurToEndDis[walkSection.starPointIndex] - walkRoute.m_pCurToEndDis[walkSection.endPointIndex]));
					step.setStartIndex(walkSection.starPointIndex);
					step.setEndIndex(walkSection.endPointIndex);
					// Rounds milliseconds to the nearest second, so 1600 gives 2. Anything under
					// 500 rounds to 0 and is raised to 1, so no step has zero time.
					int sectionTime = (walkSection.time + 500) / 1000;
					if (sectionTime == 0) {
						step.setTime(1);
					} else {
						step.setTime(sectionTime);
					}
					step.setTrafficLightNumber(0);
					List<GemoPoint> coords = new ArrayList<GemoPoint>();

					// Both indices are inclusive, so consecutive steps share their boundary point.
					for (int p = walkSection.starPointIndex; p <= walkSection.endPointIndex; p++) {
						GemoPoint oriStart = walkRoute.coords.get(p);
						GemoPoint coord = new GemoPoint(oriStart.x,
								oriStart.y);
						coords.add(coord);
					}

					step.setCoords(coords);
					mapNaviSteps.add(step);
				}
				naviPath.setSteps(mapNaviSteps);
				naviPath.setStepsCount(walkRoute.navisize);
				// 设置中心点
				int cenLat = (walkRoute.m_Rect.getM_RectMaxLat() + walkRoute.m_Rect
						.getM_RectMinLat()) / 2;
				int cenLon = (walkRoute.m_Rect.getM_RectMaxLon() + walkRoute.m_Rect
						.getM_RectMinLon()) / 2;
				naviPath.setCenterForPath(new GemoPoint(cenLon, cenLat));
				walkDataManager.naviPath = naviPath;
				// Guides are rebuilt on each pass but always from the first route, so every pass
				// gives the same result.
				getWalkNaviGuides(walkDataManager);
			}
		}
	}

	/**
	 * Produces one start guide, one guide per boundary between consecutive sections, and one end
	 * guide, so n sections give n + 1 guides, also stored in guideList. Needs a first route with
	 * at least one section and one coordinate.
	 */
	public static List<MapNaviGuide> getWalkNaviGuides(WalkDataManager walkDataManager) {
		WalkRoute walkRoute = walkDataManager.walkRoutes.get(0);
		List<WalkSection> walkSections = walkRoute.walkSections;
		List<MapNaviGuide> mapNaviGuides = new ArrayList<MapNaviGuide>();
		/** 出发点 --start */
		MapNaviGuide startGuide = new MapNaviGuide();
		startGuide.setTime(walkSections.get(0).time / 1000);
		// 设置在路线上的绑定点
		GemoPoint oriGpStart = walkRoute.coords.get(0);
		GemoPoint gpStart = new GemoPoint(oriGpStart.x, oriGpStart.y);
		startGuide.setCoord(gpStart);
		// 设置转向图标类型
		startGuide.setIconType(1);
		startGuide.setLength(walkSections.get(0).distance);
		startGuide.setName("出发地");

		mapNaviGuides.add(startGuide);
		/** 出发点 --end */
		/** 经过点 --start */
		for (int i = 0; i < walkSections.size() - 1; i++) {
			WalkSection walkSection = walkSections.get(i);
			WalkSection nextWalkSection = walkSections.get(i + 1);
			MapNaviGuide guide = new MapNaviGuide();
			// 设置在路线上的绑定点
			GemoPoint oriGp = walkRoute.coords
					.get(walkSection.endPointIndex);
			GemoPoint gp = new GemoPoint(oriGp.x, oriGp.y);
			guide.setCoord(gp);
			// 设置此点到下一目的地总时间
			guide.setTime(nextWalkSection.time / 1000);
			// 设置此点到下一目的地总距离
			guide.setLength(nextWalkSection.distance);
			// 设置名称
			StringBuffer nameBuffer = new StringBuffer();
			// IDs under 1000 become text, IDs above 20000 become the section's toName, and IDs
			// from 1000 to 20000 add nothing.
			for (int j = 0; j < walkSection.soundList.size(); j++) {
				int item = walkSection.soundList.get(j);
				// 小于1000的语音ID翻译为文字，大于20000的为道路名
				if (item < 1000) {
					String prefix = VNSoundTools.VNSoundPlayerGetFootStr(item, false);
					if(!TextUtils.isEmpty(prefix)){			
						nameBuffer.append(prefix);	
					}
					
				} else if (item > 20000) {
					if (!TextUtils.isEmpty(walkSection.toName))
						nameBuffer.append(walkSection.toName);
				}
			}
			
			// 设置转向图标类型,经过点设为途经点图标
			if (walkSection.isVia) {
				guide.setIconType(10);
				guide.setName("经过途经点");
			} else {
				guide.setIconType(walkSection.dir);
				guide.setName(nameBuffer.toString());
			}
			mapNaviGuides.add(guide);
		}
		/** 经过点 --end */
		/** 到达点 --start */
		MapNaviGuide endPoint = new MapNaviGuide();
		endPoint.setTime(0);
		// 设置在路线上的绑定点
		GemoPoint oriEndGpStart = walkRoute.coords.get(walkRoute.coords
				.size() - 1);
		GemoPoint endGPStart = new GemoPoint(oriEndGpStart.x, oriEndGpStart.y);
		endPoint.setCoord(endGPStart);
		// 设置转向图标类型
		endPoint.setIconType(15);
		endPoint.setLength(0);
		endPoint.setName("到达目的地");
		mapNaviGuides.add(endPoint);
		/** 到达点 --end */
		walkDataManager.guideList = mapNaviGuides;
		return mapNaviGuides;
	}

	/**
	 * Returns "" when nothing is due or the notice is blocked. Returns null when no distance
	 * prompt exists or it would repeat the last one, so callers must handle both. When text is
	 * built, the route ID, distance, prompt ID and type are saved in soundRouteInfo for the next
	 * call.
	 */
	public static String voiceToText(VNaviDataManager dataManager,  // 导航数据管理类
			SoundPlayerInfo sPlayerInfo,        // 播报类
			SoundRouteInfo soundRouteInfo        // 播报历史信息
		) {
		if (sPlayerInfo == null) {
			return "";
		}
		soundRouteInfo.m_iDist3Notice = sPlayerInfo.m_iDis;
		// For m_iID -1 with an earlier distance on record, this updates the stored route and
		// distance. A lower route ID, or a larger distance on the same route, marks a backward
		// move, which returns "" except in VN_MODE_WK_SIM. A route ID one above the stored one
		// only records the distance.
		if (-1 == sPlayerInfo.m_iID && sPlayerInfo.m_iDis >= 0) {
			if (soundRouteInfo.m_iDist2Notice >= 0) {
				if (sPlayerInfo.m_iRouteID < 0) {
					soundRouteInfo.m_iRouteID = sPlayerInfo.m_iRouteID;
					soundRouteInfo.m_iDist2Notice = sPlayerInfo.m_iDis;
				}
				boolean needReturn = false;
				if (sPlayerInfo.m_iRouteID < soundRouteInfo.m_iRouteID) {
					soundRouteInfo.m_iRouteID = sPlayerInfo.m_iRouteID;
					soundRouteInfo.m_iDist2Notice = sPlayerInfo.m_iDis;
					needReturn = true;
				} else if (sPlayerInfo.m_iRouteID == soundRouteInfo.m_iRouteID) {
					if (soundRouteInfo.m_iDist2Notice < 0) {
						soundRouteInfo.m_iDist2Notice = sPlayerInfo.m_iDis;
					} else if (sPlayerInfo.m_iDis > soundRouteInfo.m_iDist2Notice) {
						soundRouteInfo.m_iDist2Notice = sPlayerInfo.m_iDis;
						needReturn = true;
					} else {
						soundRouteInfo.m_iDist2Notice = sPlayerInfo.m_iDis;
					}
				} else {
					if (sPlayerInfo.m_iRouteID == soundRouteInfo.m_iRouteID + 1) {
						soundRouteInfo.m_iDist2Notice = sPlayerInfo.m_iDis;
					}
				}
				if (needReturn && dataManager.m_nMode != CommonDefination.VN_MODE_WK_SIM) {
					return "";
				}
			}
		}
		// A distance of 0 or a missing sound list falls through to "".
		if (sPlayerInfo.soundList != null && sPlayerInfo.m_iDis > 0) {
			ArrayList<Integer> voiceCodeList = new ArrayList<Integer>();
			StringBuffer text = new StringBuffer();
			int iSoundID = 0;
			boolean isDesWay = false;
			int iMaxSoundSize = 0;
			int preRouteID = -1; // 【&RB】下标
			int iToNamePos = -1; // 【行驶】下标
			// IDs 14, 43 and 91 skip the distance prompt and the repeat check, and iSoundID stays
			// 0 for them.
			switch (sPlayerInfo.m_iID) {
			case 14:
				voiceCodeList.add(sPlayerInfo.m_iID);
				voiceCodeList.add(36);
				break;
			case 43:
				voiceCodeList.add(sPlayerInfo.m_iID);
				if (sPlayerInfo.m_iLength > 0) {
					voiceCodeList.addAll(sPlayerInfo.soundList);
				}	
				break;
			case 91:
				voiceCodeList.add(sPlayerInfo.m_iID);
				break;
			default:
				iMaxSoundSize = sPlayerInfo.m_iLength;
				// If no distance prompt is found, the whole-distance prompt is used only for m_iID
				// -3 or a route ID above the stored one.
				iSoundID = VNSoundTools.getWalkSoundDisID(sPlayerInfo.m_iDis, 2);
				if (iMaxSoundSize <= 0) {
					return text.toString();
				}

				if (iSoundID < 0) {
					if (sPlayerInfo.m_iID != -3
							&& sPlayerInfo.m_iRouteID <= soundRouteInfo.m_iRouteID) {
						return null;
					}
					iSoundID = VNSoundTools
							.VNSoundPlayerGetWholeSoundID(sPlayerInfo.m_iDis);
				}
				if (iSoundID < 0) {
					return null;
				}
				// The same prompt on the same route as last time is suppressed with null.
				if (iSoundID == soundRouteInfo.m_iPreSoundID
						&& soundRouteInfo.m_iRouteID == sPlayerInfo.m_iRouteID) {
					// 与前一个相同
					return null;
				}
				if (soundRouteInfo.m_iRouteID > sPlayerInfo.m_iRouteID) {
					isDesWay = false;
				} else if (soundRouteInfo.m_iRouteID == sPlayerInfo.m_iRouteID) {
					if (sPlayerInfo.m_iDis > soundRouteInfo.m_iDist2Notice) {
						isDesWay = true;
					}
				}
				voiceCodeList.add(0, iSoundID);
				voiceCodeList.addAll(sPlayerInfo.soundList);
				// For prompt 700, the first m_iLength codes are scanned so speech can stop before
				// 77 or 20, and a 44 cancels the notice. For example, m_iLength 3 with list [700,
				// 45, 77, 30001] finds 77 at index 2, so only 700 and 45 are spoken.
				if (iSoundID == 700) {
					for (int k = 0; k < iMaxSoundSize; k++) {
						if (voiceCodeList.get(k) == 77) {
							// 【&RB】
							preRouteID = k;
						} else if (voiceCodeList.get(k) == 20) {
							// 【行驶】
							iToNamePos = k;
						} else if (voiceCodeList.get(k) == 44) {
							// 【进入】
							return "";
						}
					}
				}
				break;
			}
			// A backward move on the same route is dropped only in VN_MODE_NV_SIM.
			if(isDesWay && CommonDefination.VN_MODE_NV_SIM == dataManager.m_nMode) {
				return "";
			}
			// 截取需要播报的部分
			int iDesCount = voiceCodeList.size();
			if (iToNamePos >= 0 && preRouteID == -1) {
				// 只有【行驶】
				iDesCount = iToNamePos;
			} else if (iToNamePos == -1 && preRouteID >= 0) {
				// 只有【&RB】
				iDesCount = preRouteID;
			} else if (iToNamePos != -1 && preRouteID != 0) {
				// 两者都有，取靠前的
				if (iToNamePos <= preRouteID) {
					iDesCount = iToNamePos;
				} else {
					iDesCount = preRouteID;
				}
			}
			WalkSection walkSection = dataManager.m_poVNaviPosInfo.walkSection;
			// 10004 is tested first because it lies outside the translated range; it inserts the
			// current distance as Chinese numerals. Other codes from 1000 to 19999 add nothing.
			for (int k = 0; k < iDesCount; k++) {
				int temp = voiceCodeList.get(k);
				Log.e("hm", "实际语义ID="+temp);
				if (temp == 10004) {// 数字
					    text.append(DecideNedds.TransNumToCh(sPlayerInfo.m_iDis));	
				}
				else if (temp < 1000) {// 翻译
					String prefix = VNSoundTools.VNSoundPlayerGetFootStr(temp, false);
					if(!TextUtils.isEmpty(prefix)){			
						text.append(prefix);	
					}
					
				} else if (temp > 20000) {// 道路名称或目的地名字等
					if (walkSection != null && !TextUtils.isEmpty(walkSection.toName)) {
						text.append(walkSection.toName);
					} else if (walkSection != null) {
						String toName = dataManager.m_poDataManager.walkManager.walkRoutes.get(0).walkSections.get(walkSection.id+1).toName;
						if (!TextUtils.isEmpty(toName)) {
							text.append(toName);
						}else {
							text.append("无名道路");
						}
					} 
				} else if (temp == 20000) {// 【出发地】
					WalkRoute walkRoute = dataManager.m_poDataManager.walkManager.walkRoutes.get(0);
					if ( walkRoute != null && !TextUtils.isEmpty(walkRoute.walkSections.get(0).fromName)) {
						text.append(walkRoute.walkSections.get(0).fromName);
					}
				}
			}
			
			// Only non-negative route IDs are stored, so a negative one never becomes the
			// reference for later comparisons.
			if (sPlayerInfo.m_iRouteID >= 0) {
				soundRouteInfo.m_iRouteID = sPlayerInfo.m_iRouteID;
				soundRouteInfo.m_iDist2Notice = sPlayerInfo.m_iDis;
			} 
			soundRouteInfo.m_iPreSoundID = iSoundID;
			soundRouteInfo.m_nCurrentType = sPlayerInfo.m_iID;
			Log.e("hm", "组拼后："+ text.toString());
			return text.toString();			
		}
		return "";
	}

	/**
	 * Maps dir 1 to 8 to prompt IDs 0x2C to 0x33; 1 or any unknown dir gives 0x2C.
	 */
	private static int transIconType(int dir) {
		switch (dir) {
		case 2:
			return 0x2D;
		case 3:
			return 0x2E;
		case 4:
			return 0x2F;
		case 5:
			return 0x30;
		case 6:
			return 0x31;
		case 7:
			return 0x32;
		case 8:
			return 0x33;
		case 1:
			return 0x2C;
		}
		return 0x2C;
	}
	
	/**
	 * 函数作用：生成直行提示文字
	 * @param spots
	 * @param dataManager
	 * @param sPlayerInfo
	 * @param soundRouteInfo
	 * @return
	 */
	public static String SetTurnstraightFoot(
			VNSoundPlayerNaviSpots spots,       // 播报中心点类
			VNaviDataManager dataManager,       // 导航管理类
			SoundPlayerInfo sPlayerInfo,        // 播报类
			SoundRouteInfo soundRouteInfo       // 播报历史信息
			) {
		// Stays null unless a straight-ahead notice is produced. bflag ends true only when the
		// timer and route checks block the notice.
		String gostraightStrInfo = null;
		spots.bflag = true;
		// Below 230 no straight-ahead notice is given.
		if (sPlayerInfo.m_iDis < 230) {
			spots.bflag = false;
			return null;
		} 
		float speed = spots.getNaviSpeed();
		// A notice is due when moving and at least two minutes (120000 ms) have passed since the
		// last one, or when the route ID has advanced past the last announced one.
		if (((speed != 0)
				&& ((System.currentTimeMillis() - spots.m_nAllTurnstraight) >= 1000*60*2))
				|| (spots.m_iPreTurnStraightRID < sPlayerInfo.m_iRouteID)) {
			spots.bflag = false;
			soundRouteInfo.m_iRoutePlayerID = sPlayerInfo.m_iRouteID;
		}
		if (spots.bflag) {
			return null;
		}
		// At zero speed nothing is spoken even when due, and the timer and route ID stay
		// unchanged, so the notice remains due.
		if (speed != 0) {
			sPlayerInfo.m_iID = 411;
			sPlayerInfo.m_iSoundList = new int[sPlayerInfo.soundList.size()];
			for (int i = 0; i < sPlayerInfo.m_iSoundList.length; i++) {
				sPlayerInfo.m_iSoundList[i] = sPlayerInfo.soundList.get(i);
			}
			if (sPlayerInfo.m_iSoundList == null) {
				return null;
			}

			if (dataManager.m_poVNaviPosInfo.m_bindCoordinate.x > 0) {
				
				// The remaining slots stay 0. Text is generated for 50 less than the current
				// distance, and "&R" is replaced by the section's start name or "当前道路".
				int soundid[] = new int[16];
				soundid[0] = 93;
				soundid[1] = 400;
				spots.gostraightStrInfo = VNSoundTools.VNSoundPlayerGetWalkSoundToID(
						soundid, sPlayerInfo.m_iDis - 50, false);
				String road = dataManager.m_poVNaviPosInfo.walkSection.fromName;
				if (road != null) {
					spots.gostraightStrInfo = spots.gostraightStrInfo.replaceAll("&R", road);
				} else {
					spots.gostraightStrInfo = spots.gostraightStrInfo.replaceAll("&R", "当前道路");
				}				
				// Recording the route and time restarts both the two-minute interval and the route
				// check.
				spots. m_iPreTurnStraightRID = sPlayerInfo.m_iRouteID;
				spots.m_nAllTurnstraight = System.currentTimeMillis();
				gostraightStrInfo = spots.gostraightStrInfo;	
			}
		}
		return gostraightStrInfo;		
	}
}
