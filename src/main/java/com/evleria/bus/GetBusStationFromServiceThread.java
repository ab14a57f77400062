/*
 * Fetches the stations along a bus line on a background thread into TransferData.m_vecBusStation.
 * Progress goes to the handler: 513 on construction, then 1793 for a non-empty list, 1794 for an
 * empty or null one, or 532 when no stream opens, followed by 514.
 */
package com.evleria.bus;

import android.os.Handler;
import android.util.Log;

import com.evleria.base.BaseThread;
import com.evleria.data.TransferData;
import com.evleria.tools.NetTool;
import com.evleria.tools.PullXMLReader;

import java.io.InputStream;

//线程下载线路途经的所有站点
public class GetBusStationFromServiceThread extends BaseThread{
	//消息机制
	private Handler m_oHandler = null;
	public boolean isShow = true;
	private String m_strUrl;

	//数据下载线程构造函数
	public GetBusStationFromServiceThread(Handler handler, String strUrl) {
		super();
		m_oHandler = handler;
		m_strUrl = strUrl;

		//进度条，显示正在计算
		handler.sendEmptyMessage(513);
	}

	public void Stop(){
		isShow = false;
		m_oHandler.sendEmptyMessage(514);
	}

	public void run() {
		NetTool t = new NetTool();
		InputStream is = t.getInputStream(m_strUrl);
		Log.d("ding",m_strUrl);
		// Checking right after connecting means a Stop during the connection skips parsing as well
		// as every message.
		if(!isShow)
		{
			t.closeConn();
			return;
		}
		if (is == null){
			if(!isShow){			
				t.closeConn();
				return;
			}
			m_oHandler.sendEmptyMessage(532);
		}else {
			TransferData.m_vecBusStation = PullXMLReader.getStationList(is);
			if(!isShow){
				t.closeConn();
				return;
			}
			if(TransferData.m_vecBusStation != null && !TransferData.m_vecBusStation.isEmpty())
				m_oHandler.sendEmptyMessage(1793);
			else
				m_oHandler.sendEmptyMessage(1794);
		}
		t.closeConn();
		if(isShow)
			m_oHandler.sendEmptyMessage(514);			
	}
}
