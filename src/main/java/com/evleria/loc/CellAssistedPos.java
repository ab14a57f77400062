/*
 * Finds the device position once from its current GSM cell after a delay and broadcasts it. start
 * schedules one timer task that runs GetCurPos, setCurPos and stop in that order. GetCurPos stores
 * the telephony manager that QueryLoc then reads for the operator code. QueryLoc posts the cell to
 * a JSON location endpoint, scales the answer into mapX and mapY, and looks up a city ID.
 * setCurPos sends nothing once stop has cleared timer or set mStop.
 */
package com.evleria.loc;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evleria.Constant;
import com.evleria.data.TransferData;
import com.evleria.tools.NetTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CellAssistedPos {
	private Context mContext;
	
	private int mapX;
    private int mapY;
    
    //是否停止查询线程标志
    private boolean mStop = false;
    TelephonyManager telManager;
   
    private Timer timer;
    
    private int mapCity = -1;
    /**
     * 构造函数
     * @param context 
     */
    public CellAssistedPos(Context context){
    	mContext = context;
    }
   
    /**
     * 开始定位
     * @param mTimeout 延迟时间(毫秒)
     */    
    public void start(int mTimeout) {
    	mStop = false;
    	timer = new Timer();
    	timer.schedule(new TimerTask(){
    		public void run () {
    			boolean flag;
    			flag = GetCurPos();
    			setCurPos(flag);
    			// Stopping comes after the broadcast because stop nulls timer, and setCurPos is
    			// silent when timer is null.
    			stop();
    		}
    	}, mTimeout);
    }
    
    public void stop() {
    	if (timer != null) {
			timer.cancel();
			timer = null;
		}
    	mStop = true;
    }
    
    //获得当前定位点
    private boolean GetCurPos() {
    	boolean flag = false;
    	//获取当前手机的制式类型
    	telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);   
        int nType = telManager.getPhoneType();   
        // Only GSM phones get a query; CDMA, SIP and any other phone type leave flag false.
        switch (nType) {   
            case TelephonyManager.PHONE_TYPE_CDMA: break;   
            case TelephonyManager.PHONE_TYPE_GSM:
            	GsmCellLocation gcl = (GsmCellLocation)telManager.getCellLocation();
            	if (gcl == null) {
            		flag = false;
            	} else {
            		int cid = gcl.getCid();
                	int lac = gcl.getLac();
                	flag = QueryLoc(cid,lac);
            	}
            	
            	break;   
            case TelephonyManager.PHONE_TYPE_SIP: break;   
        }     
        return flag;
    }
    
    private boolean QueryLoc(int cid,int lac){
    	boolean flag = false;
    	int mcc = 0;
    	String netWorkOperator = telManager.getNetworkOperator();
    	// The first three digits of the operator string are the MCC and the rest the MNC, so
    	// "46000" gives 460 and 0. Shorter strings leave 0.
    	if (netWorkOperator != null && netWorkOperator.length() >=3) {
    		mcc = Integer.valueOf(telManager.getNetworkOperator().substring(0, 3));
    	}
    	int mnc = 0;
    	if (netWorkOperator != null && netWorkOperator.length() >=5) {
    		mnc = Integer.valueOf(netWorkOperator.substring(3));
    	}
    	
    	// The request body carries version, host and request_address, plus a one-element
    	// cell_towers array holding the cell ID, area code, MCC and MNC.
    	JSONObject holder = new JSONObject();
		try {
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);
			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("cell_id", cid);
			data.put("location_area_code", lac);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", mnc);
			array.put(data);
			holder.put("cell_towers", array);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://127.0.0.1:8090/loc/json");
			StringEntity se = new StringEntity(holder.toString());
			post.setEntity(se);
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			
			BufferedReader br = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			StringBuffer stb = new StringBuffer();
			// Lines are joined without separators, which still leaves a parseable JSON body.
			String result = br.readLine();
			while (result != null) {
				stb.append(result);
				result = br.readLine();
			}
			JSONObject answer = new JSONObject(stb.toString());
			// Because of the casts, a reply with integer coordinates, a missing location or
			// malformed JSON throws and is caught below as failure.
			JSONObject locationJson = (JSONObject)answer.get("location");
			Location loc = new Location( "network");
			loc.setLatitude((Double)locationJson.get("latitude"));
			loc.setLongitude((Double)locationJson.get("longitude"));
			
			// This uses the same scaling as the network-based source: latitude 40.0 becomes
			// 144,000,000, and setCurPos divides it back by 3,600,000.
			int x = (int)(loc.getLongitude()*3600000.0);
			int y = (int)(loc.getLatitude()*3600000.0);
			mapX = x;
			mapY = y;
			
			//查询城市区域ID
	    	String str = Constant.domain_enavi_server + "telecomnavi/PoiSearchSv?ID=5&CX=" + x + "&CY=" + y + "&DV=1001";
	    	// A null reply here throws on indexOf, and the outer handler then reports failure even
	    	// though a position was found; mapX and mapY keep the new values.
	    	String strResult = NetTool.getData(str);
				
	    	int index = strResult.indexOf("AC=");
	    	if(index > 0) {
	    		try {
	        		// The six characters after AC= are read as the city ID, kept only when
	        		// TransferData.sid is nonzero and differs from it; a parse error is ignored
	        		// and leaves mapCity unchanged.
	        		int cityid = Integer.parseInt(strResult.substring(index + 3, index + 9));
	        		if(TransferData.sid != 0 && TransferData.sid != cityid) {
	        			mapCity = cityid;
	        		}
	        		
	        	} catch(Exception e) {
	        		
	        	}  
	    	}
	    	flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
    	return flag;
    }
    
    //发送广播通知
    public void setCurPos(boolean flag){
    	// Sends the same broadcast as the network-based source, but with type 2 to mark the cell
    	// source.
    	if (timer != null) {
   		//设置intent
   		 Intent intent = new Intent("NetWorkLocation");
   		 intent.setPackage(mContext.getPackageName());
       	 intent.putExtra("type", 2);
       	 intent.putExtra("success", flag);
   		if (flag) {
   			Location location = new Location("");
   			location.setAltitude(0.0);
   			location.setLongitude((double)mapX/(3600.0*1000.0));
   			location.setLatitude((double)mapY/(3600.0*1000.0));
   			location.setTime(System.currentTimeMillis());
   			intent.putExtra("loc", location);
   			if(mapCity != -1) {
   				intent.putExtra("city", mapCity);
   			}
   		}
   		if (mStop == false) {
   			//发送
   			mContext.sendBroadcast(intent);
   		}
   		
   	}
   }
}
