/*
 * Runs a background keyword search for points of interest. The constructor locks the activity's
 * orientation and sends message 103. run fetches results for a city code and URL-encoded keyword
 * through Tool.getInput, and show parses the reply into strings posted to the handler. Messages
 * used are 4 after each parse or stop, 2 with 10 for an empty reply, 2 with 6 for no records, and
 * 130 with the list. OnStop clears isShow so a late reply only sends 4, and it restores the saved
 * orientation once, guarded by m_bReset.
 */
package com.evleria.navi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class POINetSearchThread extends Thread {

	private ArrayList<String> list = new ArrayList<String>();
	public boolean isOver = false;
	private String str = null;
	public boolean isShow = true;
	private Handler handler = null;

	private int m_oldOri = -1;	
	/**
	 * True while no orientation is saved; the constructor clears it and OnStop sets it back, so
	 * the restore happens at most once per lock.
	 */
	private boolean m_bReset = true;
	private int citycode;
	private String strKey;
	private Activity act;
	public POINetSearchThread(Handler handler,Activity act,String strKey,int citycode) {
		this.handler = handler;
		this.act = act;
		if (m_bReset)
		{
			// lock the current orientation while the search runs
			m_oldOri = act.getRequestedOrientation();	
			// The current configuration picks the fixed orientation, so the screen does not rotate
			// while the search runs.
			if (act.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
			} else {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			m_bReset = false;
		}
		Message message=handler.obtainMessage(103,act);
		handler.sendMessage(message);
		this.strKey = strKey;
		this.citycode = citycode;
	}

	public void Stop() {
		OnStop();
	}

	public void OnStop() {
		isShow = false;
		handler.sendEmptyMessage(4);
		if (!m_bReset)
		{
			act.setRequestedOrientation(m_oldOri);	
			m_bReset = true;
		}
	}

	@Override
	public void run() {
		Tool t = new Tool();
		try {
			 // Any failure leaves str null, which show reports as message 2 with 10.
			 str =  t.getInput(Constant.domain_enavi_server + "TYUnityService/PoiKeySearch?ID=2007&AC="+citycode+"&QS=" + URLEncoder.encode(strKey,"UTF-8")); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		show();
	}


	
	public void show(){
			// records are separated by '|', fields by '$'
			if(str != null && !str.trim().equals("") && !str.toLowerCase().startsWith("error")){					
				StringTokenizer stk = new StringTokenizer(str,"|");
				while(stk.hasMoreTokens()){
					String ele = stk.nextToken();
					StringTokenizer stk_child = new StringTokenizer(ele,"$");
					String t = "";
					int cx = 0,cy = 0;
					String addr = "";
					String tel = "";
					while(stk_child.hasMoreTokens()){
						String tmp = stk_child.nextToken();
						if(tmp.startsWith("CN=")){
							 t = tmp.substring(3);
						}else if(tmp.startsWith("CX=")){
							tmp = tmp.substring(3);
							// Degrees become thousandths of an arc second: 116.5 × 3600 × 1000 =
							// 419400000; an unparsable value gives 0.
							try { cx = (int) (Double.parseDouble(tmp) * 3600 * 1000); } catch (NumberFormatException e) { cx = 0; }
						}else if(tmp.startsWith("CY=")){
							tmp = tmp.substring(3);
							try { cy = (int) (Double.parseDouble(tmp) * 3600 * 1000); } catch (NumberFormatException e) { cy = 0; }
						}else if(tmp.startsWith("ADDR=")){
							addr = tmp.substring(5);
						}else if(tmp.startsWith("TEL=")){
							tel = tmp.substring(4);
						}
						
					}	
					// Fields missing from a record stay "" or 0, so every record adds one entry
					// shaped name^^cx^^cy^^addr:...^^tel:....
					list.add(t + "^^" + cx + "^^" + cy+"^^" +"addr:" +addr +"^^" + "tel:"+tel);
				}
			}
			// Sent even after OnStop; only the result messages depend on isShow.
			handler.sendEmptyMessage(4);
			if(isShow){
				if(str == null || str.trim().equals("")){
					Message message=handler.obtainMessage(2,Integer.valueOf(10));
					handler.sendMessage(message);
				}else if(list == null || list.size() == 0){
					Message message=handler.obtainMessage(2,Integer.valueOf(6));
					handler.sendMessage(message);					
				}else{					
					Message message=handler.obtainMessage(130,list);
					handler.sendMessage(message);
				}
			}
		
	}

}
