/*
 * Turns a GBK-encoded route XML stream into a RouteResult tree: buses contain segments, segments
 * contain bus items and walking plans, and walking plans contain road infos. parse walks the
 * pull-parser events once. It keeps one current object per level in local variables, fills that
 * object from the text of child tags, and links it to its parent when the closing tag arrives.
 * Most text values pass through toHalfWidth first. Any exception, including a number that fails to
 * parse or a child tag whose parent object was never opened, makes parse return null.
 */
package unnamed;

import android.util.Xml;

import com.evleria.navi.pub.GemoPoint;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("unused")
public class RouteParser {
    
    /**
     * Maps the ideographic space to an ASCII space. It moves characters strictly between U+FF00
     * and U+FF5F down by 65248 to their ASCII forms, so fullwidth 'Ａ' (U+FF21) becomes 'A'
     * (U+0041). All other characters are left as they are, and a null string throws.
     */
    public static String toHalfWidth(String str){
        char[] c=str.toCharArray();
        for(int i=0;i<c.length;i++){
            if(c[i]=='\u3000'){
                c[i]=' ';
            }else if(c[i]>'\uFF00'&&c[i]<'\uFF5F'){
                c[i]=(char) (c[i]-65248);
            }
        }
        return new String(c);
    }
	
	public RouteResult parse(InputStream is){
		if( is == null ) return null;
		RouteResult result = null;
		BusRoute bus = null;
		RouteSegment segment = null;
		BusItem item = null;
		WalkPlan plan = null;
		RouteInfo info = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// The stream is always decoded as GBK, whatever the XML declaration says.
			parser.setInput(is, "GBK");
			int event = parser.getEventType();
			while( event != XmlPullParser.END_DOCUMENT ) {
				// Only START_TAG and END_TAG use name. Text events reach the switch with a null
				// name and are skipped.
				String name = parser.getName();
				switch( event ) {
				case XmlPullParser.START_TAG:
					// The errid text is read and thrown away.
					if( name.equalsIgnoreCase("errid")){
						parser.nextText();
					}
					else if( name.equals("TransferJ") ){
						// Must come before the scalar result tags below. If it is missing, result
						// is null and the first of those tags ends the parse with null.
						result = new RouteResult();
						int attrCount = parser.getAttributeCount();
						for( int i=0;i<attrCount;i++ ){
							String attName = parser.getAttributeName(i);
							if( attName != null && attName.equals("versionname") ){
								result.versionName = parser.getAttributeValue(i);
							}
							else if( attName != null && attName.equals("servername") ){
								result.serverName = parser.getAttributeValue(i);
							}
							else if( attName != null && attName.equals("ver") ){
								result.version = parser.getAttributeValue(i);
							}
						}
					}
					else if( name.equalsIgnoreCase("why") ){
						result.reason = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("count") ){
						result.count = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("cache") ){
						result.cache = Boolean.parseBoolean(parser.nextText());
					}
					else if( name.equalsIgnoreCase("is_night") ){
						result.isNight = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("searchtime") ){
						result.searchTime = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("startPoint") ){
						String latlng = parser.nextText();
						if( latlng != null ){
							String[] coord = latlng.split(",");
							if( coord != null && coord.length == 2 ){
								// The first value is scaled by 3.6E06 and truncated, so "39.9"
								// becomes 143640000. Values above about 596.5 saturate at
								// Integer.MAX_VALUE under Java's double-to-int cast.
								int e6Lat = (int)(Double.parseDouble(coord[0])*3.6E06);
								int e6Lng = (int)(Double.parseDouble(coord[1])*3.6E06);
								result.startPoint = new GemoPoint(e6Lat, e6Lng);
							}
						}
					}
					else if( name.equalsIgnoreCase("endPoint") ){
						String latlng = parser.nextText();
						if( latlng != null ){
							String[] coord = latlng.split(",");
							if( coord != null && coord.length == 2 ){
								int e6Lat = (int)(Double.parseDouble(coord[0])*3.6E06);
								int e6Lng = (int)(Double.parseDouble(coord[1])*3.6E06);
								result.endPoint = new GemoPoint(e6Lat, e6Lng);
							}
						}
					}
					else if( name.equalsIgnoreCase("startEndDis") ){
						result.startEndDistance = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("busList") ){
					}
					else if( name.equalsIgnoreCase("bus") ){
						bus = new BusRoute();
					}
					else if( name.equalsIgnoreCase("expense") ){
						bus.expense = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("expenseTime") ){
						bus.expenseTime = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("allFootLength") ){
						bus.allFootLength = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("endwalk") ){
						plan = new WalkPlan();
					}
					else if( name.equalsIgnoreCase("dir") ){
						plan.dir = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("infolist") ){
					}
					else if( name.equalsIgnoreCase("info") ){
						info = new RouteInfo();
					}
					else if( name.equalsIgnoreCase("main") ){
						info.mainRoad = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("assist") ){
						info.assistRoad = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("road") ){
						info.road = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("distance") ){
						info.distance = toHalfWidth(parser.nextText());
					}
					else if( info != null && name.equalsIgnoreCase("coord") ){
						info.coords = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("footEndLength") ){
						bus.footEndLength = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("footEndTime") ){
						bus.footEndTime = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("endwalkcoord") ){
						bus.endWalkCoord = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("night") ){
						bus.night = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("segmentList") ){
					}
					else if( name.equalsIgnoreCase("Segment") ){
						// Each segment starts with its own BusItem, so item tags written directly
						// inside the segment fill that first item.
						segment = new RouteSegment();
						item = new BusItem();
					}
					else if( name.equalsIgnoreCase("busId") ){
						item.busId = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("busName") ){
						item.busName = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("busType") ){
						item.busType = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("inport") ){
					}
					else if( name.equalsIgnoreCase("name") ){
						segment.name = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("coord") ){
						segment.coord = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("startId") ){
						item.startId = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("startName") ){
						segment.startName = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("endId") ){
						item.endId = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("endName") ){
						segment.endName = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("starttime") ){
						item.startTime = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("endtime") ){
						item.endTime = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("passDepotCount") ){
						item.passDepotCount = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("passDepotId") ){
						item.passDepotId = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("passDepotName") ){
						item.passDepotName = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("driverLength") ){
						item.driverLength = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("driverTime") ){
						item.driverTime = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("footLength") ){
						item.footLength = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("footTime") ){
						item.footTime = Integer.parseInt(parser.nextText());
					}
					else if( name.equalsIgnoreCase("coordinateList") ){
						item.coordinateList = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("passDepotCoordinate") ){
						item.passDepotCoordinate = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("walkcoord") ){
						segment.walkCoord = toHalfWidth(parser.nextText());
					}
					else if( name.equalsIgnoreCase("walk") ){
						plan = new WalkPlan();
					}
					else if( name.equalsIgnoreCase("alterlist") ){
						// On reaching the alternatives list, the segment's own item becomes
						// alterItem, and every following item tag is collected through addItem
						// instead.
						if( item != null ){
							segment.alterItem = item;
							item = null;
						}
					}
					else if( name.equalsIgnoreCase("item") ){
						item = new BusItem();
					}
					break;
				case XmlPullParser.END_TAG:
					if( name.equals("routeno") ){
					}
					else if( name.equalsIgnoreCase("bus") ){
						// Buses are added in document order, and bus is cleared so that a later
						// endwalk is attached to a segment instead.
						result.addBus(bus);
						bus = null;
					}
					else if( name.equalsIgnoreCase("endwalk") ){
						// Inside an open bus, the plan goes to bus.endWalk; outside one, it goes
						// to the current segment.
						if( bus != null ){
							bus.endWalk = plan;
						}
						else if( segment != null ){
							segment.walkPlan = plan;
						}
						plan = null;
					}
					else if( name.equalsIgnoreCase("info") ){
						// Needs an open endwalk or walk. Otherwise plan is null and the parse ends
						// with null.
						plan.addInfo(info);
						info = null;
					}
					else if( name.equalsIgnoreCase("walk") ){
						segment.walkPlan = plan;
						plan = null;
					}
					else if( name.equalsIgnoreCase("item") ){
						segment.addItem(item);
						item = null;
					}
					else if( name.equalsIgnoreCase("Segment") ){
						// A segment without an alterlist keeps its own item as alterItem. segment
						// itself is not cleared, so later tags still reach it.
						if( item != null ){
							segment.alterItem = item;
							item = null;
						}
						bus.addSegment(segment);
					}
					break;
				}
				
				event = parser.next();
			}
			is.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
		return result;
	}
}
