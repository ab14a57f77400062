/*
 * Runs one nearby POI query against the server on a background thread and reports the outcome to
 * the given Handler by message codes. Construction locks the activity to its current orientation
 * and posts 103; OnStop, also reached through Stop, clears isShow, posts 4 and restores the saved
 * orientation. run builds the request from the current POI, the radius index and either a category
 * code or a keyword, and splits the reply into AroundPoi objects. If isShow is still set, it posts
 * 7 with the list, or 8 or 2 when the list is empty, followed by 4.
 */
package com.evleria.navi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.PoiBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

/***
 * 周边POI搜索线程
 */
public class AroundNetSearchThread extends Thread {

	private String typeKey = null;
	private int[] typeCode = null;
	private Handler handler = null;
	/**
	 * run checks this only after the request returns, so OnStop during a request suppresses the
	 * result messages but not the request itself.
	 */
	public boolean isShow = true;
	private Activity act;
	private String response = null;
	/* 记录方向 */
	private int m_oldOri = -1;
	/**
	 * True while no lock is in effect; stops OnStop from restoring twice.
	 */
	private boolean m_bReset = true;

	private String typeName;

	/***
	 * 构造函数
	 */
	public AroundNetSearchThread(Handler handler, Activity act, String typeKey, int[] typeCode, String typeName) {
		this.handler = handler;
		this.act = act;
		this.typeKey = typeKey;
		this.typeCode = typeCode;
		this.typeName = typeName;

		// A new instance always has m_bReset true here, so each thread object pins the orientation
		// the screen has now.
		if (m_bReset) {
			m_oldOri = act.getRequestedOrientation();
			if (act
					.getApplicationContext()
					.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				act
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			m_bReset = false;
		}

		// 绘制进度条
		handler.sendEmptyMessage(103);

	}

	public void Stop() {
		OnStop();
	}

	public void OnStop() {
		isShow = false;

		handler.sendEmptyMessage(4);

		// 重置屏幕横竖屏
		if (!m_bReset) {
			act.setRequestedOrientation(m_oldOri);
			m_bReset = true;
		}

	}

	/**
	 * 1.根据当前定位点数据
	 * 2.发送请求（包含有查询关键字）
	 * 3.解析结果，将结果封装成PoiBase对象
	 * 4.将第三步的对象存入ArrayList中
	 * 5.消息发送，传递第四步的ArrayList
	 */
	public void run() {

		Tool t = new Tool();
	
		// A category code sends ID=32 with CS set to typeCode[0]; otherwise the keyword goes as
		// QS, UTF-8 URL-encoded, with ID=33. Coordinates are divided by 3600000, so x = 419400000
		// is sent as 116.5.
		if (typeCode != null) {
			response = t.getInput(new StringBuffer()
					.append(Constant.domain_enavi_server).append(
							"telecomnavi/PoiSearchSv?ID=32&CX=").append(
							MainInfo.GetInstance().getPoi().x / 3600000d)
					.append("&CY=")
					.append(MainInfo.GetInstance().getPoi().y / 3600000d)
					.append("&CS=").append(typeCode[0]).append("&RG=").append(
							Constant.DISTANCEVALLIST[Constant.distance_idx])
					.append("&DV=1001").toString());
		} else {
			// Any failure here leaves response null, which leads to the empty-result messages
			// below.
			try {
				response = t.getInput(new StringBuffer()
						.append(Constant.domain_enavi_server).append(
								"telecomnavi/PoiSearchSv?ID=33&CX=").append(
								MainInfo.GetInstance().getPoi().x / 3600000d)
						.append("&CY=").append(
								MainInfo.GetInstance().getPoi().y / 3600000d)
						.append("&QS=").append(
								URLEncoder.encode(typeKey, "UTF-8")).append(
								"&RG=").append(
								Constant.DISTANCEVALLIST[Constant.distance_idx])
						.append("&DV=1001").toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		ArrayList<AroundPoi> poiList = new ArrayList<AroundPoi>();
		// A blank reply or one starting with error yields no POIs.
		if (response != null && !response.trim().equals("")
				&& !response.startsWith("error")) {
			
			// Records split on '|' and fields on '$', and fields with other prefixes are skipped;
			// CN=Cafe$CX=116.5$CY=40.25$DS=250 gives x 419400000, y 144900000, distance 250, and
			// null address and phone.
			StringTokenizer stk = new StringTokenizer(response, "|");//对返回结果进行第一次解析
			
			while (stk.hasMoreTokens()) {//对返回结果进行第二次解析
				String ele = stk.nextToken();
				StringTokenizer stk_child = new StringTokenizer(ele, "$");
				String name = ""; // poi名称
				int x = 0;
				int y = 0;
				int distance = 0;
				String addr = null;
				String tel = null;
				
				while (stk_child.hasMoreTokens()) {//对返回结果进行第三次解析
					String tmp = stk_child.nextToken();
					if (tmp.startsWith("CN=")) {  //由于返回的字符串里有相应的前缀，如CN代表坐标名称等，故在此做判断，然后将相应的前缀为为空
						name = tmp.substring(3);
					} else if (tmp.startsWith("CX=")) {
						// Coordinates are scaled back by 3600000 and truncated to int; unparsable
						// values become 0.
						try { x = (int) (Double.parseDouble(tmp.substring(3)) * 3600000); } catch (NumberFormatException e) { x = 0; }
					} else if (tmp.startsWith("CY=")) {
						try { y = (int) (Double.parseDouble(tmp.substring(3)) * 3600000); } catch (NumberFormatException e) { y = 0; }
					} else if (tmp.startsWith("DS=")) {
						distance = Integer.parseInt(tmp.substring(3));
					} else if (tmp.startsWith("ADDR=")) {
						addr = tmp.substring(5);
					} else if (tmp.startsWith("TEL=")) {
						tel = tmp.substring(4);
					}
				}


				if (name == null)
					name = typeName;

				poiList.add(new AroundPoi(new PoiBase(name, addr, tel, //将解析后的结果封装成PoiBase对象，然后再封装成AroundPoi，存至ArrayList
						x, y), distance));
			}
		}

		if (isShow) {
			Message message;
			if (response == null || poiList == null || poiList.size() == 0) {
				// With no results, code 8 is sent unless distance_idx is already the last index of
				// DISTANCEVALLIST; with four entries and distance_idx 3, code 2 carrying 23 is
				// sent instead.
				if (Constant.distance_idx != Constant.DISTANCEVALLIST.length - 1) {
					message = handler.obtainMessage(8);
					handler.sendMessage(message);
				} else {
					message = handler.obtainMessage(2, 23);
					handler.sendMessage(message);

				}

			} else {
				if (poiList.size() == 0) {
					if (Constant.distance_idx != Constant.DISTANCEVALLIST.length - 1) {
						message = handler
								.obtainMessage(8);
						handler.sendMessage(message);
					} else {
						message = handler.obtainMessage(2, 23);
						handler.sendMessage(message);

					}

				} else {
					message = handler.obtainMessage(7, poiList);
					handler.sendMessage(message);
				}
			}
			
			handler.sendEmptyMessage(4);
		}
	}
}
