/*
 * Builds a bus-plan request URL from two points, fetches and parses it on its own thread into
 * AppState.eventBus, and turns the parsed status into Handler messages: 3845 on status 0, 3859
 * with an error code or text otherwise, 3859 with 84 when no stream opens, and finally 3842. The
 * static handleResultMessage is the matching receiver for a page that starts the query: it shows
 * or dismisses the waiting dialog, opens BusPlanActivity or shows an error. cancel clears running
 * so later result messages are skipped.
 */
package com.evleria.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.MapConstants;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.XmlResponseParser;

import java.io.InputStream;

import unnamed.AppState;
import unnamed.CommonDialogs;

public class BusQueryThread extends Thread{

    private static final int ERROR_XML_ERROR = 80;
    
    /**
     * Sent for status 14.
     */
    public static final int ERROR_WALK_TOO_FAR = 81;
    
    /**
     * 不支持跨城市规划
     */
    public static final int ERROR_CROSS_CITY = 82;
    
   
    /**
     * 换乘路线搜索失败
     */
    public static final int ERROR_TRANSFER_FAILED = 83;
    
   
    /**
     * 网络问题
     */
    public static final int ERROR_NETWORK = 84;
    
   
    /**
     * 起始点相同
     */
    public static final int ERROR_SAME_POINTS = 85;
    
    /**
     * 线程是否继续处理结果
     */
    public boolean running = true;
   
    /**
     * 请求交通规划数据的URL
     */
    private String requestUrl;
    
    /**
     * False when the constructor got a null point or base URL; the constructor then returns early,
     * leaving handler, activity and requestUrl unset.
     */
    private boolean valid = true;
    
    
    private Handler handler;
     private Activity activity;
    
    
    
    public boolean isValid(){return valid;}
    
    /**
     * 构造函数
     * @param handler 用于接收和处理数据的Handler对象
     * @param start 起点坐标点
     * @param end 终点坐标点
     * @param baseUrl 请求服务器数据的地址前缀
     */
    public BusQueryThread(Activity activity, Handler handler, GemoPoint start, GemoPoint end, String baseUrl){
    	if(baseUrl == null || start == null || end == null) {
    		valid = false;
    		return;
    	}
    	this.activity=activity;
        this.handler = handler;
        // The display mode comes from int setting 12, defaulting to 0, and is passed to buildUrl.
        EnaviAplication app =(EnaviAplication)activity.getApplicationContext();

   	 	//获取公交换乘模式
   	 	int mode=0;
   	 	if(app.getIntSettings().containsKey(12)) 
   	 	{
			mode = (Integer)app.getIntSettings().get(12);
		}
   	 
   	 	 
        this.buildUrl(start, end, baseUrl, mode);
     
    }
    
    /**
     * Shared message handling for the page that starts the query. It returns false for messages it
     * does not handle so the caller can handle them. 3845 may carry a null msg.obj.
     */
    public static boolean handleResultMessage(Message msg,Activity activity) 
    {
    	// Returns false only in the default case, so the caller can handle other messages itself.
    	boolean ok = true;
    	
		switch (msg.what) 
		{
		case 3841://创建等待对话框
		{
			activity.removeDialog(3841);
			activity.showDialog(3841);
		}
			break;
						
		case 3842://关闭等待框
		{
			if(MapConstants.widget != null)
				MapConstants.widget.dismiss();
		}
		break;
		
		case 3845://打开公交规划结果页面
		{
		
			Intent intent = new Intent();
			intent.setClass(activity, BusPlanActivity.class);
			Bundle bd = new Bundle();
			// The 3845 sent by run has no obj, so resultValue is put as null.
			bd.putString("resultValue",msg.obj != null ? msg.obj.toString() : null);
			intent.putExtras(bd);
			activity.startActivityForResult(intent,0);
		}
		break;
		
		case 3859:
		{
			// obj is either text to show or an int dialog id such as 84; parseInt on its string
			// form turns the id back into a showDialog argument.
			if(msg.obj instanceof String)
			{
				CommonDialogs.createMessageDialog((Context)activity, msg.obj.toString()).show();
			}
			else
				activity.showDialog(Integer.parseInt(msg.obj.toString()));
		}
			break;
			
		default:
			ok = false;
			break;
		} // end switch
		
		return ok;
	}
    
   
    public Activity getActivity()
    {
    	return activity;
    }
    /**
     * 生成请求的URL
     * @param start 起点坐标点
     * @param end 终点坐标点
     * @param baseUrl 请求服务器数据的地址前缀
     */
    private void buildUrl(GemoPoint start,GemoPoint end,String baseUrl,int mode){
        StringBuffer buff;
        buff = new StringBuffer();

        buff.append(baseUrl);
        
        // Coordinates are divided by 3600000 as doubles, e.g. x = 419400000 gives 116.5; both area
        // codes are fixed at 110000.
        buff.append("&SX=").append((double)start.x/3600000)
        .append("&SY=").append((double)start.y/3600000)
        .append("&SAC=").append(110000)
        .append("&DX=").append((double)end.x/3600000)
        .append("&DY=").append((double)end.y/3600000)
        .append("&DAC=").append(110000);
        
        StringBuffer parameters=new StringBuffer();
        // Fixed BS and DV parameters close the URL after the coordinate part.
        parameters.append(buff).append("&BS=").append("NOTYPE").append("&DV=").append("1001");
        
        this.requestUrl = parameters.toString();

    }
    
    @Override
    public void run() 
    {
    	// 创建请求对象
    	HttpHelper helper = new HttpHelper();
    	InputStream stream = HttpHelper.openStream(requestUrl);
    	// 连接
		if (stream != null)
		{
			
			// The result is stored before the running check, so a cancelled query still replaces
			// AppState.eventBus.
			AppState.eventBus = XmlResponseParser.parseBusPlan(stream);
			
			 // The mode is read again here and saved on the result, so a change to setting 12
			 // after construction is reflected.
			 EnaviAplication app =(EnaviAplication)activity.getApplicationContext();
			int mode = 0;
		   	 if(app.getIntSettings().containsKey(12)) 
		   	 {
		   		mode = (Integer)app.getIntSettings().get(12);
				
			}
			if (!running)
			{
				helper.shutdownClient();;
				return;
			}
			
			if(AppState.eventBus!=null)
			{
				AppState.eventBus.mode=mode;
				// Statuses 1, 2, 3, 21, 22 and 23 all map to ERROR_TRANSFER_FAILED, 20 to
				// ERROR_CROSS_CITY and 14 to ERROR_WALK_TOO_FAR; any other non-zero status sends
				// lineName as text, or a stock no-result string when lineName is empty.
				if(AppState.eventBus.status!=0)
				{
					if(AppState.eventBus.status==1)
					{
						handler.sendMessage(handler.obtainMessage(3859, ERROR_TRANSFER_FAILED));	
					}else if(AppState.eventBus.status==2)
					{						
						handler.sendMessage(handler.obtainMessage(3859, ERROR_TRANSFER_FAILED));
					}else if(AppState.eventBus.status==3)
					{						
						handler.sendMessage(handler.obtainMessage(3859, ERROR_TRANSFER_FAILED));
					}else if(AppState.eventBus.status==21)
					{						
						handler.sendMessage(handler.obtainMessage(3859, ERROR_TRANSFER_FAILED));
					}else if(AppState.eventBus.status==22)
					{						
						handler.sendMessage(handler.obtainMessage(3859, ERROR_TRANSFER_FAILED));
					}else if(AppState.eventBus.status==23)
					{						
						handler.sendMessage(handler.obtainMessage(3859, ERROR_TRANSFER_FAILED));
					}else if(AppState.eventBus.status==20)
					{						
						handler.sendMessage(handler.obtainMessage(3859, ERROR_CROSS_CITY));
					}else if(AppState.eventBus.status==14)
					{						
						handler.sendMessage(handler.obtainMessage(3859, ERROR_WALK_TOO_FAR));
					}
					else {
						if(!TextUtils.isEmpty(AppState.eventBus.lineName))
						{
							handler.sendMessage(handler.obtainMessage(3859, AppState.eventBus.lineName));
						}
						else {
							handler.sendMessage(handler.obtainMessage(3859, EnaviAplication.getInstance().getString(R.string.busplan_not_result)));
						}
					}
				}
				else if(AppState.eventBus.status==0)
				{
					   handler.sendEmptyMessage(3845);
				}
			}

			else
			{
				// A null parse result is reported with the same no-result text.
				handler.sendMessage(handler.obtainMessage(3859, EnaviAplication.getInstance().getString(R.string.busplan_not_result)));
			}
			  
		}
		else
		{
			// 连接出错或超时
			if (!this.running)
			{
				helper.shutdownClient();;
				return;
			}
			// 84 is ERROR_NETWORK, sent as an Integer obj.
			this.handler.sendMessage(this.handler.obtainMessage(3859,84));
		}
        
		// 关闭连接
		helper.shutdownClient();
        
		
		 // 3842 closes the waiting dialog; a cancelled thread skips it because cancel already sent
		 // one.
		 if (this.running)
	        {
	            // 完成，取消等待框
	            this.handler.sendEmptyMessage(3842);
	        }
    }
    
    /**
     * 取消请求
     */
    public void cancel(){
        // Sends 3842 at once so the waiting dialog closes even while the request is still in
        // flight.
        this.running = false;
        this.handler.sendEmptyMessage(3842);
    }

}
