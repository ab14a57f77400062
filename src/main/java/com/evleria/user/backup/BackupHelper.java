/*
 * Turns the user's saved places, search history, navigation history, saved routes and home and
 * company points into the JSON sent to the backup server, and parses that JSON back. An upload
 * runs in SyncBackupTask, which calls the build methods in turn and posts this class's message
 * codes to the caller's Handler. showMessageResult turns each code into a toast, a dialog or a
 * registration screen. restoreAllHistory sends a request through the application's request queue
 * and, on success, passes each section of the reply to the matching parse method, then replaces
 * the local store with the result. Coordinates are held as integers and sent divided by 3,600,000.
 */
package com.evleria.user.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.RouteSave;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DestinationManager;
import unnamed.JsonObjectRequest;
import unnamed.LoginRequiredException;
import unnamed.RequestError;
import unnamed.Response2;

public class BackupHelper {
	/**
	 * The message codes below count up by one from MSG_BASE. showMessageResult also passes them to
	 * showDialog and removeDialog as dialog ids.
	 */
	private static final int MSG_BASE = 7340032;
	public static final int MSG_SYNC_OK = 7340033;
	public static final int MSG_RESTORE_OK = 7340034;
	public static final int MSG_REGISTER_REQUIRED = 7340035;
	public static final int MSG_SHOW_PROGRESS = 7340036;

	public static final int MSG_PROGRESS_NEXT = 7340037;

	public static final int MSG_NO_REGISTER_INFO = 7340038;
	public static final int MSG_SERVICE_BUSY = 7340039;
	public static final int MSG_NETWORK_ERROR = 7340040;
	public static final int MSG_NETWORK_TIMEOUT = 7340041;
	public static final int MSG_SERVER_ERROR_42 = 7340042;
	public static final int MSG_SERVER_ERROR_43 = 7340043;
	public static final int MSG_NOOP = 7340044;

	/**
	 * Read once, when the class loads, from NaviManager's context, so that context must be set
	 * before BackupHelper is first touched.
	 */
	static EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();

	/**
	 * Static, so every instance and both directions share it. buildBackupJson sets it to the
	 * number of entries it actually wrote, and restoreAllHistory sets it to the server's "total".
	 */
	private static int backupTotal = 0;
	/**
	 * Per instance. restoreAllHistory's error listener reads it to allow at most one automatic
	 * retry.
	 */
	private int retryCount = 0;

	public static void setBackupTotal(int total) {
		backupTotal = total;
	}

	public static int getBackupTotal() {
		return backupTotal;
	}

	private Handler handler;

	/**
	 * 设置消息回调
	 *
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		// The handler is handed to a task only when uploadBackup or downloadBackup starts it, so
		// set it first. A later call does not reach a task that is already running.
		this.handler = handler;
	}

	/**
	 * 将本地数据备份到服务器
	 *
	 */
	public void uploadBackup(Context context) {
		// executeOnExecutor with a new cached pool runs the task on its own thread rather than on
		// AsyncTask's shared serial executor.
		ExecutorService executor = Executors.newCachedThreadPool();
		new SyncBackupTask(context, handler).executeOnExecutor(executor);
	}

	public void downloadBackup(Context context) {
		ExecutorService executor = Executors.newCachedThreadPool();
		new BackupRestoreTask(context, handler).executeOnExecutor(executor);
	}

	/**
	 * Returns false when the activity is null or finishing, or when the code is not one of this
	 * class's codes, so the caller can handle it itself. Every known code returns true, including
	 * MSG_NOOP, which shows nothing.
	 */
	public static boolean showMessageResult(Message msg, Activity activity) {
		if (activity == null || (activity != null && activity.isFinishing())) {
			return false;
		}
		boolean success = true;
		switch (msg.what) {
		case MSG_RESTORE_OK:
			// A successful restore removes the dialog with id MSG_NETWORK_TIMEOUT, and a
			// successful sync removes the one with id MSG_SERVER_ERROR_42. The activity must have
			// created its dialogs under those ids.
			activity.removeDialog(MSG_NETWORK_TIMEOUT);
			CustomToast.makeToast(activity, "同步成功", 1).show();
			break;
		case MSG_SYNC_OK:
			activity.removeDialog(MSG_SERVER_ERROR_42);
			CustomToast.makeToast(activity, "同步成功", 1).show();
			break;
		case MSG_REGISTER_REQUIRED:
			Bundle b = new Bundle();
			b.putBoolean("bByUser", true);
			Intent intent = new Intent();
			// When HttpHelper.cxcc is "0" the phone-number registration screen opens; any other
			// value opens LoadActivity. Both receive bByUser = true.
			if (HttpHelper.cxcc.equals("0")) {
				intent.setClass(activity, RegisterByPhoneNumber.class);
			} else {
				intent.setClass(activity, LoadActivity.class);
			}
			intent.putExtras(b);
			((BaseActivity) activity).startActivity(intent, true);
			break;
		case MSG_SHOW_PROGRESS:
			// Each of these two codes opens the dialog whose id is the next code:
			// MSG_SHOW_PROGRESS opens dialog MSG_PROGRESS_NEXT, and MSG_PROGRESS_NEXT opens
			// MSG_NO_REGISTER_INFO.
			activity.showDialog(MSG_PROGRESS_NEXT);
			break;
		case MSG_PROGRESS_NEXT:
			activity.showDialog(MSG_NO_REGISTER_INFO);
			break;
		case MSG_NO_REGISTER_INFO:
			CustomToast.makeToast(activity, "系统没有获取到您的注册信息，请重启应用再试", 1).show();
			break;
		case MSG_SERVICE_BUSY:
			CustomToast.makeToast(activity, "服务忙，请稍后再试", 1).show();
			break;
		case MSG_NETWORK_ERROR:
			CustomToast.makeToast(activity, "网络连接错误，请稍后再试", 1).show();
			break;
		case MSG_NETWORK_TIMEOUT:
			CustomToast.makeToast(activity, "网络连接超时，请稍后再试", 1).show();
			break;
		case MSG_NOOP:
			break;
		case MSG_SERVER_ERROR_42:
			CustomToast.makeToast(activity, "服务忙，请稍后再试", 1).show();
			break;
		case MSG_SERVER_ERROR_43:
			CustomToast.makeToast(activity, "服务忙，请稍后再试", 1).show();
			break;

		default:
			success = false;
			break;
		}
		return success;
	}

	/**
	 * Empties every local store that the backup covers. The first exception stops the sequence and
	 * returns false, and the stores already cleared stay cleared.
	 */
	public static boolean restoreLocalData() {
		try {
			app.clearAllCollections();
			app.clearRouteHistory();
			app.clearAllHistory();
			app.clearRouteHistory();
			app.clearAllSearchHistory();
			DestinationManager dm = NaviManager.getInstance().getDataManager(app);
			dm.clearCompany();
			dm.clearHome();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Produces {"total":n,"backupdata":[...]} from the saved collections. An entry that throws is
	 * skipped, so n counts the entries written, not the entries stored. A null or empty list gives
	 * total 0 and an empty array. The method also updates backupTotal as a side effect.
	 */
	public static String buildBackupJson() throws JSONException {
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;

		List<PoiInDb> result = app.loadCollections();

		jsonObject = new JSONObject();

		jsonArray = new JSONArray();
		if (result == null || result.size() == 0) {
			setBackupTotal(0);
		} else {
			try {
				for (int i = 0; i < result.size(); i++) {
					try {
						JSONObject dotObject = new JSONObject();
						dotObject.put("id", result.get(i).getId());
						// A null name or address becomes "" before URL-encoding. URLEncoder turns
						// spaces into "+" and non-ASCII characters into %XX UTF-8 bytes. tel is
						// written without encoding.
						dotObject.put("name", URLEncoder.encode(result.get(i).getPoi().name == null ? "" : result.get(i).getPoi().name, "UTF-8"));
						dotObject.put("address", URLEncoder.encode(result.get(i).getPoi().address == null ? "" : result.get(i).getPoi().address, "UTF-8"));
						dotObject.put("tel", result.get(i).getPoi().tel);
						// Example: x = 419,040,000 gives 419040000 / 3600000.0 = 116.4.
						dotObject.put("lon", result.get(i).getPoi().x / (3600 * 1000.0));
						dotObject.put("lat", result.get(i).getPoi().y / (3600 * 1000.0));
						jsonArray.put(dotObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setBackupTotal(jsonArray.length());
			} catch (Exception e) {
				setBackupTotal(0);
			}
		}

		jsonObject.put("total", getBackupTotal());// 列表的总的条目数
		jsonObject.put("backupdata", jsonArray);// 收藏内容
		return jsonObject.toString();
	}

	/**
	 * A bad or missing name, address or tel defaults to "" on its own. A missing id, lon or lat, a
	 * non-object entry or a null array aborts the whole parse and returns null. The caller then
	 * keeps its local collections.
	 */
	public static Vector<PoiInDb> parseBackupPois(JSONArray result) {
		Vector<PoiInDb> backuplist = new Vector<PoiInDb>();
		try {
			for (int i = 0; i < result.length(); i++) {
				String name = "";
				String address = "";
				String tel = "";
				JSONObject backups = (JSONObject) result.opt(i);
				try {
					name = java.net.URLDecoder.decode(backups.getString("name"));
				} catch (Exception e) {
				}
				try {
					address = java.net.URLDecoder.decode(backups.getString("address"));
				} catch (Exception e) {
				}
				try {
					tel = backups.getString("tel");
				} catch (Exception e) {
				}
				// The reverse of the build step: 116.4 × 3600000 gives about 419,040,000. The int
				// cast truncates toward zero, so a product just below a whole number lands one
				// unit lower.
				PoiBase poiBase = new PoiBase(name, address, tel, (int) (backups.getDouble("lon") * (int) (3600 * 1000)), (int) (backups.getDouble("lat") * (int) (3600 * 1000)));

				PoiInDb poiInDb = new PoiInDb(backups.getInt("id"), poiBase);
				backuplist.add(poiInDb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return backuplist;
	}

	/**
	 * Returns null, never an empty array, when there is no history or when any one entry fails to
	 * encode, so one bad entry drops the whole list. SyncBackupTask sends [] in its place.
	 */
	public static JSONArray buildHistoryJson() throws JSONException {
		JSONArray jsonArray = null;

		List<String> hs = app.loadSearchHistory();
		if (hs != null && hs.size() != 0) {
			jsonArray = new JSONArray();
			for (int i = 0; i < hs.size(); i++) {
				try {
					jsonArray.put(i, URLEncoder.encode(hs.get(i), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}

			return jsonArray;
		}
		return null;
	}

	/**
	 * The history strings are decoded as UTF-8. If any entry fails, or the array is null, the
	 * result is null rather than a partial list.
	 */
	public static Vector<String> parseHistoryList(JSONArray result) {
		Vector<String> backuplist = new Vector<String>();
		try {
			for (int i = 0; i < result.length(); i++) {
				String sear_history = java.net.URLDecoder.decode(result.getString(i), "UTF-8");
				backuplist.add(sear_history);
			}
		} catch (Exception e) {
			backuplist = null;
		}
		return backuplist;
	}

	/**
	 * Unlike buildBackupJson, an empty name or address is written as a plain "". A failing entry
	 * is skipped, and because put(i, …) writes by index, a later successful entry leaves a JSON
	 * null in the skipped slot. With no history the result is null.
	 */
	public static JSONArray buildNaviHistoryJson() throws JSONException {
		JSONArray jsonArray = null;
		List<PoiInDb> hs = app.loadHistory();
		if (hs != null && hs.size() != 0) {
			jsonArray = new JSONArray();
			for (int i = 0; i < hs.size(); i++) {
				try {
					JSONObject dotObject = new JSONObject();
					dotObject.put("id", hs.get(i).getId());
					if (TextUtils.isEmpty(hs.get(i).getPoi().name)) {
						dotObject.put("name", "");
					} else {
						dotObject.put("name", URLEncoder.encode(hs.get(i).getPoi().name, "UTF-8"));
					}
					if (TextUtils.isEmpty(hs.get(i).getPoi().address)) {
						dotObject.put("address", "");
					} else {
						dotObject.put("address", URLEncoder.encode(hs.get(i).getPoi().address, "UTF-8"));
					}
					dotObject.put("tel", hs.get(i).getPoi().tel);
					dotObject.put("lon", hs.get(i).getPoi().x / (3600 * 1000.0));
					dotObject.put("lat", hs.get(i).getPoi().y / (3600 * 1000.0));
					jsonArray.put(i, dotObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Follows the same rules as parseBackupPois: missing text fields fall back to "", and any
	 * other failure returns null for the whole list.
	 */
	public static Vector<PoiInDb> parseNaviHistory(JSONArray result) {
		Vector<PoiInDb> backuplist = new Vector<PoiInDb>();
		try {
			for (int i = 0; i < result.length(); i++) {
				String name = "";
				String address = "";
				String tel = "";
				JSONObject backups = (JSONObject) result.opt(i);

				try {
					name = java.net.URLDecoder.decode(backups.getString("name"));
				} catch (Exception e) {
				}
				try {
					address = java.net.URLDecoder.decode(backups.getString("address"));
				} catch (Exception e) {
				}
				try {
					tel = backups.getString("tel");
				} catch (Exception e) {
				}
				PoiBase poiBase = new PoiBase(name, address, tel, (int) (backups.getDouble("lon") * (int) (3600.0 * 1000)), (int) (backups.getDouble("lat") * (int) (3600.0 * 1000)));

				PoiInDb poiInDb = new PoiInDb(backups.getInt("id"), poiBase);
				backuplist.add(poiInDb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return backuplist;
	}

	/**
	 * Each route becomes an object holding index, type and the start, via and destination points
	 * in toPoiJson form. A route without a via point gets {}, which parseRouteHistory reads back
	 * as no via point.
	 */
	public static JSONArray buildRouteHistoryJson() throws JSONException {

		JSONArray jsonArray = null;
		List<RouteSave> routeSaves = app.loadRouteSaves();
		if (routeSaves != null && routeSaves.size() != 0) {
			jsonArray = new JSONArray();
			for (int i = 0; i < routeSaves.size(); i++) {
				try {
					JSONObject dotObject = new JSONObject();
					dotObject.put("index", routeSaves.get(i).getIndex());
					dotObject.put("type", routeSaves.get(i).getType());
					dotObject.put("startPoiBase", toPoiJson(routeSaves.get(i).getStartPoiBase()));
					PoiBase viaPoiBase = routeSaves.get(i).getViaPoiBase();
					if (viaPoiBase != null) {
						dotObject.put("viaPoiBase", toPoiJson(viaPoiBase));
					} else {
						dotObject.put("viaPoiBase", new JSONObject());
					}
					dotObject.put("destPoiBase", toPoiJson(routeSaves.get(i).getDestPoiBase()));
					jsonArray.put(i, dotObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	/**
	 * A missing startPoiBase, viaPoiBase, destPoiBase, index or type, or a failure in
	 * parsePoiBase, makes the method return null for the whole list.
	 */
	public static Vector<RouteSave> parseRouteHistory(JSONArray result) {
		Vector<RouteSave> routesaves = new Vector<RouteSave>();
		try {
			for (int i = 0; i < result.length(); i++) {
				JSONObject routes = (JSONObject) result.opt(i);
				JSONObject sitem = routes.getJSONObject("startPoiBase");
				JSONObject vitem = routes.getJSONObject("viaPoiBase");
				JSONObject item = routes.getJSONObject("destPoiBase");

				PoiBase startPoiBase = parsePoiBase(sitem);
				PoiBase viaPoiBase = null;

				// 途经点为空对象时表示没有途经点
				if (!"{}".equals(vitem.toString())) {
					viaPoiBase = parsePoiBase(vitem);
				}

				PoiBase destPoiBase = parsePoiBase(item);
				RouteSave save = new RouteSave(routes.getInt("index"), routes.getInt("type"), startPoiBase, viaPoiBase, destPoiBase);
				routesaves.add(save);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return routesaves;
	}

	/**
	 * Returns null when no home is stored, and SyncBackupTask then sends {}. buildCompanyJson
	 * below follows the same rule for the company point.
	 */
	public static JSONObject buildHomeJson() throws JSONException, UnsupportedEncodingException {
		DestinationManager dm = NaviManager.getInstance().getDataManager(app);
		PoiBase poiBase = dm.queryHome();
		if (poiBase == null) {
			return null;
		}
		return toPoiJson(poiBase);
	}

	public static JSONObject buildCompanyJson() throws JSONException, UnsupportedEncodingException {
		DestinationManager dm = NaviManager.getInstance().getDataManager(app);
		PoiBase poiBase = dm.queryCompany();
		if (poiBase == null) {
			return null;
		}
		return toPoiJson(poiBase);
	}

	/**
	 * Unlike the list parsers, this one requires "id" and passes it into PoiBase itself instead of
	 * wrapping the point in a PoiInDb. Decoding and coordinate conversion follow parseBackupPois.
	 */
	public static PoiBase parsePoiBase(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		int id = json.getInt("id");
		String name = "";
		String address = "";
		String tel = "";
		try {
			name = java.net.URLDecoder.decode(json.getString("name"));
		} catch (Exception e) {
		}
		try {
			address = java.net.URLDecoder.decode(json.getString("address"));
		} catch (Exception e) {
		}
		try {
			tel = json.getString("tel");
		} catch (Exception e) {
		}
		int x = (int) (json.getDouble("lon") * (int) (3600 * 1000.0));
		int y = (int) (json.getDouble("lat") * (int) (3600 * 1000.0));
		return new PoiBase(name, address, tel, x, y, id);
	}

	/**
	 * tel is URL-encoded here, but the list builders leave it as is. A null field makes URLEncoder
	 * throw; the exception is caught and the field is written as "".
	 */
	private static JSONObject toPoiJson(PoiBase poiBase) throws JSONException, UnsupportedEncodingException {
		if (poiBase != null) {
			JSONObject json = new JSONObject();
			json.put("id", poiBase.id);
			String name = "";
			String address = "";
			String tel = "";
			try {
				name = URLEncoder.encode(poiBase.name, "UTF-8");
			} catch (Exception e) {
			}
			try {
				address = URLEncoder.encode(poiBase.address, "UTF-8");
			} catch (Exception e) {
			}
			try {
				tel = URLEncoder.encode(poiBase.tel, "UTF-8");
			} catch (Exception e) {
			}
			json.put("name", name);
			json.put("address", address);
			json.put("tel", tel);
			json.put("lon", poiBase.x / (3600 * 1000.0));
			json.put("lat", poiBase.y / (3600 * 1000.0));
			return json;
		} else {
			return null;
		}
	}

	/**
	 * 从服务器恢复功能
	 *
	 */

	public void restoreAllHistory() {
		// A count above 1 means an earlier call finished its retry cycle, so it is reset. Trace:
		// the first failure sees 0, retries and becomes 1; a second failure sees 1, so it does not
		// retry and becomes 2; the next call resets to 0.
		if (retryCount > 1) {
			retryCount = 0;
		}
		String url = ServerUrls.getInstance().getUserRecoverPoi();
		JsonObjectRequest request = new JsonObjectRequest(1, url, new Response2.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}

			public void handleResponse(JSONObject response) {

				if (response == null)
					return;
				if ("".equals(response))
					return;
				try {
					// Only result 0 is acted on; any other result is ignored. For data, type 0
					// carries a plain object and type 1 an encrypted string; any other type leaves
					// obj null and returns.
					switch (response.getInt("result")) {
					case 0:
						JSONObject obj = null;
						switch (response.getInt("type")) {
						case 0:
							obj = response.getJSONObject("data");
							break;
						case 1:
							obj = new JSONObject(DesCrypto.decryptWithDefaultKey(response.getString("data")));
							break;
						}
						if (obj == null || obj.length() <= 0) {
							return;
						}
						EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();

						// Every section sits under "backups" and replaces its local store
						// wholesale. A missing key makes getJSONArray or getJSONObject throw into
						// the catch below. Sections already replaced stay replaced, and the later
						// sections are skipped.
						JSONObject collections = obj.getJSONObject("backups");

						if (collections != null) {
							BackupHelper.setBackupTotal(collections.getInt("total"));
							JSONArray backuplist = collections.getJSONArray("backupdata");
							if (backuplist != null && !"".equals(backuplist.toString())) {
								Vector<PoiInDb> backupPoi = BackupHelper.parseBackupPois(backuplist);

								if (backupPoi != null) {
									// When parsing returns null, the local collections are left as
									// they were.
									app.replaceCollections(backupPoi);
								}
							}
						}

						JSONArray poidata = collections.getJSONArray("poidata");
						// An empty array on the server leaves the matching local history unchanged
						// rather than clearing it. The navigation and route sections below follow
						// the same rule.
						if (!"[]".equals(poidata.toString()) && poidata != null) {
							Vector<String> poiList = BackupHelper.parseHistoryList(poidata);
							app.replaceSearchHistory(poiList);
						}

						JSONArray navihistdata = collections.getJSONArray("navihistdata");
						if (!"[]".equals(navihistdata.toString()) && navihistdata != null) {
							Vector<PoiInDb> navihistdatalist = BackupHelper.parseNaviHistory(navihistdata);
							app.replaceHistory(navihistdatalist);
						}

						JSONArray routehistdata = collections.getJSONArray("routehistdata");
						if (!"[]".equals(routehistdata.toString()) && routehistdata != null) {
							Vector<RouteSave> routehistdatalist = BackupHelper.parseRouteHistory(routehistdata);
							app.replaceRouteSaves(routehistdatalist);
						}
						JSONObject homedata = collections.getJSONObject("homedata");
						// {} means the backup has no home point, so the local one is kept. The
						// company point follows the same rule.
						if (!"{}".equals(homedata.toString()) && homedata != null) {
							PoiBase home = parsePoiBase(homedata);
							NaviManager.getInstance().getDataManager(app).setHome(home);
						}
						JSONObject companydata = collections.getJSONObject("companydata");
						if (!"{}".equals(companydata.toString()) && companydata != null) {
							PoiBase company = parsePoiBase(companydata);
							NaviManager.getInstance().getDataManager(app).setCompany(company);
						}

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
				Log.d("error", "------>" + error);
				// Another request is sent only when the count is still 0 at the failure. The
				// increment runs after that call returns.
				if (retryCount == 0) {
					restoreAllHistory();
				}
				retryCount++;
			}
		}) {

			@Override
			public byte[] getBody() throws LoginRequiredException {
				try {
					JSONObject jo = new JSONObject();
					jo.put("datatype", 1);
					jo.put("backups", "");
					String str;
					try {
						String encrypted = DesCrypto.encryptWithDefaultKey(jo.toString());
						JSONObject wrapper = new JSONObject();
						wrapper.put("type", 1);
						wrapper.put("data", encrypted);
						str = wrapper.toString();
					} catch (Exception e) {
						// 加密失败时发送明文
						JSONObject wrapper = new JSONObject();
						wrapper.put("type", 0);
						wrapper.put("data", jo);
						str = wrapper.toString();
					}
					return str.getBytes();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return super.getBody();
			}
		};
		request.setTag("recoverAllHistory---" + url);
		EnaviAplication.getInstance().getRequestQueue().add(request);
	}
}
