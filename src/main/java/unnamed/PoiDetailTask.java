/*
 * Fetches detail data for AppState.homePoi on its own thread and writes chosen fields back into
 * that same object. run builds the query from the point's coordinates and name, opens the stream
 * and passes it to parsePoi, while a timer set at the start races the request. The timeout path
 * and the finish path each post only while cancelled is still false, then set it; cancel() sets it
 * first so neither posts. The handler gets MSG_EMPTY on finish or failure and MSG_TIMEOUT after
 * 6000 ms.
 */
package unnamed;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class PoiDetailTask extends Thread {

	public static final int MSG_EMPTY = 0;

	private Timer timer;
	public boolean cancelled = false;
	public static final int MSG_TIMEOUT = -1;

	private Handler handler = null;

	public PoiDetailTask(Handler handler) {
		this.handler = handler;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		// This early exit posts MSG_EMPTY without checking cancelled and before any timer exists.
		if (AppState.homePoi == null) {
			handler.sendEmptyMessage(MSG_EMPTY);
			return;
		}
		
		this.timer = new Timer();
		this.timer
				.schedule(new TimerTask() {
					@Override
					public void run() {
						if (!cancelled) {
							handler.sendEmptyMessage(MSG_TIMEOUT);
							cancelled = true;
						}
					}
				}, 6000);

		InputStream is = null;
		try {
			// 1.构造URL
			StringBuffer url = new StringBuffer();
			// Coordinates are held scaled by 3600000, the factor parsePoi multiplies XY by, so x =
			// 432000000 is sent as 120.0. The name is URL-encoded as GBK.
			url.append(ServerUrls.getInstance().getPoiDetailServer())
					.append("&lon=")
					.append(AppState.homePoi.x / 3600000d)
					.append("&lat=")
					.append(AppState.homePoi.y / 3600000d).append("&name=")
					.append(URLEncoder.encode(AppState.homePoi.name, "gbk"));

			is = HttpHelper.openStream(url.toString());
			parsePoi(is, AppState.homePoi);

		} catch (Exception e) {
			// Network and encoding failures are only printed and the run still ends with
			// MSG_EMPTY, so the message alone does not tell success from failure.
			e.printStackTrace();
		}

		if (!cancelled) {
			cancelled = true;

			// 通知调用者
			handler.sendEmptyMessage(MSG_EMPTY);
		}
	}

	/**
	 * Collects child element values and, at the first POINT end tag, copies them onto poi and
	 * returns. If no POINT closes, poi is left untouched, and the address is applied only when poi
	 * has none yet.
	 */
	private void parsePoi(InputStream inputStream, PoiBase poi) {
		XmlPullParser parser = Xml.newPullParser();
		int id = 0;
		String name = null;
		String address = "";
		int lon = 0;
		int lat = 0;
		String tel = "";
		String resume = null;
		String permanentid = null;
		int CGId = 0;
		int priority = 0;
		int areacode = -1;
		String ctype = "";

		try {
			parser.setInput(inputStream, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tag = null;
				switch (event) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase("errid")) {
						String code = parser.nextText();
						if (code.equals("0")) {
						}
					} else if (tag.equals("POINT")) {
						
					} else if (tag.equalsIgnoreCase("ID")) {
						String strId = parser.nextText();
						if (strId != null && !strId.equals("")) {
							// A non-numeric ID or OTYPE throws out to the outer catch, which ends
							// parsing before anything is written to poi, whereas PRIORITY and
							// AREACODE fall back to 0 and -1 on their own.
							id = Integer.parseInt(strId);
						}
					} else if (tag.equalsIgnoreCase("CNAME")) {
						name = parser.nextText();
					} else if (tag.equalsIgnoreCase("OTYPE")) {
						String type = parser.nextText();
						if (type != null && !type.equals("")) {
							CGId = Integer.parseInt(type);
						}
					} else if (tag.equalsIgnoreCase("CTYPE")) {
						ctype = parser.nextText();
					} else if (tag.equalsIgnoreCase("ADDR")) {
						address = parser.nextText();
					} else if (tag.equalsIgnoreCase("TEL")) {
						tel = parser.nextText();
					} else if (tag.equalsIgnoreCase("RESUME")) {
						resume = parser.nextText();
					} else if (tag.equalsIgnoreCase("PERMANENTID")) {
						permanentid = parser.nextText();
					} else if (tag.equalsIgnoreCase("PRIORITY")) {
						try {
							String priroTemp = parser.nextText();
							priority = Integer.parseInt(priroTemp);
						} catch (Exception e) {
							priority = 0;
							e.printStackTrace();
						}

					} else if (tag.equalsIgnoreCase("AREACODE")) {
						try {
							String areaCodeStr = parser.nextText();
							areacode = Integer.parseInt(areaCodeStr);
						} catch (Exception e) {
							areacode = -1;
							e.printStackTrace();
						}

					} else if (tag.equalsIgnoreCase("XY")) {
						String strXY = parser.nextText();
						if (strXY != null && !strXY.equals("")) {
							strXY = strXY.substring(strXY.indexOf("(") + 1,
									strXY.indexOf(")"));
							String[] xyTemp = strXY.split(" ");
							lon = (int) (Double.parseDouble(xyTemp[0]) * 3600000);
							lat = (int) (Double.parseDouble(xyTemp[1]) * 3600000);
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.equals("POINT")) {
						poi.cgID = CGId;
						if (TextUtils.isEmpty(poi.address)) {
							poi.address = address;
						}

						poi.cgID = CGId;
						poi.nPicId = id;
						poi.restaurantId = resume;
						poi.permanentid = permanentid;
						poi.type = priority;
						poi.ac = areacode;
						poi.ctype = ctype;
						return;
					}
					break;
				}
				event = parser.next();
			}

			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
