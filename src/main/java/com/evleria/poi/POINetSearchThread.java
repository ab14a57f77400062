/*
 * Searches POIs by keyword within a city code on a background thread and reports the outcome
 * through a Handler. run opens the query stream and passes control to show, which parses the
 * reply. show posts 531 with 89 when no stream was obtained, 531 with 88 when the parse gave null
 * or nothing, or 530 with the list. Stop clears isShow, which suppresses those result messages.
 */
package com.evleria.poi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evleria.Constant;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.NetTool;
import com.evleria.tools.PullXMLReader;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

public class POINetSearchThread extends Thread {

	private ArrayList<PoiBase> list = new ArrayList<PoiBase>();
    public boolean isOver = false;
    private String str = null;
    public boolean isShow = true;
    private Handler handler =null;
    private InputStream m_is = null;
    private String strKey = null;
    private int citycode = 0;

	private Activity act;
    public POINetSearchThread(Handler handler,Activity act,String strKey,int citycode){
    	this.handler = handler;
    	this.act = act;
    	// 513 is posted on the constructing thread, before the key and city code are stored.
    	handler.sendEmptyMessage(513);
    	this.strKey = strKey;
    	this.citycode = citycode;
    }
    
    public void Stop() {
    	OnStop();
    }
    public void OnStop(){
    	isShow =false;
    	handler.sendEmptyMessage(514);
    }

	@Override
	public void run() {
    	try{
			NetTool t = new  NetTool();
			m_is = t.getInputStream(Constant.domain_poi_around_server +
					"/SearchServlet?service=6&city="+citycode+"&name="+URLEncoder.encode(strKey,"GBK"));
    	}catch(Exception e){
    		e.printStackTrace();

    	}
    	
    	show();
	}
	
	public void show(){
		if(m_is != null){
    		list = PullXMLReader.readAroundXML(m_is, null);
    	}
		// 514 is posted whatever isShow is; isShow only gates the result message below.
		handler.sendEmptyMessage(514);
		if(isShow){
	    	if(m_is == null){
		   		Message message = handler.obtainMessage(531, Integer.valueOf(89));
		   		handler.sendMessage(message);
	    	}
	    	else if(list==null || list.size()==0){
		   		Message message = handler.obtainMessage(531, Integer.valueOf(88));
		   		handler.sendMessage(message);
			}else{
				Message message = handler.obtainMessage(530, list);
				handler.sendMessage(message);
			}
	    	
	    }
	}

}
