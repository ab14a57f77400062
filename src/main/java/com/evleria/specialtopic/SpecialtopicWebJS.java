/*
 * Serves a hosting BaseActivity with map actions driven by string arrays, all working on the
 * shared map objects reached through AppRuntime. searchAroundChannelPoi names the map centre after
 * a nearby POI. toPoiIndex registers a standalone layer point and shows it as the selected POI,
 * loading a missing icon first through AsyncImageTask. openLayer starts MapActivity, recentres and
 * zooms the map, then runs DownloadLayerTask, which asks the server for the layer over the visible
 * tiles and passes the parsed Layer to openTopicLayer to draw one POI per topic.
 */
package com.evleria.specialtopic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.MapFlags;
import com.evleria.base.map.MapLayerController;
import com.evleria.base.map.MapSearchHelper;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapExQueryResult;
import com.evleria.maplet.mapex.MapExPoi;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.specialtopic.enterapp.DefaultMapTopicMgr;
import com.evleria.specialtopic.enterapp.DefaultMapTopicObj;
import com.evleria.specialtopic.img.ImageLoaderMgr;
import com.evleria.specialtopic.layer.AloneLayerPoint;
import com.evleria.specialtopic.layer.Layer;
import com.evleria.specialtopic.layer.Tile;
import com.evleria.specialtopic.layer.Topic;
import com.evleria.tools.AppConfig;
import com.evleria.tools.ExtraHeaders;
import com.evleria.widget.LoadingDialog;
import com.evleria.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppRuntime;
import unnamed.PoiItem;

/**
 * 专题图js类
 *
 * js方法接口
 */

public class SpecialtopicWebJS {
	/**
	 * The hosting activity: it launches MapActivity in openLayer and mapShowPoi and hosts the
	 * icon-loading dialog.
	 */
	private BaseActivity mActivity = null;

	public SpecialtopicWebJS(BaseActivity a_activity) {
		mActivity = a_activity;
	}

	/**
	 * 用一点周边搜索兴趣点
	 *
	 * @param result 参数数组，长度须为2
	 */
	public void searchAroundChannelPoi(String[] result) {
		// Requires exactly two entries; result[1] is passed to showResult.
		if (result != null && result.length == 2) {
			MapCoordinate coord = new MapCoordinate();
			AppRuntime.getInstance().getMapSearchHelper().getMapCenter(coord);
			GemoPoint point = new GemoPoint(coord);

			String strPoi = "地图点选地点";
			String strId = "";
			// Fallback POI at the map centre with a placeholder name; the nearby search below can
			// replace only its name.
			PoiItem selPoi = new PoiItem(strPoi, strId, point.x, point.y, -100);

			MapExQueryResult result1 = AppRuntime.getInstance().getMapSearchHelper().queryPoi(point.x, point.y);
			if (result1 != null && result1.getPois() != null && result1.getPois().size() != 0) {
				// 获取结果列表
				ArrayList allPois = result1.getPois();
				// 筛选结果属性
				Vector names = new Vector(); // 搜索结果名称
				Vector itemPois = new Vector(); // 附加显示用的POI信息
				// Candidates are kept in result order, skipping nulls, empty names and names
				// already kept.
				for (int i = 0; i < allPois.size(); i++) {
					if (allPois.get(i) == null) continue;

					// 过滤空name
					if (((MapExPoi) (allPois.get(i))).name.equals("")) {
						continue;
					}
					// 过滤重名
					if (names.contains(((MapExPoi) (allPois.get(i))).name)) {
						continue;
					}
					// 如果id和名称完全一样，则只有一个结果
					if (selPoi != null && selPoi.id == ((MapExPoi) (allPois.get(i))).id
							&& selPoi.name != null && selPoi.name.equals(((MapExPoi) (allPois.get(i))).name)) {
						// An exact id and name match with selPoi discards the earlier candidates
						// and keeps only this POI.
						itemPois.removeAllElements();
						itemPois.add(allPois.get(i));
						break;
					}
					itemPois.add(allPois.get(i));
					names.add(((MapExPoi) (allPois.get(i))).name);
				}
				// The first kept candidate names the selection. For example, results named "",
				// "A", "A", "B" keep A and B, so the name becomes A; with no candidates the
				// placeholder stays.
				if (itemPois.size() > 0) {
					selPoi.name = ((MapExPoi) (itemPois.get(0))).name;
				}
			}

			MapSearchHelper msh = new MapSearchHelper();
			msh.showResult(selPoi, result[1]);
		}
	}

	/**
	 * 添加兴趣点
	 *
	 * @param result 兴趣点参数数组，长度至少为12
	 */
	public void toPoiIndex(String[] result) {
		// At least 12 entries are needed; AloneLayerPoint takes its fields from the array.
		if (result != null && result.length >= 12) {
			// The point is built with the current layer point count, which is then raised by one:
			// a count of 3 gives this point 3 and the next point 4.
			AloneLayerPoint newPoint = new AloneLayerPoint(
					AppRuntime.getInstance().getMapLayerController().getLayerPointCount(), result);

			SpecialtopicMgr.getInsance().addAloneLayerPoint(newPoint);
			AppRuntime.getInstance().getMapLayerController().setLayerPointCount(AppRuntime.getInstance().getMapLayerController().getLayerPointCount() + 1);
			AppRuntime.getInstance().getMapLayerController().addLayerPoint(newPoint);

			PoiItem poi = new PoiItem(newPoint.name, newPoint.addr,
					newPoint.phone, newPoint.x, newPoint.y, newPoint.poiMaxId, newPoint.poiid, newPoint.iconurl, newPoint.poitype, newPoint.actname, newPoint.content, newPoint.wapurl);
			// With a cached icon file the icon is set at once. On a cache miss, AsyncImageTask
			// loads it behind a dialog and calls mapShowPoi itself, so this method returns without
			// showing the POI.
			if (!TextUtils.isEmpty(poi.iconUrl)) {
				ImageLoaderMgr loader = new ImageLoaderMgr(AppRuntime.
						getInstance().getContext());
				Bitmap bitmap = loader.getFromCacheFile(poi.iconUrl);
				if (bitmap == null) {
					new AsyncImageTask(mActivity, poi, true)
							.execute();
					return;
				} else {
					poi.icon = bitmap;
				}
			}
			mapShowPoi(poi, mActivity);
		}
	}

	/**
	 * 打开图层
	 *
	 * @param layerdata 图层参数，[0]为图层ID，[2]、[3]、[4]为经度、纬度和显示级别
	 */
	public void openLayer(String[] layerdata) {
		// Needs at least 5 entries: [0] is the layer id sent to the server, and [2], [3] and [4]
		// are longitude, latitude and level. A 9-entry array also carries the icon URL, act name,
		// POI type and wap URL read by DownloadLayerTask.
		if (layerdata != null && layerdata.length >= 5) {
			Intent intent = new Intent();
			intent.setClass(mActivity, MapActivity.class);
			mActivity.startActivity(intent);

			// startActivity returns before the activity appears, so recentring and the download
			// begin at once.
			setMapZoomXY(layerdata[2], layerdata[3], layerdata[4]);
			openLayerList(layerdata);
		}
	}

	// 获取json数据中指定字符串的值
	public String getJsonString(JSONObject jsonObj, String str) {
		// Returns "" when the key is absent, when getString fails, or when jsonObj is null,
		// because that NullPointerException is caught as well.
		String resultStr = "";
		try {
			if (jsonObj.has(str)) {
				resultStr = jsonObj.getString(str);
			}
		} catch (Exception e) {
		}

		return resultStr;
	}

	// 获取指定对象的json对象，不存在返回null
	public JSONObject getJSONObject(JSONObject jsonObj, String str) {
		// Returns null when the key is absent, the value is not an object, or jsonObj is null; the
		// failure is printed, not thrown.
		JSONObject resultObj = null;
		try {
			if (jsonObj.has(str)) {
				resultObj = jsonObj.getJSONObject(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultObj;
	}

	private void openLayerList(String[] layerdata) {
		// The task uses the map activity from AppRuntime as its context, not mActivity, so its
		// dialog appears over the map.
		Activity activity = AppRuntime.getInstance().getMapActivity();
		DownloadLayerTask task = new DownloadLayerTask(activity, layerdata);
		task.execute();
	}


	/**
	 * 设置mapview的缩放和中心点
	 *
	 * @param layerx 经度double
	 * @param layery 纬度double
	 * @param zoom   默认显示级别
	 */
	public void setMapZoomXY(String layerx, String layery, String zoom) {
		// All three strings must be non-empty; a non-numeric one makes parsing throw
		// NumberFormatException, which is not caught here.
		if (layerx != null && !layerx.equals("") && layery != null && !layery.equals("") && zoom != null && !zoom.equals("")) {
			// Degrees are scaled by 3600000 and truncated, e.g. 116.5 becomes 419400000.
			int layer_x = (int) (Double.parseDouble(layerx) * 3600000);
			int layer_y = (int) (Double.parseDouble(layery) * 3600000);
			int layer_zoom = Integer.parseInt(zoom);

			// The zoom is 20 minus the level: level 1 gives 19 and level 15 gives 5.
			// DownloadLayerTask turns the zoom back into the level with the same subtraction.
			AppRuntime.getInstance().getMapSearchHelper().setZoom(20 - layer_zoom);//缩放1-->显示级别19
			AppRuntime.getInstance().getMapSearchHelper().setCenter(layer_x, layer_y);
			AppRuntime.getInstance().getMapSearchHelper().refresh();
		}
	}

	/**
	 * 显示poi
	 */
	private void mapShowPoi(PoiItem poi, Activity activity) {
		// Recentres on the POI and shows it as selected with type 1003 before MapActivity starts,
		// so the map opens on it; the intent carries "intent" = 258.
		MapLayerController mapLayerCtl = AppRuntime
				.getInstance().getMapLayerController();
		AppRuntime.getInstance().getMapSearchHelper().setCenter(poi.mapX, poi.mapY);
		mapLayerCtl.setLayerState(5);
		mapLayerCtl.setLayerState(4);
		// 设置Poi点选中图标
		AppRuntime.getInstance().getMapTopicManager().setTopicVisible(false, 5);

		poi.type = 1003;
		AppRuntime.getInstance().getMapTopicManager().showPoi(poi, 1003);// 提前显示Poi点选中状态
		AppRuntime.getInstance().setSelectedPoi(poi);

		AppRuntime.getInstance().getMapActivity().setMapMode(9);

		MapFlags.setFlag(65544);

		Intent intent = new Intent(activity, MapActivity.class);
		intent.putExtra("intent", 258);
		activity.startActivity(intent);
	}

	/**
	 * layerObj must be a Layer or a DefaultMapTopicObj wrapping one, because mLayer is read for
	 * each tile id in the loop.
	 */
	public void openTopicLayer(ArrayList<String> tileList, Object layerObj) {
		if (tileList != null && layerObj != null) {
			Layer mLayer = null;
			if (layerObj instanceof Layer) {
				mLayer = (Layer) layerObj;
			} else if (layerObj instanceof DefaultMapTopicObj) {
				mLayer = ((DefaultMapTopicObj) layerObj).getmLayer();
			}

			AppRuntime.getInstance().getMapLayerController().setTopicLayer(layerObj);
			ArrayList<PoiItem> poiList = new ArrayList<PoiItem>();

			for (String itTile : tileList) {
				// Tile ids missing from mTileMap are skipped; each topic in a found tile becomes
				// one PoiItem.
				if (mLayer.mTileMap != null && mLayer.mTileMap.size() > 0) {
					Tile targetTile = mLayer.mTileMap.get(itTile);
					if (targetTile != null) {
						for (Topic itTopic : targetTile.mTopicList) {
							MapTileMgr mtm = new MapTileMgr();
							// Topic pixel coordinates are turned into latitude and longitude at
							// level 20, then scaled by 3600000 as in setMapZoomXY.
							Location location = mtm.PixelsToLatLongN(itTopic.mX, itTopic.mY, 20);
							int layer_x = (int) (location.getLongitude() * 3600000);
							int layer_y = (int) (location.getLatitude() * 3600000);

							PoiItem poiItem = null;
							if (layerObj instanceof Layer) {
								poiItem = new PoiItem(itTopic.mTitle, itTopic.mAddress, itTopic.mTel, layer_x, layer_y, itTopic.id);
							} else if (layerObj instanceof DefaultMapTopicObj) {
								// A DefaultMapTopicObj adds the POI id, the content, and its
								// shared icon, type, act name and wap URL to each item.
								poiItem = new PoiItem(itTopic.mTitle, itTopic.mAddress, itTopic.mTel, layer_x, layer_y, itTopic.id,
										itTopic.mPoiId, ((DefaultMapTopicObj) layerObj).getIcon(), ((DefaultMapTopicObj) layerObj).getPoitype(),
										((DefaultMapTopicObj) layerObj).getActname(), itTopic.mContent, ((DefaultMapTopicObj) layerObj).getWapurl());
							}

							poiList.add(poiItem);
						}
					}
				}
			}

			// Clears the default topics and layer 5 before the whole list is shown at once and the
			// map is refreshed.
			DefaultMapTopicMgr.getInstance().defaultMapClearTopic();
			MapLayerController mapLayerCtl = AppRuntime
					.getInstance().getMapLayerController();
			mapLayerCtl.setLayerState(5);
			mapLayerCtl.setLayerState(6);
			AppRuntime.getInstance().getMapTopicManager().setTopicVisible(false, 5);
			mapLayerCtl.clearLayer(5);
			mapLayerCtl.setLayerSelect(0, 5);
			mapLayerCtl.showPois(poiList, 0);

			MapFlags.setFlag(65544);
			AppRuntime.getInstance().getMapActivity().refreshMap();
		}
	}

	/**
	 * doInBackground fills mScreenTiles and mLayer off the UI thread, and onPostExecute then reads
	 * both on the UI thread.
	 */
	protected class DownloadLayerTask extends AsyncTask<Void, Void, Boolean> {
		private String[] mLayerId = null;
		private Context mContext = null;
		private Layer mLayer = null;

		private ArrayList<String> mScreenTiles = null;
		private LoadingDialog mProgressDialog = null;
		private ImageLoaderMgr mAsynImageLoader = null;
		/**
		 * Non-null only for a 9-entry array; it then wraps mLayer and onPostExecute prefers it.
		 */
		private DefaultMapTopicObj mDefaultMapTopicObj = null;

		public DownloadLayerTask(Context context, String[] layerid) {
			mLayerId = layerid;
			mContext = context;
			mContext.getCacheDir().getAbsolutePath();

			// Entries [5]–[8] are read only when there are exactly 9, and empty ones are skipped.
			// [7] is parsed only when it is all digits: "12" gives 12, while "a1" is ignored.
			if (layerid.length == 9) {
				mDefaultMapTopicObj = new DefaultMapTopicObj();
				if (!TextUtils.isEmpty(layerid[5])) {
					mAsynImageLoader = new ImageLoaderMgr(context);
				}
				if (!TextUtils.isEmpty(layerid[6])) {
					mDefaultMapTopicObj.setActname(layerid[6]);
				}
				if (!TextUtils.isEmpty(layerid[7]) && TextUtils.isDigitsOnly(layerid[7])) {
					mDefaultMapTopicObj.setPoitype(Integer.parseInt(layerid[7]));
				}
				if (!TextUtils.isEmpty(layerid[8])) {
					mDefaultMapTopicObj.setWapurl(layerid[8]);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (null == mProgressDialog) {
				mProgressDialog = new LoadingDialog(mContext);
				mProgressDialog.setMessage("正在加载图层信息...");
				mProgressDialog.setCancelable(true);
				// Cancelling the dialog cancels the task with interruption, and AsyncTask then
				// calls onCancelled instead of onPostExecute.
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DownloadLayerTask.this.cancel(true);
					}
				});
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			// 在此线程中分割瓦片id，然后向后台请求各个瓦片中Topic对应的poi信息
			if (Looper.myLooper() == null) {// 如果当前线程没有Looper，创建之
				Looper.prepare();
			}

			if (mAsynImageLoader != null) {
				mDefaultMapTopicObj.setIcon(mAsynImageLoader.loadBitmapSync(mLayerId[5]));
			}

			MapTileMgr tileMgr = new MapTileMgr();
			// Tiles are taken at level 20 minus the current zoom, e.g. zoom 5 gives level 15.
			mScreenTiles = tileMgr.getScreenTiles(20 - AppRuntime.getInstance().getMapSearchHelper().getZoom());

			String strIds = "";
			// Ids are joined with commas, e.g. "a" and "b" give "a,b".
			for (int i = 0; i < mScreenTiles.size(); i++) {
				if (i > 0)
					strIds += ",";
				strIds += (String) mScreenTiles.get(i);
			}

			JSONObject json;
			try {
				json = new JSONObject();
				json.put("ac", "layerlist");
				json.put("tileids", strIds);
				json.put("layerid", mLayerId[0]);
				// The body holds ac = layerlist, the tile ids and the layer id from entry [0]; any
				// JSON failure gives false.
				return doRequest(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// On success, the DefaultMapTopicObj is shown when present, because saveLayer attached
			// mLayer to it; otherwise the bare Layer is shown.
			if (result && !isCancelled()) {
				if (mDefaultMapTopicObj != null) {
					openTopicLayer(mScreenTiles, mDefaultMapTopicObj);
				} else if (mLayer != null) {
					openTopicLayer(mScreenTiles, mLayer);
				}
			} else {
				int flags = MapFlags.getFlags();
				// 0x20000 and 131072 are the same flag bit. On failure, shown POIs are cleared
				// only if that bit was set, and the bit is then cleared.
				if ((flags & 0x20000) > 0) {
					AppRuntime.getInstance().getMapTopicManager().clearPoi();
					MapFlags.clearFlag(131072);
				}
				AppRuntime.getInstance().getMapActivity().refreshMap();
				ToastUtil.makeText(mContext, "加载失败.", Toast.LENGTH_LONG).show();
			}
		}

		public boolean doRequest(String content) {
			// The JSON text is appended directly as the body query parameter of the server URL.
			String strUrl = AppConfig.getInstance().getServerUrl() + "messagehandle?body=" + content;
			String result = ExtraHeaders.request(strUrl);

			JSONObject jsonObj;
			try {
				// A response that is not a JSON object throws JSONException and gives false.
				jsonObj = new JSONObject(result);
				if (jsonObj != null) {
					return saveLayer(jsonObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		private boolean saveLayer(JSONObject jsonObj) {
			try {
				// Only errcode 0 counts as success, and the first element of data becomes the
				// Layer. An empty array or a missing key throws JSONException and returns false.
				if (jsonObj.getInt("errcode") == 0) {
					JSONArray layer = jsonObj.getJSONArray("data");
					mLayer = new Layer(layer.getJSONObject(0));

					if (mDefaultMapTopicObj != null) {
						mDefaultMapTopicObj.setmLayer(mLayer);
					}

					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}
	}

	class AsyncImageTask extends AsyncTask<Void, Void, Boolean> {
		private Activity mActivity = null;
		private boolean bShowDlg = false;
		private LoadingDialog mProgressDialog = null;
		private ImageLoaderMgr mImageLoaderMgr = null;
		private PoiItem poi = null;

		public AsyncImageTask(Activity activity, PoiItem poi, boolean show) {
			mActivity = activity;
			this.poi = poi;
			bShowDlg = show;
			mImageLoaderMgr = new ImageLoaderMgr(mActivity);
		}

		@Override
		protected void onPreExecute() {
			if (bShowDlg) {
				if (null == mProgressDialog && mActivity != null) {
					mProgressDialog = new LoadingDialog(mActivity);
					mProgressDialog.setMessage("正在加载信息...");
					mProgressDialog.setCancelable(true);
					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AsyncImageTask.this.cancel(true);
						}
					});
				}

				if (!mActivity.isFinishing()) {
					mProgressDialog.show();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String strUrl = poi.iconUrl;
			// Only a valid URL is fetched; the result says whether a bitmap came back.
			if (URLUtil.isValidUrl(strUrl)) {
				Bitmap bitmap = mImageLoaderMgr.loadBitmapSync(strUrl);
				if (bitmap != null) {
					return true;
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// mapShowPoi runs whatever the result, so the POI is shown even when its icon failed
			// to load.
			mapShowPoi(poi, mActivity);
		}

		@Override
		protected void onCancelled(Boolean result) {
			// On cancellation onPostExecute is skipped, so only the dialog is dismissed and the
			// POI is not shown.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			super.onCancelled(result);
		}
	}
}
