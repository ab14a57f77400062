/*
 * Looks up the device position once through a network service after a delay, keyed by the phone
 * number or subscriber ID. start schedules a single timer task that calls GetCurPos, then
 * setCurPos to broadcast the result, then stop. GetCurPos fills mapX, mapY and possibly mapCity,
 * and setCurPos reads them. The timer field also marks a lookup as live: stop clears it, and
 * setCurPos sends nothing once it is null or mStop is set.
 */
package com.evleria.loc;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.evleria.Constant;
import com.evleria.data.TransferData;
import com.evleria.tools.NetTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CNetAssistedPos {
	private Context mContext;
    private int mapX;
    private int mapY;
    
    //是否停止查询线程标志
    private boolean mStop = false;
   
    private Timer timer;
    
    private int mapCity = -1;
    /**
     * 构造函数
     * @param context 
     */
    public CNetAssistedPos(Context context){
    	mContext = context;
    }
   
    /**
     * 开始定位
     * @param mTimeout 延迟时间(毫秒)
     */    
    public void start(int mTimeout){
    	mStop = false;
    	timer = new Timer();
    	timer.schedule(new TimerTask(){
    		public void run(){
    			boolean flag;
    			flag = GetCurPos();
    			// setCurPos must run before stop, because stop nulls timer and setCurPos sends
    			// nothing when timer is null.
    			setCurPos(flag);
    			stop();
    		}
    	}, mTimeout);
    }
    
    /**
     * Cancelling drops a task that has not run yet; if the task is already running, clearing timer
     * and setting mStop keep it from broadcasting.
     */
    public void stop(){
    	if (timer != null) {
			timer.cancel();
			timer = null;
		}
    	mStop = true;
    }
    
    //获得当前定位点
    private boolean GetCurPos() {
    	boolean flag = false;
    	
    	StringBuffer sb = new StringBuffer();
    	String TPID = getPhoneNum();
    	// With no phone number or subscriber ID, no request is made and the result is failure.
    	if (TPID == null) {
    	} else {
    		sb.append(Constant.domain_enavi_engine_server).append("LocationServer/le?")
		.append("ReqInfo=").append("TPID:").append(TPID)
		.append("%20").append("UID:").append("YOUR_UID")
		.append("%20").append("UPWD:").append("YOUR_UPWD")
		.append("%20").append("LTYPE:").append("0");
    		
    		String result = NetTool.getData(sb.toString());
    		Map<String,String> map = parseResult(result);
    		if (map.get("RESID") == null) {
    			flag = false;
    		} else {
    			if (map.get("RESID").equals("0")) { //定位成功
    				
    				// Degrees are scaled by 3,600,000 into ints, so longitude 116.5 gives
    				// 419,400,000; setCurPos divides by the same factor to get 116.5 back.
    				int x = (int)(Float.parseFloat(map.get("Longitude"))*3600000f);
    				int y = (int)(Float.parseFloat(map.get("Latitude"))*3600000f);
    				mapX = x;
    				mapY = y;
    				
            	//查询城市区域ID
            	String str = Constant.domain_enavi_server + "telecomnavi/PoiSearchSv?ID=5&CX=" + x + "&CY=" + y + "&DV=1001";
            	String strResult = NetTool.getData(str);
            				
            	// The six characters after "AC=" are read as the city ID, so "AC=123456" gives
            	// 123456. A shorter or non-numeric tail throws and is ignored. The ID is kept only
            	// when TransferData.sid is nonzero and differs from it; otherwise mapCity keeps
            	// its current value.
            	int index = strResult.indexOf("AC=");
            	if(index > 0) {
            		try {
                		int cityid = Integer.parseInt(strResult.substring(index + 3, index + 9));
                		if(TransferData.sid != 0 && TransferData.sid != cityid) {
                			mapCity = cityid;
                		}
                		
                	} catch(Exception e) {
                		
                	}  
            	}
            	
            	flag = true;
    			} else { //定位失败
    				flag = false;
    			}
    		}
    	}
    	
    	return flag;
    }
    
    //获取本机手机号码
    private String getPhoneNum() {
    	String strID = null;
    	TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		strID = telMgr.getLine1Number();	//取出电话号码
		// The Line1 number is used only when it has 11 digits, starts with 13, 15 or 18 and is not
		// one fixed number; otherwise the subscriber ID is used.
		if ((strID == null)
				|| (strID.matches("^(13|15|18)\\d{9}$") == false)
				|| strID.equals("18910000000")) { 
			strID = telMgr.getSubscriberId();	//取出电话数据中的IMSI(国际移动用户识别码)
		}
		return strID;
    }
    
    /**
     * 解释result获得数据
     * @param result 
     */   
    private Map<String,String> parseResult(String result){
    	// A reply containing RESID:0 is split on spaces into fixed positions: RESID, TPNO, a time
    	// spanning two tokens, longitude, latitude and time used, each taking the text after its
    	// colon. Any other reply keeps only RESID from the first token. A null reply yields an
    	// empty map, which GetCurPos treats as failure.
    	Map<String,String> map = new HashMap<String,String>();
    	if (result != null) {
    		if (result.contains("RESID:0")) {
    			String[] value = result.split(" ");
    			map.put("RESID", value[0].split(":")[1]);
    			map.put("TPNO", value[1].split(":")[1]);
    			map.put("Time", value[2].split(":")[1] + " " + value[3]);
    			map.put("Longitude", value[4].split(":")[1]);
    			map.put("Latitude", value[5].split(":")[1]);
    			map.put("TimeUsed", value[6].split(":")[1]);
    		} else {
    			if (result.contains("RESID")) {
    				map.put("RESID", result.split(" ")[0].split(":")[1]);
    			}
    		}
    	}
    	return map;
    }
    
    //发送广播通知
    public void setCurPos(boolean flag){
    	// Broadcasts the NetWorkLocation action to this package only, with type 3 to mark this
    	// source. loc is added only on success, and city only when mapCity is not -1.
    	if (timer != null) {
    		//设置intent
    		Intent intent = new Intent("NetWorkLocation");
    		intent.setPackage(mContext.getPackageName());
        	intent.putExtra("type", 3);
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
