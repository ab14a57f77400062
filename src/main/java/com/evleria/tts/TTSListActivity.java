/*
 * Shows the downloadable prompt-voice list and lets the user pick the active voice. On create,
 * TtsListLoader runs in the background: it reads the cached list file under TTS_DATA_DIR, asks the
 * update server for the list address, downloads and parses the newer list, merges the cached
 * install state into it, rewrites the cache and hands the result to bindList on the UI thread.
 * bindList works out each row's state from files on disk and from running download workers, then
 * fills the adapter. TtsListStore holds the static read, parse, merge and write steps, which share
 * the static downloadUrl and TTS_DATA_DIR.
 */
package com.evleria.tts;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.download.DownloadListAdapter;
import com.evleria.download.DownloadTask;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tts.download.DownloadTtsDataView;
import com.evleria.tts.download.TtsDownloadAdapter;
import com.evleria.tts.download.TtsDownloadItem;
import com.evleria.tts.download.TtsDownloadTask;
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

/**
 * TTS列表Activity
 * 
 */
public class TTSListActivity extends BaseActivity {

	/**
	 * Filled by bindList; onItemClick calls notifyDataSetChanged on it after changing selected
	 * flags.
	 */
	private DownloadListAdapter adapter;
	private LinearLayout warnLayout;

	/**
	 * Last non-null list given to bindList; onItemClick reads its downloads by the clicked row
	 * position, which lines up because bindList adds items to the adapter in the same order.
	 */
	private VoiceManifest listData = null;
	
	public static final String RESOURCE_FILE = "Resource.irf";						// 正式Resource文件
	private static final String TEMP_RESOURCE_FILE = RESOURCE_FILE + ".temp";		// 缓存下载文件
	public static final String TTS_LIST_FILE = "ttsList.xml";						// 列表文件名
	public static final Object CONFIG_LOCK = new Object();							// 配置文件读写锁
	private static final String CONFIG_QUERY = "?APP=tts2&ttsconfigver=";			// 请求语音列表配置的参数
	/**
	 * Set by TtsListStore.readConfigUrl and read right after by fetchList; being static, it is
	 * shared by every loader.
	 */
	private static String downloadUrl = "";											// 下载的地址
	/**
	 * Ends with a slash, so item.saveDir.substring(TTS_DATA_DIR.length()) throughout yields just
	 * the voice folder name, which is also the value kept in text setting 28.
	 */
	public static final String TTS_DATA_DIR = NaviManager.getInstance().getBasePath() + "/ttsdata/";	// TTS资源存放目录
	

	/**
	 * Builds the list screen, starts one TtsListLoader and wires the key and click handlers; the
	 * retry link shown on a failed load starts the same kind of loader again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);
		((TextView)findViewById(R.id.title)).setText("提示语音下载");
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		PaddingFixer.getInstance().fixListViewPadding(listView);
		
		warnLayout = (LinearLayout) findViewById(R.id.warn);

		TextView tryAgain = (TextView) findViewById(R.id.tryagain);
		tryAgain.setText(Html.fromHtml("<u>重新加载</u>"));
		tryAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each retry builds a new loader, since an AsyncTask instance can be executed only
				// once.
				ExecutorService executor = Executors.newCachedThreadPool();
				new TtsListLoader().executeOnExecutor(executor);
			}
		});

		// 返回按钮(放在左边)
		ImageButton mButton_Left = (ImageButton) this.findViewById(R.id.title_left);
		ImageButton mButton_Right = (ImageButton) this.findViewById(R.id.title_right);
		// -设置背景图--------------
		mButton_Left.setImageResource(R.drawable.ui_title_btn_back);
		mButton_Right.setVisibility(View.INVISIBLE);
		mButton_Left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Routes the title back button through onKeyDown, so both paths share the same
				// back handling.
				TTSListActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
		adapter = new TtsDownloadAdapter(this, new TtsDownloadTask(this), DownloadTtsDataView.class);
		listView.setAdapter(adapter);

		ExecutorService executor = Executors.newCachedThreadPool();
		new TtsListLoader().executeOnExecutor(executor);
		
		
		listView.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// On a D-pad center press, clicks the download button of the selected row;
				// returning false lets the list still do its default handling for the key.
				if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN && view instanceof ListView){
					ListView listView = (ListView) view;
					if(listView != null && listView.getSelectedView() != null){
						ImageButton btn  = (ImageButton) listView.getSelectedView().findViewById(R.id.btn);
						if(btn != null){
							// canCallOnClick chooses which of the two click calls is used.
							if(ChannelUtil.canCallOnClick()){
								btn.callOnClick();
							}else{
								btn.performClick();
							}
						}
					}
					
				}
				return false;
			}
		});
		
		// 设置当前语音
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Text setting 28 holds the chosen voice folder name, with putonghua used when it
				// is unset.
				EnaviAplication app = (EnaviAplication) getApplicationContext();
				String voiceType1 = (String) app.getTextSettings().get(28);
				if (voiceType1 == null) {
					voiceType1 = "putonghua";
				}
				
				List<TtsDownloadItem> items = listData.downloads;
				TtsDownloadItem item = items.get(position);
				
				// Nothing happens for rows not yet downloaded or for the voice already in use.
				if (!item.downloaded || item.saveDir.substring(TTS_DATA_DIR.length()).equals(voiceType1)) return;
				
				item.selected = true;
				app.saveTextSetting(28, item.saveDir.substring(TTS_DATA_DIR.length()));	// 更新保存的值
				
				// Clears the flag on the row whose folder matched the previous voice, so only the
				// new one stays selected; rows without a saveDir are skipped.
				for (int i = 0; i < items.size(); i++) {
					TtsDownloadItem it = items.get(i);
					
					if (it.saveDir != null && it.saveDir.substring(TTS_DATA_DIR.length()).equals(voiceType1)) {
						it.selected = false;
					}
				}
				
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Scans the global worker map and shows a single toast if any running worker holds a TTS item,
	 * since those downloads go on after the screen closes.
	 */
	public void onDestroy() {
		super.onDestroy();
		
		// 如果列表中有下载任务，弹出提示
		for (Map.Entry<String, DownloadTaskManager.DownloadWorker> e : DownloadTaskManager.tasks.entrySet()) {
			Object item = e.getValue().getItem();
			
			if (item instanceof TtsDownloadItem) {
				CustomToast.makeToast(this, "后台将继续下载未完成的任务", Toast.LENGTH_LONG)
				.show();
				break;
			}
		}
	}

	/**
	 * Fetches the list off the UI thread behind a progress dialog; doInBackground, onPostExecute
	 * and onCancelled only forward to fetchList, applyResult and handleCancel.
	 */
	class TtsListLoader extends AsyncTask<Void, Void, VoiceManifest> {
		private SingleGearLoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new SingleGearLoadingDialog(TTSListActivity.this);
			progressDialog.setTitle(R.string.ui_wait);
			progressDialog.setMessageText("正在获取最新提示语音列表,请稍候...");
			// Not cancelable by back press; if the dialog is cancelled anyway, the listener stops
			// the task and closes the screen.
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (!TtsListLoader.this.isCancelled()){
						TtsListLoader.this.cancel(true);
					}
					TTSListActivity.this.finish();
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		protected VoiceManifest doInBackground(Void... params) {
			return fetchList(params);
		}

		protected void onPostExecute(VoiceManifest list) {
			applyResult(list);
		}

		@Override
		protected void onCancelled(VoiceManifest listData) {
			handleCancel(listData);
		}
		
		/**
		 * Returns the fresh server list when every step succeeds, else the cached list, which is
		 * null when no readable cache exists; null leads bindList to show the retry warning.
		 */
		protected VoiceManifest fetchList(Void... params) {
			VoiceManifest localList = null;
			
			// 保证tts数据文件夹存在
			File dir = new File(TTS_DATA_DIR);
			if (!dir.exists())
				dir.mkdirs();
			
			File listFile = new File(TTS_DATA_DIR + TTS_LIST_FILE);
			boolean getConfigUrlOK = false;
			
			synchronized(CONFIG_LOCK) {
			}
			
			// Read before the query so its version can be sent; loadFromFile yields null for a
			// missing or unparsable file.
			localList = TtsListStore.loadFromFile(listFile);
			
			try {
				StringBuffer sb = new StringBuffer();
				// Example: a cached list with version 3 gives the update address followed by
				// ?APP=tts2&ttsconfigver=3; with no cache the version sent is 0.
				sb.append(ServerUrls.getInstance().getTtsUpdate())
				.append(CONFIG_QUERY)	// "?APP=tts2&ttsconfigver="
				.append(localList == null ? "0" : localList.version);
				
				// On success this also stores the list address in the static downloadUrl used
				// below.
				getConfigUrlOK = TtsListStore.readConfigUrl(sb.toString());	// 获取到语音列表的地址
			} catch (IOException e) {
			}
			
			VoiceManifest newList;
			
			if (getConfigUrlOK) {
				try {
					// Any parse or network error here falls through to returning the cached list.
					newList = TtsListStore.parseList(TtsListStore.openConfigStream(downloadUrl));	// 解析列表xml文文档
					
					if (newList != null) {
						List<TtsDownloadItem> localItems = localList == null ? null : localList.downloads;
						// Copies installed versions and downloaded flags from cached items onto
						// the new ones; matched items are removed from localList.downloads in the
						// process.
						TtsListStore.mergeLocalState(newList.downloads, localItems);	// 更新数据
						
						// The old cache is removed before writing; when the task was cancelled no
						// new file is written, so no cache exists until the next load.
						if(listFile.exists()){
							listFile.delete();
						}
						
						if (!this.isCancelled()) {
							TtsListStore.saveToFile(newList, listFile);	// 保存到本地文件
						}
						
						return newList;
					}
				} catch (Exception e) {
				}
			}
			
			if(TTS_DATA_DIR.contains("sdcard"))
				;
			
			return localList;
		}

		/**
		 * Runs on the UI thread; the dismiss is skipped when the screen is already finishing.
		 */
		protected void applyResult(VoiceManifest listData) {
			if (!TTSListActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			bindList(listData);
			super.onPostExecute(listData);
		}
		
		/**
		 * Only closes the dialog; no list is bound after a cancel.
		 */
		protected void handleCancel(VoiceManifest listData) {
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			super.onCancelled(listData);
		}
	}

	/**
	 * A null list shows the retry warning and leaves the adapter as it was.
	 */
	private void bindList(VoiceManifest listData) {
		if (listData == null) {
			warnLayout.setVisibility(View.VISIBLE);
			return;
		}

		warnLayout.setVisibility(View.GONE);
		this.listData = listData;
		List<TtsDownloadItem> items = listData.downloads;
		
		// 取出保存的语音选择
		EnaviAplication app = (EnaviAplication) getApplicationContext();
		String voiceType = (String) app.getTextSettings().get(28);
		if (voiceType == null) {
			voiceType = "putonghua";	// 默认是普通话
		}

		// Each row first gets a state from disk, then is replaced by the item held by a running
		// download worker for the same url, so the row shows that worker's live state.
		for (int i = 0; i < items.size(); i++) {
			TtsDownloadItem item = items.get(i);
			refreshItemState(item);
			DownloadTaskManager.DownloadWorker t = DownloadTaskManager.tasks.get(item.url);
			if (t != null) {
				DownloadTask task = t.getItem();
				if (task instanceof TtsDownloadItem) {
					item = (TtsDownloadItem) task;
					// 更新状态
					items.set(i, item);
				}
			}
			
			// 去读文件路径，判断是否是当前所选
			String itemVoice = item.saveDir == null ? null : item.saveDir.substring(TTS_DATA_DIR.length());
			// 确定文件存在
			boolean downloaded = new File(item.saveDir, item.altFileName).exists(); 
			// A row is marked selected only when its folder name equals the saved voice and the
			// final resource file exists in that folder.
			if (voiceType.equals(itemVoice) && downloaded) {
				item.selected = true;
			}
			
			adapter.addItem(item);
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Chooses a row state. Rows with downloaded set show UPDATE when needsUpdate, else FINISHING.
	 * Otherwise a final file of the expected size counts as done, and the temporary file decides
	 * the rest: with size 1000, a 400-byte temp file gives IDEL, exactly 1000 gives FINISHING,
	 * 1200 or 0 bytes give EMPTY, and no file gives EMPTY.
	 */
	private void refreshItemState(TtsDownloadItem item) {
		if (item.saveDir == null || item.fileName == null) {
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
		} else {
			item.message = null;
			// 用完成文件名称判断
			File irfFile = new File(item.saveDir, item.altFileName);
			if (irfFile.exists() && irfFile.length() == item.size) {
				item.state = DownloadTask.State.FINISHING;
				item.message = "已下载";
				return;
			}
			 
			File file = new File(item.saveDir, item.fileName);
			// 判断文件
			if (file.exists() && file.isFile()) {
				// 获取文件大小
				long length = file.length();
				if (length == item.size) {
					item.state = DownloadTask.State.FINISHING;
					item.message = "已下载";
				} else if (length > item.size) {
					item.state = DownloadTask.State.EMPTY;
				} else if (length > 0) {
					item.state = DownloadTask.State.IDEL;
				} else {
					// 0字节
					item.state = DownloadTask.State.EMPTY;
				}
			} else {
				item.state = DownloadTask.State.EMPTY;
			}
		}
	}

	/**
	 * Static helpers for the list file; saveToFile writes the same element layout that parseList
	 * reads back.
	 */
	public static class TtsListStore {

		// 从本地文件读取
		public static VoiceManifest loadFromFile(File listFile) {
			// Any failure, including a missing file, returns null.
			try {
				InputStream cache = new FileInputStream(listFile);
				return parseList(cache);
			} catch (Exception e) {}

			return null;
		}

		// 读取配置的服务器地址
		public static boolean readConfigUrl(String query) throws IOException {
			// The reply line is split on semicolons and its second part on equals signs; at least
			// three pieces are needed and only the second and third are rejoined. For example
			// k;u=A=B sets downloadUrl to A=B, while k;u=A returns false.
			String line = HttpHelper.getString(query);	// 获取到语音列表的地址

			if (line != null) {
				String[] headline = line.split(";");
				if (headline.length > 1) {
					String[] vals = headline[1].split("=");	// key=value
					if (vals.length > 2) {
						downloadUrl = vals[1] + "=" + vals[2];
						return true;
					}
				}
			}

			return false;
		}

		// 连服务器获取语音列表配置文件流
		public static InputStream openConfigStream(String query) throws IOException {
			return HttpHelper.openUrlStream(query);
		}

		// 保存语音列表的xml数据文件
		public static boolean saveToFile(VoiceManifest list, File file) {
			// Only the fields below are written; a saveDir is stored as its folder name relative
			// to TTS_DATA_DIR, which parseList joins back on.
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			Document doc = DocumentHelper.createDocument();
			doc.setXMLEncoding("utf-8");
			Element root = doc.addElement("ttsdata");
			root.addAttribute("ver", list.version);

			for (TtsDownloadItem item : list.downloads) {
				Element tts = root.addElement("tts");
				tts.addAttribute("ver", item.version);
				tts.addAttribute("current", item.currentVersion);
				tts.addElement("name").addText(item.name);
				if (item.saveDir != null)
					tts.addElement("filename").addText(item.saveDir.substring(TTS_DATA_DIR.length()));
				tts.addElement("fileSize").addText(String.valueOf(item.size));
				// Written as 1 or 0, matching what parseList reads.
				tts.addElement("downloaded").addText(item.downloaded ? "1" : "0");
				tts.addElement("url").addText(item.url);
			}

			try {
				FileWriter writer = new FileWriter(file);
				OutputFormat format = OutputFormat.createPrettyPrint();
				// setWriter points the XMLWriter at the FileWriter, so the document goes to the
				// list file.
				XMLWriter xmlWriter = new XMLWriter(System.out, format);
				xmlWriter.setWriter(writer);
				xmlWriter.write(doc);
				writer.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return false;
		}

		// 解析xml输入流
		public static VoiceManifest parseList(InputStream in) throws XmlPullParserException, IOException {
			// Expects a ttsdata root carrying a ver attribute with tts children; any other child
			// element is skipped whole.
			List<TtsDownloadItem> downloads = new ArrayList<TtsDownloadItem>();
			TtsDownloadItem entry = null;
			String ver = "";
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "ttsdata");
			ver = parser.getAttributeValue(null, "ver");

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals("tts")) {

					entry = new TtsDownloadItem();
					// Every entry gets the same fixed final and temporary file names, so voices
					// are told apart only by saveDir.
					entry.altFileName = TTSListActivity.RESOURCE_FILE;		// 最终的文件名
					entry.fileName = TTSListActivity.TEMP_RESOURCE_FILE;		// 下载时的文件名
					entry.version = parser.getAttributeValue(null, "ver");
					entry.currentVersion = parser.getAttributeValue(null, "current");
					
					// Without a current attribute the entry counts as up to date; with one,
					// needsUpdate is set when it differs from ver.
					if (entry.currentVersion == null) {
						entry.currentVersion = entry.version;
					} else {
						if (entry.currentVersion != null && !entry.currentVersion.equals(entry.version)) {	// 当前版本不为空且当前版本和最新版本不等
							entry.needsUpdate = true;
						}
					}
					
					boolean dirRejected = false;
					
					while (parser.next() != XmlPullParser.END_TAG) {
						if (parser.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}
						
						name = parser.getName();
						
						if (name.equals("name")) {	// 语音名称
							parser.require(XmlPullParser.START_TAG, null, name);
							entry.name = readText(parser);
							parser.require(XmlPullParser.END_TAG, null, name);
						} else if (name.equals("filename")) {	// 存放的文件名
							parser.require(XmlPullParser.START_TAG, null, name);
							String dirName = readText(parser);
							// A folder name that resolves outside TTS_DATA_DIR drops the whole
							// entry; an entry with no filename element keeps saveDir null.
							if (isInsideDataDir(dirName)) {
								entry.saveDir = TTS_DATA_DIR + dirName;	// 补上TTS_DATA_DIR全路径
							} else {
								dirRejected = true;
							}
							parser.require(XmlPullParser.END_TAG, null, name);
						} else if (name.equals("fileSize")) {	// 语音文件大小
							try {
								parser.require(XmlPullParser.START_TAG, null, name);
								// An unreadable number sets size to 0.
								entry.size = Long.parseLong(readText(parser));
								parser.require(XmlPullParser.END_TAG, null, name);
							} catch (NumberFormatException e) {
								entry.size = 0L;
							}
						} else if (name.equals("downloaded")) {	// 是否下载
							parser.require(XmlPullParser.START_TAG, null, name);
							String str = readText(parser);
							// Any text other than 0 counts as downloaded; an empty element, which
							// readText returns as an empty string, also counts as downloaded.
							entry.downloaded = str != null && !str.equals("0");	// 默认是0，1是下载（先下载再直接更新的时候）
							parser.require(XmlPullParser.END_TAG, null, name);
						} else if (name.equals("url")) {	// 下载地址
							parser.require(XmlPullParser.START_TAG, null, name);
							entry.url = readText(parser);
							parser.require(XmlPullParser.END_TAG, null, name);
						} else {
							skipElement(parser);
						}
					}
					
					if (!dirRejected) {
						downloads.add(entry);
					}
				} else {
					skipElement(parser);
				}
			}
			
			VoiceManifest manifest = new VoiceManifest(ver, downloads);
			return manifest;
		}

		// 判断目录名是否位于TTS_DATA_DIR之内
		private static boolean isInsideDataDir(String dirName) {
			try {
				// Compares canonical paths, so ../ steps are resolved first: a name like ../x
				// lands beside the data folder and gives false, while an empty name equals the
				// base and gives true. An IOException also gives false.
				String base = new File(TTS_DATA_DIR).getCanonicalPath();
				String target = new File(TTS_DATA_DIR + dirName).getCanonicalPath();
				return target.equals(base) || target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		// 从输入流读取文本
		public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			// Returns the empty string when the element has no text; after text it moves on to the
			// end tag, which callers then check with require.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}

		// 跳过不处理的节点
		private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				throw new IllegalStateException();
			}

			// Counts nested start and end tags from the current start tag until its matching end
			// tag has been read.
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
		 * 从本地列表数据中更新要显示的(合并)列表数据，更新最新版本和下载状态
		 * @param dataCloud	要显示的列表数据
		 * @param dataLocal 本地保存的列表数据
		 */
		public static void mergeLocalState(List<TtsDownloadItem> dataCloud, List<TtsDownloadItem> dataLocal) {
			// Items are matched by name; the cloud item takes the local installed version and
			// downloaded flag and recomputes needsUpdate. A matched local item is removed so it
			// matches only once. With no local data, or no matching local item, a cloud item is
			// checked against the files on disk.
			for (TtsDownloadItem cloudItem : dataCloud) {
				if (dataLocal == null || dataLocal.size() == 0) {
					checkLocalFile(cloudItem);
				} else {
					String name = cloudItem.name;
					
					for (int i = 0; i < dataLocal.size(); i++) {
						TtsDownloadItem localItem = dataLocal.get(i);
						
						if (name.equals(localItem.name)) {
							// 更新当前版本和是否下载的状态
							cloudItem.currentVersion = localItem.currentVersion;
							cloudItem.downloaded = localItem.downloaded;
							cloudItem.needsUpdate = !cloudItem.currentVersion.equals(cloudItem.version);
							
							dataLocal.remove(i);
							break;
						}
						
						// Reached only when the last local item was checked without a match, so
						// the disk check runs once per unmatched cloud item.
						if (i == dataLocal.size() - 1) {
							checkLocalFile(cloudItem);
						}
					}
				}
			}
		}

		/**
		 * Leaves the item alone when the final file is absent. A present file marks it downloaded;
		 * if its length equals size it is current, otherwise the temporary file is deleted and the
		 * version reset to 1.0 so the row shows an update.
		 */
		public static void checkLocalFile(TtsDownloadItem item) {
			File file = new File(item.saveDir, item.altFileName);
			
			if (file.exists()) {
				item.downloaded = true;
				
				if (file.length() == item.size) {
					item.currentVersion = item.version;	// 文件完整，当前版本即最新版本
					item.needsUpdate = false;
				} else {
					// 清理并从头下载
					File tempFile = new File(item.saveDir, item.fileName);
					
					if (tempFile.exists()) {
						tempFile.delete();
					}
					
					item.currentVersion = "1.0";	// 重置版本号
					item.needsUpdate = true;	// 更新
				}
			}
		}

		/**
		 * Reloads the list file, copies updateItem onto the first item equal to it and rewrites
		 * the file; returns false, writing nothing, when the file is unreadable or no item
		 * matches.
		 */
		public static boolean updateItemInList(TtsDownloadItem updateItem) {
			File file = new File(TTS_DATA_DIR + TTS_LIST_FILE);
			
			VoiceManifest manifest = loadFromFile(file);
			boolean updated = false;
			
			if (manifest != null) {
				for (TtsDownloadItem item : manifest.downloads) {
					if (updateItem.equals(item)) {
						item.copyFrom(updateItem);
						updated = true;
						break;
					}
				}
			}
			
			if (updated) {
				file.delete();
				saveToFile(manifest, file);
			}
			
			return updated;
		}
	}
	
	/* 
	 * 保存数据
	 */
	@Override
	protected void saveData(){
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches the base class; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finalize();
			return true;			
		}
		return super.onKeyDown(keyCode, event);
	}
}
