/*
 * Runs the offline map download screen. A background task fetches the province list XML from the
 * offline map server and merges it with the copy saved under the map data directory, keeping each
 * province's downloaded flag and installed version. It saves the merged list and fills the list
 * adapter with it; when the fetch yields nothing it shows the saved list instead, and a retry link
 * when neither exists. A confirm dialog starts a second task that cancels the listed workers,
 * deletes the map files and the saved list, and clears the offline preference flag. Static helpers
 * load, save and patch the saved XML so other code can mark a province downloaded or reset it.
 */
package com.evleria.maplet.offlinedownload;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.download.DownloadTask;
import com.evleria.enavi.Act.WebViewNotForThirdParty;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import unnamed.CommonDialogs;
import unnamed.DownloadTaskManager;
import unnamed.RequestParams;

public class ProvinceListActivity extends BaseActivity {
	/**
	 * Filled in onCreate from the server URL settings; when it is null, fetchProvinceList returns
	 * null without sending a request.
	 */
	private String provinceUrl = null;
	private ListView listView;
	private LinearLayout warnView;
	private ImageButton deleteAllButton;

	private com.evleria.download.DownloadListAdapter adapter;
	/**
	 * The list last passed to showProvinceList. DeleteAllTask walks it to find the files to
	 * delete, so it stays null until a non-null list has been shown.
	 */
	private DownloadGroup provinceList;

	/**
	 * Name of the saved list inside mapDataDir: saveProvinceList writes it, loadProvinceList reads
	 * it and DeleteAllTask removes it.
	 */
	private static final String provinceListFileName = "provinceList.xml";

	/** 数据下载 */
	public static final Object downloadLock = new Object();

	/** 确认删除 */
	private static final int DIALOG_CONFIRM_DELETE = 0;

	/**
	 * Builds the title bar, list and retry link and wires the buttons. The adapter is created
	 * before the first fetch task starts, because showProvinceList adds its rows to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.download);

		((TextView) findViewById(R.id.title)).setText("离线地图");

		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		PaddingFixer.getInstance().fixListViewPadding(listView);

		provinceUrl = ServerUrls.getInstance().getMapServerOffline();
		warnView = (LinearLayout) findViewById(R.id.warn);
		TextView tryAgain = (TextView) findViewById(R.id.tryagain);
		// Each retry click creates a new task, because an AsyncTask instance can be executed only
		// once.
		tryAgain.setText(Html.fromHtml("<u>重新加载</u>"));
		tryAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new FetchProvinceListTask().execute();
			}
		});

		ImageButton backbtn = (ImageButton) findViewById(R.id.title_left);
		deleteAllButton = (ImageButton) findViewById(R.id.title_right);
		backbtn.setImageResource(R.drawable.ui_title_btn_back);
		deleteAllButton.setImageResource(R.drawable.ui_download_delete_all);
		deleteAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams data = new RequestParams();
				data.append("");
				NaviManager.getInstance().reportEvent(2080001, data);
				// removeDialog drops the cached dialog, so onCreateDialog builds a fresh confirm
				// dialog on every click.
				removeDialog(DIALOG_CONFIRM_DELETE);
				showDialog(DIALOG_CONFIRM_DELETE);
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back reuses the key handling path with a null KeyEvent, so onKeyDown receives no
				// event object from here.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		// 初始化下载列表
		MapDataController callback = new MapDataController(this);
		// Rows are added later in showProvinceList; here the adapter only gets its controller
		// callback and row view class.
		adapter = new MapDownloadAdapter(this, callback,
				DownloadMapDataView.class);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		// D-pad center on the selected row clicks that row's R.id.btn button, so key navigation
		// reaches the same action as a tap. It returns false, so the list still handles the key
		// itself.
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (v instanceof ListView) {
							ListView list = (ListView) v;
							if (list != null) {
								View selection = list.getSelectedView();
								if (selection != null) {
									ImageButton root = (ImageButton) selection
											.findViewById(R.id.btn);
									if (root != null) {
										root.performClick();
									}
								}
							}
						}
					}
				}
				return false;
			}
		});

		// First fetch. The list stays empty and the loading dialog stays up until onPostExecute
		// runs.
		FetchProvinceListTask ft = new FetchProvinceListTask();
		ft.execute();

	}

	/**
	 * Shows a cancelable loading dialog, fetches and merges the list off the UI thread, then shows
	 * the result. Cancelling the dialog both cancels the task and closes the screen.
	 */
	private class FetchProvinceListTask extends
			AsyncTask<Void, Void, DownloadGroup> {
		private SingleGearLoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new SingleGearLoadingDialog(ProvinceListActivity.this);
			progressDialog.setTitle(R.string.ui_wait);
			progressDialog.setMessageText("正在获取最新省市列表，请稍候");
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the worker thread. The activity then finishes, so
					// backing out of the wait leaves the screen entirely.
					if (!isCancelled())
						FetchProvinceListTask.this.cancel(true);
					ProvinceListActivity.this.finish();
				}
			});
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected DownloadGroup doInBackground(Void... params) {
			// recordFlow and finishFlow bracket the request with the same URL.
			NaviManager.getInstance().recordFlow(provinceUrl, false, true);
			DownloadGroup newProvinceList = fetchProvinceList(provinceUrl);
			NaviManager.getInstance().finishFlow(provinceUrl);

			// 仅等待当前持有下载锁的线程
			synchronized (downloadLock) {
			}

			DownloadGroup oldProvinceList = loadProvinceList();
			// Three cases. If the fetch gave no provinces and the saved list has none either, the
			// result is null, which shows the retry view. If only the saved list has provinces, it
			// is shown unchanged and nothing is written. If the fetch has provinces, they are
			// merged with the saved list and saved.
			if (newProvinceList == null || newProvinceList.tasks == null
					|| newProvinceList.tasks.size() <= 0) {
				if (oldProvinceList == null
						|| oldProvinceList.tasks.size() <= 0) {
					newProvinceList = null;
				} else {
					newProvinceList = oldProvinceList;
				}
			} else {
				if (oldProvinceList != null
						&& oldProvinceList.tasks != null
						&& oldProvinceList.tasks.size() > 0) {
					// Each fetched province is matched to the saved one with the same provinceId,
					// and the first match wins. Its downloaded flag is copied over, and if it is
					// downloaded the installed version is kept too. Example: saved version "A"
					// with downloaded set, new list title "B" gives needsUpdate true, which
					// updateItemState later shows as UPDATE. Provinces that are not in the saved
					// list keep their parsed values.
					for (int i = 0; i < newProvinceList.tasks.size(); i++) {
						ProvinceDownloadTask newTask = newProvinceList.tasks.get(i);
						for (int j = 0; j < oldProvinceList.tasks.size(); j++) {
							ProvinceDownloadTask oldTask = oldProvinceList.tasks.get(j);
							if (!oldTask.provinceId.equals(newTask.provinceId)) {
								continue;
							}
							newTask.downloaded = oldTask.downloaded;
							if (newTask.downloaded) {
								newTask.version = oldTask.version;
								if (!newTask.version.equals(newProvinceList.title)) {
									newTask.needsUpdate = true;
								}
							}
							break;
						}
					}
				}

				// Because downloaded provinces keep their old version, the saved file records
				// installed versions and not the server's.
				saveProvinceList(newProvinceList);
			}

			return newProvinceList;
		}

		@Override
		protected void onPostExecute(DownloadGroup result) {
			// A null result hides the delete button and shows the retry view.
			showProvinceList(result);

			// Dismisses only while the activity is not finishing, so no dismiss is attempted on a
			// window that is being torn down.
			if (progressDialog.isShowing() && !isFinishing()) {
				progressDialog.dismiss();
			}

			// The MAPOFFLINE flag is set to true after every completed fetch, even when the result
			// is null; DeleteAllTask sets it back to false.
			SharedPreferences preferences = getSharedPreferences(
					offlinePrefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor uiConfig = preferences.edit();
			uiConfig.putBoolean("MAPOFFLINE", true);
			uiConfig.commit();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled(DownloadGroup result) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so only the
			// dialog is closed here.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onCancelled(result);
		}
	}

	/**
	 * Scans the shared DownloadTaskManager.tasks map; if any worker holds a ProvinceDownloadTask,
	 * one toast says that downloads go on in the background. The break keeps it to a single toast,
	 * and no worker is stopped here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Map<String, DownloadTaskManager.DownloadWorker> tasks = DownloadTaskManager.tasks;
		for (Map.Entry<String, DownloadTaskManager.DownloadWorker> entry : tasks.entrySet()) {
			DownloadTaskManager.DownloadWorker task = entry.getValue();
			if (task.getItem() instanceof ProvinceDownloadTask) {
				CustomToast.makeToast(this, "后台将继续下载未完成的任务", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	}

	/**
	 * Shows a non-cancelable dialog, then off the UI thread cancels workers, deletes the files and
	 * removes the whole map data directory. It always pauses two seconds and asks the map to
	 * redraw, then clears the preference flag and shows a restart message.
	 */
	class DeleteAllTask extends AsyncTask<Void, Void, String> {
		private SingleGearLoadingDialog progressDialog = null;

		public DeleteAllTask() {

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new SingleGearLoadingDialog(ProvinceListActivity.this);
			progressDialog.setTitle(R.string.ui_wait);
			progressDialog.setMessageText("正在删除文件,请稍候...");
			progressDialog.setCancelable(false);
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				super.onProgressUpdate(values);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String msg = null;

			try {
				// 首先删除下载列表里面的所有文件
				try {
					if (provinceList != null) {
						List<ProvinceDownloadTask> items = provinceList.tasks;
						for (ProvinceDownloadTask item : items) {

							DownloadTaskManager.DownloadWorker task = item.getCallback();
							if (task != null) {
								// The province's worker is cancelled before its files are deleted.
								task.cancel(true);
							}

							// 删除下载文件
							File file = new File(mapDataDir, item.fileName);
							if (file.exists()) {
								ChannelUtil.deleteFile(file);
							}

							file = new File(mapDataDir, item.altFileName);
							if (file.exists()) {
								ChannelUtil.deleteFile(file);
							}
						}
					}

					// 删除省市列表文件
					File file = new File(mapDataDir, provinceListFileName);
					if (file.exists()) {
						ChannelUtil.deleteFile(file);
					}
				} catch (Exception e1) {
				}

				// The same directory as mapDataDir, without the trailing slash.
				String path = NaviManager.getInstance()
						.getBasePath() + "/locdata";

				Vector<Object> vector = new Vector<Object>();
				vector.add(path);

				for (int i = 0; i < vector.size(); i++) {
					File f = new File(vector.get(i).toString());
					if (f.isDirectory()) {
						File oldFile = new File(vector.get(i).toString());
						// The directory is renamed to its path plus the current millisecond count,
						// so the locdata path is vacated at once; removeDirectory then deletes the
						// renamed copy.
						File newFile = new File(oldFile.getAbsolutePath() + System.currentTimeMillis());
						oldFile.renameTo(newFile);
						NaviManager.getInstance().getMap().removeDirectory(newFile.getAbsolutePath());
					}
				}
				msg = "SUCCESS";

			} catch (Exception e) {
				// Any exception from the rename or removal step makes the result "FAIL".
				msg = "FAIL";
			} finally {
				try {
					// This finally block runs on every path: it pauses two seconds, which keeps
					// the dialog up at least that long, then asks the map to redraw from the
					// worker thread.
					Thread.sleep(2000);
				} catch (Exception ex) {

				} finally {
					NaviManager.getInstance().getMap().postInvalidate();
				}

			}

			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			String yourPref = offlinePrefsName;
			SharedPreferences preferences = ProvinceListActivity.this
					.getSharedPreferences(yourPref, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Clears the flag that FetchProvinceListTask sets to true.
			editor.putBoolean("MAPOFFLINE", false);
			editor.commit();

			// The restart message is shown for both "SUCCESS" and "FAIL" results.
			StringBuffer info = new StringBuffer("离线地图已全部删除，请重新启动飞鸟出行。");

			CommonDialogs.createMessageDialog(ProvinceListActivity.this
					, info.toString()
			).show();

		}
	}

	// 省市级别的数据记录
	public static final String offlinePrefsName = "MAPOFFLINE";
	/**
	 * Computed once when the class loads, from NaviManager's base path, with a trailing slash. All
	 * province files and the saved list resolve against it, and isInMapDataDir uses it as the
	 * containment base.
	 */
	private final static String mapDataDir = NaviManager.getInstance()
			.getBasePath() + "/locdata/";

	/* 初始化省市列表 */
	public void showProvinceList(DownloadGroup provinceList) {
		// A null list hides the delete button and shows the retry warning in place of rows.
		if (provinceList == null) {
			deleteAllButton.setVisibility(View.INVISIBLE);
			warnView.setVisibility(View.VISIBLE);
		} else {

			deleteAllButton.setVisibility(View.VISIBLE);
			warnView.setVisibility(View.GONE);

			// Kept for DeleteAllTask, which deletes the files of exactly these provinces.
			this.provinceList = provinceList;

			List<ProvinceDownloadTask> items = provinceList.tasks;
			boolean isdispAll = false;

			/* 显示直辖市 */
			ProvinceDownloadTask item = new ProvinceDownloadTask();
			item.name = "直辖市";
			adapter.addItem(item);

			// 显示“所有地区”
			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);
				// isdispAll is set only once, so the second header appears at most once; if every
				// province is selected, it never appears.
				if (!isdispAll) {
					if (!item.selected) {
						isdispAll = true;
						ProvinceDownloadTask itemAll = new ProvinceDownloadTask();
						itemAll.name = "所有地区";
						adapter.addItem(itemAll);
					}
				}
				// State is computed from the files on disk before the live-worker check below,
				// which can replace the item.
				updateItemState(item);

				// 将最近修改的Item数据更新
				DownloadTaskManager.DownloadWorker temp = DownloadTaskManager.tasks.get(item.url);
				if (temp != null) {
					com.evleria.download.DownloadTask t = temp.getItem();
					if (t instanceof ProvinceDownloadTask) {
						item = (ProvinceDownloadTask) t;
						items.set(i, item);
					}
				}
				adapter.addItem(item);
			}
			adapter.notifyDataSetChanged();

			View footView = LayoutInflater.from(this).inflate(
					R.layout.widget_faraway, null);
			TextView textFaraway = (TextView) footView
					.findViewById(R.id.tv_faraway);
			TextView textHongkong = (TextView) footView
					.findViewById(R.id.tv_Hongkong);
			TextView textMacao = (TextView) footView
					.findViewById(R.id.tv_Macao);
			TextView textTaiwan = (TextView) footView
					.findViewById(R.id.tv_Taiwan);

			textFaraway.setTextColor(EnaviAplication.getInstance()
					.getResources().getColor(R.color.defaulttextcolor));
			textFaraway.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			textFaraway.setTypeface(Typeface.DEFAULT_BOLD);
			DisplayMetrics dm = EnaviAplication.getInstance().getResources()
					.getDisplayMetrics();
			// Padding values are scaled by scaledDensity into pixels; at 2.0 they give left 20,
			// top 12 and bottom 10 px. The Hongkong row below uses an unscaled 20 px top and
			// bottom.
			textFaraway.setPadding((int) (10 * dm.scaledDensity),
					(int) (6 * dm.scaledDensity), 0,
					(int) (5 * dm.scaledDensity));

			textHongkong.setTextColor(EnaviAplication.getInstance()
					.getResources().getColor(R.color.defaulttextcolor));
			textHongkong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textHongkong.setTypeface(Typeface.DEFAULT_BOLD);
			textHongkong.setPadding((int) (10 * dm.scaledDensity), 20, 0, 20);

			textMacao.setTextColor(EnaviAplication.getInstance().getResources()
					.getColor(R.color.defaulttextcolor));
			textMacao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textMacao.setTypeface(Typeface.DEFAULT_BOLD);
			textMacao.setPadding((int) (10 * dm.scaledDensity), 0, 0, 0);

			textTaiwan.setTextColor(EnaviAplication.getInstance()
					.getResources().getColor(R.color.defaulttextcolor));
			textTaiwan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textTaiwan.setTypeface(Typeface.DEFAULT_BOLD);
			textTaiwan.setPadding((int) (10 * dm.scaledDensity), 0, 0, 0);

			// Each of the three footer rows has the same logic. If a specific external package is
			// installed, it is launched with an activity extra of 13 and a region code ("hkg",
			// "mac" or "twn"). Otherwise WebViewNotForThirdParty opens with a URL and title from
			// resources, using request code 0.
			footView.findViewById(R.id.Hongkong).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ChannelUtil.isPackageInstalled(
									ProvinceListActivity.this,
									"com.besttone.igogo")) {
								PackageManager packageManager = getPackageManager();
								Intent in = packageManager
										.getLaunchIntentForPackage("com.besttone.igogo");
								in.putExtra("activity", 13);
								in.putExtra("countryid", "hkg");
								startActivity(in);
							} else {
								Intent fr = new Intent();
								fr.setClass(ProvinceListActivity.this,
										WebViewNotForThirdParty.class);
								fr.putExtra("url", EnaviAplication.getInstance()
										.getResources().getString(R.string.wap_faraway));
								fr.putExtra("topTitle",
										EnaviAplication.getInstance()
												.getResources()
												.getString(R.string.faraway));
								startActivityForResult(fr, 0);
							}
						}
					});
			footView.findViewById(R.id.Macao).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ChannelUtil.isPackageInstalled(
									ProvinceListActivity.this,
									"com.besttone.igogo")) {
								PackageManager packageManager = getPackageManager();
								Intent in = packageManager
										.getLaunchIntentForPackage("com.besttone.igogo");
								in.putExtra("activity", 13);
								in.putExtra("countryid", "mac");
								startActivity(in);
							} else {
								Intent fr = new Intent();
								fr.setClass(ProvinceListActivity.this,
										WebViewNotForThirdParty.class);
								fr.putExtra("url", EnaviAplication.getInstance()
										.getResources().getString(R.string.wap_faraway));
								fr.putExtra("topTitle",
										EnaviAplication.getInstance()
												.getResources()
												.getString(R.string.faraway));
								startActivityForResult(fr, 0);
							}
						}
					});
			footView.findViewById(R.id.Taiwan).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ChannelUtil.isPackageInstalled(
									ProvinceListActivity.this,
									"com.besttone.igogo")) {
								PackageManager packageManager = getPackageManager();
								Intent in = packageManager
										.getLaunchIntentForPackage("com.besttone.igogo");
								in.putExtra("activity", 13);
								in.putExtra("countryid", "twn");
								startActivity(in);
							} else {
								Intent fr = new Intent();
								fr.setClass(ProvinceListActivity.this,
										WebViewNotForThirdParty.class);
								fr.putExtra("url", EnaviAplication.getInstance()
										.getResources().getString(R.string.wap_faraway));
								fr.putExtra("topTitle",
										EnaviAplication.getInstance()
												.getResources()
												.getString(R.string.faraway));
								startActivityForResult(fr, 0);
							}
						}
					});
			// Passing false makes the footer non-selectable. It is added before setAdapter, which
			// older list views require.
			listView.addFooterView(footView, null, false);
			listView.setAdapter(adapter);
		}
	}

	/* 判断省市下载状态 */
	private void updateItemState(ProvinceDownloadTask item) {
		// saveDir is set to mapDataDir just above, so only a null fileName reaches EMPTY at the
		// first check. Downloaded items become UPDATE or FINISHING. Otherwise the file sizes
		// decide: with size 1000, an altFileName of 1000 bytes gives IDEL with the decompress
		// message. Failing that, an .irf of 1000 bytes gives the same; 400 bytes gives IDEL with
		// no message; 1200 bytes, 0 bytes or no file gives EMPTY.
		String fileName = item.fileName;
		item.saveDir = mapDataDir;
		if (item.saveDir == null || fileName == null) {
			item.state = DownloadTask.State.EMPTY;
			return;
		}

		if (item.downloaded) {
			if (item.needsUpdate) {
				item.state = DownloadTask.State.UPDATE;
				item.message = "有更新";
			} else {
				item.state = DownloadTask.State.FINISHING;
				item.message = "已下载";
			}
			return;
		}

		// Cleared so that earlier text does not linger on a row that is no longer downloaded.
		item.message = null;
		long exceptLength = item.size;
		File file = new File(item.saveDir, item.altFileName);
		if (file.exists()) {
			if (exceptLength == file.length()) {
				item.message = "解压";
				item.state = DownloadTask.State.IDEL;
				return;
			}
		}

		file = new File(item.saveDir, fileName);
		if (!file.exists() || !file.isFile()) {
			item.state = DownloadTask.State.EMPTY;
			return;
		}

		long length = file.length();
		if (length == exceptLength) {
			item.message = "解压";
			item.state = DownloadTask.State.IDEL;
		} else if (length > exceptLength) {
			item.state = DownloadTask.State.EMPTY;
		} else if (length > 0) {
			item.state = DownloadTask.State.IDEL;
		} else {
			item.state = DownloadTask.State.EMPTY;
		}

	}

	@Override
	protected void saveData() {
	}

	/**
	 * Only DIALOG_CONFIRM_DELETE builds a dialog here; confirming starts a new DeleteAllTask. The
	 * second button, labelled with the cancel string, has an empty handler, and every other id
	 * goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CONFIRM_DELETE:
			CustomAlertDialog builder = new CustomAlertDialog(this);
			builder.setTitle("提示");
			builder.setPositiveBackground(R.drawable.btn_red_selector);
			builder.setMessage("确定将下载的离线地图数据全部删除？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							DeleteAllTask downloadTask = new DeleteAllTask();
							downloadTask.execute();
						}
					}).setPositiveButtonRes(R.string.ui_cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = (Dialog) builder;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Returns null for a null URL, a non-200 status, an empty body or a caught IO or protocol
	 * error; doInBackground treats null as "no fresh list". It sends a POST with 10-second connect
	 * and read timeouts and device headers. Where encrypting an identifier with the default
	 * DesCrypto key throws, the plain value is sent instead.
	 */
	private static DownloadGroup fetchProvinceList(String url) {
		DownloadGroup provinceList = null;
		if (url == null) {
			return provinceList;
		}

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost request = new HttpPost(url);
		try {
			request.addHeader("user-agent", HttpHelper.userAgent);
			request.addHeader("x-up-devcap-appinfo", HttpHelper.appInfo);
			if (!TextUtils.isEmpty(HttpHelper.imsi)) {
				try {
					request.addHeader("x-up-imsi",
							DesCrypto
									.encryptWithDefaultKey(HttpHelper.imsi));
				} catch (Exception e2) {
					e2.printStackTrace();
					request.addHeader("x-up-imsi", HttpHelper.imsi);
				}
			}
			if (!TextUtils.isEmpty(HttpHelper.mdn)) {
				try {
					request.addHeader(
							"x-up-calling-line-id",
							DesCrypto
									.encryptWithDefaultKey(HttpHelper.mdn));
				} catch (Exception e2) {
					e2.printStackTrace();
					request.addHeader("x-up-calling-line-id", HttpHelper.mdn);
				}
			}
			// Unlike the two headers above, this one is added without an emptiness check.
			try {
				request.addHeader("x-up-mdn",
						DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
			} catch (Exception e2) {
				e2.printStackTrace();
				request.addHeader("x-up-mdn", HttpHelper.mdn);
			}
			request.addHeader("x-up-sdk-version", HttpHelper.sdkVersion);
			request.addHeader("x-up-agent", HttpHelper.userAgent);
			
			try {
				request.addHeader("x-up-devcap-platform-id",
						DesCrypto.encryptWithDefaultKey(HttpHelper.platformId));
			} catch (Exception e2) {
				request.addHeader("x-up-devcap-platform-id", HttpHelper.platformId);
			}
			request.addHeader("x-up-devcap-brewlicense", HttpHelper.brewLicense);
			request.addHeader("x-up-hostip", HttpHelper.hostIp);
			
			// addHeader appends rather than replaces, so these two headers appear twice in the
			// request.
			request.addHeader("x-up-sdk-version", HttpHelper.sdkVersion);
			request.addHeader("x-up-agent", HttpHelper.userAgent);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				request.abort();
				return provinceList;
			}
			HttpEntity entity = response.getEntity();
			String text = null;
			if (entity != null) {
				// The body is decoded as UTF-8 whatever the response declares.
				text = EntityUtils.toString(entity, "utf-8");
			}
			
			if (text != null) {
				provinceList = parseProvinceText(text);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return provinceList;
	}

	/**
	 * Synchronized on the class, like loadProvinceList, so reading and writing the file do not
	 * interleave. It deletes the old file and writes pretty-printed XML: a root mapdata element
	 * with ver set to the list title, and one prov per province holding ver, protype 1 or 0,
	 * areaCode, name, fileSize, url and, only when downloaded, downloaded=1. File names are not
	 * stored, because parseDocument derives them from the name.
	 */
	private static synchronized void saveProvinceList(DownloadGroup provinceList) {
		File file = new File(mapDataDir, provinceListFileName);
		if (file.exists())
			file.delete();

		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("mapdata");
		root.addAttribute("ver", provinceList.title);

		List<ProvinceDownloadTask> items = provinceList.tasks;
		for (ProvinceDownloadTask item : items) {
			Element elem = root.addElement("prov");
			elem.addAttribute("ver", item.version);
			elem.addAttribute("protype", item.selected ? "1" : "0");
			elem.addElement("areaCode").addText(item.provinceId);
			elem.addElement("name").addText(item.name);
			elem.addElement("fileSize").addText(String.valueOf(item.size));
			if (item.downloaded) {
				elem.addElement("downloaded").addText("1");
			}
			elem.addElement("url").addText(item.url);
		}

		XMLWriter writer = null;
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("utf8");
		try {
			writer = new XMLWriter(new FileWriter(file), format);

			writer.write(doc);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing or unreadable file yields null, because parseDocument returns null for a null
	 * document.
	 */
	private static synchronized DownloadGroup loadProvinceList() {
		Document doc = null;
		File file = new File(mapDataDir, provinceListFileName);
		if (file.exists()) {
			SAXReader reader = new SAXReader();
			try {
				doc = reader.read(file);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		return parseDocument(doc);
	}

	/**
	 * Each prov entry's version defaults to the root ver, and needsUpdate is set when the two
	 * differ; for example, root "B" with an entry at "A" gives true. Entries whose derived file
	 * names resolve outside mapDataDir are skipped. The capacity from nodeCount counts all child
	 * nodes and is only a size hint.
	 */
	private static DownloadGroup parseDocument(Document doc) {
		if (doc == null)
			return null;

		Element root = doc.getRootElement();

		String version = root.attributeValue("ver");

		List<ProvinceDownloadTask> items = new ArrayList<ProvinceDownloadTask>(
				root.nodeCount());

		for (Iterator<Element> i = root.elementIterator("prov"); i.hasNext();) {
			Element prov = i.next();

			String fileSize = prov.elementText("fileSize");
			String downloaded = prov.elementText("downloaded");

			ProvinceDownloadTask item = new ProvinceDownloadTask();
			item.provinceId = prov.elementText("areaCode");
			item.name = prov.elementText("name");
			item.fileName = item.name + ".irf";
			item.altFileName = item.name;
			if (!isInMapDataDir(item.fileName)
					|| !isInMapDataDir(item.altFileName)) {
				continue;
			}

			item.version = prov.attributeValue("ver", version);
			item.selected = "1".equals(prov.attributeValue("protype"));
			item.size = Long.parseLong(fileSize);
			item.url = prov.elementText("url");

			if (downloaded != null && downloaded.equals("1")) {
				item.downloaded = true;
			}
			if (!item.version.equals(version)) {
				item.needsUpdate = true;
			}
			items.add(item);
		}

		return new DownloadGroup(version, items);
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. Requiring the base plus a
	 * separator rejects the directory itself and siblings such as "locdata2". Example: "../x"
	 * gives false, and "Hubei.irf" gives base/Hubei.irf, which is true.
	 */
	private static boolean isInMapDataDir(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = new File(mapDataDir).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Blank or malformed text yields null through parseDocument.
	 */
	private static DownloadGroup parseProvinceText(String text) {
		Document doc = null;
		if (text != null && !"".equals(text.trim())) {
			try {
				doc = DocumentHelper.parseText(text);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		return parseDocument(doc);
	}

	/**
	 * Only the first province with a matching id is changed: it is marked downloaded at the list's
	 * current version, with needsUpdate cleared. The file is rewritten even when no id matches,
	 * and nothing happens when no saved list exists.
	 */
	public static void markDownloaded(String provinceId) {
		// 更新到ProvinceDownloadTask对应的是downloaded=true; version = newVersion;
		DownloadGroup provinceList = loadProvinceList();
		if (provinceList != null && provinceList.tasks != null) {
			for (ProvinceDownloadTask province : provinceList.tasks) {
				if (province.provinceId.equals(provinceId)) {
					province.needsUpdate = false;
					province.downloaded = true;
					province.version = provinceList.title;
					break;
				}
			}
			saveProvinceList(provinceList);
		}
	}

	// 将对应省市重置为未下载状态
	public static void resetDownload(String provinceId) {
		// state and message are set, but saveProvinceList writes neither, so only downloaded=false
		// (an omitted element), the list version and the cleared needsUpdate are stored.
		DownloadGroup provinceList = loadProvinceList();
		if (provinceList != null && provinceList.tasks != null) {
			for (ProvinceDownloadTask province : provinceList.tasks) {
				if (province.provinceId.equals(provinceId)) {
					province.needsUpdate = false;
					province.version = provinceList.title;
					province.state = DownloadTask.State.EMPTY;
					province.downloaded = false;
					province.message = "";
					break;
				}
			}
			saveProvinceList(provinceList);
		}
	}

}
