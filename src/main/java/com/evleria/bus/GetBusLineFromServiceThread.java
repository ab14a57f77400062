/*
 * Downloads a bus line list on a background thread and parses it into TransferData.m_vecBusRoute.
 * Progress goes to the handler: 513 on construction, then 517 for a non-empty list, 529 for an
 * empty or null one, or 532 when no stream opens, followed by 514. Stop clears isShow, so run
 * sends nothing more and Stop sends 514 itself.
 */
package com.evleria.bus;

import android.os.Handler;
import android.util.Log;

import com.evleria.base.BaseThread;
import com.evleria.data.TransferData;
import com.evleria.tools.NetTool;
import com.evleria.tools.PullXMLReader;

import java.io.InputStream;

//下载线路列表线程
public class GetBusLineFromServiceThread extends BaseThread{
	//消息机制
	private Handler m_oHandler = null;
	public boolean isShow = true;
	private String m_strUrl;
	
	//数据下载线程构造函数
	public GetBusLineFromServiceThread(Handler handler, String strUrl) {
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
		if (is == null){
			if(!isShow){
				t.closeConn();
				return;
			}
			m_oHandler.sendEmptyMessage(532);
		}else {
			// The parse result is stored even when Stop was called during the download; only the
			// messages are skipped.
			TransferData.m_vecBusRoute = PullXMLReader.readXML(is);
			if(!isShow){
				t.closeConn();
				return;
			}
			if(TransferData.m_vecBusRoute != null && !TransferData.m_vecBusRoute.isEmpty())
				m_oHandler.sendEmptyMessage(517);
			else
				m_oHandler.sendEmptyMessage(529);
		}
		t.closeConn();
		if(isShow)
			m_oHandler.sendEmptyMessage(514);			
	}
}
