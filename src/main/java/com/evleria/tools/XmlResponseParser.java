/*
 * Turns XML responses from the search and bus services into app objects, with one static method
 * per response kind. Each method drives an XmlPullParser event loop. START_TAG branches read an
 * element's text into locals or into a current object, and the END_TAG of a container element
 * (routeno, POINT, item, busroute, froute, BUSLINE) adds that record to the result. Coordinates
 * given as decimal degrees are multiplied by 3.6E6 and truncated to int, so one unit is 1/3600000
 * of a degree. Several methods take POI ids from the map controller's shared next-id counter,
 * which advances it for the whole app. Parse and format errors are caught and printed; most
 * methods then return null, while parseBusLinePois returns what it has gathered so far.
 */
package com.evleria.tools;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.bus.BusRouteResult;
import com.evleria.navi.dataprocessing.RectPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.DetailRecord;
import com.evleria.pubobj.LocationInfo;
import com.evleria.pubobj.MapItemInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;
import com.evleria.pubobj.WalkSegment;
import com.evleria.pubobj.ZoneInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import unnamed.NaviParcel;
import unnamed.SearchResult;
import unnamed.SearchResult2;

/**
 * 解析服务端返回的各类 XML 结果，坐标统一转换为 *3.6E6 的整数
 */
public class XmlResponseParser {

	/** 解析路线与 POI 搜索结果
	 */
	public static SearchResult2 parseRouteResult(InputStream is) {
		// The result object is created in the START_DOCUMENT branch, the event getEventType
		// reports before any tag, so it exists before the first element arrives. routeno blocks
		// end up in shareList and POINT blocks in poiList.
		XmlPullParser xmlParser = Xml.newPullParser();
		SearchResult2 routeResult = null;
		try {

			// The stream is always decoded as UTF-8, whatever encoding the XML declaration states.
			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();

			// These locals hold the fields of the POINT being read and are committed at its
			// END_TAG. Only some are reset there. newName, lineOrStation, priority and regionID
			// keep the previous POINT's value when a later POINT omits the tag.
			String name = "";
			String newName = "";
			RouteInfo routeInfo = null;
			String time = "";
			String busId = null;
			String lineOrStation = null;
			int priority = 0;
			int regionID = -1;

			String province = "";
			int xPoint = 0;
			int yPoint = 0;
			Vector<GemoPoint> pPointVector = null;
			Vector<PoiBase> pPlaceVector = null;
			// These are the running bounding box of the current route, in 1/3600000-degree units.
			// A value of 0 means unset, and each routeno start clears all four.
			int RectMinLon = 0;
			int RectMinLat = 0;
			int RectMaxLon = 0;
			int RectMaxLat = 0;
			int elgType = 0;
			int elgId = 0;

			// getName returns null for non-tag events such as START_DOCUMENT and TEXT. tagName is
			// only compared inside the tag branches.
			while (evtType != XmlPullParser.END_DOCUMENT) {

				String tagName = xmlParser.getName();

				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:

					routeResult = new SearchResult2();

					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						// The errid text is read and discarded. nextText also moves the parser to
						// the matching END_TAG, so the next event comes after the errid element.
						xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("poibase")) {
					} else if (tagName.equalsIgnoreCase("navi")) {
					} else if (tagName.equals("routeno")) {
						// Every route tag handled below writes into this routeInfo. A route tag
						// that comes before any routeno start hits a null routeInfo, and the
						// resulting exception makes the whole method return null.
						routeInfo = new RouteInfo();
						RectMinLon = 0;
						RectMinLat = 0;
						RectMaxLon = 0;
						RectMaxLat = 0;
					}
					// 名称
					else if (tagName.equalsIgnoreCase("busname")) {
						routeInfo.setFullName(xmlParser.nextText());
					}
					// 路线描述
					else if (tagName.equalsIgnoreCase("busdesc")) {
						routeInfo.setAlias(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("stime")) {
						// Integer.parseInt throws on empty or non-numeric text, and here that
						// aborts the entire parse to null. The POI tags further down guard against
						// this or catch it.
						routeInfo.setTypeCode(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("etime")) {
						routeInfo.setDirection(Integer.parseInt(xmlParser.nextText()));
					}
					// 价格
					else if (tagName.equalsIgnoreCase("price")) {
						routeInfo.setPrice(Integer.parseInt(xmlParser.nextText()));
					}
					// 总价格
					else if (tagName.equalsIgnoreCase("totalprice")) {
						routeInfo.setTotalPrice(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("xys")) {
						// The xys text is a '#'-separated list of "lon,lat" pairs in degrees. For
						// "116.5,40.25", x = 116.5*3.6E6 = 419400000 and y = 40.25*3.6E6 =
						// 144900000. The cast truncates toward zero. A token without a comma makes
						// substring(0, -1) throw.
						String strValue = xmlParser.nextText();
						StringTokenizer strPt = new StringTokenizer(strValue,
								"#");
						pPointVector = new Vector<GemoPoint>();
						String value;
						while (strPt.hasMoreTokens()) {
							value = strPt.nextToken();
							// 经度,纬度 转换成 *3.6E6 的整数
							xPoint = (int) (Double.parseDouble(value.substring(
									0, value.indexOf(","))) * 3.6E6);
							yPoint = (int) (Double.parseDouble(value
									.substring(value.indexOf(",") + 1)) * 3.6E6);
							pPointVector.add(new GemoPoint(xPoint, yPoint));

							// Min/max update where 0 counts as unset, so the first point seeds
							// every bound. For example, points (419400000,144900000) then
							// (419000000,145000000) give minLon 419000000, maxLon 419400000,
							// minLat 144900000 and maxLat 145000000.
							if (RectMinLon == 0) {
								RectMinLon = xPoint;
							} else if (xPoint < RectMinLon) {
								RectMinLon = xPoint;
							}
							if (RectMaxLon == 0) {
								RectMaxLon = xPoint;
							} else if (xPoint > RectMaxLon) {
								RectMaxLon = xPoint;
							}
							if (RectMinLat == 0) {
								RectMinLat = yPoint;
							} else if (yPoint < RectMinLat) {
								RectMinLat = yPoint;
							}
							if (RectMaxLat == 0) {
								RectMaxLat = yPoint;
							} else if (yPoint > RectMaxLat) {
								RectMaxLat = yPoint;
							}

						}
						routeInfo.setPoints(pPointVector);

						// A new rectangle built from the accumulators replaces any earlier bounds.
						// The accumulators may already hold way stops from the same routeno, so
						// the box still covers both.
						RectPoint pBusRect = new RectPoint();
						pBusRect.m_RectMinLon = RectMinLon;
						pBusRect.m_RectMinLat = RectMinLat;
						pBusRect.m_RectMaxLon = RectMaxLon;
						pBusRect.m_RectMaxLat = RectMaxLat;
						routeInfo.setBounds(pBusRect);
					} else if (tagName.equalsIgnoreCase("way")) {
						// Each stop token has the form "name#lon,lat". StringTokenizer treats "->"
						// as two delimiter characters, so every '-' or '>' splits tokens and empty
						// tokens are dropped. A stop name or coordinate containing '-' is
						// therefore split into separate tokens.
						String strPoiInfo = xmlParser.nextText();
						StringTokenizer strTokPoiInfo = new StringTokenizer(
								strPoiInfo, "->");
						pPlaceVector = new Vector<PoiBase>();
						String strTmpPoiInfo;
						String strPoiWay = "";

						while (strTokPoiInfo.hasMoreTokens()) {
							strTmpPoiInfo = strTokPoiInfo.nextToken();
							strPoiWay = strTmpPoiInfo.substring(0,
									strTmpPoiInfo.indexOf("#"));

							// x is the text between '#' and the comma, and y is the text after the
							// comma. "StopA#116.5,40.25" gives the name "StopA", x 419400000 and y
							// 144900000.
							xPoint = (int) (Double.parseDouble(strTmpPoiInfo
									.substring(strTmpPoiInfo.indexOf("#") + 1,
											strTmpPoiInfo.indexOf(",")))
									* 3.6E6);
							yPoint = (int) (Double.parseDouble(strTmpPoiInfo
									.substring(strTmpPoiInfo.indexOf(",") + 1))
									* 3.6E6);

							// 分配唯一 id
							int id = NaviManager.getInstance().getMapController().getNextId();
							NaviManager.getInstance().getMapController().setNextId(id + 1);

							PoiBase poiTemp = new PoiBase(strPoiWay,
									null, null, xPoint, yPoint, id);

							pPlaceVector.add(poiTemp);

							// Stops extend the same accumulators that xys used in this routeno,
							// because they are only cleared at routeno start.
							if (RectMinLon == 0) {
								RectMinLon = xPoint;
							} else if (xPoint < RectMinLon) {
								RectMinLon = xPoint;
							}

							if (RectMaxLon == 0) {
								RectMaxLon = xPoint;
							} else if (xPoint > RectMaxLon) {
								RectMaxLon = xPoint;
							}
							if (RectMinLat == 0) {
								RectMinLat = yPoint;
							} else if (yPoint < RectMinLat) {
								RectMinLat = yPoint;
							}
							if (RectMaxLat == 0) {
								RectMaxLat = yPoint;
							} else if (yPoint > RectMaxLat) {
								RectMaxLat = yPoint;
							}
						}

						routeInfo.setStops(pPlaceVector);
						// Widens existing bounds to include the stops. Whether way comes before or
						// after xys, the accumulators hold both sets of points, so the final box
						// is their union.
						if (routeInfo.getBounds() != null) {
							RectPoint pBusRect = routeInfo.getBounds();

							if (pBusRect.m_RectMaxLat < RectMaxLat) {
								pBusRect.m_RectMaxLat = RectMaxLat;
							}
							if (pBusRect.m_RectMinLon > RectMinLon) {
								pBusRect.m_RectMinLon = RectMinLon;
							}
							if (pBusRect.m_RectMinLat > RectMinLat) {
								pBusRect.m_RectMinLat = RectMinLat;
							}
							if (pBusRect.m_RectMaxLon < RectMaxLon) {
								pBusRect.m_RectMaxLon = RectMaxLon;
							}
							routeInfo.setBounds(pBusRect);
						} else {
							RectPoint pBusRect = new RectPoint();
							pBusRect.m_RectMinLon = RectMinLon;
							pBusRect.m_RectMinLat = RectMinLat;
							pBusRect.m_RectMaxLon = RectMaxLon;
							pBusRect.m_RectMaxLat = RectMaxLat;
							routeInfo.setBounds(pBusRect);
						}
					} else if (tagName.equalsIgnoreCase("busid")) {
						routeInfo.setCode(Integer.parseInt(xmlParser.nextText()));
					}
					// POI 信息都在 POINT 节点下
					else if (tagName.equals("POINT")) {
					} else if (tagName.equalsIgnoreCase("ID")) {
						// Empty ID text leaves elgId unchanged, which is 0 after the last POINT
						// reset. Non-numeric text still throws and aborts the parse.
						String cid = xmlParser.nextText();
						if (cid != null && !cid.equals("")) {
							elgId = Integer.parseInt(cid);
						}
					} else if (tagName.equalsIgnoreCase("CNAME")) {
						name = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("OTYPE")) {
						String otype = xmlParser.nextText();
						if (otype != null && !otype.equals("")) {
							elgType = Integer.parseInt(otype);
						}
					} else if (tagName.equalsIgnoreCase("CTYPE")) {
						newName = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("ADDR")) {
						province = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("TEL")) {
						time = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("RESUME")) {
						busId = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PERMANENTID")) {
						lineOrStation = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PRIORITY")) {
						// A bad PRIORITY is handled locally by falling back to 0, so one malformed
						// value does not discard the whole response. nextText has already consumed
						// the element before parseInt runs.
						try {
							priority = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							priority = 0;
						}
					} else if (tagName.equalsIgnoreCase("AREACODE")) {
						try {
							regionID = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							regionID = -1;
						}
					} else if (tagName.equalsIgnoreCase("XY")) {
						// XY holds "lon lat" inside parentheses, e.g. POINT(116.5 40.25). The text
						// between '(' and ')' is split on a single space. Without '(' the
						// substring starts at index 0. A missing ')' or a double space throws, and
						// the whole parse returns null.
						String pTemp = xmlParser.nextText();
						if (pTemp != null && !pTemp.equals("")) {
							int index = pTemp.indexOf("(");
							pTemp = pTemp.substring(index + 1, pTemp
									.indexOf(")"));
							String value[] = pTemp.split(" ");

							xPoint = (int) (Double.parseDouble(value[0]) * 3.6E6);
							yPoint = (int) (Double.parseDouble(value[1]) * 3.6E6);
						}
					}

					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					// Commits the route when its block closes. Tags that reach routeInfo after
					// this go into the same object until the next routeno start.
					if (tagName.equals("routeno")) {
						routeResult.shareList.add(routeInfo);
					}

					else if (tagName.equals("POINT")) {
						// The ADDR, TEL and RESUME texts, held in province, time and busId, are
						// attached here together with the numeric OTYPE, ID, PRIORITY and AREACODE
						// values.
						PoiBase poiInfo = new PoiBase(name, province, time,
								xPoint, yPoint);
						poiInfo.cgID = elgType;
						poiInfo.nPicId = elgId;
						poiInfo.restaurantId = busId;
						poiInfo.permanentid = lineOrStation;
						poiInfo.type = priority;
						poiInfo.ac = regionID;
						poiInfo.ctype = newName;
						// 存入结果列表
						routeResult.poiList.add(poiInfo);
						// Resets the per-POINT fields so a later POINT that omits a tag gets
						// defaults rather than this POINT's values.
						elgType = 0;
						elgId = 0;
						province = "";
						name = "";
						yPoint = 0;
						time = "";
						xPoint = 0;
						busId = null;
					} 

					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			// close runs only when parsing completes. On an exception the stream is left as it
			// was, and the method returns null.
			is.close();
			return routeResult;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds one LocationInfo per routeno block from busid, busname, stationname,
	 * station_x/station_y and stationid. Returns null if any value fails to parse.
	 */
	public static Vector<LocationInfo> parseBusStations(InputStream is) {
		XmlPullParser xmlParser = Xml.newPullParser();
		Vector<LocationInfo> routeResult = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();

			LocationInfo pStationInfo = null;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					routeResult = new Vector<LocationInfo>();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						xmlParser.nextText();
					} else if (tagName.equals("routeno")) {
						pStationInfo = new LocationInfo();
					} else if (tagName.equalsIgnoreCase("busid")) {
						pStationInfo.setBusId(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("busname")) {
						pStationInfo.setBusName(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("stationname")) {
						pStationInfo.setStationName(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("station_x")) {
						// Station coordinates are stored as double degrees, without the 3.6E6
						// integer scaling the other parsers apply.
						pStationInfo
								.setLongitude(Double.parseDouble(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("station_y")) {
						pStationInfo
								.setLatitude(Double.parseDouble(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("stationid")) {
						pStationInfo.setStationId(Integer.parseInt(xmlParser.nextText()));
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					// Stations are appended in document order. A station tag that comes before any
					// routeno throws on the null pStationInfo.
					if (tagName.equals("routeno")) {
						routeResult.add(pStationInfo);
					}

					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			is.close();
			return routeResult;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 所有路线结果
	 */
	public static Vector<RouteInfo> parseBusRoutes(InputStream is) {

		// Uses the same routeno/xys/way handling as parseRouteResult, but returns only the
		// RouteInfo list and ignores POINT data. Stops here also take ids from the shared
		// map-controller counter.
		XmlPullParser xmlParser = Xml.newPullParser();
		Vector<RouteInfo> routeResult = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();

			// These are per-route bounding box accumulators with 0 meaning unset. They are cleared
			// at each routeno start, so each route's box covers only its own points and stops.
			int RectMinLon = 0;
			int RectMinLat = 0;
			int RectMaxLon = 0;
			int RectMaxLat = 0;
			int xPoint = 0;
			int yPoint = 0;

			Vector<GemoPoint> pPointVector = null;
			Vector<PoiBase> pPlaceVector = null;
			RouteInfo routeInfo = null;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					routeResult = new Vector<RouteInfo>();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						xmlParser.nextText();
					} else if (tagName.equals("routeno")) {
						routeInfo = new RouteInfo();
						RectMinLon = 0;
						RectMinLat = 0;
						RectMaxLon = 0;
						RectMaxLat = 0;
					}
					// 名称
					else if (tagName.equalsIgnoreCase("busname")) {
						routeInfo.setFullName(xmlParser.nextText());
					}
					// 路线描述
					else if (tagName.equalsIgnoreCase("busdesc")) {
						routeInfo.setAlias(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("stime")) {
						routeInfo.setTypeCode(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("etime")) {
						routeInfo.setDirection(Integer.parseInt(xmlParser.nextText()));
					}
					// 价格
					else if (tagName.equalsIgnoreCase("price")) {
						routeInfo.setPrice(Integer.parseInt(xmlParser.nextText()));
					}
					// 总价格
					else if (tagName.equalsIgnoreCase("totalprice")) {
						routeInfo.setTotalPrice(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("xys")) {
						// Uses the same '#'-separated "lon,lat" format as parseRouteResult. Each
						// point is scaled by 3.6E6 and also widens the box.
						String strValue = xmlParser.nextText();
						StringTokenizer strPt = new StringTokenizer(strValue,
								"#");
						pPointVector = new Vector<GemoPoint>();
						String value;
						while (strPt.hasMoreTokens()) {
							value = strPt.nextToken();
							// 经度,纬度 转换成 *3.6E6 的整数
							xPoint = (int) (Double.parseDouble(value.substring(
									0, value.indexOf(","))) * 3.6E6);
							yPoint = (int) (Double.parseDouble(value
									.substring(value.indexOf(",") + 1)) * 3.6E6);

							pPointVector.add(new GemoPoint(xPoint, yPoint));

							if (RectMinLon == 0) {
								RectMinLon = xPoint;
							} else if (xPoint < RectMinLon) {
								RectMinLon = xPoint;
							}
							if (RectMaxLon == 0) {
								RectMaxLon = xPoint;
							} else if (xPoint > RectMaxLon) {
								RectMaxLon = xPoint;
							}
							if (RectMinLat == 0) {
								RectMinLat = yPoint;
							} else if (yPoint < RectMinLat) {
								RectMinLat = yPoint;
							}
							if (RectMaxLat == 0) {
								RectMaxLat = yPoint;
							} else if (yPoint > RectMaxLat) {
								RectMaxLat = yPoint;
							}
						}
						routeInfo.setPoints(pPointVector);
						RectPoint pBusRect = new RectPoint();
						pBusRect.m_RectMinLon = RectMinLon;
						pBusRect.m_RectMinLat = RectMinLat;
						pBusRect.m_RectMaxLon = RectMaxLon;
						pBusRect.m_RectMaxLat = RectMaxLat;
						routeInfo.setBounds(pBusRect);
					} else if (tagName.equalsIgnoreCase("way")) {
						// Each token is "name#lon,lat", and any '-' or '>' character separates
						// tokens. Every stop consumes one id from the shared counter.
						String strPoiInfo = xmlParser.nextText();
						StringTokenizer strTokPoiInfo = new StringTokenizer(
								strPoiInfo, "->");
						pPlaceVector = new Vector<PoiBase>();
						String strTmpPoiInfo;
						String strPoiWay = "";

						int id;
						while (strTokPoiInfo.hasMoreTokens()) {
							strTmpPoiInfo = strTokPoiInfo.nextToken();
							strPoiWay = strTmpPoiInfo.substring(0,
									strTmpPoiInfo.indexOf("#"));
							xPoint = (int) (Double.parseDouble(strTmpPoiInfo
									.substring(strTmpPoiInfo.indexOf("#") + 1,
											strTmpPoiInfo.indexOf(",")))
									* 3.6E6);
							yPoint = (int) (Double.parseDouble(strTmpPoiInfo
									.substring(strTmpPoiInfo.indexOf(",") + 1))
									* 3.6E6);

							// 分配唯一 id
							id = NaviManager.getInstance().getMapController().getNextId();
							NaviManager.getInstance().getMapController().setNextId(id + 1);

							PoiBase poiTemp = new PoiBase(strPoiWay,
									null, null, xPoint, yPoint, id);

							pPlaceVector.add(poiTemp);

							if (RectMinLon == 0) {
								RectMinLon = xPoint;
							} else if (xPoint < RectMinLon) {
								RectMinLon = xPoint;
							}

							if (RectMaxLon == 0) {
								RectMaxLon = xPoint;
							} else if (xPoint > RectMaxLon) {
								RectMaxLon = xPoint;
							}
							if (RectMinLat == 0) {
								RectMinLat = yPoint;
							} else if (yPoint < RectMinLat) {
								RectMinLat = yPoint;
							}
							if (RectMaxLat == 0) {
								RectMaxLat = yPoint;
							} else if (yPoint > RectMaxLat) {
								RectMaxLat = yPoint;
							}
						}
						routeInfo.setStops(pPlaceVector);
						// Merges the stop extent into the bounds set by xys, or builds them from
						// scratch when no xys has been seen yet in this routeno.
						if (routeInfo.getBounds() != null) {
							RectPoint pBusRect = routeInfo.getBounds();

							if (pBusRect.m_RectMaxLat < RectMaxLat) {
								pBusRect.m_RectMaxLat = RectMaxLat;
							}
							if (pBusRect.m_RectMinLon > RectMinLon) {
								pBusRect.m_RectMinLon = RectMinLon;
							}
							if (pBusRect.m_RectMinLat > RectMinLat) {
								pBusRect.m_RectMinLat = RectMinLat;
							}
							if (pBusRect.m_RectMaxLon < RectMaxLon) {
								pBusRect.m_RectMaxLon = RectMaxLon;
							}
							routeInfo.setBounds(pBusRect);
						} else {
							RectPoint pBusRect = new RectPoint();
							pBusRect.m_RectMinLon = RectMinLon;
							pBusRect.m_RectMinLat = RectMinLat;
							pBusRect.m_RectMaxLon = RectMaxLon;
							pBusRect.m_RectMaxLat = RectMaxLat;
							routeInfo.setBounds(pBusRect);
						}
					} else if (tagName.equalsIgnoreCase("busid")) {
						routeInfo.setCode(Integer.parseInt(xmlParser.nextText()));
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					// Each completed routeno contributes one RouteInfo, in document order.
					if (tagName.equals("routeno")) {
						routeResult.add(routeInfo);
					}

					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			is.close();
			return routeResult;

		} catch (Exception e) {
			e.printStackTrace();
			// Besides the stack trace, the exception text is logged at error level before the
			// method returns null.
			Log.e(" hm ", "Exception --" + e.toString());
		}

		return null;
	}

	/**
	 * 公交换乘搜索结果
	 * 
	 * @param is
	 * @return
	 */
	public static BusRouteResult parseBusPlan(InputStream is) {
		// Parses transfer plans. Each routeno becomes a Vector<Object> that holds WalkSegment and
		// RouteInfo entries in document order, followed by the routeno type string, and allRoutes
		// collects these vectors. The errid and errmsg values become status and lineName on the
		// result.
		XmlPullParser xmlParser = Xml.newPullParser();
		BusRouteResult busRouteResult = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();

			// The result is created before the loop rather than at START_DOCUMENT. Only allRoutes
			// waits for that event.
			busRouteResult = new BusRouteResult();
			// errid defaults to "0", so a response without errid parses as status 0.
			String errorId = "0";
			String errorMsg = "";

			// These bus-line bounding box accumulators are never reset between routeno blocks. The
			// rectangle stored for each plan therefore covers the bus points of that plan and of
			// every earlier plan.
			int RectMinLon = 0;
			int RectMinLat = 0;
			int RectMaxLon = 0;
			int RectMaxLat = 0;

			// idNumber tracks walking context. froute start increments it and froute end sets it
			// to 0, so a value of 1 means inside a single walk segment. It decides where xys
			// points go and whether busroute starts a new RouteInfo.
			int idNumber = 0;
			Vector<Vector<Object>> allRoutes = null;
			Vector<Object> routes = null;
			RouteInfo route = null;
			WalkSegment wSegment = null;
			// 线路类型，取自 routeno 的 type 属性
			String routeNoType = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					allRoutes = new Vector<Vector<Object>>();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						errorId = xmlParser.nextText();
					} else if (tagName.equals("errmsg")) {
						errorMsg = xmlParser.nextText();
					} else if (tagName.equals("routeno")) {
						routes = new Vector<Object>();
						// Reads the routeno "type" attribute, if present. The value is appended to
						// the plan as its last element when the routeno closes.
						int attCount = xmlParser.getAttributeCount();
						for (int i = 0; i < attCount; i++) {
							String attName = xmlParser.getAttributeName(i);
							if (attName != null && attName.equals("type")) {
								routeNoType = xmlParser.getAttributeValue(i);
							}
						}
					}
					// 步行段
					else if (tagName.equals("froute")) {
						// Every froute starts a fresh WalkSegment. orv, dnv, flength and xys fill
						// it until the froute end tag adds it to the current plan.
						wSegment = new WalkSegment();

						idNumber++;
					}
					// 起点坐标
					else if (tagName.equals("orv")) {

						// orv holds the walk start as "lon,lat" degrees, converted to
						// 1/3600000-degree ints like every coordinate pair here. A value without a
						// comma throws and the whole plan parse returns null.
						String strPt = xmlParser.nextText();
						int xPoint = (int) (Double.parseDouble(strPt
								.substring(0, strPt.indexOf(",")))
								* 3.6E6);
						int yPoint = (int) (Double.parseDouble(strPt
								.substring(strPt.indexOf(",") + 1)) * 3.6E6);

						wSegment.start = new GemoPoint(xPoint, yPoint);

					}
					// 走路步行终点坐标
					else if (tagName.equals("dnv")) {
						String strPt = xmlParser.nextText();

						int xPoint = (int) (Double.parseDouble(strPt
								.substring(0, strPt.indexOf(",")))
								* 3.6E6);
						int yPoint = (int) (Double.parseDouble(strPt
								.substring(strPt.indexOf(",") + 1)) * 3.6E6);

						wSegment.end = new GemoPoint(xPoint, yPoint);

					}
					// 步行长度
					else if (tagName.equals("flength")) {
						// flength is parsed as an int. Empty text throws and aborts the parse.
						wSegment.length = Integer.parseInt(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("xys")) {
						// 点串 -- 分割符 $，步行段内属于步行，否则属于公交线路
						if (idNumber >= 1) {
							// Inside a walk segment the points are '$'-separated "lon,lat" pairs.
							// They go only into the segment and do not affect the plan rectangle.
							String strValue = xmlParser.nextText();
							StringTokenizer strPt = new StringTokenizer(
									strValue, "$");
							Vector<GemoPoint> pPointVector = new Vector<GemoPoint>();
							String value;

							while (strPt.hasMoreTokens()) {

								value = strPt.nextToken();

								int xPoint = (int) (Double.parseDouble(value
										.substring(0, value.indexOf(","))) * 3.6E6);
								int yPoint = (int) (Double.parseDouble(value
										.substring(value.indexOf(",") + 1)) * 3.6E6);

								pPointVector.add(new GemoPoint(xPoint, yPoint));
							}
							wSegment.points = pPointVector;
						} else if (idNumber == 0) {
							// Outside any walk segment the '$'-separated points belong to the
							// current bus route and widen the shared rectangle. An xys that comes
							// before any busroute start hits a null route and aborts the parse.
							String strValue = xmlParser.nextText();
							StringTokenizer strPt = new StringTokenizer(
									strValue, "$");
							Vector<GemoPoint> pPointVector = new Vector<GemoPoint>();
							String value;

							while (strPt.hasMoreTokens()) {

								value = strPt.nextToken();

								int xPoint = (int) (Double.parseDouble(value
										.substring(0, value.indexOf(","))) * 3.6E6);
								int yPoint = (int) (Double.parseDouble(value
										.substring(value.indexOf(",") + 1)) * 3.6E6);

								pPointVector.add(new GemoPoint(xPoint, yPoint));

								if (RectMinLon == 0) {
									RectMinLon = xPoint;
								} else if (xPoint < RectMinLon) {
									RectMinLon = xPoint;
								}
								if (RectMaxLon == 0) {
									RectMaxLon = xPoint;
								} else if (xPoint > RectMaxLon) {
									RectMaxLon = xPoint;
								}
								if (RectMinLat == 0) {
									RectMinLat = yPoint;
								} else if (yPoint < RectMinLat) {
									RectMinLat = yPoint;
								}
								if (RectMaxLat == 0) {
									RectMaxLat = yPoint;
								} else if (yPoint > RectMaxLat) {
									RectMaxLat = yPoint;
								}
							}
							route.setPoints(pPointVector);
						}
					} else if (tagName.equals("busroute")) {
						// A busroute opened while exactly one froute is open does not create a
						// RouteInfo. Its tags then update the previous route object, which is
						// added to the plan again at busroute end.
						if (idNumber == 0 || idNumber > 1) {

							route = new RouteInfo();
						}
					} else if (tagName.equalsIgnoreCase("busname")) {

						route.setFullName(xmlParser.nextText());

					} else if (tagName.equalsIgnoreCase("buscnt")) {

						route.setStatus(Integer.parseInt(xmlParser.nextText()));

					} else if (tagName.equalsIgnoreCase("busdesc")) {
						route.setAlias(xmlParser.nextText());

					} else if (tagName.equalsIgnoreCase("stime")) {
						route.setTypeCode(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("etime")) {
						route.setDirection(Integer.parseInt(xmlParser.nextText()));
					}
					// 价格
					else if (tagName.equalsIgnoreCase("price")) {
						route.setPrice(Integer.parseInt(xmlParser.nextText()));
					}
					// 总价格
					else if (tagName.equalsIgnoreCase("totalprice")) {
						route.setTotalPrice(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("busid")) {
						
						route.setCode(Integer.parseInt(xmlParser.nextText()));
					}
					else if (tagName.equalsIgnoreCase("up")) {
						route.setStartStation(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("upid")) {
						// upid's text is stored through setTransportMode and downid's through
						// setSortIndex; each is parsed as an int.
						route.setTransportMode(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("upx")) {
						// Each coordinate of the boarding point comes in its own tag, so the
						// setter is called twice, with -1 in the slot not being set. The values
						// are float degrees, without 3.6E6 scaling. The down, exit and entrance
						// pairs below follow the same pattern.
						route.setStartPointCoords(Float.parseFloat(xmlParser.nextText()), -1);
					} else if (tagName.equalsIgnoreCase("upy")) {
						route.setStartPointCoords((float)(-1),Float.parseFloat(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("down")) {
						route.setPrefix(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("downid")) {
						route.setSortIndex(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("downx")) {
						route.setEndPointCoords((float) Float.parseFloat(xmlParser.nextText()),-1);
					} else if (tagName.equalsIgnoreCase("downy")) {
						route.setEndPointCoords( -1,(float) Float.parseFloat(xmlParser.nextText()));
					}
					// 出口和入口
					else if (tagName.equalsIgnoreCase("exit")) {
						route.setFullText(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("exitid")) {
						route.setExitId(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("exitx")) {
						route.setPosition( Float.parseFloat(xmlParser.nextText()),-1);
					} else if (tagName.equalsIgnoreCase("exity")) {
						route.setPosition( -1,Float.parseFloat(xmlParser.nextText()));
					}

					else if (tagName.equalsIgnoreCase("entrance")) {
						route.setLabel(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("entranceid")) {
						route.setEntranceId(Integer.parseInt(xmlParser.nextText()));
					} else if (tagName.equalsIgnoreCase("entrancex")) {
						route.setCenter((float) Float.parseFloat(xmlParser.nextText()),-1);
					} else if (tagName.equalsIgnoreCase("entrancey")) {
						route.setCenter( -1,(float) Float.parseFloat(xmlParser.nextText()));
					}

					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					if (tagName.equals("froute")) {
						// Walk segments join the plan in document order, and closing one returns
						// idNumber to 0, so later xys points go to the bus route.
						routes.add(wSegment);
						idNumber = 0;
					}

					if (tagName.equals("busroute")) {
						routes.add(route);
					}
					if (tagName.equals("routeno")) {
						// The type string is always appended last, so the size check below always
						// passes. Every routeno adds one plan and one rectangle, keeping routeData
						// and the rectangles aligned by index.
						routes.add(routeNoType);
						routeNoType = "";
						if (routes.size() > 0) {
							allRoutes.add(routes);

							RectPoint pBusRect = new RectPoint();
							pBusRect.m_RectMinLon = RectMinLon;
							pBusRect.m_RectMinLat = RectMinLat;
							pBusRect.m_RectMaxLon = RectMaxLon;
							pBusRect.m_RectMaxLat = RectMaxLat;
							busRouteResult.addRectPoint(pBusRect);
						}
					}
					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			busRouteResult.routeData = allRoutes;
			// A non-numeric errid throws here, after the loop, and the method returns null.
			busRouteResult.status = Integer.parseInt(errorId);
			busRouteResult.lineName = errorMsg;
			// Applies only when the server gave a non-zero status and no errmsg. The status is
			// mapped to a localized message: 1 and 7 map to the start error, 2 and 8 to the end
			// error, 4 to the server error, and 5, 11, 12 and 14 to the city error. 3, 6, 9 and
			// any other code map to "no result".
			if (busRouteResult.status != 0 && TextUtils.isEmpty(errorMsg)) {
				switch (busRouteResult.status) {
				case 0:
					break;
				case 1:
				case 7:
					busRouteResult.lineName = EnaviAplication.getInstance().getString(R.string.busplan_start_err);
					break;
				case 2:
				case 8:
					busRouteResult.lineName = EnaviAplication.getInstance().getString(R.string.busplan_end_err);
					break;
				case 3:
				case 6:
				case 9:
					busRouteResult.lineName = EnaviAplication.getInstance().getString(R.string.busplan_not_result);
					break;
				case 4:
					busRouteResult.lineName = EnaviAplication.getInstance().getString(R.string.busplan_server_err);
					break;
				case 5:
				case 11:
				case 12:
				case 14:
					busRouteResult.lineName = EnaviAplication.getInstance().getString(R.string.busplan_city_err);
					break;
				default:
					busRouteResult.lineName = EnaviAplication.getInstance().getString(R.string.busplan_not_result);
					break;
				}
			}
			// The stream is closed only on success. Any exception yields null.
			is.close();
			return busRouteResult;

		} catch (Exception e) {

			e.printStackTrace();

		}

		return null;
	}
	
	/**
	 * 解析图片列表
	 */
	public static Vector<ZoneInfo> parseImageItems(InputStream is) {
		// Builds one ZoneInfo per item element. Each numeric image field is parsed only when its
		// text is non-empty, so a missing value leaves the ZoneInfo default in place.
		XmlPullParser xmlParser = Xml.newPullParser();
		Vector<ZoneInfo> routeResult = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();

			ZoneInfo pStationInfo = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					routeResult = new Vector<ZoneInfo>();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						xmlParser.nextText();
					} else if (tagName.equals("item")) {
						// A field tag that comes before any item start throws on the null
						// pStationInfo and the whole list is lost.
						pStationInfo = new ZoneInfo();
					} else if (tagName.equalsIgnoreCase("imageName")) {

						pStationInfo.setImageName(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("imageAbbrId")) {

						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							pStationInfo.setImageAbbrId(Integer.parseInt(result));
						}
					} else if (tagName.equalsIgnoreCase("imageFullId")) {
						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							pStationInfo.setImageFullId(Integer.parseInt(result));
						}
					} else if (tagName.equalsIgnoreCase("imageId")) {
						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							pStationInfo.setImageId(Integer.parseInt(result));
						}
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					if (tagName.equals("item")) {
						routeResult.add(pStationInfo);
					}

					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			is.close();
			return routeResult;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 解析餐厅详情
	 * @param is
	 * @return
	 */
	public static MapItemInfo parseRestaurantDetail(InputStream is) {

		// Fills a single MapItemInfo. A second RestaurantDetailInfo element replaces the first, so
		// only the last one is returned. Field tags that come before that element throw on the
		// null object and the method returns null.
		MapItemInfo returnData = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						xmlParser.nextText();
					} else if (tagName.equals("RestaurantDetailInfo")) {
						returnData = new MapItemInfo();
					} else if (tagName.equalsIgnoreCase("address")) {
						returnData.setAddress(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("bookTel")) {
						returnData.setBookTel(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("imageAbbrId")) {
						// Numeric fields are parsed only when their text is non-empty. Present but
						// non-numeric text still throws and aborts the parse.
						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							returnData.setImageAbbrId(Integer.parseInt(result));
						}
					} else if (tagName.equalsIgnoreCase("cuisineFirstName")) {
						returnData.setCuisineFirstName(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("cuisineSecondName")) {
						returnData.setCuisineSecondName(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("recommendValue")) {
						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							// recommendValue is parsed as a double, while the card, parking and
							// room flags below are parsed as ints.
							returnData.setRecommendValue(Double.parseDouble(result));
						}
					} else if (tagName.equalsIgnoreCase("lowAvgCost")) {
						returnData.setLowAvgCost(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("isSupportCard")) {
						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							returnData.setSupportCard(Integer.parseInt(result));
						}
					} else if (tagName.equalsIgnoreCase("isParking")) {
						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							returnData.setParking(Integer.parseInt(result));
						}
					} else if (tagName.equalsIgnoreCase("isReserveRoom")) {
						String result = xmlParser.nextText();
						if (result != null && !result.equals("")) {
							returnData.setReserveRoom(Integer.parseInt(result));
						}
					} else if (tagName.equalsIgnoreCase("specialty")) {
						returnData.setSpecialty(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("businessTime")) {
						returnData.setBusinessTime(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("aliasName")) {
						returnData.setAliasName(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("introduce")) {
						returnData.setIntroduce(xmlParser.nextText());
					}
					else if (tagName.equalsIgnoreCase("environment")) {
						returnData.setEnvironment(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("facility")) {
						returnData.setFacility(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("flavour")) {
						returnData.setFlavour(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("businessAreaName")) {
						returnData.setBusinessAreaName(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("landmark")) {
						returnData.setLandmark(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("trafficRoute")) {
						returnData.setTrafficRoute(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("crossRoad")) {
						returnData.setCrossRoad(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("parkingDesc")) {
						returnData.setParkingDesc(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("businessAcreage")) {
						returnData.setBusinessAcreage(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("reserveRoomNum")) {
						returnData.setReserveRoomNum(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("hallSeatNum")) {
						returnData.setHallSeatNum(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("totalSeatNum")) {
						returnData.setTotalSeatNum(xmlParser.nextText());
					}

					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					// Nothing is done when the detail element closes. returnData is simply
					// returned after the loop.
					if (tagName.equalsIgnoreCase("RestaurantDetailInfo")) {
					}

					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			is.close();
			return returnData;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 解析客户详情
	 * @param is
	 * @return
	 */
	public static DetailRecord parseCustomerInfo(InputStream is) {

		// deptFlag and telFlag are set while the parser is inside a DeptInfo or telInfos section.
		// telephone tags are applied only in those contexts.
		DetailRecord detailRecord = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		boolean deptFlag = false;
		boolean telFlag = false;
		ArrayList<String> deptInfoArrayList = null;
		ArrayList<String> propsList = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					propsList = new ArrayList<String>();
					deptInfoArrayList = new ArrayList<String>();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errorMessage")) {
						xmlParser.nextText();
					} else if (tagName.equals("CustomerInfo")) {
						// Both lists are seeded with a "flag" entry before any real data. With one
						// propName/propValue pair the props list reads ["flag", name, value]. The
						// same list objects are handed to the record again after each change.
						detailRecord = new DetailRecord();
						propsList.add("flag");
						detailRecord.setProps(propsList);
						deptInfoArrayList.add("flag");
						detailRecord.setDeptInfo(deptInfoArrayList);
					} else if (tagName.equalsIgnoreCase("name2")) {
						detailRecord.setName2(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("introduction")) {
						detailRecord.setIntroduction(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("address1")) {
						detailRecord.setAddress1(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("address2")) {
						detailRecord.setAddress2(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("address3")) {
						detailRecord.setAddress3(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("attribute")) {
						String attribute = xmlParser.nextText();
						// Attribute values "1" and "2" are dropped, and any other text is stored.
						if (!attribute.equalsIgnoreCase("1")
								&& !attribute.equalsIgnoreCase("2")) {
							detailRecord.setAttribute(attribute);
						}
					} else if (tagName.equalsIgnoreCase("busline")) {
						detailRecord.setBusLine(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("openTime")) {
						detailRecord.setOpenTime(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("postcode")) {
						detailRecord.setPostcode(xmlParser.nextText());
					} else if (tagName.equalsIgnoreCase("tradeName")) {
						detailRecord.setTradeName(xmlParser.nextText());
					} else if (tagName.equals("subjectWord")) {
						detailRecord.setSubjectWord(xmlParser.nextText());
					}
					else if (tagName.equalsIgnoreCase("propName")) {
						propsList.add(xmlParser.nextText());
						detailRecord.setProps(propsList);
					} else if (tagName.equalsIgnoreCase("propValue")) {
						propsList.add(xmlParser.nextText());
						detailRecord.setProps(propsList);
					}
					// 部门信息：名称、电话、地址依次占最后三项
					else if (tagName.equalsIgnoreCase("deptName")) {
						// Each DeptInfo appends three placeholders, and the last three slots hold
						// name, telephone and address. With "flag" plus one department the size is
						// 4, so deptName writes index 1, telephone index 2 and userAdd index 3.
						// Outside DeptInfo, deptName's text is not consumed.
						if (deptFlag) {
							int index = deptInfoArrayList.size() - 3;
							deptInfoArrayList.set(index, xmlParser.nextText());
							detailRecord.setDeptInfo(deptInfoArrayList);
						}
					} else if (tagName.equalsIgnoreCase("userAdd")) {
						if (deptFlag) {
							int index = deptInfoArrayList.size() - 1;
							deptInfoArrayList.set(index, xmlParser.nextText());
							detailRecord.setDeptInfo(deptInfoArrayList);
						}
					} else if (tagName.equalsIgnoreCase("telephone")) {
						// A telephone is accepted only when it is all digits once '-' is removed.
						// "010-12345678" passes, while "ext 12" or empty text is rejected. The
						// same number can fill both the department slot and the record telephone
						// if both flags are set.
						String depTel = xmlParser.nextText();
						if (deptFlag
								&& depTel.replace("-", "").matches("[0-9]+")) {
							int index = deptInfoArrayList.size() - 2;
							deptInfoArrayList.set(index, depTel);
							detailRecord.setDeptInfo(deptInfoArrayList);
						}
						if (telFlag
								&& depTel.replace("-", "").matches("[0-9]+")) {
							detailRecord.setTelephone(depTel);
						}
					} else if (tagName.equalsIgnoreCase("telephoneQH")) {
						if (telFlag) {
							detailRecord.setTelephoneAreaCode(xmlParser.nextText());
						}
					} else if (tagName.equalsIgnoreCase("DeptInfo")) {
						// Placeholder text fills the department slots. Fields the XML omits keep
						// the placeholder instead of being null.
						deptInfoArrayList.add("暂无");
						deptInfoArrayList.add("暂无");
						deptInfoArrayList.add("暂无");
						detailRecord.setDeptInfo(deptInfoArrayList);
						deptFlag = true;
					} else if (tagName.equalsIgnoreCase("telInfos")) {
						telFlag = true;
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					if (tagName.equalsIgnoreCase("CustomerInfo")) {
					}
					if (tagName.equalsIgnoreCase("DeptInfo")) {
						deptFlag = false;
					}
					// telFlag is set by a telInfos start but cleared only by the end of an element
					// named TelInfo, in any letter case.
					if (tagName.equalsIgnoreCase("TelInfo")) {
						telFlag = false;
					}
					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			is.close();
			return detailRecord;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 解析 POI 列表，给出参考点时计算距离
	 */
	public static ArrayList<PoiBase> parsePoiList(InputStream is, PoiBase geoPoint) {
		// Uses the same POINT fields and XY handling as parseRouteResult. When geoPoint is
		// non-null, each POI also gets its distance in metres from that point.
		XmlPullParser xmlParser = Xml.newPullParser();
		ArrayList<PoiBase> placeList = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();
			String name = "";
			String newName = "";
			int elgType = 0;
			int elgId = 0;
			String province = "";
			String time = "";
			String busId = null;
			String lineOrStation = null;
			int xPoint = 0;
			int yPoint = 0;
			int priority = 0;
			int regionID = -1;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					placeList = new ArrayList<PoiBase>();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						xmlParser.nextText();
						// POI 信息都在 POINT 节点下
					} else if (tagName.equals("POINT")) {
					} else if (tagName.equalsIgnoreCase("ID")) {
						String cid = xmlParser.nextText();
						if (cid != null && !cid.equals("")) {
							elgId = Integer.parseInt(cid);
						}
					} else if (tagName.equalsIgnoreCase("CNAME")) {
						name = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("OTYPE")) {
						String otype = xmlParser.nextText();
						if (otype != null && !otype.equals("")) {
							elgType = Integer.parseInt(otype);
						}
					} else if (tagName.equalsIgnoreCase("CTYPE")) {
						newName = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("ADDR")) {
						province = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("TEL")) {
						time = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("RESUME")) {
						busId = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PERMANENTID")) {
						lineOrStation = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PRIORITY")) {
						try {
							priority = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							priority = 0;
						}
					} else if (tagName.equalsIgnoreCase("AREACODE")) {
						try {
							regionID = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							regionID = -1;
						}
					} else if (tagName.equalsIgnoreCase("XY")) {
						String pTemp = xmlParser.nextText();
						if (pTemp != null && !pTemp.equals("")) {
							int index = pTemp.indexOf("(");
							pTemp = pTemp.substring(index + 1, pTemp
									.indexOf(")"));
							String value[] = pTemp.split(" ");

							xPoint = (int) (Double.parseDouble(value[0]) * 3.6E6);
							yPoint = (int) (Double.parseDouble(value[1]) * 3.6E6);
						}
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					if (tagName.equals("POINT")) {
						// -1 marks "no distance computed". distanceBetween writes a non-negative
						// metre value into result[0], so the check below sets distance only when a
						// reference point was given.
						float[] result = new float[] { (float) -1.0 };
						// 有参考点时计算距离
						if (geoPoint != null) {
							// distanceBetween expects latitude first, so the y values come first,
							// converted back to degrees by dividing by 3600000. A POI 36000 units
							// (0.01 degree) due north is roughly 1110 metres away. The cast below
							// truncates the metres to int.
							Location.distanceBetween(geoPoint.y / 3600000.0,
									geoPoint.x / 3600000.0, yPoint / 3600000.0,
									xPoint / 3600000.0, result);
						}
						PoiBase poiInfo = new PoiBase(name, province, time,
								xPoint, yPoint);
						poiInfo.cgID = elgType;
						poiInfo.nPicId = elgId;
						poiInfo.restaurantId = busId;
						poiInfo.permanentid = lineOrStation;

						poiInfo.type = priority;
						poiInfo.ac = regionID;
						poiInfo.ctype = newName;
						if (result[0] != -1) {
							poiInfo.distance = (int) result[0];
						}
						// 存入结果列表
						placeList.add(poiInfo);
						// newName, lineOrStation, priority and regionID are not reset here and
						// carry over to a following POINT that omits those tags.
						elgType = 0;
						elgId = 0;
						busId = null;
						time = "";
						province = "";
						yPoint = 0;
						xPoint = 0;
						name = "";
					}

					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			is.close();
			return placeList;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 解析优惠券 POI 结果
	 */
	public static SearchResult parseCouponPois(InputStream is) {
		// Parses coupon POIs into a SearchResult. Each POINT gets a fresh id from the map
		// controller's counter plus its COUPON and DISTANCE values, and is tagged with an empty
		// CAR_SISTANT extra. The stream is closed in finally, whatever the outcome.
		XmlPullParser xmlParser = Xml.newPullParser();
		SearchResult result = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();
			String name = "";
			String province = "";
			int xPoint = 0;
			int yPoint = 0;
			int elgId = 0;
			int coupon = 0;
			int distance = 0;
			int priority = 0;
			int regionID = -1;
			String permanentid = null;
			ArrayList<PoiBase> placeList = null;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					result = new SearchResult();
					// POIs are added to the list returned by getPois, which is the list the caller
					// reads from the returned result.
					placeList = result.getPois();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						xmlParser.nextText();
						// POI 信息都在 POINT 节点下
					} else if (tagName.equals("POINT")) {
					} else if (tagName.equalsIgnoreCase("ID")) {
						String cid = "";
						cid = xmlParser.nextText();
						// Empty ID, COUPON or DISTANCE text leaves the previous value. elgId and
						// coupon go back to 0 after each POINT, but distance does not, so a POINT
						// without DISTANCE takes the last one seen.
						if (cid == null || cid.equals("")) {
						} else {
							elgId = Integer.parseInt(cid);
						}
					} else if (tagName.equalsIgnoreCase("COUPON")) {
						String code = "";
						code = xmlParser.nextText();
						if (code == null || code.equals("")) {
						} else {
							coupon = Integer.parseInt(code);
						}
					} else if (tagName.equalsIgnoreCase("DISTANCE")) {
						String code = "";
						code = xmlParser.nextText();
						if (code == null || code.equals("")) {
						} else {
							distance = Integer.parseInt(code);
						}
					} else if (tagName.equalsIgnoreCase("CNAME")) {
						name = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("ADDR")) {
						province = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PERMANENTID")) {
						permanentid = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PRIORITY")) {
						try {
							priority = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							priority = 0;
						}
					} else if (tagName.equalsIgnoreCase("AREACODE")) {
						try {
							regionID = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							regionID = -1;
						}
					} else if (tagName.equalsIgnoreCase("XY")) {
						String pTemp = xmlParser.nextText();
						if (pTemp != null && !pTemp.equals("")) {
							int index = pTemp.indexOf("(");
							pTemp = pTemp.substring(index + 1, pTemp
									.indexOf(")"));
							String value[] = pTemp.split(" ");

							xPoint = (int) (Double.parseDouble(value[0]) * 3.6E6);
							yPoint = (int) (Double.parseDouble(value[1]) * 3.6E6);
						}
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					if (tagName.equals("POINT")) {
						PoiBase poiInfo = new PoiBase(name, province, "",
								xPoint, yPoint);
						// 图片id
						poiInfo.nPicId = elgId;
						// 得到唯一id
						poiInfo.id = NaviManager.getInstance().getMapController().getNextId();
						// The id is read and the counter advanced as two separate calls, so each
						// POI consumes exactly one id.
						NaviManager.getInstance().getMapController().setNextId(poiInfo.id + 1);
						poiInfo.type = priority;
						poiInfo.permanentid = permanentid;
						poiInfo.ac = regionID;
						poiInfo.distance = distance;
						poiInfo.coupon = coupon;
						// Every coupon POI carries this extra key with an empty value. The other
						// parsers in this class do not set it.
						poiInfo.putPoiExtra("CAR_SISTANT", "");
						// 存入结果列表
						placeList.add(poiInfo);
						xPoint = 0;
						yPoint = 0;
						elgId = 0;
						coupon = 0;
						name = "";
						province = "";
					}

					break;

				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Any IOException from close is ignored, so it cannot replace the parse result or
				// the null returned after a failure.
				is.close();
			} catch (IOException e) {
			}
		}

		return null;
	}


	/** 解析公交站点及其线路
	 */
	public static SearchResult parseBusLinePois(InputStream is) {
		// Parses bus stops. Each POINT gathers its BUSLINE entries (code, title, start and end
		// names) into a list stored as the BUS_LIST extra, and its distinct line names joined by
		// ';' become the POI content. A failure does not return null; the method returns whatever
		// result holds at that moment.
		XmlPullParser xmlParser = Xml.newPullParser();
		SearchResult result = null;
		try {
			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();
			String name = "";
			int xPoint = 0;
			int yPoint = 0;
			int elgId = 0;
			int areaId = -1;
			int distance = 0;
			// stateId defaults to 1 and, like areaId and distance, is not reset between POINTs, so
			// a POINT without TYPE reuses the last value.
			int stateId = 1;
			NaviParcel busLine = null;
			List<NaviParcel> busLines = null;
			List<PoiBase> pois = null;
			// busNames collects distinct line names for the current POINT. contains keeps each
			// name once, in first-seen order.
			List<String> busNames = new ArrayList<String>();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					result = new SearchResult();
					pois = result.getPois();
					break;
				case XmlPullParser.START_TAG:
					if (tagName.equals("POIBASE")) {

					} else if (tagName.equalsIgnoreCase("POINT")) {
					} else if (tagName.equalsIgnoreCase("ID")) {
						String cid = "";
						cid = xmlParser.nextText();
						if (cid == null || cid.equals("")) {
						} else {
							elgId = Integer.parseInt(cid);
						}
					} else if (tagName.equalsIgnoreCase("XY")) {
						String pTemp = xmlParser.nextText();
						if (pTemp != null && !pTemp.equals("")) {
							int index = pTemp.indexOf("(");
							pTemp = pTemp.substring(index + 1, pTemp
									.indexOf(")"));
							String value[] = pTemp.split(" ");
							xPoint = (int) (Double.parseDouble(value[0]) * 3.6E6);
							yPoint = (int) (Double.parseDouble(value[1]) * 3.6E6);
						}
					} else if (tagName.equalsIgnoreCase("CNAME")) {
						name = xmlParser.nextText();
					}
					else if (tagName.equalsIgnoreCase("AREACODE")) {
						String content = xmlParser.nextText();
						if (content != null && !content.equals("")) {
							areaId = Integer.parseInt(content);
						}
					} else if (tagName.equalsIgnoreCase("DISTANCE")) {
						String content = xmlParser.nextText();
						if (content != null && !content.equals("")) {
							distance = Integer.parseInt(content);
						}
					} else if (tagName.equalsIgnoreCase("TYPE")) {
						String content = xmlParser.nextText();
						if (content != null && !content.equals("")) {
							stateId = Integer.parseInt(content);
						}
					}
					else if (tagName.equalsIgnoreCase("BUSLINES")) {
						// BUSLINES starts a new list. A POINT without its own BUSLINES shares the
						// previous POINT's list object.
						busLines = new ArrayList<NaviParcel>();
					} else if (tagName.equalsIgnoreCase("BUSLINE")) {
						busLine = new NaviParcel();
					} else if (tagName.equalsIgnoreCase("BUSID")) {
						String content = xmlParser.nextText();
						if (content != null && !content.equals("")) {
							busLine.code = Integer.parseInt(content);
						}
					} else if (tagName.equalsIgnoreCase("BUSNAME")) {
						// A BUSNAME that comes before any BUSLINE start throws on the null busLine
						// and ends parsing with the POIs gathered so far.
						busLine.title = xmlParser.nextText();
						if (!busNames.contains(busLine.title)) {
							busNames.add(busLine.title);
						}
					} else if (tagName.equalsIgnoreCase("STARTNAME")) {
						busLine.text = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("ENDNAME")) {
						busLine.extra = xmlParser.nextText();
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					// End tags are matched case-sensitively here, unlike the case-insensitive
					// start tags. A lowercase busline end tag would not add the line.
					if (tagName.equals("POIBASE")) {

					} else if (tagName.equals("POINT")) {
						PoiBase poiInfo = new PoiBase(name, "", "", xPoint,
								yPoint);
						poiInfo.nPicId = elgId;
						// 得到唯一id
						poiInfo.id = NaviManager.getInstance().getMapController().getNextId();
						NaviManager.getInstance().getMapController().setNextId(poiInfo.id + 1);
						poiInfo.putPoiExtra("BUS_LIST", busLines);
						poiInfo.ac = areaId;
						poiInfo.distance = distance;
						poiInfo.type = stateId;
						// 拼接线路名称，以 ; 分隔
						String display = "";
						// Joins the names with ';' between them, so ["1","5"] gives "1;5". With no
						// names, get(-1) throws and the catch returns the result with the POIs
						// added before this one.
						for (int i = 0; i < busNames.size() - 1; i++) {
							display += busNames.get(i) + ";";
						}
						display += busNames.get(busNames.size() - 1);
						poiInfo.content = display;
						// 存入结果列表
						pois.add(poiInfo);
						yPoint = 0;
						busNames.clear();
						xPoint = 0;
						elgId = 0;
						name = "";
					} else if (tagName.equals("BUSLINE")) {
						// Adds the finished line to the current POINT's list, in document order.
						busLines.add(busLine);
					} else if (tagName.equals("BUSLINES")) {
					}
					break;
				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Returns result even after an exception, so callers can receive a partial list, or null
		// only if START_DOCUMENT was never processed.
		return result;
	}

	/**
	 * Parses nearby POIs into a SearchResult. Fields and XY are handled like in parsePoiList, and
	 * distances are computed from geoPoint when it is non-null. CTYPE is not stored on the POIs; a
	 * seven-character CTYPE instead sets the result's city code.
	 */
	public static SearchResult parseNearbyPois(InputStream is, PoiBase geoPoint) {
		XmlPullParser xmlParser = Xml.newPullParser();
		SearchResult result = null;
		try {

			xmlParser.setInput(is, "utf-8");
			int evtType = xmlParser.getEventType();
			String name = "";
			int elgType = 0;
			int elgId = 0;
			String province = "";
			String time = "";
			String busId = null;
			String lineOrStation = null;
			int xPoint = 0;
			int yPoint = 0;
			int priority = 0;
			int regionID = -1;
			ArrayList<PoiBase> placeList = null;

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					result = new SearchResult();
					placeList = result.getPois();
					break;

				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("errid")) {
						xmlParser.nextText();
						// POI 信息都在 POINT 节点下
					} else if (tagName.equals("POINT")) {
					} else if (tagName.equalsIgnoreCase("ID")) {
						String cid = "";
						cid = xmlParser.nextText();
						if (cid == null || cid.equals("")) {
						} else {
							elgId = Integer.parseInt(cid);
						}
					} else if (tagName.equalsIgnoreCase("CNAME")) {
						name = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("OTYPE")) {
						String otype = "";
						otype = xmlParser.nextText();
						if (otype == null || otype.equals("")) {
						} else {
							elgType = Integer.parseInt(otype);
						}
					} else if (tagName.equalsIgnoreCase("CTYPE")) {
						String ctype = xmlParser.nextText();
						// Only a seven-character value is used, and its first character is
						// dropped, so "A123456" gives "123456". Each later seven-character CTYPE
						// overwrites the city code.
						if (ctype.length() == 7) {
							// 7 位分类码去掉首位
							result.setCityCode(ctype.substring(1));
						}
					} else if (tagName.equalsIgnoreCase("ADDR")) {
						province = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("TEL")) {
						time = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("RESUME")) {
						busId = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PERMANENTID")) {
						lineOrStation = xmlParser.nextText();
					} else if (tagName.equalsIgnoreCase("PRIORITY")) {
						try {
							priority = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							priority = 0;
						}
					} else if (tagName.equalsIgnoreCase("AREACODE")) {
						try {
							regionID = Integer.parseInt(xmlParser.nextText());
						} catch (Exception e) {
							e.printStackTrace();
							regionID = -1;
						}
					} else if (tagName.equalsIgnoreCase("XY")) {
						String pTemp = xmlParser.nextText();
						if (pTemp != null && !pTemp.equals("")) {
							int index = pTemp.indexOf("(");
							pTemp = pTemp.substring(index + 1, pTemp
									.indexOf(")"));
							String value[] = pTemp.split(" ");
							xPoint = (int) (Double.parseDouble(value[0]) * 3.6E6);
							yPoint = (int) (Double.parseDouble(value[1]) * 3.6E6);
						}
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					if (tagName.equals("POINT")) {
						float[] distances = new float[] { (float) -1.0 };
						// 有参考点时计算距离
						if (geoPoint != null) {
							// Latitude comes first for distanceBetween, so y and then x are
							// divided back to degrees. The distance stays -1 and is not applied
							// when geoPoint is null.
							Location.distanceBetween(geoPoint.y / 3600000.0,
									geoPoint.x / 3600000.0, yPoint / 3600000.0,
									xPoint / 3600000.0, distances);
						}
						PoiBase poiInfo = new PoiBase(name, province, time,
								xPoint, yPoint);
						poiInfo.cgID = elgType;
						poiInfo.nPicId = elgId;
						poiInfo.restaurantId = busId;
						poiInfo.permanentid = lineOrStation;
						poiInfo.type = priority;
						poiInfo.ac = regionID;
						if (distances[0] != -1) {
							poiInfo.distance = (int) distances[0];
						}
						// 存入结果列表
						placeList.add(poiInfo);
						// lineOrStation, priority and regionID are not reset and carry over to a
						// following POINT that omits those tags.
						xPoint = 0;
						yPoint = 0;
						elgId = 0;
						elgType = 0;
						name = "";
						province = "";
						time = "";
						busId = null;
					}
					break;
				}
				// 获取下一个事件
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning from the catch still runs the finally block, so the stream is closed on
			// failure as well as on success.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
}
