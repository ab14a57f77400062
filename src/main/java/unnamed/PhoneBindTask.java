/*
 * Rebinds the account to a new phone number as an AsyncTask. onPreExecute shows a cancellable wait
 * dialog, and the background step encrypts a JSON of the stored profile plus the given number and
 * check code, then posts it to the rebinding URL. handleBindResult runs on the UI thread and
 * parses the reply into instance fields. On a success code it copies those fields into
 * HttpHelper's static fields and persists them through the application object. Cancelling the
 * dialog cancels the task, and the result handling is then skipped.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

// 手机重新绑定异步任务
public class PhoneBindTask extends AsyncTask {
	private Context context = null;
	private Handler handler = null;
	private SingleGearLoadingDialog progressDialog = null;
	private String phoneNumber = null;
	private String checkCode = null;
	/**
	 * mdn, networkFlag, userId and description are filled from the decoded reply in
	 * handleBindResult; each stays null if its key is missing.
	 */
	private String mdn = null;
	private String networkFlag = null;
	private String description = null;
	private String userId = null;
	
	// 生成实例(中心化Context、处理器、手机号、验证码)
	public PhoneBindTask(Context context, Handler handler, String phoneNumber, String checkCode)
	{
		this.context = context;
		this.handler = handler;
		this.phoneNumber = phoneNumber;
		this.checkCode = checkCode;
	}
	
	// 事先准备
	@Override
	protected void onPreExecute()
	{
		progressDialog = new SingleGearLoadingDialog(context);
		progressDialog.setTitle(R.string.ui_wait);
		progressDialog.setMessageText("正在重新绑定,请稍候...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// cancel(true) requests interruption of the background thread, and AsyncTask then
				// calls onCancelled instead of onPostExecute, which closes this dialog.
				PhoneBindTask.this.cancel(true);
			}
		});
		progressDialog.show();
		
		super.onPreExecute();
	}
	
	// 后台执行(提交绑定数据)
	@Override
	protected Object doInBackground(Object[] params)
	{
		return bindInBackground(params);
	}
	
	// 处理绑定结果
	@Override
	protected void onPostExecute(Object result)
	{
		// bindInBackground returns the response body as a String, or null if the post threw, so
		// the cast holds.
		handleBindResult((String)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values)
	{
		handleProgress((Void[])values);
	}
	
	// 处理数据操作结果
	protected void handleBindResult(String result)
	{
		// The dialog is dismissed and nulled before anything else, so onCancelled will not dismiss
		// it a second time.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(!isCancelled())
		{
			int rs = -1;
			// A reply starting with "error=" counts as a network failure: only a toast is shown
			// and the handler gets no message.
			if (!TextUtils.isEmpty(result) && result.startsWith("error="))
			{
				CustomToast.makeToast(context, "网络服务异常", 1).show();
			}
			else if (handler != null)
			{
				try
				{
					// A null or unparsable body throws here and is caught below, leaving rs at -1
					// so the failure toast is shown.
					JSONObject rootObj = new JSONObject(result);
					rs = rootObj.getInt("result");
					int type = rootObj.getInt("type");
					String data = rootObj.getString("data");
					
					JSONObject dataObj = null;
					
					// 判断加密，并进行解密操作~
					switch (type)
					{
					// Type 0 means data is plain JSON text and type 1 means it is encrypted with
					// DesCrypto's default key. For any other type dataObj stays null, so each
					// lookup below throws, is caught and leaves its field as it was.
					case 0:
						dataObj = new JSONObject(data);
						break;
					case 1:
						String jsonStr = DesCrypto.decryptWithDefaultKey(data);
						dataObj = new JSONObject(jsonStr);
						break;
					}
					
					// Each key is read in its own try, so a missing key does not stop the others
					// from being read.
					try{
						this.mdn = dataObj.getString("mdn");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					try{
						this.networkFlag = dataObj.getString("nwf");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					try{
						this.userId = dataObj.getString("muid");
					}catch(Exception e){
						e.printStackTrace();
					}
					
					try{
						this.description = dataObj.getString("desc");
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Codes 0 and 116 both count as success: the handler is notified and the server
				// description is toasted. The returned mdn, nwf and muid are then stored in
				// HttpHelper.mdn, cxcc and cityCode, and saveSimRegistration persists them.
				if(rs == 0 || rs == 116){
					handler.sendEmptyMessage(589834);
					CustomToast.makeToast(context, description, 0).show();
					
					//保存信息
					EnaviAplication app=(EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
					HttpHelper.mdn=mdn;
					HttpHelper.cxcc=networkFlag;
					HttpHelper.cityCode=userId;
					app.saveSimRegistration();
				}else{
					// Any other code, including -1 from a parse failure, only shows the server
					// description as a toast.
					CustomToast.makeToast(context, description, 1).show();
				}
				
			}
			
			super.onPostExecute(result);
		}
	}
	
	protected void handleProgress(Void... values)
	{
		if(!isCancelled())
		{
			super.onProgressUpdate(values);
		}
	}
	
	// 取消
	@Override
	protected void onCancelled()
	{		
		// 关闭Dialog
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		super.onCancelled();
	}
	
	// 提交重新绑定请求
	protected String bindInBackground(Object... params)
	{
		String resp = null;
		JSONObject jsonObj = new JSONObject();
		try
		{
			// The profile JSON is encrypted and wrapped as {"type":1,"data":...}, the same
			// envelope the reply uses; if encryption throws, an empty object is posted.
			String data = DesCrypto.encryptWithDefaultKey(buildUserJson().toString());
			jsonObj.put("type", 1);
			jsonObj.put("data", data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String serverUrl = ServerUrls.getInstance().getRegReboundingByPhoneNumber();
		
		try
		{
			// Any failure leaves resp null, which handleBindResult treats like an unparsable
			// reply.
			resp = HttpHelper.postString(jsonObj.toString(), serverUrl);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return resp;
	}
	
	// 获取用户信息的json
	private JSONObject buildUserJson()
	{
		JSONObject userObj = null;
		try
		{
			// Combines the profile held in AppState.routeConfig with the new phone number (sent as
			// "mdn") and the check code; if a put throws, the partly filled object is returned.
			userObj = new JSONObject();
			userObj.put("nickname", AppState.routeConfig.getNickname());
			userObj.put("mdn", this.phoneNumber);
			userObj.put("password", AppState.routeConfig.getPassword());
			userObj.put("email", AppState.routeConfig.getEmail());
			userObj.put("sex", AppState.routeConfig.getSex());
			userObj.put("age", AppState.routeConfig.getAge());
			userObj.put("areacode", AppState.routeConfig.getAreacode());
			userObj.put("car", AppState.routeConfig.getCar());
			userObj.put("checkCode", this.checkCode);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return userObj;
	}
}
