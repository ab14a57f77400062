/*
 * Entry activity that works out how the app was launched and routes it. With no code extra and no
 * data URI, it resets the activity stack and forwards the intent to MainPage. Otherwise it marks
 * the launch as coming from another app. Codes 4 and 9 stay here behind a progress dialog and
 * start a place search. The handler gets the outcome, builds a result string, cancels pending
 * route and search tasks, returns the string and finishes. Other codes forward the intent to
 * MapActivity or MainPage.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapNavigationHelper;
import com.evleria.maplet.RegionInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiResult;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;

import unnamed.ActivityStack;
import unnamed.RequestParams;
import unnamed.SearchResult;
import unnamed.StatisticsManager;

public class APIMain extends Activity {
	private Intent intent;
	/**
	 * Set true on any launch carrying a code extra or a data URI; set false on the default launch
	 * and when the handler gets message 0.
	 */
	public static boolean m_bLauncherbyAPI = false;
	private SingleGearLoadingDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(FeatureFlags.getStatEnabled()){
			NetStat.onError(NaviManager.getInstance().getContext());
		}
		Log.e("ding","apimain");
		intent = getIntent();
		Bundle data = getIntent().getExtras();
		Uri uri = getIntent().getData();

		// Default launch means neither extras nor URI, or extras without a code key and no URI; a
		// URI alone, or any code key, takes the API branch.
		if (data == null && uri == null
				|| (data != null && !data.containsKey("code") && uri == null)) {
			// 默认主流程
			ActivityStack.getInstance().reset();
			APIMain.m_bLauncherbyAPI = false;
			// The same intent, extras included, is forwarded; CLEAR_TOP finishes any activities
			// above an existing MainPage.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, MainPage.class);
			startActivity(intent);
			finish();
		} else {
			APIMain.m_bLauncherbyAPI = true;
			// code stays -1 when only a URI arrived; the stack is then reset as in the default
			// launch, and -1 later falls through to startAct.
			int code = -1;
			if (data != null && data.containsKey("code"))
				code = data.getInt("code");
			else
				ActivityStack.getInstance().reset();
			
			if(data != null){
				if(data.containsKey("notify")){
					String notifyInfo = data.getString("notify");
					if(notifyInfo != null){
						try{
							// notify must hold at least two fields joined by '|' for reportEvent
							// to run; a value without '|' throws on infoArr[1], and the empty
							// catch skips the report silently.
							String[] infoArr = notifyInfo.split("\\|");
							RequestParams dt = new RequestParams();
							dt.append(infoArr[0]);
							dt.append(infoArr[1]);
							NaviManager.getInstance().reportEvent(2040000, dt);
						} catch (Exception e){
						}
					}
					
				}
			}
			
			// Verbose logging is off for codes 11 and 13 through 19, and on for every other code,
			// including 12, -1, 4 and 9.
			if(code == 11 || code == 15 || code == 13 || code == 14 || code == 16 || code == 17 || code == 18 
					|| code == 19){
				FeatureFlags.verboseLog = false;
			} else
				FeatureFlags.verboseLog = true;
			if (code == 4 || code == 9) {
				// Any dialog already showing is dismissed before a new one takes the field.
				// Cancelling the new dialog abandons the search by finishing and finalizing
				// NaviManager.
				if (progress != null && progress.isShowing())
					progress.dismiss();
				progress = new SingleGearLoadingDialog(this);
				progress.setTitleText("请稍等");
				progress.setMessageText("正在加载数据，请稍候...");
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						APIMain.this.finish();
						NaviManager.getInstance().finalize();
					}
				});
				progress.show();
				init();

				switch (code) {
				case 9:
					// 经纬度以 1/3600000 度为单位
					int lon = data.containsKey("lon") ? (int) (data
							.getFloat("lon") * 3600000.0f) : -1;
					int lat = data.containsKey("lat") ? (int) (data
							.getFloat("lat") * 3600000.0f) : -1;
					String name = data.containsKey("name") ? data
							.getString("name") : "";
					String addr = data.containsKey("address") ? data
							.getString("address") : "";
					// Missing lon or lat becomes -1 instead of a scaled value; lon 116.5 is stored
					// as 116.5 * 3600000 = 419400000, and even 180 degrees gives 648000000, well
					// inside int range.
					PoiBase start = new PoiBase("", addr, lon, lat);
					int typeCode = data.containsKey("typeCode") ? data
							.getInt("typeCode") : -1;
					// Without typeCode the search uses the key text around the start point; with
					// it, searchPoiByCode takes the code instead.
					if (typeCode == -1) {
						String key = data.containsKey("key") ? data
								.getString("key") : "";
						new MapNavigationHelper().searchPoi(handler, this,
								start, key);
					} else
						new MapNavigationHelper().searchPoiByCode(handler,
								this, start, typeCode);
					break;
				case 4:
					// 在线poi搜索
					String key = data.containsKey("name") ? data
							.getString("name") : "";
					String province = data.containsKey("proName") ? data
							.getString("proName") : "";
					String city = data.containsKey("cityName") ? data
							.getString("cityName") : "";
					// Code 4 searches by name within the given province and city; a missing value
					// is passed as an empty string.
					new MapNavigationHelper().startSearch(handler, this, key,
							province, city);
					break;
				default:
					break;
				}
			} else {
				// Every other code, including -1 from a URI-only launch, hands the intent on and
				// closes this activity.
				startAct();
				finish();
			}
		}
	}

	private void init() {
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	}

	
	
	/**
	 * Given to the MapNavigationHelper searches above; each handled message other than the
	 * null-payload case closes this activity and finalizes NaviManager.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 closes without setting a result and clears the launch flag.
				finish();
				NaviManager.getInstance().finalize();
				m_bLauncherbyAPI = false;
				break;
			case 0x0F05:
			case 0x0F12:
				// The around search (code 9) posts its places in a SearchResult.
				if (msg.obj instanceof SearchResult)
					msg.obj = ((SearchResult) msg.obj).getPois();
				// A null payload is ignored: no result is set and the activity stays open.
				if(msg.obj != null){
				String result = "";
				if (msg.obj instanceof ArrayList) {
				ArrayList<?> list = (ArrayList<?>) msg.obj;
				// A non-empty list whose first element is a PoiBase is read as PoiBase. Anything
				// else, including an empty list, is read as PoiResult, so an empty list gives an
				// empty result string.
				if (list.size() > 0 && list.get(0) instanceof PoiBase) {
				ArrayList<PoiBase> obj = (ArrayList<PoiBase>) msg.obj;
				for (int i = 0; i < obj.size(); i++) {
					// Each place becomes fields joined by '^^' and closed by '%%'; labels are
					// written even when their value is null. Example: name A, x 1, y 2, no
					// address, tel 123, id 5 gives
					// A^^1^^2^^address^^tel123^^5^^country…^^district…%%.
					StringBuffer buffer = new StringBuffer();
					buffer.append(obj.get(i).name).append("^^")
							.append(obj.get(i).x).append("^^")
							.append(obj.get(i).y).append("^^").append("address");
					if(obj.get(i).address != null)
						buffer.append(obj.get(i).address);
					buffer.append("^^").append("tel");
					if(obj.get(i).tel != null)
						buffer.append(obj.get(i).tel);
					buffer.append("^^").append(obj.get(i).id);

					// Region parts come from the map's lookup at the place's x and y; each null
					// part leaves only its label.
					RegionInfo regionInfo = NaviManager.getInstance()
							.getMap().getRegionInfo(obj.get(i).x,
									obj.get(i).y);
					buffer.append("^^").append("country");
					if(regionInfo.getCountry() != null)
					buffer.append(regionInfo.getCountry());
					buffer.append("^^").append("province");
					if(regionInfo.getProvince() != null)
					buffer.append(regionInfo.getProvince());
					buffer.append("^^").append("city");
					if(regionInfo.getCity() != null)
					buffer.append(regionInfo.getCity());
					buffer.append("^^").append("district");
					if(regionInfo.getDistrict() != null)
					buffer.append(regionInfo.getDistrict());
					result += buffer.toString() + "%%";
				}
				} else {
				// Same layout as the PoiBase branch, with each place read through getPoi().
				ArrayList<PoiResult> obj = (ArrayList<PoiResult>) msg.obj;
				result = "";
				for (int i = 0; i < obj.size(); i++) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(obj.get(i).getPoi().name).append("^^")
							.append(obj.get(i).getPoi().x).append("^^")
							.append(obj.get(i).getPoi().y).append("^^").append("address");
					if(obj.get(i).getPoi().address != null)
						buffer.append(obj.get(i).getPoi().address);
					buffer.append("^^").append("tel");
					if(obj.get(i).getPoi().tel != null)
						buffer.append(obj.get(i).getPoi().tel);
					buffer.append("^^").append(obj.get(i).getPoi().id);

					RegionInfo regionInfo = NaviManager.getInstance()
							.getMap().getRegionInfo(obj.get(i).getPoi().x,
									obj.get(i).getPoi().y);
					buffer.append("^^").append("country");
					if(regionInfo.getCountry() != null)
					buffer.append(regionInfo.getCountry());

					buffer.append("^^").append("province");
					if(regionInfo.getProvince() != null)
					buffer.append(regionInfo.getProvince());

					buffer.append("^^").append("city");
					if(regionInfo.getCity() != null)
					buffer.append(regionInfo.getCity());

					buffer.append("^^").append("district");
					if(regionInfo.getDistrict() != null)
					buffer.append(regionInfo.getDistrict());
					result += buffer.toString() + "%%";
				}
				}
				}
				// A non-null payload that is not a list still reaches this point and returns an
				// empty result. Route and search tasks still running are cancelled before
				// returning.
				if (NaviManager.getInstance().getRouteTask() != null) {
					NaviManager.getInstance().getRouteTask()
							.cancel();
				}
				if (NaviManager.getInstance().getSearchTask() != null)
					NaviManager.getInstance().getSearchTask()
							.cancel();
				Intent intent = new Intent();
				intent.putExtra("result", result);
				// Result code 1 carries the formatted string under the result extra.
				APIMain.this.setResult(1, intent);
				APIMain.this.finish();
				NaviManager.getInstance().finalize();
				}
				break;
			case 0x0F13:
				if (NaviManager.getInstance().getRouteTask() != null) {
					NaviManager.getInstance().getRouteTask()
							.cancel();
				}
				// Returns result code 1 with no result extra; only the route task is cancelled
				// here.
				APIMain.this.setResult(1, new Intent());
				APIMain.this.finish();
				NaviManager.getInstance().finalize();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Forwards the original intent, kept out of recent tasks. When a map activity already exists
	 * it goes to MapActivity with thirdApp set and verbose logging forced off whatever the code.
	 * Otherwise it goes to MainPage, brought to front.
	 */
	private void startAct() {
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (NaviManager.getInstance().getMapActivity() != null) {
			FeatureFlags.verboseLog = false;
			intent.setClass(this, MapActivity.class);	
			intent.putExtra("thirdApp", true);
			startActivity(intent);
			finish();
		} else {
			intent.setClass(this, MainPage.class);	
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// A dialog still showing is dismissed here so it does not outlive the activity window.
		if (progress != null && progress.isShowing())
			progress.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sessions end on pause and start on resume, so each covers one stretch of the activity in
		// the foreground.
		StatisticsManager.getInstance().endSession(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatisticsManager.getInstance().startSession(this);
	}

}
