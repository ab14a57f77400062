/*
 * Asks the server's get-password endpoint for one phone number, as an AsyncTask. onPreExecute
 * shows a cancellable loading dialog. The background step posts an encrypted profile built from
 * AppState.routeConfig, and handleResponse dismisses the dialog, decodes the reply and shows a
 * toast. Result 0 also sends MSG_SEND_CODE_SUCCESS to the handler, and result 110 may open another
 * screen. Cancelling the dialog cancels the task, and onCancelled dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRecoveryTask extends
		AsyncTask {
	private Context context = null;
	private Handler handler = null;
	private SingleGearLoadingDialog progressDialog = null;//加载动画Dialog

	/**
	 * Filled from the reply's data object; desc supplies the toast text for non-zero results.
	 */
	private String mobileNumber = null,nwf=null, desc = null;
	private String phoneNumber = null;

	public PasswordRecoveryTask(Context context, Handler handler, String phoneNumber) {
		this.context = context;
		this.handler = handler;
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgressUpdate((Void[]) values);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new SingleGearLoadingDialog(context);
		progressDialog.setTitle(R.string.ui_wait);
		progressDialog.setMessageText("\u6b63\u5728\u83b7\u53d6\u5bc6\u7801,\u8bf7\u7a0d\u5019...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				PasswordRecoveryTask.this.cancel(true);
			}
		});
		progressDialog.show();

		super.onPreExecute();
	}

	/**
	 * Wraps the encrypted profile as {"type":1,"data":...}. Any failure, including encryption,
	 * returns null, which handleResponse then fails to parse.
	 */
	protected String sendRequest(Object...params){
		JSONObject jsonResult = new JSONObject();
		String responseString = null;
		final String urlUserGetPassword = ServerUrls.getInstance().getUserGetPassword();
		try{
			new JSONObject();
			final String desInfo = DesCrypto.encryptWithDefaultKey(buildUserInfoJson().toString());
			jsonResult.put("type", 1);
			jsonResult.put("data", desInfo);
			
			responseString = HttpHelper.postString(jsonResult.toString(), urlUserGetPassword);
		}catch(Exception e){
			e.printStackTrace();
			responseString = null;
		}
		return responseString;
	}
	
	/**
	 * A cancelled task only gets its dialog dismissed here; no toast or message follows.
	 */
	protected void handleResponse(String response){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (!isCancelled()) {
			// A reply starting with "error=" shows a network-error toast and skips parsing.
			if(!TextUtils.isEmpty(response) && response.startsWith(LoginController.ERROR_PREFIX)){
				CustomToast.makeToast(context, "\u7f51\u7edc\u670d\u52a1\u5f02\u5e38", Toast.LENGTH_LONG).show();
			}else{
				int result = -1;
				// Without a handler, a non-error reply is neither parsed nor toasted.
				if(handler != null){
					JSONObject json;
					JSONObject jsonData = null;
					// Worked case: a null reply makes new JSONObject throw, so result stays -1 and
					// desc stays null, and the fallback toast is shown.
					try{
						json = new JSONObject(response);
						result = json.getInt("result");
						int type = json.getInt("type");
						String data = json.getString("data");
						// An unlisted type leaves jsonData null. Each field read below then throws
						// inside its own try, so those fields stay null.
						switch(type){
						case 0:
							jsonData = new JSONObject(data);
							break;
						case 1:
							String decryptedData = DesCrypto.decryptWithDefaultKey(data);
							jsonData = new JSONObject(decryptedData);
							break;
						}
						try{
						mobileNumber = jsonData.getString("mdn");
						}catch (Exception e) {
							e.printStackTrace();
						}
						try{
						nwf = jsonData.getString("nwf");
						}catch (Exception e) {
							e.printStackTrace();
						}
						try{
							desc = jsonData.getString("desc");
						}catch (Exception e) {
							e.printStackTrace();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					if(result == 0){
						CustomToast.makeToast(context,"\u60a8\u7684\u5bc6\u7801\u5c06\u4ee5\u77ed\u4fe1\u65b9\u5f0f\u4e0b\u53d1\uff0c\u8bf7\u67e5\u6536\u3002", Toast.LENGTH_LONG).show();
						handler.sendEmptyMessage(LoginController.MSG_SEND_CODE_SUCCESS);
					}else if(result==110){
						// context must be a BaseActivity here or the cast throws. The screen
						// switch is skipped when the activity is finishing or is already
						// LoadActivity, but the desc toast is shown either way.
						if(context!=null && !((BaseActivity) context).isFinishing() && !(context instanceof LoadActivity)){
							// cxcc "0", which requestLoginState sets on result 117, routes to
							// RegisterByPhoneNumber; any other value routes to LoadActivity.
							if(HttpHelper.cxcc.equals("0")){
								((BaseActivity) context).startActivity(new Intent(context,RegisterByPhoneNumber.class),true);
							}else{
								((BaseActivity) context).startActivity(new Intent(context, LoadActivity.class),true);
							}
						}
						CustomToast.makeToast(context,desc, Toast.LENGTH_LONG).show();
					}else{
						if(TextUtils.isEmpty(desc)){
							CustomToast.makeToast(context,"\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_LONG).show();
						}else{
							CustomToast.makeToast(context,desc, Toast.LENGTH_LONG).show();						
						}
					}
				}
			}
			super.onPostExecute(response);
		}
	}

	protected void onProgressUpdate(Void... values) {
		if (!isCancelled()) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void onCancelled() {
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onCancelled();
	}
	
	/**
	 * mdn comes from the constructor's number, and the other fields, including checkCode, come
	 * from routeConfig. On a JSONException the partly filled object is returned.
	 */
	private JSONObject buildUserInfoJson(){
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("nickname", AppState.routeConfig.getNickname());
			json.put("mdn", phoneNumber);
			json.put("password", AppState.routeConfig.getPassword());
			json.put("email", AppState.routeConfig.getEmail());
			json.put("sex", AppState.routeConfig.getSex());
			json.put("age", AppState.routeConfig.getAge());
			json.put("areacode", AppState.routeConfig.getAreacode());
			json.put("car", AppState.routeConfig.getCar());
			json.put("checkCode", AppState.routeConfig.getCheckCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
