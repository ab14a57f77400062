/*
 * Reports a user action to the points server on a background thread and shows the server's reply
 * as a toast. addIntegral reads the next allowed time stored for the action in the chat
 * preferences and decides whether to start a thread. run wraps the action, mileage and friend
 * count as DES-encrypted JSON and posts it, gzip-compressed, to the add URL with the user's sign
 * appended. On success it stores the returned nextTime under the returned action, which later
 * addIntegral calls compare with the clock. The static m_bRunning flag is shared by every
 * instance, so a thread that starts while it is set skips the request.
 */
package com.evleria.integral;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadAddIntegralData extends Thread
{
	//导航中
	public static final String ACTION_NAVI = "3100001";
	//位置修改成功
	public static final String ACTION_LOCATION_MODIFICATION_SUCCEED = "2160001";
	//分享活动成功
	public static final String ACTION_SHARE_ACTIVITY_SUCCEED = "2150002";
	//添加好友成功
	public static final String ACTION_ADD_FRIEND_SUCCEED = "2171007";
	//创建新的面对面聊天窗口
	public static final String ACTION_CHAT_CREAT_MEETING_PAG = "2172001";
	//聊天中获取我的位置
	public static final String ACTION_CHAT_MY_WHERE = "2020024";
	//登陆成功后
	public static final String ACTION_LOGIN_SUCCEED = "3020001";
	//第一次登陆/注册成功后
	public static final String ACTION_FIRST_REGISTER_SUCCEED = "3020002";
	//客户端绑定新浪微博成功后
	public static final String ACTION_BINDING_XINLANG_SUCCEED = "3030001";
	//预定成功后
	public static final String ACTION_ORDER_SUCCEED = "3010001";
    /**
     * Shared by all instances: set while a request is in progress, cleared at its end, and set by
     * Stop.
     */
    public static boolean m_bRunning = false;
    private String action = null;
    private String mileage = null;
    private String friendcount = null;    
    private SharedPreferences sp = null;
    
    /**
     * Mileage and friend count may be null, as in the follow-up login report; JSONObject.put with
     * a null value removes the key, so such fields are left out of the request.
     */
    public ThreadAddIntegralData(String param_actionId,String param_mileage,String param_friendcount)
	{
		action = param_actionId;
		mileage = param_mileage;
		mileage = param_mileage;
		friendcount = param_friendcount;
	}
	
	@Override
	public void run() 
	{
		// The thread needs its own Looper both for the delayed Handler at the end and for showing
		// toasts from a non-UI thread.
		Looper.prepare();
		
		// An instance that finds the flag set sends nothing, but still runs the looper below for
		// 3.5 seconds.
		if (!m_bRunning) 
        {
            m_bRunning = true;
    		// The sign acts as the request token; with no sign the request is skipped, and only
    		// the flag is reset.
    		String token = NaviManager.getInstance().getRecordManager().getUserInfo().getSign();
    		if(token != null && !"".equals(token)){
    			
    			JSONObject param = new JSONObject();
    			JSONObject content = new JSONObject();
    			try 
    			{
    				param.put("type", 1);
    				
    				content.put("action", action);
    				content.put("mileage", mileage);
    				content.put("friendcount", friendcount);
    				
    				String data = null;
    				try{
    					// If encryption throws, data stays null and put drops the "data" key, so
    					// the request goes out without the payload.
    					data = DesCrypto.encryptWithDefaultKey(content.toString());
    				}catch (Exception e) {
    					e.printStackTrace();
    				}
    				param.put("data", data);    
    				
					String jsonstr = param.toString();
					
					StringBuffer url = new StringBuffer();
					url.append(ServerUrls.getInstance().getIntegralAddServer()).append(token);
					
					String result = HttpHelper.postStringWithGzip(jsonstr,url.toString(),false);        
			        
			        JSONObject jsonResult = new JSONObject(result);
			        int resultCode = jsonResult.getInt("result");
                    switch (resultCode) 
                    {
                    // Result 0 is the success path: the reply's "data" is decrypted into msg,
                    // nextTime and action.
                    case 0:
                    	try {
                        	String resultJsonstr = jsonResult.getString("data");               
                        	JSONObject resultContent = null;
                            try{
                            	resultContent = new JSONObject(DesCrypto.decryptWithDefaultKey(resultJsonstr));
    						}catch (Exception e) {
    							e.printStackTrace();
    							// This break leaves the switch, so an undecryptable reply shows no
    							// toast and stores nothing.
    							break;
    						}
                            String msg = resultContent.getString("msg");                            
                            String msgStr = msg.replaceAll("\"", "");
                            // getString throws when a key is missing; the catch below then skips
                            // the toast and the storing, so msg, nextTime and action must all be
                            // present.
                            String nextTime = resultContent.getString("nextTime");
                            String _action = resultContent.getString("action");
                            if(msgStr != null && !"".equals(msgStr)){
                            	if(NaviManager.getInstance().getContext() != null){
                            		CustomToast.makeToast(NaviManager.getInstance().getContext(), msgStr, Toast.LENGTH_SHORT).show();
                            	}
                            }   
                            // The stored nextTime is read back by addIntegral as epoch
                            // milliseconds, so the server's value must be a plain number.
                            if(_action != null && !"".equals(_action) && nextTime != null && !"".equals(nextTime)){
                            	sp = NaviManager.getInstance().getChatController().getPreferences();
                    			if(sp != null){
                    				SharedPreferences.Editor editor = sp.edit();
                    				editor.putString(_action, nextTime);
                    				// commit writes synchronously, which is acceptable here
                    				// because this is already a background thread.
                    				editor.commit();
                    			}
                            }  
                        	
                        	// A first-registration success is followed by a login report in a
                        	// separate thread, sent with no mileage or friend count.
                        	if(ACTION_FIRST_REGISTER_SUCCEED.equals(_action)){
                        		ThreadAddIntegralData t = new ThreadAddIntegralData(ACTION_LOGIN_SUCCEED,null,null);
                        		t.start();
                        	}
                                
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
                    // Any other result code carries an encrypted error text in "des", which is
                    // decrypted, stripped of double quotes and toasted.
                    default:
                    	try {
                        	String resultJsonstr = jsonResult.getString("des"); 
                        	try {
                        		String message = DesCrypto.decryptWithDefaultKey(resultJsonstr);
                        		String msg = message.replaceAll("\"", "");
	                        	if(msg != null && !"".equals(msg)){
	                        		if(NaviManager.getInstance().getContext() != null){
	                        			CustomToast.makeToast(NaviManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
	                        		}
	                        	}	                     
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                        break;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		
    		// The flag is cleared only inside this block, so an instance that skipped the request
    		// never clears another thread's flag.
    		m_bRunning = false;
        }
      

		// The looper runs only so that a toast shown above can come and go (3.5 s at the longest);
		// then it quits, which ends the thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Looper.myLooper().quit();
			}
		}, 3500);
		Looper.loop();
	}
	
	/**
	 * Sets the shared flag so that threads started afterward skip their request; a thread already
	 * posting still clears it when it finishes.
	 */
	public static void Stop() 
    {
        m_bRunning = true;
    }
	
	//积分增加规则：根据该动作记录的时间决定是否启动积分增加线程
	public static void addIntegral(String param_actionId,String param_mileage,String param_friendcount){
		
		// The stored value is the next allowed time for this action, or empty if it was never
		// stored.
		SharedPreferences _sp = NaviManager.getInstance().getChatController().getPreferences();
		String time = _sp.getString(param_actionId, "");			
		
		// First registration is reported only once: with no stored time it is sent, and otherwise
		// a login report is sent instead.
		if(ACTION_FIRST_REGISTER_SUCCEED.equals(param_actionId)){
			
			if(time == null || "".equals(time.trim()) || " ".equals(time.trim())){
				ThreadAddIntegralData t = new ThreadAddIntegralData(param_actionId,param_mileage,param_friendcount);
				t.start();
			}else{
				ThreadAddIntegralData t = new ThreadAddIntegralData(ACTION_LOGIN_SUCCEED,null,null);
        		t.start();
			}			
		}else if(time == null || "".equals(time.trim()) || " ".equals(time.trim())){
			if(HttpHelper.mdn != null && !"".equals(HttpHelper.mdn)){
				ThreadAddIntegralData t = new ThreadAddIntegralData(param_actionId,param_mileage,param_friendcount);
				t.start();
			}
		}else{
			// parseLong throws on a non-numeric stored value, and the exception is not caught
			// here. Example: with 1000 stored, a current time of 500 does nothing, and 1500 starts
			// a thread if mdn is set.
			long ltime = Long.parseLong(time.trim());
			long nowltime = System.currentTimeMillis();
			if(nowltime < ltime){
				
			}else{
				if(HttpHelper.mdn == null || "".equals(HttpHelper.mdn)){
					
				}else{
					ThreadAddIntegralData t = new ThreadAddIntegralData(param_actionId,param_mileage,param_friendcount);
					t.start();
				}
			}
		}	
	}


}
