/*
 * Runs one keyword search on a background thread and reports its outcome to a Handler as numbered
 * messages. The constructor sends 3841 at once. run posts a form to the hybrid server unless the
 * map controller is in offline mode. handleResult then parses the JSON reply, whose data field
 * holds XML, and picks one outcome message. stopSearch clears active and sends 3842. handleResult
 * also sends 3842, then skips every outcome message when active is false.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordSearchThread extends Thread {

	private SearchResult2 result = null;
	public boolean done = false;

	private String keyword; // 关键字
	private String url = null;
	private int cityId;

	public boolean active = true;
	private Handler handler = null;
	private Activity activity;

	private String response = null;

	/**
	 * Sends 3841 on the caller's thread, before run starts.
	 */
	public KeywordSearchThread(Handler handler, Activity activity,
			String keyword, int cityId) {
		this.handler = handler;
		this.activity = activity;
		this.handler
				.sendEmptyMessage(3841);
		this.keyword = keyword;
		this.cityId = cityId;
	}

	public void cancel() {
		stopSearch();
	}

	public void stopSearch() {
		this.active = false;
		this.handler
				.sendEmptyMessage(3842);
	}

	public void run() {
		try {
			new HttpHelper();
			// In offline mode nothing is requested, so response stays null and handleResult sends
			// 3859 with 89.
			if (!NaviManager.getInstance().getMapController().isOfflineMode()) {
				StringBuffer kb = new StringBuffer();
				kb.append("city="+cityId);
				kb.append("&ks=1");
				kb.append("&keyword="+URLEncoder.encode(keyword, "GBK"));
				kb.append("&isall=5");
				
				List<NameValuePair> formList = new ArrayList<NameValuePair>();
				//处理表单类型的请求参数
				formList.add(new BasicNameValuePair("city",cityId+""));
				// The keyword is passed GBK-encoded, and px and py are fixed at 0.
				formList.add(new BasicNameValuePair("keyword", URLEncoder.encode(keyword, "GBK")));
												
				formList.add(new BasicNameValuePair("px","0"));
				formList.add(new BasicNameValuePair("py","0"));
				
		    	// An exception before or during the post leaves response null, and handleResult
		    	// still runs.
		    	response =	HttpHelper.postForm(formList, ServerUrls.getInstance().getHybridServer());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		handleResult();
	}
	
	/**
	 * status and message default to -1 and null when their keys are absent. Status 0 with
	 * non-empty data parses the XML into result. Status 0 with no data leaves result null. Any
	 * other status yields an empty SearchResult2. total then carries the status, so a reply with
	 * status 3 gives total 3 and skips the 3858 branch. A JSON error leaves result null.
	 */
	public void handleResult(){
		if(response != null){
			try {
				JSONObject jObj = new JSONObject(response);
				int status = -1;
				String message = null;
				if(jObj.has("status")){
					status = jObj.getInt("status");
				}
				if(jObj.has("message")){
					message = jObj.getString("message");
				}
				if (status == 0) {
					String data = null;
					if(jObj.has("data")){
						data = jObj.getString("data");
					}
					if(!TextUtils.isEmpty(data)){
						result = XmlResponseParser.parseRouteResult(new ByteArrayInputStream(data.getBytes()));
					}
				} else {
					result = new SearchResult2();
					
				}
				if (result != null) {
					result.total = status;
					result.message = message;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
		this.handler
		.sendEmptyMessage(3842);
		// Outcomes are tried in order. No reply gives 3859 with 89. Total 0 gives 3858 with the
		// result, plus the keyword and the calling activity's class name in a Bundle. Failing the
		// location or city check, event 2000405 is reported with keyword and city id, and 3859
		// with 88 is sent.
		if (active) {
			if (response == null) {
				Message msg = handler.obtainMessage(
						3859,
						89);
				handler.sendMessage(msg);
			} else if (result != null && result.total == 0) {
				Message msg = handler.obtainMessage(3858, result);
				Bundle bundle = new Bundle();
				bundle.putString("searchKey", keyword);
				bundle.putString("acitivityFrom", activity.getComponentName().getClassName());
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else if (!TextUtils.isEmpty(keyword) && (QueryTextUtils.isLocationQuery(keyword)
					|| NaviManager.getInstance().getStatsCollector().searchCities(keyword).size() > 0)) { // 历史记录列表或者是经纬度类型，直接跳结果列表页
				// A location query or a keyword that names a city still opens the result list, even
				// with a null result.
				Message msg = handler.obtainMessage(3858, result);
				Bundle bundle = new Bundle();
				bundle.putString("searchKey", keyword);
				bundle.putString("acitivityFrom", activity.getComponentName().getClassName());
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				RequestParams params = new RequestParams();
				params.append(keyword).append(cityId);
				NaviManager.getInstance().reportEvent(2000405,params);
				Message msg = handler
						.obtainMessage(
								3859,
								88);
				handler.sendMessage(msg);
			}
		}
	}
}
