/*
 * Parses UTF-8 XML responses with Android's pull parser into bus stations, bus routes, grouped bus
 * plans, restaurant images, one restaurant's details and nearby points. Each static method walks
 * parser events until END_DOCUMENT: a record's start tag creates an object, child tags fill it
 * from their text through nextText, and the record's end tag appends it to the result. Coordinates
 * arrive in degrees and are stored as ints scaled by 3,600,000. On success the stream is closed
 * and the result returned; any exception prints its stack trace and the method returns null. Route
 * stop parsing draws ids from the map controller's shared counter.
 */
package com.evleria.tools;

import android.location.Location;
import android.util.Xml;

import com.evleria.NaviManager;
import com.evleria.maplet.MapCoordinate;
import com.evleria.pubobj.BusRoute;
import com.evleria.pubobj.BusStation;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiDepthImageInfo;
import com.evleria.pubobj.PoiDepthRestaurantInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Has only static parsers and no fields, so each call keeps all of its parsing state in locals.
 */
public class PullXMLReader {
    /**
     * Collects one BusStation per routeno element; the record tag is matched case-sensitively,
     * while field tags ignore case. The vector is created at START_DOCUMENT, so a well-formed
     * document with no routeno returns an empty vector, not null. Non-numeric busid, stationid,
     * station_x or station_y text throws, and the whole call then returns null.
     */
    public static Vector<BusStation> getStationList(InputStream inStream){
    	Vector<BusStation> vecStation = null;
    	BusStation	busstation = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						vecStation = new Vector<BusStation>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("errid")) {
							if(!parser.nextText().equals("0")){
							}
						}else if (name.equals("routeno")) {
							// A fresh object per routeno keeps one record's fields from carrying
							// into the next; field tags rely on an earlier routeno having created
							// it.
							busstation = new BusStation();
						}else if (name.equalsIgnoreCase("busid")) {
							busstation.setM_nBusId(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("busname")) {
							busstation.setM_strBusName(parser.nextText());
						}else if (name.equalsIgnoreCase("stationname")) {
							busstation.setM_strStationName(parser.nextText());
						}else if (name.equalsIgnoreCase("station_x")) {
							busstation.setM_dblX(Double.parseDouble(parser.nextText()));
						}else if (name.equalsIgnoreCase("station_y")) {
							busstation.setM_dblY(Double.parseDouble(parser.nextText()));
						}else if (name.equalsIgnoreCase("stationid")) {
							busstation.setM_nStationId(Integer.parseInt(parser.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						// Only the closing routeno commits the record, so a station is added after
						// all of its fields have been read.
						if (parser.getName().equals("routeno")) {
							vecStation.add(busstation);
						}
						break;
				}
				eventType = parser.next();
			}
			inStream.close();
			return vecStation;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		}  	
    }
    
    /**
     * Builds BusRoute records from routeno elements, including the drawn line (xys) and the
     * ordered stops (way). Each stop becomes a PoiBase that takes a fresh id from the map
     * controller.
     */
    public static Vector<BusRoute> readXML(InputStream inStream) {
    	Vector<BusRoute> vecRoute = null;
    	BusRoute billboard = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						vecRoute = new Vector<BusRoute>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("errid")) {
							if(!parser.nextText().equals("0")){
							}
						}else if (name.equals("routeno")) {
							billboard = new BusRoute();
						}else if (name.equalsIgnoreCase("busname")) {
							billboard.setM_strBusName(parser.nextText());
						}else if (name.equalsIgnoreCase("busdesc")) {
							billboard.setM_strBusDesc(parser.nextText());
						}else if (name.equalsIgnoreCase("stime")) {
							billboard.setM_nStartTime(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("etime")) {
							billboard.setM_nEndTime(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("price")) {
							billboard.setM_nPrice(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("totalprice")) {
							billboard.setM_nTotalPrice(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("xys")) {
							String linestr = parser.nextText();
							// xys text is a '#'-separated list of "lon,lat" pairs. For example,
							// "116.4,39.9#116.5,39.9" yields two MapCoordinates, the first about
							// (419040000, 143640000).
							StringTokenizer stk = new StringTokenizer(linestr, "#");
							Vector<MapCoordinate> vecPoint = new Vector<MapCoordinate>();
							String tmp;
							while(stk.hasMoreTokens()){
								tmp = stk.nextToken();
								MapCoordinate mc = new MapCoordinate();
								// degrees to map units (1/3600000 of a degree)
								mc.x = (int) (Double.parseDouble(tmp.substring(0, tmp.indexOf(",")))*3600*1000);
								// y is everything after the first comma, so each pair must contain
								// exactly one comma.
								mc.y = (int) (Double.parseDouble(tmp.substring(tmp.indexOf(",") + 1))*3600*1000);
								vecPoint.add(mc);
							}
							billboard.setM_vecPoint(vecPoint);
						}else if (name.equalsIgnoreCase("way")) {
							String linestr = parser.nextText();
							// StringTokenizer treats '-' and '>' as separate delimiter characters
							// rather than as a two-character arrow. A stop segment therefore ends
							// at either character, and runs of them, such as "->", collapse into a
							// single split.
							StringTokenizer stk = new StringTokenizer(linestr, "->");
							Vector<PoiBase> vecPoi = new Vector<PoiBase>();
							String tmp;
							String poiName;
							int x;
							int y;
							int id;
							while(stk.hasMoreTokens()){
								tmp = stk.nextToken();
								// Each segment is "name#lon,lat": the name runs up to '#', x lies
								// between '#' and ',', and y follows ','. For example,
								// "Gate#116.4,39.9" gives the name "Gate", x about 419040000 and y
								// about 143640000.
								poiName = tmp.substring(0, tmp.indexOf("#"));
								x = (int) (Double.parseDouble(tmp.substring(tmp.indexOf("#") + 1, tmp.indexOf(",")))*3600*1000);
								y = (int) (Double.parseDouble(tmp.substring(tmp.indexOf(",") + 1))*3600*1000);
								// Reads the controller's next id and stores id + 1 back, so each
								// stop consumes one id from the shared counter; the read must come
								// before the write.
								id = NaviManager.getInstance().getMapController().getNextId();
								NaviManager.getInstance().getMapController().setNextId(id + 1);
								vecPoi.add(new PoiBase(poiName, null, null, x, y, id));
							}
							billboard.setM_vecStation(vecPoi);
						}else if (name.equalsIgnoreCase("busid")) {
							billboard.setM_nBusId(Integer.parseInt(parser.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						// Routes are committed on the closing routeno, after the xys and way lists
						// have been attached.
						if (parser.getName().equals("routeno")) {
							vecRoute.add(billboard);
						}
						break;
				}
				eventType = parser.next();
			}
			inStream.close();
			return vecRoute;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		} 
    }
    
    /**
     * Returns one inner vector per routeno, each holding the BusRoute legs whose busroute elements
     * close inside it. The froute counter nfrout changes how the next busroute and xys tags are
     * handled.
     */
    public static Vector<Vector<BusRoute>> readBusPlanXML(InputStream inStream) {
    	Vector<Vector<BusRoute>> vecRoutes = null;
    	Vector<BusRoute> vecRoute = null;
    	BusRoute billboard = null;
    	// Counts froute tags seen since the last xys; 0 means legs are parsed normally.
    	int nfrout = 0;
    	
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						vecRoutes = new Vector<Vector<BusRoute>>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("errid")) {
							if(!parser.nextText().equals("0")){
								// A non-zero errid drops the result vector. Adding a later group
								// to the null vector throws into the catch, which returns null;
								// with no later group the loop returns null directly. The caller
								// gets null either way.
								vecRoutes = null;
							}
						}else if (name.equals("routeno")) {
							vecRoute = new Vector<BusRoute>();
						}else if (name.equals("froute")) {
							nfrout++;
						}else if (name.equals("busroute")) {
							// With exactly one froute pending, a busroute start keeps the current
							// BusRoute, so the following field tags write into that existing
							// object. With none, or two or more pending, a new leg starts. For
							// example, froute followed by busroute leaves nfrout at 1 and creates
							// no new object.
							if((nfrout == 0) || (nfrout > 1)){
								billboard = new BusRoute();
							}
						}else if (name.equalsIgnoreCase("busname")) {
							billboard.setM_strBusName(parser.nextText());
						}else if (name.equalsIgnoreCase("xys")) {
							// Any pending froute makes this xys reset the counter to 0 and leave
							// its text unread. Points are parsed only when no froute is pending.
							if((nfrout) >= 1){
								nfrout = 0;
							}else if(nfrout == 0){
								String linestr = parser.nextText();
								// Plan points are separated by '$' instead of '#', and each is
								// still "lon,lat" scaled by 3,600,000.
								StringTokenizer stk = new StringTokenizer(linestr, "$");
								Vector<MapCoordinate> vecPoint = new Vector<MapCoordinate>();
								String tmp;
								while(stk.hasMoreTokens()){
									tmp = stk.nextToken();
									MapCoordinate mc = new MapCoordinate();
									mc.x = (int) (Double.parseDouble(tmp.substring(0, tmp.indexOf(",")))*3600*1000);
									mc.y = (int) (Double.parseDouble(tmp.substring(tmp.indexOf(",") + 1))*3600*1000);
									vecPoint.add(mc);
								}
								billboard.setM_vecPoint(vecPoint);
							}
						}else if (name.equalsIgnoreCase("buscnt")) {
							billboard.setM_nBusCnt(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("busdesc")) {
							billboard.setM_strBusDesc(parser.nextText());
						}else if (name.equalsIgnoreCase("stime")) {
							billboard.setM_nStartTime(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("etime")) {
							billboard.setM_nEndTime(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("price")) {
							billboard.setM_nPrice(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("totalprice")) {
							billboard.setM_nTotalPrice(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("busid")) {
							billboard.setM_nBusId(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("up")) {
							billboard.setM_strBusUpName(parser.nextText());
						}else if (name.equalsIgnoreCase("upid")) {
							billboard.setM_nBusUpId(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("upx")) {
							// upx and upy arrive as separate tags, so each call passes -1 for the
							// axis it does not carry; downx and downy below work the same way.
							billboard.setM_upPoint(Float.parseFloat(parser.nextText()), -1);
						}else if (name.equalsIgnoreCase("upy")) {
							billboard.setM_upPoint(-1, Float.parseFloat(parser.nextText()));
						}else if (name.equalsIgnoreCase("down")) {
							billboard.setM_strBusDownName(parser.nextText());
						}else if (name.equalsIgnoreCase("downid")) {
							billboard.setM_nBusDownId(Integer.parseInt(parser.nextText()));
						}else if (name.equalsIgnoreCase("downx")) {
							billboard.setM_downPoint(Float.parseFloat(parser.nextText()), -1);
						}else if (name.equalsIgnoreCase("downy")) {
							billboard.setM_downPoint(-1, Float.parseFloat(parser.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						// A busroute end commits a leg to the current group and a routeno end
						// commits the group, so each group is added after all of its legs.
						if (parser.getName().equals("busroute")) {
							vecRoute.add(billboard);
						}
						if (parser.getName().equals("routeno")) {
							vecRoutes.add(vecRoute);
						}
						break;
				}
				eventType = parser.next();
			}
			inStream.close();
			return vecRoutes;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		} 
    }
    
	/**
	 * Collects one PoiDepthImageInfo per item element, matched case-sensitively, holding its image
	 * name and up to three integer ids.
	 */
	public static Vector<PoiDepthImageInfo> readRestaurantImageXML(InputStream inStream) {
		Vector<PoiDepthImageInfo> vecResLstInfo = null;
		PoiDepthImageInfo resInfo = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					vecResLstInfo = new Vector<PoiDepthImageInfo>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("errid")) {
						if (!parser.nextText().equals("0")) {
						}
					} else if (name.equals("item")) {
						resInfo = new PoiDepthImageInfo();
					} else if (name.equalsIgnoreCase("imageName")) {
						resInfo.setImageName(parser.nextText());
					} else if (name.equalsIgnoreCase("imageAbbrId")) {
						String temp = parser.nextText();
						// Empty id text skips the setter, so Integer.parseInt never receives an
						// empty string; non-numeric text still throws and makes the whole result
						// null.
						if(temp != null && !temp.equals("")){
							resInfo.setImageAbbrId(Integer.parseInt(temp));
						}
					} else if (name.equalsIgnoreCase("imageFullId")) {
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							resInfo.setImageFullId(Integer.parseInt(temp));
						}
					} else if (name.equalsIgnoreCase("imageId")) {
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							resInfo.setImageId(Integer.parseInt(temp));
						}
					} 
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("item")) {
						vecResLstInfo.add(resInfo);
					}
					break;
				}
				eventType = parser.next();
			}

			inStream.close();
			return vecResLstInfo;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		}
	}
    
    
	/**
	 * Returns a single PoiDepthRestaurantInfo, created when RestaurantDetailInfo starts; with no
	 * such element the result stays null. A second RestaurantDetailInfo replaces the first object,
	 * since nothing stores the earlier one. Nothing happens at START_DOCUMENT or at the closing
	 * tag, so the object is returned as last filled.
	 */
	public static PoiDepthRestaurantInfo readRestaurantXML(InputStream inStream) {
		PoiDepthRestaurantInfo res = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("errid")) {
						if (!parser.nextText().equals("0")) {
						}
					} else if (name.equals("RestaurantDetailInfo")) {
						res = new PoiDepthRestaurantInfo();
					} else if (name.equalsIgnoreCase("address")) {
						res.setAddress(parser.nextText());
					} else if (name.equalsIgnoreCase("bookTel")) {
						res.setBookTel(parser.nextText());
					} else if (name.equalsIgnoreCase("imageAbbrId")) {
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							res.setImageAbbrId(Integer.parseInt(temp));
						}
					} else if (name.equalsIgnoreCase("cuisineFirstName")) {
						res.setCuisineFirstName(parser.nextText());
					} else if (name.equalsIgnoreCase("cuisineSecondName")) {
						res.setCuisineSecondName(parser.nextText());
					} else if (name.equalsIgnoreCase("recommendValue")) {
						// recommendValue is parsed as a double and the other optional numbers as
						// ints, each skipped when its text is empty.
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							res.setRecommendValue(Double.parseDouble(temp));
						}
					} else if (name.equalsIgnoreCase("lowAvgCost")) {
						// lowAvgCost, like the area, room and seat fields below, is stored as raw
						// text without parsing, so any content is accepted.
						res.setLowAvgCost(parser.nextText());
					} else if (name.equalsIgnoreCase("isSupportCard")) {
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							res.setIsSupportCard(Integer.parseInt(temp));
						}
					} else if (name.equalsIgnoreCase("isParking")) {
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							res.setIsParking(Integer.parseInt(temp));
						}
					} else if (name.equalsIgnoreCase("isReserveRoom")) {
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							res.setIsReserveRoom(Integer.parseInt(temp));
						}
					} else if (name.equalsIgnoreCase("specialty")) {
						res.setSpecialty(parser.nextText());
					} else if (name.equalsIgnoreCase("businessTime")) {
						res.setBusinessTime(parser.nextText());
					} else if (name.equalsIgnoreCase("aliasName")) {
						// The aliasName tag feeds setEngName.
						res.setEngName(parser.nextText());
					} else if (name.equalsIgnoreCase("introduce")) {
						res.setIntroduce(parser.nextText());
					} else if (name.equalsIgnoreCase("environment")) {
						res.setEnvironment(parser.nextText());
					} else if (name.equalsIgnoreCase("facility")) {
						res.setFacility(parser.nextText());
					} else if (name.equalsIgnoreCase("flavour")) {
						res.setFlavour(parser.nextText());
					} else if (name.equalsIgnoreCase("businessAreaName")) {
						res.setBusinessAreaName(parser.nextText());
					} else if (name.equalsIgnoreCase("landmark")) {
						res.setLandmark(parser.nextText());
					} else if (name.equalsIgnoreCase("trafficRoute")) {
						res.setTrafficRoute(parser.nextText());
					} else if (name.equalsIgnoreCase("crossRoad")) {
						res.setCrossRoad(parser.nextText());
					} else if (name.equalsIgnoreCase("parkingDesc")) {
						res.setParkingDesc(parser.nextText());
					} else if (name.equalsIgnoreCase("businessAcreage")) {
						res.setBusinessAcreage(parser.nextText());
					} else if (name.equalsIgnoreCase("reserveRoomNum")) {
						res.setReserveRoomNum(parser.nextText());
					} else if (name.equalsIgnoreCase("hallSeatNum")) {
						res.setHallSeatNum(parser.nextText());
					} else if (name.equalsIgnoreCase("totalSeatNum")) {
						res.setTotalSeatNum(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("RestaurantDetailInfo")) {
						
					}
					break;
				}
				eventType = parser.next();
			}
			inStream.close();
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		}
	}
    
	/**
	 * Turns each POINT element into a PoiBase. When poiBase is given, it also records each point's
	 * straight-line distance in metres from poiBase via Location.distanceBetween. Field values are
	 * buffered in locals and become an object only at the POINT end tag.
	 */
	public static ArrayList<PoiBase> readAroundXML(InputStream inStream, PoiBase poiBase) {
		ArrayList<PoiBase> vecPoihandle = null;
		PoiBase poiHandle;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			
			// Per-point buffers are reset after each POINT, so a point missing a tag gets these
			// defaults rather than the previous point's values. tel is never filled from the XML,
			// so it stays empty.
			String poiname = "";
			int x = 0;
			int y = 0;
			String addr = "";
			String tel = "";
			int cgID = 0;
			String restaurantId = null;
			int pid =0;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					vecPoihandle = new ArrayList<PoiBase>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("errid")) {
						String errid = parser.nextText();
						if (!errid.equals("0")) {
						}
					} else if (name.equals("POINT")) {

					} else if (name.equalsIgnoreCase("ID")) {
						String temp =  parser.nextText();
						if(temp != null && !temp.equals("")){
							pid = Integer.parseInt(temp);
						}
					} else if (name.equalsIgnoreCase("CNAME")) {
						poiname = parser.nextText();
					} else if (name.equalsIgnoreCase("OTYPE")) {
						String temp = parser.nextText();
						if(temp != null && !temp.equals("")){
							cgID = Integer.parseInt(temp);
						}
					} else if (name.equalsIgnoreCase("ADDR")) {
						addr = parser.nextText();
					} else if (name.equalsIgnoreCase("RESUME")) {
						restaurantId = parser.nextText();
					} else if (name.equalsIgnoreCase("XY")) {
						String XY = parser.nextText();
						if (XY != null && !XY.equals("")) {
							// XY holds two numbers in parentheses separated by one space, x first.
							// For example, "(116.4 39.9)" gives x about 419040000 and y about
							// 143640000. Text without both parentheses throws, and the whole list
							// becomes null.
							String s = XY.substring(XY.indexOf("(") + 1, XY
									.indexOf(")"));
							String[] str = s.split(" ");
							x = (int) (Double.parseDouble(str[0]) * 3600 * 1000);
							y = (int) (Double.parseDouble(str[1]) * 3600 * 1000);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("POINT")) {
						// -1 marks "no distance". It stays -1 when poiBase is null, and the
						// distance field is then left unset.
						float[] fResult = { -1 };
						if (poiBase != null) {
							// distanceBetween takes latitude before longitude, so y is converted
							// back to degrees first: 143640000 / 3600000.0 = 39.9. The result in
							// metres goes into fResult[0].
							Location.distanceBetween(poiBase.y / 3600000.0,
									poiBase.x / 3600000.0, y / 3600000.0, x / 3600000.0, fResult);
						}
						poiHandle = new PoiBase(poiname, addr, tel, x, y);
						poiHandle.cgID = cgID;
						poiHandle.nPicId = pid;
						poiHandle.restaurantId = restaurantId;
						// The int cast drops fractional metres, so 152.8 becomes 152.
						if (fResult[0] != -1)
							poiHandle.distance = (int) fResult[0];
						vecPoihandle.add(poiHandle);

						poiname = "";
						x = 0;
						y = 0;
						addr = "";
						tel = "";
						cgID = 0;
						restaurantId = null;
						pid = 0;
					}
					break;
				}
				eventType = parser.next();
			}

			inStream.close();
			return vecPoihandle;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		}
	}


}
