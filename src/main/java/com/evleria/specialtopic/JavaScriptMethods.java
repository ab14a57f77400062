/*
 * Exposes map actions to JavaScript in a WebView: one call searches around the map centre by a
 * category, and another loads a layer. Loading runs through DownloadLayerTask. It shows a
 * cancelable progress dialog. In the background it either reads the layer and tag objects back
 * from serialized cache files, or posts a query with the latest GPS fix and parses and caches the
 * reply. Back on the UI thread it stores the layer's best position and zoom in preferences, moves
 * the map there and passes both objects to the map for display.
 */
package com.evleria.specialtopic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNavigationHelper;
import com.evleria.maplet.Point2;
import com.evleria.maplet.RegionInfo;
import com.evleria.maplet.mapex.OverlayItem;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.layer.LayerItem;
import com.evleria.specialtopic.layer.TagItem;
import com.evleria.tools.FileUtils;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptMethods {

	protected class DownloadLayerTask extends AsyncTask<Void, Void, Boolean> {
		private String name;
		private String mLayerId;
		private File mLayerFile;
		private File mTagFile;
		private Context mContext;
		private EnaviAplication mAplication = null;
		private LayerItem mLayerItem;
		private TagItem mTagItem;
		private SingleGearLoadingDialog mProgressDialog = null;
		private boolean mCacheable = false;

		public DownloadLayerTask(Context context, String mLayerId, String name) {
			super();
			this.mLayerId = mLayerId;
			this.name = name;
			this.mContext = context;
			this.mAplication = (EnaviAplication) mContext
					.getApplicationContext();
			String cacheFile = mContext.getCacheDir().getAbsolutePath();
			this.mLayerFile = new File(cacheFile + "\\layer" + mLayerId);
			this.mTagFile = new File(cacheFile + "\\layertag" + mLayerId);
			// Caching is on only when both files, once canonicalised, sit directly in the parent
			// folder of the name built without an id. An id that moves either file elsewhere, such
			// as one holding a separator or "..", turns caching off.
			File layerDir = new File(cacheFile + "\\layer").getParentFile();
			this.mCacheable = layerDir != null && isInDir(mLayerFile, layerDir)
					&& isInDir(mTagFile, layerDir);
		}

		private boolean isInDir(File file, File dir) {
			try {
				// Canonical paths resolve ".." segments and symbolic links before the parents are
				// compared; an IOException counts as not inside.
				File parent = file.getCanonicalFile().getParentFile();
				return parent != null && parent.equals(dir.getCanonicalFile());
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				mProgressDialog = new SingleGearLoadingDialog(mContext);
				mProgressDialog.setMessageText("正在加载\"" + name + "\"图层信息...");
				mProgressDialog.setCancelable(true);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling interrupts the worker, and AsyncTask then skips
								// onPostExecute.
								DownloadLayerTask.this.cancel(true);
							}
						});
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			// Pool threads can be reused, and Looper.prepare throws if a thread already has a
			// looper, so it is called only once per thread.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			// 优先读取缓存的图层数据
			if (mCacheable && mLayerFile.exists() && mTagFile.exists()) {
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {

					fis = new FileInputStream(mLayerFile);
					ois = new ObjectInputStream(fis);
					mLayerItem = (LayerItem) ois.readObject();

					fis = new FileInputStream(mTagFile);
					ois = new ObjectInputStream(fis);
					mTagItem = (TagItem) ois.readObject();
					// The finally block still runs after this early return.
					return true;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (ois != null) {
							ois.close();
						}
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			// Both coordinates stay -1 unless the most recent fix came from the "gps" provider.
			double longitude = -1, latitude = -1;

			Location location = mAplication.getRecentLocation();
			if (location != null) {
				if (!TextUtils.isEmpty(location.getProvider())
						&& location.getProvider().equals("gps")) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}

			try {
				JSONObject param = new JSONObject();
				param.put("ac", "getlayer");
				param.put("layerid", mLayerId);
				param.put("uid", "");
				// The server receives the latitude under "x" and the longitude under "y".
				param.put("x", latitude);
				param.put("y", longitude);
				result = doRequest(param.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// 加载数据，画Layer，保存BestX/Y/Z
			if (result && !isCancelled()) {
				final SharedPreferences.Editor prefsPrivateEditor = this.mContext
						.getSharedPreferences("SpecialTopicLayer", 0).edit();
				if (this.mLayerItem.mBestX > 0)
					prefsPrivateEditor.putInt("LayerX", this.mLayerItem.mBestX);
				if (this.mLayerItem.mBestY > 0)
					prefsPrivateEditor.putInt("LayerY", this.mLayerItem.mBestY);
				if (this.mLayerItem.mBestZoom > 0)
					prefsPrivateEditor.putInt("LayerZ",
							this.mLayerItem.mBestZoom);
				prefsPrivateEditor.commit();

				// 设置layer显示
				NaviManager.getInstance().getMap().getController()
						.setZoom(this.mLayerItem.mBestZoom);
				if (this.mLayerItem.mBestX > 0 && this.mLayerItem.mBestY > 0)
					NaviManager
							.getInstance()
							.getMap()
							.setCenter(this.mLayerItem.mBestX,
									this.mLayerItem.mBestY);
				NaviManager.getInstance().getMapInfo()
						.showLayerItem(mLayerItem, mTagItem);

			} else {
				CustomToast.makeToast(mContext,
						"加载失败.", Toast.LENGTH_LONG)
						.show();
			}
		}

		public boolean doRequest(String params) {
			HttpHelper httpHelp = new HttpHelper();
			JSONObject json = httpHelp.postFormJson(
					NaviManager.getInstance().getContext(),
					ServerUrls.getInstance().getSpecialtopicDetailServer(), "query", params);
			// A null reply means failure. Otherwise saveLayer decides the result.
			if (json != null) {
				return saveLayer(json);
			}

			return false;
		}

		private boolean saveLayer(JSONObject json) {
			try {
				int errcode = json.getInt("errcode");
				// A nonzero errcode fails. A missing key or an empty array throws JSONException,
				// which also returns false.
				if (errcode != 0) {
					return false;
				}

				JSONArray array = json.getJSONArray("layer");
				// Only the first element of each array is used.
				JSONObject object = array.getJSONObject(0);

				this.mLayerItem = new LayerItem(object, this.mContext);

				array = json.getJSONArray("layertag");
				object = array.getJSONObject(0);
				this.mTagItem = new TagItem(object, this.mContext);

				if (!mCacheable) {
					return true;
				}

				// Writes only when neither cache file exists, so existing files are never
				// overwritten.
				if (FileUtils.fileExists(this.mLayerFile.getAbsolutePath())
						|| FileUtils.fileExists(this.mTagFile.getAbsolutePath())) {
					return true;
				}

				try {
					FileOutputStream fos = new FileOutputStream(this.mLayerFile);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(this.mLayerItem);
					oos.flush();
					fos.close();

					fos = new FileOutputStream(this.mTagFile);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(this.mTagItem);
					oos.flush();

					oos.close();
					fos.close();

				} catch (IOException e) {
					// A cache write failure still leaves the request counted as a success, since
					// the objects are already parsed.
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	private Activity mActivity = null;

	public JavaScriptMethods(Activity activity) {
		this.mActivity = activity;
	}

	@JavascriptInterface
	public void searchAroundChannelPoi(String[] sParameterValues) {
		// Needs exactly two values. Only the second is used, as the search type.
		if (sParameterValues != null && sParameterValues.length == 2) {
			Point2 src = new Point2();
			NaviManager.getInstance().getMap().getCenter(src);
			GemoPoint p = new GemoPoint(src);
			PoiBase poi = new PoiBase("地图点选地点", "", p.x, p.y,
					-100);
			RegionInfo region = NaviManager.getInstance().getMap()
					.getRegionInfo(p.x, p.y);
			if (region != null) {
				if (region.getTiles() != null
						&& region.getTiles().size() != 0) {
					ArrayList tiles = region.getTiles();
					Vector tempVec = new Vector();
					Vector returnVec = new Vector();
					// Skips null tiles, tiles with empty names and repeated names. For tiles named
					// A, "", A, B, returnVec becomes [A, B] and the POI takes the name A. A tile
					// whose id and name both equal the POI's replaces the whole list and ends the
					// scan.
					for (int i = 0; i < tiles.size(); i++) {
						if (tiles.get(i) != null
								&& !((OverlayItem) tiles.get(i)).name
										.equals("")
								&& !tempVec
										.contains(((OverlayItem) tiles.get(i))
												.name)) {
							if (poi != null
									&& poi.id == ((OverlayItem) tiles.get(i)).id
									&& poi.name != null
									&& poi.name
											.equals(((OverlayItem) tiles.get(i)).name)) {
								returnVec.removeAllElements();
								returnVec.add(tiles.get(i));
								break;
							}
							returnVec.add(tiles.get(i));
							tempVec.add(((OverlayItem) tiles.get(i)).name);
						}
					}

					if (returnVec.size() > 0) {
						poi.name = ((OverlayItem) returnVec.get(0)).name;
					}
				}
			}

			MapNavigationHelper mapNavigationHelper = new MapNavigationHelper();
			mapNavigationHelper.openAroundSearchByType(poi, sParameterValues[1]);
		}
	}

	@JavascriptInterface
	public void openLayer(String[] sParameterValues) {
		// The first value is the layer id and the second is the name shown in the progress dialog;
		// extra values are ignored.
		if (sParameterValues != null && sParameterValues.length >= 2) {
			openLayer(sParameterValues[0], sParameterValues[1]);
		}
	}

	@JavascriptInterface
	public String getJsonString(JSONObject json, String keyName) {
		String json_string = "";
		// A missing key, a null json or any read error yields "", because every exception is
		// swallowed.
		try {
			if (json.has(keyName))
				json_string = json.getString(keyName);
		} catch (Exception e) {
		}

		return json_string;
	}

	public JSONObject getJSONObject(JSONObject json, String keyName) {
		JSONObject json_value = null;
		// Returns null when the key is missing or the value is not an object, and prints the
		// error.
		try {
			if (json.has(keyName))
				json_value = json.getJSONObject(keyName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json_value;
	}

	@JavascriptInterface
	private void openLayer(String value, String name) {
		// A new cached pool is made per call. The activity is the task's context, so the progress
		// dialog can be shown on it.
		ExecutorService exec = Executors.newCachedThreadPool();
		DownloadLayerTask downloadLayerTask = new DownloadLayerTask(mActivity,
				value, name);
		downloadLayerTask.executeOnExecutor(exec);
	}
}
