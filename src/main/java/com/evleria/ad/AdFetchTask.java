/*
 * Fetches the ad list from the ad message server on a background thread and turns the response
 * into messages for the caller's Handler, optionally showing a cancellable loading dialog
 * meanwhile. doInBackground delegates the HTTP GET to fetchAdData, and onPostExecute passes the
 * body to handleResult. handleResult dismisses the dialog, parses the JSON and sends MSG_SUCCESS
 * with a List of AdInfo or one of the other codes. Cancelling the task, from the dialog or
 * elsewhere, dismisses the dialog in onCancelled and stops any message from being sent.
 */
package com.evleria.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 广告请求任务；
 */
public class AdFetchTask extends AsyncTask<Object, Void, String> {
    /**
     * Codes sent to the handler; MSG_SUCCESS carries a List<AdInfo> in obj, and the others are
     * sent as empty messages.
     */
    public static final int MSG_START = 1;
    public static final int MSG_SUCCESS = 2;
    public static final int MSG_ERROR = 3;
    public static final int MSG_ERROR_QUOTA = 4;
    public static final int MSG_NO_DATA = 5;

    private Context context = null;
    private Handler handler = null;
    private boolean showDialog = false;
    /**
     * Created only when showDialog is true, and set back to null once dismissed so that a later
     * callback does not dismiss it again.
     */
    private SingleGearLoadingDialog dialog = null;

    public AdFetchTask(Context context, Handler handler, boolean showDialog) {
        super();
        this.context = context;
        this.handler = handler;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new SingleGearLoadingDialog(context);
            dialog.setTitleText("活动公告");
            dialog.setMessageText("正在加载信息...");
            // Cancelling the dialog, for example with the back key, cancels the task with
            // interrupt, so AsyncTask calls onCancelled instead of onPostExecute.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            dialog.show();
        }

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (!isCancelled()) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
    	return fetchAdData(params);
    }

    /**
     * The URL is just the configured ad server; params are not appended. A null or empty return is
     * later treated by handleResult as MSG_ERROR.
     */
    protected String fetchAdData(Object... params){
    	StringBuilder builder = new StringBuilder();
        builder.append(ServerUrls.getInstance().getAdMsgServer());

        return HttpHelper.getString(builder.toString());
    }
    
    @Override
    protected void onCancelled() {
        if (showDialog) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }
    
	/**
	 * 获得APP版本号
	 */
	private String getAppVersion(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pinfo = null;
		String version = "";

		try {
			pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
    protected void handleResult(String result) {
        // A cancelled task or a missing handler sends nothing; in the cancelled case the dialog is
        // dismissed by onCancelled instead.
        if (isCancelled() || handler == null) {
            return;
        }
        if (showDialog) {
        	if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        if (isCancelled()) {
            return;
        }
        // The exact body "error=1000000" is the only response mapped to MSG_ERROR_QUOTA. It is
        // tested before parsing because it is not JSON.
        if (result != null && result.equals("error=1000000")) {
            handler.sendEmptyMessage(MSG_ERROR_QUOTA);
        } else if (!TextUtils.isEmpty(result)) {
            Object obj = null;
            AdInfo adTmp = null;
            List<AdInfo> ads = new ArrayList<AdInfo>();
            try {
                // A JSON array is tried first, and each element is handled on its own, so one
                // response can produce several messages. For example, [{code:0,...},{code:102}]
                // sends MSG_NO_DATA inside the loop and then MSG_SUCCESS with a one-item list.
                JSONArray adsJson = new JSONArray(result);
                for (int i = 0; i < adsJson.length(); i++) {
                    obj = (JSONObject) adsJson.get(i); 
                	try {
						// Code 0 becomes an AdInfo, 101 and 901 become MSG_ERROR, and 102 becomes
						// MSG_NO_DATA; other codes are ignored. A missing key throws and turns
						// only that element into MSG_ERROR; the loop continues.
						if (((JSONObject) obj).get("code") != null) {
							switch (Integer.valueOf(((JSONObject) obj).get("code")
									.toString())) {
							case 0:
								adTmp = new AdInfo();
								adTmp.setPicSize(((JSONObject) obj)
										.getLong("picsize"));
								adTmp.setPicUrl(((JSONObject) obj)
										.getString("picurl"));
								adTmp.setCity(((JSONObject) obj)
										.getString("province"));
								adTmp.setTitle(((JSONObject) obj).getString("title"));
								adTmp.setDate(((JSONObject) obj)
										.getString("validtime"));
								adTmp.setUrl(((JSONObject) obj).getString("wapurl"));
								ads.add(adTmp);
								break;
							case 101:
							case 901:
								handler.sendEmptyMessage(MSG_ERROR);
								break;
							case 102:
								handler.sendEmptyMessage(MSG_NO_DATA);
								break;
							}
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(MSG_ERROR);
					}
                }
                // MSG_SUCCESS is sent only when at least one element had code 0.
                if (!ads.isEmpty()) {
                    handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, ads));
                }
            } catch (JSONException e1) {
                // If the body is not an array, it is parsed again as a single object with the same
                // code mapping. Here a code 0 ad is sent at once as a one-item list, and anything
                // unparsable becomes MSG_ERROR.
                try {
                    obj = new JSONObject(result);
                    if (((JSONObject) obj).get("code") != null) {
						switch (Integer.valueOf(((JSONObject) obj).get("code")
								.toString())) {
						case 0:
							adTmp = new AdInfo();
							adTmp.setPicSize(((JSONObject) obj)
									.getLong("picsize"));
							adTmp.setPicUrl(((JSONObject) obj)
									.getString("picurl"));
							adTmp.setCity(((JSONObject) obj)
									.getString("province"));
							adTmp.setTitle(((JSONObject) obj).getString("title"));
							adTmp.setDate(((JSONObject) obj)
									.getString("validtime"));
							adTmp.setUrl(((JSONObject) obj).getString("wapurl"));
							ads.add(adTmp);
							handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, ads));
							break;
						case 101:
						case 901:
							handler.sendEmptyMessage(MSG_ERROR);
							break;
						case 102:
							handler.sendEmptyMessage(MSG_NO_DATA);
							break;
						}
					}
                } catch (Exception e) {
                	handler.sendEmptyMessage(MSG_ERROR);
                }
            }
        } else {
        	// Reached on a null or empty body.
        	handler.sendEmptyMessage(MSG_ERROR);
        }
    }
}
