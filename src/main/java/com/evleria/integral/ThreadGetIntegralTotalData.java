/*
 * Fetches the user's points total on a background thread and hands it to a caller's Handler as a
 * Message whose what is the caller's callback id. run posts with no body to the add URL plus the
 * sign and "/total/". On result 0 it decrypts "data" and puts the "point" string in obj with arg1
 * left at 0; on failure arg1 is -1 and obj holds the error text. The m_bRunning flag here belongs
 * to each instance, not to the class.
 */
package com.evleria.integral;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadGetIntegralTotalData extends Thread
{
	
    /**
     * Per-instance flag, so it guards only this object's run against re-entry, not other fetches.
     */
    public boolean m_bRunning = false;
    private Handler mHandler = null;
    /**
     * Copied into Message.what so that the receiver can tell which request answered.
     */
    private int callbackID = 0;
 
	
	public ThreadGetIntegralTotalData(Handler handler,int iCallbackID)
	{
		mHandler = handler;
		callbackID = iCallbackID;
	}
	
	@Override
	public void run() 
	{
		Looper.prepare();
		
		if(!m_bRunning){
			m_bRunning = true;
			String token = NaviManager.getInstance().getRecordManager().getUserInfo().getSign();
			if(token != null && !"".equals(token)){				
				try {
					StringBuffer url = new StringBuffer();
					url.append(ServerUrls.getInstance().getIntegralAddServer()).append(token).append("/total/");
					
					// A null body is passed; the path alone identifies the request.
					String result = HttpHelper.postStringWithGzip(null,url.toString(),false);		        
			        
			        // arg1 defaults to 0, which the success path leaves unchanged.
			        Message msg = new Message();
		            msg.what = callbackID;
			        
			        JSONObject jsonResult = new JSONObject(result);
			        int iResultCode = jsonResult.getInt("result");
                    switch (iResultCode) 
                    {
                    case 0:
                    	try {
                        	String resultJsonstr = jsonResult.getString("data");
                        	JSONObject content = null;
                        	try{
                        		content = new JSONObject(DesCrypto.decryptWithDefaultKey(resultJsonstr));
                        	}catch (Exception e) {
                        		e.printStackTrace();
							}                
                            
                            // Undecryptable data yields arg1 -1 with a null obj, and the message
                            // is still sent after the switch.
                            if (content == null) {
                            	msg.arg1 = -1;
                            	break;
                            }
                            // If "point" is missing, the JSONException is caught below and the
                            // message is sent with arg1 0 and a null obj.
                            String integralTotal = content.getString("point");
                            
                            try{
                            	msg.obj = integralTotal;	
	                        }catch (Exception e) {
	                        	e.printStackTrace();
							}
                                
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
                    default:
                    	// A missing "des" throws to the outer catch, so no message is sent at all.
                    	String result2 = jsonResult.getString("des"); 
				        try{
				        	// If decryption fails, obj carries the still-encrypted "des" text.
				        	result2 = DesCrypto.decryptWithDefaultKey(result2);
				        	result2 = result2.replaceAll("\"", "");
				        }catch (Exception e) {
				        	e.printStackTrace();
						}
			        	msg.arg1 = -1;
			        	msg.obj = result2;
			        	
                        break;
                    }
                    // Reached only when the reply parsed as JSON and had a "result"; otherwise the
                    // caller receives nothing.
                    mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			m_bRunning = false;
			
		}        
		// Quit is requested before loop starts, so loop returns immediately and the thread ends.
		Looper.myLooper().quit();
		Looper.loop();	
	}
}
