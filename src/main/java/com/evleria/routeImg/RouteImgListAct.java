/*
 * Shows the list of junction enlargement image packages and keeps a local XML copy of that list in
 * step with the server. A RouteListTask parses the saved list file and fetches the server list
 * keyed by the saved bundle id. It merges downloaded flags and version info from the local copy
 * into the server copy, saves the result and passes it to showList. showList sets each item's
 * state from the files on disk, swaps in live download tasks and fills the adapter. parseListFile
 * and saveListFile are static synchronized, so they never run at the same time.
 */
package com.evleria.routeImg;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.download.DownloadTask;
import com.evleria.download.DownloadTask.State;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.DownloadTaskManager;

public class RouteImgListAct extends BaseActivity {

	public static final String ROUTE_PROV_LIST_FILE = "routeProvList.xml";
	/**
	 * Holds the saved list file and every downloaded image with its temporary file; parseList sets
	 * each item's saveDir to this path.
	 */
	public static final String ROUTE_PROV_DIR = NaviManager.getInstance().getBasePath() + "naviconfig/routeprov/";
	public static final Object LOCK = new Object();
	/**
	 * Serves both as the preferences file name and as the key of the boolean stored in it.
	 */
	public static final String ROUTE_IMG_OFFLINE_PREF = "ROUTEIMGOFFLINE";
	private RouteImgDownloadAdapter adapter;
	private LinearLayout warnLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.download);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("路口放大图");

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		warnLayout = (LinearLayout) findViewById(R.id.warn);
		TextView tryAgainView = (TextView) findViewById(R.id.tryagain);
		tryAgainView.setText(Html.fromHtml("<u>重新加载</u>"));
		tryAgainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each retry starts another RouteListTask on a new thread pool, which fetches,
				// merges and adds rows through showList again.
				ExecutorService exec = Executors.newCachedThreadPool();
				new RouteListTask().executeOnExecutor(exec);
			}
		});

		ImageButton title_Left = (ImageButton) findViewById(R.id.title_left);
		ImageButton title_Right = (ImageButton) findViewById(R.id.title_right);
		title_Left.setImageResource(R.drawable.ui_title_btn_back);
		title_Right.setVisibility(View.INVISIBLE);
		title_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow acts like the back key, passing a null event.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		adapter = new RouteImgDownloadAdapter(this, new RouteImgOperator(this), DownloadRouteImgView.class);
		listView.setAdapter(adapter);

		ExecutorService exec = Executors.newCachedThreadPool();
		new RouteListTask().executeOnExecutor(exec);

		// 遥控器确认键点击选中项的按钮
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN && v instanceof ListView) {
					ListView listView = (ListView) v;
					if (listView != null && listView.getSelectedView() != null) {
						ImageButton itemBtn = (ImageButton) listView.getSelectedView().findViewById(R.id.btn);
						if (itemBtn != null) {
							// ChannelUtil decides whether callOnClick or performClick fires the
							// button's listener.
							if (ChannelUtil.canCallOnClick()) {
								itemBtn.callOnClick();
							} else {
								itemBtn.performClick();
							}
						}
					}
				}
				// Returning false leaves the key event unconsumed, so the ListView still handles
				// it as well.
				return false;
			}
		});
	}

	@Override
	protected void saveData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		boolean isRouteImgTaskRunningInBg = false;
		// Any worker in the shared task map whose item is a RouteImgItem counts, whatever its
		// state, and triggers the toast saying downloads go on in the background.
		for (Map.Entry<String, DownloadTaskManager.DownloadWorker> entry : DownloadTaskManager.tasks.entrySet()) {
			if (entry.getValue().getItem() instanceof RouteImgItem) {
				isRouteImgTaskRunningInBg = true;
				break;
			}
		}
		if (isRouteImgTaskRunningInBg) {
			CustomToast.makeToast(this, "后台将继续下载未完成的任务", Toast.LENGTH_LONG).show();
		}
	}

	private void showList(RouteImgBundle list) {
		// A null result from RouteListTask, or one with no groups, shows the warning layout with
		// its reload link instead of rows.
		if (list == null || list.groups == null || list.groups.size() == 0) {
			warnLayout.setVisibility(View.VISIBLE);
		} else {
			warnLayout.setVisibility(View.GONE);
			for (RouteImgGroup group : list.groups) {
				RouteImgItem item = new RouteImgItem();
				// 添加组名
				switch (group.level) {
				case 1:
					item.name = "基础数据";
					item.priority = -1;
					adapter.addItem(item);
					break;
				case 2:
					item.name = "直辖市";
					item.priority = -3;
					adapter.addItem(item);
					break;
				case 3:
					item.name = "所有地区";
					item.priority = -4;
					adapter.addItem(item);
					break;
				}
				// 设置数据项
				List<RouteImgItem> list2 = group.items;
				for (int i = 0; i < list2.size(); i++) {
					RouteImgItem item2 = list2.get(i);
					if (item2 != null) {
						// The state is worked out from the files before the swap below, so when a
						// live worker exists, its task object keeps its own state.
						updateItemState(item2);
						// If a worker is already downloading this URL, its task object replaces
						// the parsed item both in the adapter and in the group list, so the row
						// follows the running download.
						if (DownloadTaskManager.tasks.get(item2.url) != null) {
							DownloadTask task = DownloadTaskManager.tasks.get(item2.url).getItem();
							if (task instanceof RouteImgItem) {
								item2 = (RouteImgItem) task;
								list2.set(i, item2);
							}
						}
						adapter.addItem(item2);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新ItemState
	 * @param item
	 */
	private void updateItemState(RouteImgItem item) {
		long size = 0;
		// Without a directory and both file names, the item cannot be checked on disk and is
		// offered as a fresh download.
		if (item.saveDir == null || item.fileName == null || item.altFileName == null) {
			item.state = State.EMPTY;
			return;
		}
		if (item.downloaded) {
			// altFileName is the finished file and fileName is the .tmp file being written, as set
			// in parseList.
			File remoteFile = new File(item.saveDir, item.altFileName);
			// The item is marked downloaded but the finished file is gone, so the partial file
			// decides. With item.size 1000, a 1000-byte .tmp gives FINISHING, 400 bytes gives IDEL
			// (resumable), and 1200 or 0 bytes gives EMPTY.
			if (remoteFile == null || !remoteFile.exists()) {
				File file = new File(item.saveDir, item.fileName);
				if (file.exists() && file.isFile()) {
					size = file.length();
					if (size == item.size) {
						item.state = State.FINISHING;
						item.message = "已下载";
					} else if (size > item.size) {
						item.state = State.EMPTY;
					} else if (size > 0) {
						item.state = State.IDEL;
					} else {
						item.state = State.EMPTY;
					}
				} else {
					item.state = State.EMPTY;
				}
			} else {
				// The finished file exists, so only the needsUpdate flag from the merge decides
				// between UPDATE and FINISHING; its length is not checked on this path.
				if (item.needsUpdate) {
					item.state = State.UPDATE;
					item.message = "有更新";
				} else {
					item.state = State.FINISHING;
					item.message = "已下载";
				}
			}
		} else {
			// When the item is not marked downloaded, a finished file counts only if its length
			// equals the listed size. Otherwise the .tmp file is judged the same way as above.
			item.message = null;
			File remoteFile = new File(item.saveDir, item.altFileName);
			if (remoteFile.exists() && remoteFile.length() == item.size) {
				item.state = State.FINISHING;
				item.message = "已下载";
			} else {
				File file = new File(item.saveDir, item.fileName);
				if (file.exists() && file.isFile()) {
					size = file.length();
					if (size == item.size) {
						item.state = State.FINISHING;
						item.message = "已下载";
					} else if (size > item.size) {
						item.state = State.EMPTY;
					} else if (size > 0) {
						item.state = State.IDEL;
					} else {
						item.state = State.EMPTY;
					}
				} else {
					item.state = State.EMPTY;
				}
			}
		}
	}

	/**
	 * 获取列表数据
	 */
	class RouteListTask extends AsyncTask<Void, Void, RouteImgBundle> {
		/**
		 * Loading dialog shown from onPreExecute until the result is shown or the task is
		 * cancelled.
		 */
		private SingleGearLoadingDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new SingleGearLoadingDialog(RouteImgListAct.this);
			pd.setTitle(R.string.ui_wait);
			pd.setMessageText("正在获取最新路口放大图列表,请稍候...");
			// With cancelable off, the listener below runs only when the dialog is cancelled in
			// code. It then stops the task and closes this screen.
			pd.setCancelable(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (!RouteListTask.this.isCancelled()) {
						RouteListTask.this.cancel(true);
					}
					RouteImgListAct.this.finish();
				}
			});
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected RouteImgBundle doInBackground(Void... voids) {

			// The directory must exist before saveListFile writes the list file later in this
			// method.
			File routeProvDir = new File(ROUTE_PROV_DIR);
			if (!routeProvDir.exists()) {
				routeProvDir.mkdirs();
			}
			//获取本地的xml
			RouteImgBundle localBundle = parseListFile(new File(ROUTE_PROV_DIR + ROUTE_PROV_LIST_FILE));
			StringBuffer sb = new StringBuffer();
			// The saved bundle id goes to the server as version, or 0 when nothing is saved. For a
			// saved id of 12, the query ends in &version=12.
			sb.append(ServerUrls.getInstance().getRouteImgXmlServer()).append("&version=");
			if (localBundle != null && !TextUtils.isEmpty(localBundle.id)) {
				sb.append(localBundle.id);
			} else {
				sb.append(0);
			}
			RouteImgBundle serverBundle = loadListFromUrl(sb.toString());
			//本地锁，等待持有者释放
			synchronized (LOCK) {
			}
			// Returns null when neither source has a group, and showList then shows the warning.
			if ((serverBundle == null || serverBundle.groups == null || serverBundle.groups.size() <= 0) &&
					(localBundle == null || localBundle.groups.size() <= 0)) {
				return null;
			}

			// 服务器有数据时，合并本地状态
			if (serverBundle != null && (serverBundle.groups != null && serverBundle.groups.size() > 0)) {
				if (localBundle != null && localBundle.groups != null && localBundle.groups.size() > 0) {//本地也有数据
					List<RouteImgGroup> serverGroups = serverBundle.groups;
					List<RouteImgGroup> localGroups = localBundle.groups;
					// 循环匹配：查看是否有新文件或文件已更新
					int serverSize = serverGroups.size();
					int localSize = localGroups.size();
					boolean isNewer = false;
					// Each server group is matched with every local group of the same level, and
					// each of its items with every local item in that group.
					for (int i = 0; i < serverSize; i++) {
						RouteImgGroup serverGroup = serverGroups.get(i);
						for (int j = 0; j < localSize; j++) {
							RouteImgGroup localGroup = localGroups.get(j);
							if (localGroup.level == serverGroup.level) {
								int serverChildsize = serverGroup.items.size();
								int localChildsize = localGroup.items.size();
								for (int si = 0; si < serverChildsize; si++) {
									RouteImgItem serverItem = serverGroup.items.get(si);
									for (int lj = 0; lj < localChildsize; lj++) {
										RouteImgItem localItem = localGroup.items.get(lj);
										// Items pair by citycode only within groups of the same
										// level; a local item without one pairs with none.
										// Unmatched server items keep whatever the server XML
										// gave them.
										if (localItem.title != null && localItem.title.equals(serverItem.title)) {
											// 只要已下载过，就进行版本比较
											serverItem.downloaded = localItem.downloaded;
											// Versions compare as numbers, so "10" ranks above
											// "9". Only items already marked downloaded locally can
											// get needsUpdate.
											if (serverItem.downloaded && Integer.parseInt(serverItem.version) > Integer.parseInt(localItem.version)) {
												// The row will show UPDATE. The newer server version
												// moves into description (saved as updver), while
												// version keeps the local number, so the saved file
												// still records what is on disk: with local 3 and
												// server 5, version stays "3" and description
												// becomes "5".
												serverItem.needsUpdate = true;
												serverItem.description = serverItem.version;
												serverItem.version = localItem.version;
												isNewer = true;
											}
										}
									}
								}
							}
						}
					}
					// 有更新时保留本地版本号
					if (isNewer) {
						// Because the saved id is read back as the version parameter, the next
						// fetch sends the local id again rather than the server's.
						serverBundle.id = localBundle.id;
					}
					// The merged server list, with downloaded flags and pending versions, replaces
					// the list file, and the next parse starts from it.
					saveListFile(serverBundle);
					return serverBundle;
				} else {
					saveListFile(serverBundle);
					return serverBundle;
				}
			}
			// Reached only when the server gave no groups but local data exists. The saved list is
			// shown unchanged and is not rewritten.
			return localBundle;
		}

		@Override
		protected void onPostExecute(RouteImgBundle result) {
			// If the screen is already finishing, nothing is shown and the offline flag is not
			// written.
			if (!RouteImgListAct.this.isFinishing()) {
				showList(result);
				if (pd.isShowing()) {
					pd.dismiss();
				}
				//设置offline标志为true
				SharedPreferences.Editor editor = getSharedPreferences(ROUTE_IMG_OFFLINE_PREF, 0).edit();
				// The flag is set after every load that finishes while the screen is open, even
				// when the result is null.
				editor.putBoolean(ROUTE_IMG_OFFLINE_PREF, true);
				editor.commit();

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled(RouteImgBundle result) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			super.onCancelled(result);
		}

	}

	/**
	 * 读取本地XML
	 * @param file
	 * @return
	 */
	public static synchronized RouteImgBundle parseListFile(File file) {
		RouteImgBundle list = null;
		// Returns null when the file is missing or cannot be parsed; parse errors are only
		// printed.
		if (file != null && file.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				list = parseList(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	/**
	 * 获取服务器路口放大图列表数据XML
	 * @param url
	 * @return
	 */
	public RouteImgBundle loadListFromUrl(String url) {
		RouteImgBundle list = null;
		// Returns null for an empty URL or on any network or parse failure, which doInBackground
		// treats as no server data.
		if (TextUtils.isEmpty(url)) {
			return list;
		}
		InputStream is = null;
		try {
			is = HttpHelper.openUrlStream(url);
			list = parseList(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}


	/**
	 * XML解析
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static RouteImgBundle parseList(InputStream is) throws Exception {
		List<RouteImgGroup> groups = new ArrayList<RouteImgGroup>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(is, "utf-8");
		parser.nextTag();
		// The root must be a routeimage element, or require throws and the caller gets null. Its
		// version attribute becomes the bundle id.
		parser.require(XmlPullParser.START_TAG, null, "routeimage");
		String bundleVersion = parser.getAttributeValue(null, "version");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("division")) {
				// A missing or non-numeric type attribute makes parseInt throw, which leaves the
				// group at level 3.
				int level = 3;
				try {
					level = Integer.parseInt(parser.getAttributeValue(null, "type"));
				} catch (NumberFormatException e) {
				}
				RouteImgGroup group = new RouteImgGroup();
				group.level = level;
				if (group.items == null) {
					group.items = new ArrayList<RouteImgItem>();
				}
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					if (name.equals("imagefile")) {
						RouteImgItem item = new RouteImgItem();
						// A missing or bad imagefile version attribute likewise leaves the version
						// at 1.
						int imageFileVersion = 1;
						try {
							imageFileVersion = Integer.valueOf(parser.getAttributeValue(null, "version"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						item.version = "" + imageFileVersion;
						item.title = parser.getAttributeValue(null, "citycode");
						item.saveDir = ROUTE_PROV_DIR;
						// 名称
						item.altFileName = item.title;
						// 下载文件临时名称
						item.fileName = item.title + ".tmp";
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							name = parser.getName();
							if (name.equals("name")) {
								parser.require(XmlPullParser.START_TAG, null, name);
								item.name = readText(parser);
								parser.require(XmlPullParser.END_TAG, null, name);
							} else if (name.equals("filesize")) {
								// readText gives "" for an empty element, so an empty filesize
								// makes parseLong throw and the size becomes 0; filecount falls
								// back the same way.
								try {
									parser.require(XmlPullParser.START_TAG, null, name);
									item.size = Long.parseLong(readText(parser));
									parser.require(XmlPullParser.END_TAG, null, name);
								} catch (NumberFormatException e) {
									item.size = 0;
								}
							} else if (name.equals("filecount")) {
								try {
									parser.require(XmlPullParser.START_TAG, null, name);
									item.sortIndex = Integer.parseInt(readText(parser));
									parser.require(XmlPullParser.END_TAG, null, name);
								} catch (NumberFormatException e) {
									item.sortIndex = 0;
								}
							} else if (name.equals("url")) {
								parser.require(XmlPullParser.START_TAG, null, name);
								item.url = readText(parser);
								parser.require(XmlPullParser.END_TAG, null, name);
							} else if (name.equals("downloaded")) {
								parser.require(XmlPullParser.START_TAG, null, name);
								String strDownload = readText(parser);
								// Any text other than "0" counts as downloaded, matching the "1"
								// or "0" that saveListFile writes.
								item.downloaded = (strDownload != null) && (!strDownload.equals("0"));
								parser.require(XmlPullParser.END_TAG, null, name);
							} else if (name.equals("updver")) {
								parser.require(XmlPullParser.START_TAG, null, name);
								item.description = readText(parser);
								parser.require(XmlPullParser.END_TAG, null, name);
							} else {
								skipElement(parser);
							}
						}
						// An item is kept only if both the finished name and the .tmp name resolve
						// inside saveDir; a citycode such as ../x lands outside and the item is
						// dropped. Items with no citycode are not checked.
						if (item.title == null || (isInsideDir(item.saveDir, item.altFileName) && isInsideDir(item.saveDir, item.fileName))) {
							group.items.add(item);
						}
					} else {
						skipElement(parser);
					}
				}
				groups.add(group);
			} else {
				skipElement(parser);
			}
		}
		return new RouteImgBundle(bundleVersion, groups);
	}

	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = "";
		// After a text event, nextTag moves onto the closing tag, so the caller's END_TAG check
		// holds. An empty element yields "" with the parser already on its closing tag.
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.nextTag();
		}
		return text;
	}

	private static boolean isInsideDir(String dir, String name) {
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Canonical paths resolve .. and links. Requiring a separator after the base keeps a
			// sibling path such as routeprov2/a from matching routeprov.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Depth counts the elements still open from the current start tag. For <a><b/></a> it goes
		// 1, 2, 1, 0 and stops on </a>.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * Copies item's fields into each saved item with the same name, at most one per group, and
	 * rewrites the file. Returns false and leaves the file alone when it cannot be read or no name
	 * matches.
	 */
	public static boolean updateItemInList(RouteImgItem item) {
		boolean updated = false;
		File listFile = new File(ROUTE_PROV_DIR + ROUTE_PROV_LIST_FILE);
		RouteImgBundle list = parseListFile(listFile);
		if(list != null){
			List<RouteImgGroup> groups = list.groups;
			for (RouteImgGroup g : groups) {
				List<RouteImgItem> items = g.items;
				for (RouteImgItem i : items) {
					if (i.name.equals(item.name)) {
						i.copyFrom(item);
						updated = true;
						break;
					}
				}
			}
		}
		if (updated) {
			listFile.delete();
			saveListFile(list);
		}
		return updated;
	}

	private static synchronized void saveListFile(RouteImgBundle list) {
		// Each call rebuilds the whole file from list in the layout parseList reads. The layout is
		// routeimage, then division, then imagefile, with name, filesize, filecount, url,
		// downloaded and updver as children.
		File listFile = new File(ROUTE_PROV_DIR, ROUTE_PROV_LIST_FILE);
		if (listFile.exists()) {
			listFile.delete();
		}
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("utf-8");
		Element rootElement = doc.addElement("routeimage");
		rootElement.addAttribute("version", list.id);
		for (RouteImgGroup group : list.groups) {
			Element groupElement = rootElement.addElement("division");
			groupElement.addAttribute("type", "" + group.level);
			for (RouteImgItem item : group.items) {
				Element itemElement = groupElement.addElement("imagefile");
				itemElement.addAttribute("version", item.version);
				itemElement.addAttribute("citycode", item.title);
				itemElement.addElement("name").addText(item.name);
				itemElement.addElement("filesize").addText("" + item.size);
				itemElement.addElement("filecount").addText("" + item.sortIndex);
				itemElement.addElement("url").addText(item.url);
				Element downloadedElement = itemElement.addElement("downloaded");
				if (item.downloaded) {
					downloadedElement.addText("1");
				} else {
					downloadedElement.addText("0");
				}
				itemElement.addElement("updver").addText(item.description);
			}
		}
		XMLWriter writer = null;
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("utf8");
		try {
			writer = new XMLWriter(new FileWriter(listFile), format);
			writer.write(doc);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
