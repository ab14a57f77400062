/*
 * Uploads the user's local history, favorites, home and company data to a backup server, one
 * request per start command when the network is up. backupHistory builds a request whose headers
 * carry device identifiers, read from HttpHelper and a local database, and whose body is JSON
 * assembled by BackupHelper. The response listener reads the result code, stores the server's
 * backup time on success, and stops the service in most cases. A first network error retries once
 * through RetryHandler; a second stops the service. Destroying the service ends the whole process.
 */
package com.evleria.user.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DeviceInfo2;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonObjectRequest;
import unnamed.LoginRequiredException;
import unnamed.NaviDbHelper;
import unnamed.RequestError;
import unnamed.RequestQueue;
import unnamed.Response2;

/**
 * 备份用户历史记录到服务器
 *
 */
public class BackUpHistoryService extends Service{
	
	/**
	 * Field initializer runs when the service object is constructed, before onCreate, so
	 * NaviManager must already hold a context.
	 */
	EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
	Service service = null;
	/**
	 * Counts error callbacks; 0 means the next error triggers one retry.
	 */
	int retryCount = 0;
	@Override
	public void onCreate() {
		Log.d("hm", "BackUpHistoryService----onCreate...");
		service = this;
		retryCount = 0;
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("hm", "BackUpHistoryService----running");
		// Without a network nothing is sent, and the service is not stopped here.
		if(HttpHelper.isNetworkAvailable(this)){
			backupHistory(this, this);
			Log.d("hm", "BackUpHistoryService----finish...");
			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exits the whole process once the service is destroyed, which follows any of the stopSelf
		// calls below.
		System.exit(0);
	}
	

	public void backupHistory(final Service service,final Context context) {
		// A new request queue is created on each call, including the retry.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		String url = ServerUrls.getInstance().getUserBackupPoi();
		JsonObjectRequest request = new JsonObjectRequest(1, url, new Response2.Listener() {
			
			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}
			
			public void handleResponse(JSONObject response) {
				// A null response is ignored and leaves the service running.
				if (response != null && !"".equals(response)) {
					Log.d("hm", "backAllHistory----response---"+ response.toString());
					try {
						// Result 0 means success; the "type" field then gives the data format: 0
						// is a plain JSON object, and 1 is a string that is decrypted with
						// DesCrypto's default key and then parsed.
						int outResult = response.getInt("result");//结果号
						switch (outResult) {
						case 0://请求正确
							String backupTime;
							int type = response.getInt("type");
							switch (type) {
							case 0:
								JSONObject dataObject = response.getJSONObject("data");
								backupTime = dataObject.getString("time");
								Log.d("hm", "backAllHistory----请求成功"+ dataObject.toString());
									break;
							case 1:
								String encryptData = response.getString("data");
								//得到解密的字符串
								String decryptResult;
								decryptResult = DesCrypto.decryptWithDefaultKey(encryptData);
								JSONObject rstObj = new JSONObject(decryptResult);
								backupTime = rstObj.getString("time");
								Log.d("hm", "backAllHistory----请求成功" + backupTime+ "-" +rstObj.toString());
								break;
							// An unknown type stops the service without saving a backup time.
							default:
								service.stopSelf();
								return;
							}
							// The time is stored under HttpHelper.imsi, which getHeaders set while
							// building this request.
							app.saveCollectionBackupTime(HttpHelper.imsi, backupTime);
							
							Log.d("hm", "backAllHistory----请求成功--->结束"+ backupTime);
							service.stopSelf();
							return;
						// Result codes 101, 111 and 201 all reach the stopSelf after the switch;
						// the other codes stop the service and return directly.
						case 101:
							service.stopSelf();
							// 继续执行 111 的处理
						case 111:
							service.stopSelf();
							break;
						case 102:
							service.stopSelf();
							return;
						case 110:
							service.stopSelf();
							return;
						case 112:
							service.stopSelf();
							return;
						case 201:
							break;
						// Decodes the data the same way as a success response, but only logs it;
						// no backup time is saved.
						case 120:
							service.stopSelf();
							int type2 = response.getInt("type");
							switch (type2) {
							case 1:
								String encryptData=response.getString("data");
								String decryptResult;
								decryptResult = DesCrypto.decryptWithDefaultKey(encryptData);
								JSONObject rstObj = new JSONObject(decryptResult);
								Log.d("hm", rstObj.toString());
								break;
								
							case 0:
								JSONObject dataObject = response.getJSONObject("data");
								break;
							}
							return;
						default:
							service.stopSelf();
							return;
						}
						service.stopSelf();
						
					}catch (Exception ce) {
						ce.printStackTrace();
					}
				}
			}
			},  
				new Response2.ErrorListener() {  
	                @Override  
	                public void onErrorResponse(RequestError error) {  
	                    Log.e("hm", error.getMessage(), error);  
	                    	// Example: on the first error retryCount is 0, so a retry is posted
	                    	// and the count becomes 1; on the second error the service stops.
	                    	if(retryCount == 0){
	                			new RetryHandler().sendEmptyMessage(0);
	                		}else{
	                			service.stopSelf();
	                		}
	                		retryCount++;
	                    Log.d("hm", "---------------------->");
              }}) {
			 	@Override  
			    public Map<String,String> getHeaders() throws LoginRequiredException {  
			        Map<String, String> head = new HashMap<String, String>();  
			        head.put("user-agent", HttpHelper.userAgent);
			        Log.d("hm", "user-agent:" + HttpHelper.userAgent + "");
			        head.put("x-up-devcap-appinfo", HttpHelper.appInfo);
			        Log.d("hm", "x-up-devcap-appinfo:" + HttpHelper.appInfo + "");
			        // Looks up the phone number for the current IMSI in the local isSysReg table;
			        // with several rows the last one wins, and with no rows HttpHelper.mdn keeps
			        // its earlier value.
			        NaviDbHelper d_openHelper = new NaviDbHelper(context);
					SQLiteDatabase db = d_openHelper.getDatabase();
					HttpHelper.imsi= DeviceInfo2.getImsi(context);
					Log.d("hm", " NetTool.strIMSI :"+ HttpHelper.imsi );
					Cursor cursor = db.rawQuery(
							"select mdn from isSysReg WHERE imsi = ?", new String[]{HttpHelper.imsi });
					while(cursor.moveToNext()){
						HttpHelper.mdn = cursor.getString(0);
					}
					Log.d("hm", "  Cursor " + cursor.getCount());
					cursor.close();
					db.close();
			        // Identifier headers are encrypted with DesCrypto's default key; if encryption
			        // throws, the raw value is sent instead, and an empty IMSI or MDN leaves its
			        // headers out.
			        if (!TextUtils.isEmpty(HttpHelper.imsi)) {
			        	try {
							head.put("x-up-imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
							Log.d("hm", "x-up-imsi:" + HttpHelper.imsi + "");
						} catch (Exception e) {
							e.printStackTrace();
							head.put("x-up-imsi", HttpHelper.imsi);
							Log.d("hm", "x-up-imsi:" + HttpHelper.imsi + "");
						}
			          
			        }
			        if (!TextUtils.isEmpty(HttpHelper.mdn)) {
			        	try {
							head.put("x-up-calling-line-id", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
							Log.d("hm", "x-up-calling-line-id:" + HttpHelper.mdn + "");
						} catch (Exception e) {
							e.printStackTrace();
							head.put("x-up-calling-line-id", HttpHelper.mdn);
							Log.d("hm", "x-up-calling-line-id:" + HttpHelper.mdn + "");
						}
			        	try {
			        		head.put("x-up-mdn",  DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
			        		Log.d("hm", "x-up-mdn:" + HttpHelper.mdn + "");
						} catch (Exception e) {
							e.printStackTrace();
							head.put("x-up-mdn",  HttpHelper.mdn);
			        		Log.d("hm", "x-up-mdn:" + HttpHelper.mdn + "");
						}
			        }
			        head.put("x-up-sdk-version", HttpHelper.sdkVersion);
			        Log.d("hm", "x-up-sdk-version:" + HttpHelper.sdkVersion + "");
			        // Platform id and MAC address are encrypted with the same fallback to the raw
			        // value; the other device fields are sent as they are.
			        try{
			        	head.put("x-up-devcap-platform-id", DesCrypto.encryptWithDefaultKey(HttpHelper.platformId));
			        	Log.d("hm", "x-up-devcap-platform-id:" + HttpHelper.platformId + "");
			        }catch (Exception e) {
						head.put("x-up-devcap-platform-id", HttpHelper.platformId);
						Log.d("hm", "x-up-devcap-platform-id:" + HttpHelper.platformId + "");
					}
			        head.put("x-up-devcap-brewlicense", HttpHelper.brewLicense );
			        Log.d("hm", "x-up-devcap-brewlicense:" +  HttpHelper.brewLicense + "");
			        head.put("x-up-hostip", HttpHelper.hostIp  );
			        Log.d("hm", "x-up-hostip:" +  HttpHelper.hostIp + "");
			        try{
			        	head.put("x-up-macaddr", DesCrypto.encryptWithDefaultKey(HttpHelper.macAddr));
			        	Log.d("hm", "x-up-macaddr:" + HttpHelper.macAddr + "");
			        }catch (Exception e) {
			        	head.put("x-up-macaddr", HttpHelper.macAddr);
			        	Log.d("hm", "x-up-macaddr:" + HttpHelper.macAddr + "");
					}
			        head.put("x-up-cxcc", HttpHelper.cxcc);
			        Log.d("hm", "x-up-cxcc:" + HttpHelper.cxcc + "");
			        return head;  
			    }  
			 	
			 	@Override
			 	public byte[] getBody() throws LoginRequiredException {
			 		String body = null;
			 		JSONObject backupObject = null;
			 		JSONObject dataObject = null;
					try {
						// Starts from BackupHelper's base object and adds five sections; a null
						// section becomes an empty array or object, so every key is always
						// present.
						backupObject = new JSONObject( BackupHelper.buildBackupJson());
						JSONArray poiArray = BackupHelper.buildHistoryJson();
						if (null != poiArray) {
							backupObject.put("poidata", poiArray);
						} else {
							backupObject.put("poidata", new JSONArray());
						}
						
						JSONArray naviArray = BackupHelper.buildNaviHistoryJson();
						if (naviArray != null) {
							backupObject.put("navihistdata", naviArray);
						} else {
							backupObject.put("navihistdata", new JSONArray());
						}
						JSONArray routeArray = BackupHelper.buildRouteHistoryJson();
						if (routeArray != null) {
							backupObject.put("routehistdata", routeArray);
						} else {
							backupObject.put("routehistdata", new JSONArray());
						}
						JSONObject hobj = BackupHelper.buildHomeJson();
						if (hobj != null) {
							backupObject.put("homedata", hobj);
						} else {
							backupObject.put("homedata", new JSONObject());
						}
						JSONObject cobj = BackupHelper.buildCompanyJson();
						if (cobj != null) {
							backupObject.put("companydata", cobj);
						} else {
							backupObject.put("companydata", new JSONObject());
						}
						
						// Final shape: {"type":1,"data":{"datatype":1,"backups":{...}}}.
						dataObject = new JSONObject();
						dataObject.put("datatype", 1);
						dataObject.put("backups", backupObject);
						
						JSONObject tempObj = new JSONObject();
						tempObj.put("type", 1);
						tempObj.put("data", dataObject);
						
						body = tempObj.toString();
						Log.e("hm", body);
						
						// Called only after the body was built without an exception.
						BackupHelper.restoreLocalData();
						return body.getBytes();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// If any step above throws, the request falls back to the default body from
					// the superclass.
					return super.getBody();
			 	}
			 	
		};
		
		request.setTag("backAllHistory---" + url);
		requestQueue.add(request);
		Log.d("hm", "backAllHistory方法----结束...");
	}

	/**
	 * Created on the thread that runs onErrorResponse, using that thread's looper; each retry
	 * calls backupHistory again with the stored service as both service and context.
	 */
	class RetryHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			backupHistory(service,service);
		}

	}
}
