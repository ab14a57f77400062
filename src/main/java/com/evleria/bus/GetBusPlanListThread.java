/*
 * Requests bus transfer plans on a background thread and parses them into
 * TransferData.m_vecsBusPlanRoute. The URL is extended with the user's bus preference and a DV
 * parameter. Results go to the handler: 531 carrying a dialog id for a network error or no result,
 * 517 when plans exist, then 514. The static handleMessageBusList turns those codes into UI for an
 * Activity: 513 shows the progress dialog, 514 dismisses Constant.progressDialog, 517 opens
 * BusPlanActivity, and 531 shows the dialog whose id is in msg.obj. Stop clears isShow, so run
 * sends no further messages.
 */
package com.evleria.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleria.Constant;
import com.evleria.base.EnaviAplication;
import com.evleria.data.TransferData;
import com.evleria.tools.NetTool;
import com.evleria.tools.PullXMLReader;

import java.io.InputStream;

//下载公交方案列表并显示
public class GetBusPlanListThread extends Thread{
	/*
	 * 公交查询获取结果线程
	 */
	private Handler m_oHandler = null;		//消息机制
	private String strUrl;
	public boolean isShow = true;
	
	public GetBusPlanListThread(Activity act, Handler handler, String strUrl){
		super();
		m_oHandler = handler;
		
		//从全局设置中读取公交偏好
		EnaviAplication app = (EnaviAplication)act.getApplicationContext();
		// Setting 12 selects the preference: -1 or 0 gives CHANGE, any other value gives PRSUB.
		// For example, 1 appends "&BS=PRSUB&DV=1001".
		int bus_setting = (Integer)app.getIntSettings().get(12);
		StringBuffer sbf = new StringBuffer();
		sbf.append(strUrl);
		sbf.append("&BS=");
		if(bus_setting == -1 || bus_setting == 0){
			// CHANGE 或 PRSUB(地铁优先)
			sbf.append("CHANGE");
		}else{
			sbf.append("PRSUB");
		}
		
		sbf.append("&DV=1001");
		
		this.strUrl = sbf.toString();
		//进度条，显示正在计算
		handler.sendEmptyMessage(513);
	}
	
    //显示请求公交汽车方案列表
	//显示进度条
	private static final int DIALOG_BASE_BUSLIST = 80;
	//城市目前不支持
	public static final int DIALOG_CITY_NOT_SURPPORT = 81;
	//公交换乘起点终点必须在同一个城市
	public static final int DIALOG_CITY_NOT_IN_ONE_CITY = 82;
	//不存在公交换乘结果
	public static final int DIALOG_BUS_NO_RESULT = 83;
	//网络出错
	public static final int DIALOG_NET_ERROR = 84;
	public static final int DIALOG_POI_SAME = 85;
	public static boolean handleMessageBusList(Message msg, Activity act) {
		boolean ret = true;

		switch (msg.what) {
			case 513:
				// Removing the dialog before showing it makes it get created again instead of
				// reused.
				act.removeDialog(513);
				act.showDialog(513);
				break;
			case 514:
				if(Constant.progressDialog != null){
					Constant.progressDialog.dismiss();
				}
				break;
			case 517:
					//显示列表
					Intent intent = new Intent();
			        intent.setClass(act, BusPlanActivity.class);
			        Bundle bundle = new Bundle();
			        if(msg.obj != null){
			        	bundle.putString("resultValue", msg.obj.toString());
			        }
			        intent.putExtras(bundle);
			        act.startActivityForResult(intent, 0);
				break;
			case 531:
				// msg.obj holds the Integer from obtainMessage; for example, DIALOG_NET_ERROR
				// leads to showDialog(84).
				act.showDialog(Integer.parseInt(msg.obj.toString()));
				break;
			default:
				// Unmatched codes return false so the caller can handle them itself.
				ret = false;
		}

		return ret;
	}
	@Override
	public void run() {
		NetTool t = new NetTool();
		InputStream is = t.getInputStream(strUrl);
		Log.i("dazzling",strUrl);
		if (is == null){
			if(!isShow){
				t.closeConn();
				return;
			}
			m_oHandler.sendMessage(m_oHandler.obtainMessage(
	                531,DIALOG_NET_ERROR));
		}else {
			//获取公交方案列表
			TransferData.m_vecsBusPlanRoute = PullXMLReader.readBusPlanXML(is);
			if(!isShow){
				t.closeConn();
				return;
			}
			if(TransferData.m_vecsBusPlanRoute != null && !TransferData.m_vecsBusPlanRoute.isEmpty())
				m_oHandler.sendEmptyMessage(517);
			else{
				m_oHandler.sendMessage(m_oHandler.obtainMessage(
		                531,DIALOG_BUS_NO_RESULT));
			}
		}
		t.closeConn();
		if(isShow)
			m_oHandler.sendEmptyMessage(514);
		
	}
	public void Stop(){
		isShow = false;
		m_oHandler.sendEmptyMessage(514);
	}
	
	
}
