/*
 * Runs a nearby search around TransferData.m_AroundPoi on a background thread and reports through
 * a Handler by message code. The constructor posts 513. run queries by category code, or by name
 * when the code is null, and parses the XML reply into PoiResult entries. It then posts 531 with
 * 89 if no stream was obtained, 531 with 11 if nothing was parsed, or 517 with the list, and
 * finally 514. Stop clears isShow and posts 514 itself, which suppresses all of those result
 * messages.
 */
package com.evleria.poi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evleria.Constant;
import com.evleria.data.TransferData;
import com.evleria.pubobj.PoiResult;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.NetTool;
import com.evleria.tools.PullXMLReader;
import com.evleria.update.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AroundNetSearchThread extends Thread {

	private String typeCode = null;
	private String typeName;
	private Handler handler = null;
	public boolean isShow = true;
	private InputStream m_is = null;
	private Activity act;

	public AroundNetSearchThread(Handler handler, Activity act, String code,
			String name) {
		this.handler = handler;
		this.act = act;
		this.typeCode = code;
		this.typeName = name;
		handler.sendEmptyMessage(513);
	}

	public void Stop() {
		OnStop();
	}

	public void OnStop() {
		isShow = false;
		handler.sendEmptyMessage(514);
	}

	@Override
	public void run() {
		// The coordinates are divided by 3600000.0 to give the lon and lat values; for example, x
		// = 419760000 gives 116.6. The radius is fixed at 10000.
		if (typeCode != null) {
			NetTool t = new NetTool();
			m_is = t
					.getInputStream(Constant.domain_poi_around_server
							+ "/SearchServlet?service=6&lon="
							+ (TransferData.m_AroundPoi.x / 3600000.0)
							+ "&lat="
							+ (TransferData.m_AroundPoi.y / 3600000.0)
							+ "&radius="
							+ 10000 + "&osa=" + typeCode);
		} else {
			// The name is sent GBK-encoded with the IMSI and offset 0. Any failure here is only
			// logged and leaves m_is null, which later produces 531 with 89.
			try {
				NetTool t = new NetTool();
				Utils tools = new Utils(act);
				m_is = t.getInputStream(Constant.domain_poi_around_server
						+ "/SearchServlet?service=6&lon="
						+ (TransferData.m_AroundPoi.x / 3600000.0)
						+ "&lat="
						+ (TransferData.m_AroundPoi.y / 3600000.0)
						+ "&radius=" + 10000 + "&offset=0" + "&name="
						+ URLEncoder.encode(typeName, "gbk") + "&imsi="
						+ tools.GetImsi());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		ArrayList<PoiResult> poiList = new ArrayList<PoiResult>();
		if (m_is != null) {
			ArrayList<PoiBase> poiBaseList = PullXMLReader.readAroundXML(m_is,
					TransferData.m_AroundPoi);
			if (poiBaseList != null) {
				for (int i = 0; i < poiBaseList.size(); i++) {
					if (poiBaseList.get(i) != null) {
						PoiResult poiAround = new PoiResult(poiBaseList.get(i),
								poiBaseList.get(i).distance);
						poiList.add(poiAround);
					}

				}
			}
			// m_is keeps its reference after close, so the check below can still tell a failed
			// connection from an empty result.
			try {
				m_is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (isShow) {
			if (m_is == null) {
				Message message = handler
						.obtainMessage(531, Integer.valueOf(89));
				handler.sendMessage(message);
			} else {
				if (poiList.size() == 0) {
					Message message = handler.obtainMessage(531,
							Integer.valueOf(11));
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(517, poiList);
					handler.sendMessage(message);
				}
			}
			handler.sendEmptyMessage(514);
		}
	}

}
