/*
 * Walks an XML route response with a pull parser. It creates the WalkRouteResult at START_DOCUMENT
 * and fills it from the errid, orv, dnv, xys, flength and errorinfo elements, reading each through
 * nextText. Tag names match case-insensitively. It returns the filled result, or null when the
 * stream is null or any exception occurs, and closes the stream only when parsing reaches the end.
 */
package unnamed;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class RouteXmlParser {

	/**
	 * 通过http返回的inputStream， 得到RouteResult
	 * 
	 * @param is http请求返回的InputStream
	 * @return 返回路径
	 */
	public static WalkRouteResult parseRoute(InputStream is) {
		WalkRouteResult re = null;
		if (is != null) {
			XmlPullParser xml = Xml.newPullParser();
			try {
				WalkRouteResult route = null;
				xml.setInput(is, "utf-8");
				int eventType = xml.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) { // 如果还没到结尾,则继续往下解析
					// nextText moves the parser onto the element's end tag, so the next() below
					// continues after that element.
					String tag = xml.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						route = new WalkRouteResult();
						break;
					case XmlPullParser.START_TAG:
						if (tag.equalsIgnoreCase("errid")) {
							// A non-numeric errid throws, and the whole method then returns null.
							route.errorCode = Integer.parseInt(xml.nextText()); //错误码
							if(route.errorCode==0){	//如果没有错误
								
							}
						}

						if (tag.equalsIgnoreCase("orv")) { // 得到起点
							route.setOrigin(xml.nextText());
						}

						if (tag.equalsIgnoreCase("dnv")) { // 得到目的地
							route.setDestination(xml.nextText());
						}

						if (tag.equalsIgnoreCase("xys")) { // 得到位置点
							route.parsePolyline(xml.nextText());
						}

						if (tag.equalsIgnoreCase("flength")) { // 得到路径的长度。
							route.setLength(Integer.parseInt(xml.nextText()));
						}
						
						if (tag.equalsIgnoreCase("errorinfo")) { 
							route.setErrorInfo(xml.nextText());
						}
						
						break;
						
					case XmlPullParser.END_TAG:
						if (tag.equalsIgnoreCase("orv")) { // 起点结束
						}

						if (tag.equalsIgnoreCase("dnv")) { // 目的地结束
						}

						if (tag.equalsIgnoreCase("xys")) { // 位置点结束
						}
						break;
					default:
						break;
					}

					eventType = xml.next();
				}
				is.close(); // 读完后记得关闭
				re = route;
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return re;
	}

}
