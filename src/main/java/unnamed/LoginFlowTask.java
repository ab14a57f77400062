/*
 * Runs one login check against the registration server. onPreExecute shows an optional wait dialog
 * and arms a 60-second timeout, doInBackground posts to the check URL, and onPostExecute hands the
 * response to handleLoginResponse. Each outcome is sent to the caller's Handler as a message code,
 * except unrecognised result values, which only show the server's description in a toast. On
 * result 0 the user's profile is read from the response, written into the shared UserInfo and
 * persisted. The dialog and timer are shared state that the response, timeout and cancel paths
 * each tear down and null out.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class LoginFlowTask extends AsyncTask 
{
	

	private Activity activity;
	private SingleGearLoadingDialog progressDialog = null;
	/**
	 * Receives the outcome codes from handleLoginResponse and the timeout code from the timer
	 * task.
	 */
	private Handler handler = null;
	/**
	 * Drives the 60-second timeout. It is set in onPreExecute and cancelled by whichever comes
	 * first, the response or a cancel.
	 */
	private Timer timer = null;
	/**
	 * When false, no wait dialog is created, so every dialog step below sees null.
	 */
	private boolean showDialog = true;
	/**
	 * Filled from the payload's desc field and shown only in the toast for unrecognised result
	 * values.
	 */
	private String description = null;
	/**
	 * Read when the task object is constructed, so NaviManager's context must already be set by
	 * then.
	 */
	public EnaviAplication app=(EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
	/**
	 * 任务开始执行
	 */
	@Override
	protected Object doInBackground(Object... params) {
		
		// Runs on the background thread. The returned String becomes onPostExecute's argument and
		// is null when the post failed.
		return requestLogin(params);
	}
	
	/**
	 * 任务执行结束
	 */
	@Override
	protected void onPostExecute(Object result) {
		
		// AsyncTask calls this on the main thread only for a task that was not cancelled; a
		// cancelled task goes to onCancelled instead.
		String responseEntity = (String)result;
		handleLoginResponse(responseEntity);
	}

	/**
	 * 后台向前台发送信息
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		
		// Forwards to reportProgress, which drops updates once the task is cancelled.
		reportProgress((Void[])values);
	}

	public LoginFlowTask(Activity context, Handler handler) 
	{
		this.activity = context;
		this.handler = handler;
		showDialog = true;
	}
	
	/**
	 * 
	 * @param context
	 * @param handler
	 * @param isLink 为true时显示等待对话框
	 */
	public LoginFlowTask(Activity context,Handler handler,boolean isLink)
	{
		this.activity = context;
		this.handler = handler;
		this.showDialog = isLink;
	}

	/**
	 * 任务被删除时
	 */
	@Override
	protected void onCancelled() 
	{
		// The dialog and timer are released here, so a cancelled task leaves neither one behind.
		if(progressDialog != null) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(timer != null) 
		{
			timer.cancel();
			timer = null;
		}
		
		super.onCancelled();
	}
	
	/**
	 * 任务执行前
	 */
	@Override
	protected void onPreExecute() 
	{
		if(showDialog) 
		{
			progressDialog = new SingleGearLoadingDialog(activity);
			progressDialog.setTitle(R.string.ui_wait);
			progressDialog.setMessageText("正在检测您的账号信息,请稍候...");
			// Backing out of the dialog cancels the task with interruption, which routes the flow
			// to onCancelled instead of onPostExecute.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog) 
				{
					cancel(true);
				}
				
			});
			progressDialog.show();
		}
		
		if(timer != null) 
		{
			timer.cancel();
			timer = null;
		}
		
		timer = new Timer();
		// The timeout runs on the Timer's own thread, 60000 ms (60 s) after the task starts.
		timer.schedule(new TimerTask() 
				{
					@Override
					public void run() 
					{
						// cancel returns false when the task has already finished or was already
						// cancelled, so the timeout code goes out only when this call actually
						// stopped a running login.
						boolean timedOut = LoginFlowTask.this.cancel(true);
						if(progressDialog != null) 
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						if(timedOut)
						{
							handler.sendEmptyMessage(589826);
						}
					}
		}, 60000);
		
		super.onPreExecute();
	}
	
	/**
	 * 响应后台要求刷新UI
	 * @param values
	 */
	protected void reportProgress(Void... values) 
	{
		// Progress reaches the base class only while the task is still live.
		if(!this.isCancelled()) 
		{
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Turns the fee check on before the request, posts a null body to the registration-check URL
	 * and returns the raw response text, or null if the post throws.
	 */
	protected String requestLogin(Object... params) 
	{
		
		String result = null;
		//FeeManager中为计费管理
		NaviManager.getInstance().getFeeManager().setFeeCheck(true);

		String inputData=null;
		
		
		//URL地址(注册登陆验证)
		String url =ServerUrls.getInstance().getRegCheckServer();
		
		try
		{
			//向服务器请求数据并接受返回值
			result = HttpHelper.postString(inputData,url);
			
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The dialog and timer are torn down first, whatever the outcome, so the timeout cannot fire
	 * after a response has arrived.
	 */
	protected void handleLoginResponse(String responseEntity) 
	{
		if(progressDialog!= null) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(timer != null) 
		{
			timer.cancel();
			timer = null;
		}
		
		// A cancelled task or a null handler sends nothing. Otherwise the checks run in order:
		// empty response, then an "error" prefix, then a JSON body.
		if(!this.isCancelled() && handler != null) 
		{
			// A null response, as returned when the post threw, gets the same code as an
			// unrecognised error string.
			if (responseEntity == null || responseEntity.equals("")) 
			{
				handler.sendEmptyMessage(589828);
			}
			else if(responseEntity.startsWith("error")) 
			{
				// Only these two exact strings get their own codes. Any other text starting with
				// "error" falls to the general code.
				if(responseEntity.equals("error=1000000")) 
				{
					if(handler != null) handler.sendEmptyMessage(589825);
				}
				else if(responseEntity.equals("error=1000002")) 
				{
					if(handler != null) handler.sendEmptyMessage(589827);
				}
				else 
				{
					if(handler != null) handler.sendEmptyMessage(589828);
				}
			}
			else if(!TextUtils.isEmpty(responseEntity)) 
			{
			
				JSONObject json = null;
				int result = -1;
				try 
				{
					json = new JSONObject(responseEntity);
					// The envelope must carry integer result and type keys and a string data key.
					// A missing key throws into the outer catch.
					result = json.getInt("result");
					int requestType = json.getInt("type");
					String data = json.getString("data");
					
					JSONObject jsonData = null;
					// Type 0 carries data as plain JSON text and type 1 as text decrypted with
					// DesCrypto's default key. Any other type leaves jsonData null.
					switch(requestType) {
					case 0:
						jsonData = new JSONObject(data);
						break;
						
					case 1:
						String decryptText = DesCrypto.decryptWithDefaultKey(data);
						jsonData = new JSONObject(decryptText);
						break;
					}
					
					try 
					{
						// With jsonData null this throws and is caught here, leaving description
						// unchanged, so the result checks below still run.
						description = jsonData.getString("desc");
					} 
					catch (Exception e1) 
					{
						e1.printStackTrace();
					}
					
					// Results 102 and 108 each send a single code without reading the payload.
					if (result == 102) 
					{
						//当返回值为102时进入
						handler.sendEmptyMessage(589831);
					}
					else if(result == 108) 
					{
						//当返回值为108时进入
						handler.sendEmptyMessage(589829);
					}
					else if (result == 110) {
                        // The registration screen starts only while the activity is alive, through
                        // BaseActivity's three-argument startActivityForResult, so the activity
                        // must be a BaseActivity. The code 589852 is sent either way.
                        if (activity != null && !activity.isFinishing()) {
                            
                          Intent intent = new Intent();
                          intent.setClass(activity, RegisterByPhoneNumber.class);
                          ((BaseActivity) activity).startActivityForResult(intent,
                                  589859, true);
                          
                        }
                        handler.sendEmptyMessage(589852);
                    }
					else if (result == 0) 
					{
					    try {
					        // A success result with no payload, for example from an unknown type,
					        // is reported with the same code the catch blocks use.
					        if (jsonData == null) {
					            if(handler != null) 
					            {
	                                handler.sendEmptyMessage(589827);
	                            }
					        } else {
			                    //当返回值是0和已同意进入，该操作为正常登录  imsi mdn privateKey
			                    String imsi = null;
			                    
			                    // Each profile field is read in its own try block, so a missing
			                    // key leaves only that value at its default and does not abort the
			                    // login.
			                    try
			                    {
			                    	imsi = jsonData.getString("imsi");
			                    }
			                    catch (JSONException e)
			                    {
			                    }
			                    
			                    String mdn = null;
			                    
			                    try
			                    {
			                    	mdn = jsonData.getString("mdn");
			                    }
			                    catch (JSONException e)
			                    {
			                    }
								
							    String nickname = null;
			                    
			                    try 
			                    {
			                        nickname = jsonData.getString("nickname");
			                    }
			                    catch (JSONException e)
			                    {
			                    }
			                    
			                    String password = null;
								
			                    try
			                    {
			                        password = jsonData.getString("password");
			                    }
			                    catch (JSONException e)
			                    {
			                    }
			                    
			                    String email = null;
			                    
			                    try 
			                    {
			                    	email = jsonData.getString("email");
			                    }
			                    catch (JSONException e)
			                    {
			                    }
			                    
			                    String grade = null;
			                    
			                    try 
			                    {
			                    	grade = jsonData.getString("grade");
			                    }
			                    catch (JSONException e)
			                    {
			                    }
			                    
			                    String level = null;
			                    
			                    try
			                    {
			                    	level = jsonData.getString("level");
			                    }
			                    catch( JSONException e)
			                    {
			                    }

			                    String score = null;
			                    
			                    try
			                    {
			                    	score = jsonData.getString("score");
			                    }
			                    catch( JSONException e)
			                    {
			                    }

			                    String sex = "";
			                    
			                    try
			                    {
			                    	sex = jsonData.getString("sex");
			                    }
			                    catch( JSONException e)
			                    {
			                    	grade = null;
			                    }
			                    
			                    String age = null;
			                    
			                    try {
			                    	age = jsonData.getString("age");
			                    } catch(JSONException e) {
			                    	
			                    }
			                    
			                    String areacode = null;
			                    
			                    try {
			                    	areacode = jsonData.getString("areacode");
			                    } catch(JSONException e) {
			                    	
			                    }
			                    
			                    String car = null;
			                    
			                    try {
			                    	car = jsonData.getString("car");
			                    } catch(JSONException e) {
			                    	
			                    }

			                    // sign is never read from the response, so it is always stored as
			                    // the empty string.
			                    String sign = "";

			                    String photoname = null;
			                    
			                    try {
			                        photoname = jsonData.getString("photoname");
			                    } catch(JSONException e) {
			                        
			                    }
			                    
			                    // A missing carnumber prints a stack trace and keeps the empty
			                    // string.
			                    String carNumber = "";
			                    
			                    try {
			                        carNumber = jsonData.getString("carnumber");
			                    } catch(JSONException e) {
			                        e.printStackTrace();
			                    } 

			                    // getString turns a JSON null into the text "null", so these
			                    // checks map that text back to a real null before saving. For
			                    // example, "age":null ends as age == null.
			                    if(sex.equals("null")) {
			                        sex = null;
			                    }
			                    
			                    if(age != null && age.equals("null")) {
			                        age = null;
			                    }

			                    if(areacode != null && areacode.equals("null")) {
			                        areacode = null;
			                    }

			                    if(car != null && car.equals("null")) {
			                        car = null;
			                    }

			                    if(sign != null && sign.equals("null")) {
			                        sign = null;
			                    }

			                    if(email != null && email.equals("null")) {
			                        email = null;
			                    }
			                    
			                    if(carNumber != null && carNumber.equals("null")) {
			                        carNumber = null;
			                    }
			                    
			                    // A non-empty MDN that differs from HttpHelper's current one
			                    // triggers saveSimRegistration first. This MDN then becomes
			                    // current, and the SIM registration map is rebuilt with one entry.
			                    if (!TextUtils.isEmpty(mdn) && !mdn.equals(HttpHelper.mdn)) { // 用户更换MDN登陆到服务器
			                        app.saveSimRegistration();
			                        HttpHelper.mdn = mdn;
			                       
			                        app.getSimRegistrations().clear();
			                        // The key is HttpHelper.imsi, not the imsi just read. The
			                        // value joins cxcc, mdn and cityCode with "|", so "a", "b" and
			                        // "c" give "a|b|c".
			                        app.getSimRegistrations().put(HttpHelper.imsi, HttpHelper.cxcc + "|" + mdn + "|" + HttpHelper.cityCode); 
			                    }		    					    					
			                    /* 保存用户相关信息 */
			                    UserInfo userInfo = NaviManager.getInstance().getRecordManager().getUserInfo();
			                    // The shared UserInfo is changed in place, and every field is
			                    // overwritten, with null for keys the response lacked.
			                    userInfo.setImsi(imsi);
			                    userInfo.setMdn(mdn);
			                    userInfo.setAreacode(areacode);
			                    userInfo.setNickname(nickname);
			                    userInfo.setPassword(password);
			                    userInfo.setEmail(email);
			                    userInfo.setGrade(grade);
			                    userInfo.setLevel(level);
			                    userInfo.setScore(score);
			                    userInfo.setAge(age);
			                    userInfo.setSex(sex);
			                    userInfo.setCar(car);
			                    userInfo.setSign(sign); /* 个性签名 */
			                    userInfo.setPhotoName(photoname); /* 用户头像URL */
			                    userInfo.setCarNumber(carNumber);
			                    /* 用户登录后以后进行保存信息数据 */
			                    LoginController.saveUserInfo(userInfo);
			                    // The same object is set back on the record manager and also saved
			                    // through UserInfoStore for this activity.
			                    NaviManager.getInstance().getRecordManager().setUserInfo(userInfo);
			                    UserInfoStore userStore = UserInfoStore.getInstance(activity);
			                    userStore.saveUserInfo(userInfo);
	                        
	                            // Success is the only outcome sent as a full Message, with arg1
	                            // set to 1.
	                            Message msg = new Message();
	                            msg.arg1 = 1;
	                            msg.what = 589830;
	                            handler.sendMessage(msg);
					        }
	                    } catch(Exception e) {
	                        // Any exception on the success path is reported with the
	                        // missing-payload code, including one thrown after some saves have
	                        // already run.
	                        handler.sendEmptyMessage(589827);
	                    }
			        }
					else
					{
	                    // Other result values send no handler message at all, only this toast.
	                    CustomToast.makeToast(activity, description, Toast.LENGTH_LONG).show();
					}
				}catch (Exception e) 
				{
					
					// JSON errors in the envelope land here and get that same code.
					e.printStackTrace();
					if(handler != null) 
					{
						handler.sendEmptyMessage(589827);
					}
				}
			}
			else 
			{
				handler.sendEmptyMessage(589828);
			}
		}
	}
}
