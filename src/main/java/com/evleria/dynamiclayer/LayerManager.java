package com.evleria.dynamiclayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNaviState;
import com.evleria.base.map.RouteMapState;
import com.evleria.maplet.mapex.ZoomLevels;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.MapTileMgr;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图图层服务的实现
 */
public class LayerManager {

	/**
	 * 获取配置信息的类型 type
	 */
	int fetchType = 1;

	/**
	 * 依赖key servicekey
	 */
	String serviceKey = "";

	/**
	 * 当前配置文件的版本号
	 */
	double configVersion = 0;

	/**
	 * 应用数据存储类型
	 */
	int storageType = 0;// 0代表存储在内存中，1代表存储在sdcard中。默认存储在内存中


	/**
	 * Created lazily by getInstance; the task posted in loadConfig and the 512 branch of
	 * parseConfig both go through getInstance rather than this.
	 */
	static LayerManager instance;

	/**
	 * Instance fields, including those declared further down, are initialized before this body
	 * runs, so configMap, handler and both URLs already exist when loadConfig starts. The Handler
	 * fields bind to the constructing thread's Looper, so construction needs a thread that has
	 * one.
	 */
	public LayerManager() {
		loadConfig();
	}

	/**
	 * Only drops the reference, so the next getInstance builds a new manager that reloads and
	 * re-requests the config; messages already queued on the old handler are not removed here.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Creates the manager on the first call, and every later call returns that same object until
	 * reset.
	 */
	public static LayerManager getInstance() {
		if (instance == null) {
			instance = new LayerManager();
		}
		return instance;
	}

	/**
	 * 当前保存图层的配置信息的map，包含图层id，名称，blockid，blockzoom，zoomrange，最新图层的版本号
	 */
	HashMap<String, Object> configMap = new HashMap<String, Object>();

	/**
	 * 保存配置数据的文件名称
	 */
	final String configFileName = "configName";

	/**
	 * 保存图层图标数据的名称
	 */
	final String iconDirName = "LayerIcon";

	/**
	 * 保存图层图标数据
	 */
	HashMap<String, Bitmap> iconCache = new HashMap<String, Bitmap>();

	/**
	 * 当前所有图层配置信息列表
	 */
	public ArrayList<LayerClass> layers = new ArrayList<LayerClass>();
	/**
	 * 当前所有图层信息的数据
	 */
	ArrayList<PoiBase> pois = new ArrayList<PoiBase>();

	/**
	 * 图层配置信息接口
	 */
	final String layerIdsUrl = ServerUrls.getInstance()
			.getDynamicConfigServer();

	/**
	 * 图层的数据接口
	 */
	final String layerDataUrl = ServerUrls.getInstance()
			.getDynamicBlockdataServer();

	/**
	 * 载图方式
	 */
	final int sourceType = 1;

	/**
	 * 能否显示图层
	 * 
	 * @return true能够显示，false不能显示
	 */
	public boolean canShowLayer() {
		// The flag that setLayerEnabled writes gates everything here; when it is off, no state
		// bits are checked.
		if (!FeatureFlags.getVoiceEnabled()) {
			return false;
		}
		// 当前地图的状态
		long mapState = MapNaviState.getState();
		// Returns false when any one of the listed bits is set in the MapNaviState value; the
		// first test reads the state again instead of using mapState.
		if ((MapNaviState.getState() & 0x10L) > 0
				|| (mapState & 0x80L) > 0
				|| (mapState & 0x400L) > 0
				|| (mapState & 0x100L) > 0
				|| (mapState & 0x800L) > 0
				|| (mapState & 0x1000L) > 0
				|| (mapState & 0x2000L) > 0
				|| (mapState & 0x4000L) > 0
				|| (mapState & 0x8000L) > 0
				|| (mapState & 0x200000L) > 0
				|| (mapState & 0x100000L) > 0
				|| (mapState & 0x400000L) > 0
				|| (mapState & 0x2000000L) > 0
				|| (mapState & 0x4000000L) > 0
				|| (mapState & 0x8000000L) > 0
				|| (mapState & 0x1000000L) > 0
				|| (mapState & 0x800000L) > 0
				|| (mapState & 0x20000L) > 0
				|| (mapState & 0x200L) > 0
				|| (mapState & 0x20L) > 0
				|| (mapState & 0x40L) > 0
				|| (mapState & 0x10000000L) > 0) {
			return false;
		}
		return true;
	}

	/**
	 * 加载本地配置信息并请求服务器配置
	 */
	public void loadConfig() {
		// Reset so that a missing or unreadable config file sends version 0 in the next request,
		// as on a first run.
		configVersion = 0;
		// 清除内存中保存的配置数据
		if (configMap != null) {
			configMap.clear();
		}

		// 获取存储数据文件的路径，如果路径没有则创建
		String configPath = getDirPath("layerdata");
		// The config file itself must exist; otherwise configMap stays the cleared map and
		// configVersion stays 0.
		if (!configPath.equals("")
				&& FileUtils.isPathExists(configPath)
				&& FileUtils.isPathExists(configPath + File.separator
						+ configFileName)) {
			// readConfigMap returns either a new map, the deserialized map or the current
			// configMap, so configMap is never left null here.
			configMap = readConfigMap(configPath);
			if (configMap != null) {
				Object num = configMap.get("configVersion");
				if (num != null) {
					// parseConfig stores the version through put(double), which boxes it as a
					// Double; any other boxed type under this key would throw ClassCastException
					// here.
					configVersion = ((Double) num).doubleValue();
				}
			}
		}

		// 申请配置数据接口异步访问数据
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				// A new cached pool is created on every call; SearchTask gets the singleton, kind
				// 1, the value 100 and the config URL.
				ExecutorService exec = Executors.newCachedThreadPool();
				new SearchTask(LayerManager.getInstance(), 1, 100)
						.executeOnExecutor(exec, layerIdsUrl);
			}
		}, 100);
	}

	/**
	 * 读取配置文件的图层信息
	 * 
	 * @param configPath
	 *            配置文件已存在的路径
	 * @return 读取到的配置信息
	 */
	public HashMap<String, Object> readConfigMap(String configPath) {
		String path = configPath;

		// A null or empty argument falls back to the layerdata folder.
		if (path == null || path.equals("")) {
			path = getDirPath("layerdata");
		}

		HashMap<String, Object> obj = new HashMap<String, Object>();
		// readObject returns null for a missing file or any read error, which leaves obj as an
		// empty map.
		Object configobj = readObject(path + File.separator + configFileName);
		if (configobj != null) {
			try {
				// Because of erasure, only the raw HashMap type is checked here; a file holding
				// another type throws ClassCastException, which is caught below, and element types
				// are not checked at this point.
				obj = (HashMap<String, Object>) configobj;
			}
			// 如果读出来的文件格式不正确，则删除目录
			catch (Exception e) {
				e.printStackTrace();
				// Falls back to the current in-memory configMap and deletes the whole layerdata
				// folder, including every cached block folder.
				obj = configMap;
				String dir = getDirPath("layerdata");
				FileUtils.deleteRecursively(new File(dir));
			}
		}
		return obj;
	}

	/**
	 * 获取存储数据的路径
	 * 
	 * @param dirName
	 *            文件夹名称（layerdata/layerids/ICON）
	 */
	public String getDirPath(String dirName) {

		String dir = "";

		// Every call also updates storageType: 0 for the app's internal files folder when external
		// storage is not mounted, 1 for the Dynamic folder under NaviManager's base path. For
		// example, "ICON" with storage mounted gives basePath/Dynamic/ICON.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			storageType = 0;
			dir = NaviManager.getInstance().getContext().getFilesDir()
					.getAbsolutePath()
					+ File.separator
					+ dirName;
		} else {
			storageType = 1;
			String basePath = NaviManager.getInstance().getBasePath();
			dir = basePath + File.separator + "Dynamic" + File.separator
					+ dirName;
		}
		// The folder is created on demand, so callers can write into the returned path directly.
		if (!FileUtils.isPathExists(dir)) {
			FileUtils.ensureDirectory(dir);
		}
		return dir;
	}

	/**
	 * 保存layerIds到SD卡中
	 */
	public void saveLayerIds() {
		// The layer list lives in its own layerids folder outside layerdata, so saveConfig's
		// delete of layerdata leaves it in place for the 512 branch of parseConfig to read.
		String configPath = getDirPath("layerids") + File.separator
				+ "layeridslist";
		if (FileUtils.fileExists(configPath)) {
			FileUtils.deleteRecursively(new File(configPath));
		}
		File configFile = new File(configPath);

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(configFile));
			// Serializes the whole ArrayList; any failure during writing is only printed.
			oos.writeObject(layers);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 取layerIds
	 */
	public Object loadLayerIds() {
		// Reads the file that saveLayerIds writes; returns null when the file is missing or cannot
		// be deserialized.
		String path = getDirPath("layerids") + File.separator + "layeridslist";

		File configFile = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object configobj = null;

		try {

			configFile = new File(path);
			if (configFile == null || !configFile.exists()) {
				DebugLog.debug("ouou", "获取文件出错或者文件不存在");
				return null;
			}
			fis = new FileInputStream(configFile);
			ois = new ObjectInputStream(fis);

			if (ois != null) {
				configobj = ois.readObject();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return configobj;
	}

	/**
	 * 保存map数据
	 * 
	 * @param fileName
	 *            要存入的文件名称
	 * @param obj
	 *            需要保存的map数据
	 */
	public void saveConfig(String fileName, Object obj) {
		String configPath = getDirPath("layerdata");

		if (!configPath.equals("")) {
			// Removes the whole layerdata folder, including every cached layerdata/<layerid> block
			// folder, so after a config save buildRequestData requests every visible block again.
			FileUtils.deleteRecursively(new File(configPath));
			if (!FileUtils.isPathExists(configPath)) {
				FileUtils.ensureDirectory(configPath);
			}
			// writeObjectWithRetry deletes the folder once more, because deleteBeforeWrite is
			// true, and writes obj as fileName; the layer list is saved afterwards to its separate
			// folder.
			writeObjectWithRetry(configPath, fileName, obj, true, 0);// 默认尝试次数
			saveLayerIds();
		}
	}

	/**
	 * 读取文件中的配置信息
	 * 
	 * @param path
	 *            文件所存在的路径
	 * @return 读取到的配置数据
	 */
	public Object readObject(String path) {
		// Returns null for a missing file; any exception while opening or deserializing is printed
		// and also yields null.
		File configFile = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object configobj = null;

		try {

			configFile = new File(path);
			if (configFile == null || !configFile.exists()) {
				DebugLog.debug("ouou", "获取文件出错或者文件不存在");
				return null;
			}
			fis = new FileInputStream(configFile);
			ois = new ObjectInputStream(fis);

			if (ois != null) {
				configobj = ois.readObject();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return configobj;
	}

	/**
	 * 将对象数据数据写入到文件中
	 * 
	 * @param _path
	 *            写入文件所存在的文件夹的路径
	 * @param _fileName
	 *            写入文件的名称
	 * @param _value
	 *            写入的对象数据
	 * @param _deleteBeforeWrite
	 *            在写入之前，是否先删除整个文件夹
	 * @param _retryIfFail
	 *            已重新写入的次数
	 */
	public void writeObjectWithRetry(String _path, String _fileName,
			Object _value, boolean _deleteBeforeWrite, int _retryIfFail) {
		// With _deleteBeforeWrite set, the whole folder is removed before writing, not just the
		// target file.
		if (_deleteBeforeWrite) {
			FileUtils.deleteRecursively(new File(_path));
		}
		if (!FileUtils.fileExists(_path)) {
			FileUtils.ensureDirectory(_path);
		}
		String filePath = _path + File.separator + _fileName;
		if (FileUtils.fileExists(filePath)) {
			FileUtils.deleteRecursively(new File(filePath));
		}

		File configFile = new File(filePath);
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(configFile));
			oos.writeObject(_value);
		} catch (Exception e) {
			// Write failures are logged and go through the counter below; the caller never sees an
			// exception.
			DebugLog.debug("ouou", "写数据异常" + e);
			_retryIfFail++;
			if (_retryIfFail < 1) {
				writeObjectWithRetry(_path, _fileName, _value,
						_deleteBeforeWrite, _retryIfFail);
			}
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 第一次向服务器申请配置信息，根据是否需要加密和服务器交互数据
	 * 
	 * @param url
	 *            服务器地址
	 * @return 服务器返回的数据
	 */
	public String requestConfig(String url) {
		// Returns "" rather than null both when the body cannot be built and when HttpHelper
		// yields null, so callers can test with equals("").
		String result = "";
		String body = "";
		try {
			int type = fetchType;
			JSONObject json = new JSONObject();
			// The request shape is {"type": fetchType, "data": ...}, where data is the JSON of
			// servicekey and version passed through DesCrypto.encryptWithDefaultKey.
			json.put("type", type);
			JSONObject data = new JSONObject();
			data.put("servicekey", serviceKey);
			data.put("version", configVersion);
			String des = null;
			// For any type other than 1, or when encryption throws, des stays null, and org.json's
			// put with a null value removes "data", so the body carries only "type".
			if (type == 1) {

				try {
					des = DesCrypto.encryptWithDefaultKey(data.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			json.put("data", des);
			body = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.debug("ouou", "##配置文件e1:" + e);
			return result;
		}
		result = HttpHelper.postStringWithGzip(body, url, true);
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * 解析第一次申请到的配置文件数据
	 * 
	 * @param tmp
	 *            请求到的服务器数据
	 */
	public void parseConfig(String tmp) {
		// Each reply re-enables the service and resets the icon download counter; a 510 reply
		// below sets disabled again.
		this.disabled = false;
		retryCount = 0;// 重置计数
		try {
			JSONObject jsonObject = new JSONObject(tmp);
			boolean isContainId = false;
			JSONObject content = null;
			// A missing or non-integer "result" throws JSONException, which is caught at the end
			// and leaves layers unchanged.
			int result = jsonObject.getInt("result");
			switch (result) {
			case 0:
			case 120:
			case 102:
			case 105:
			case 101:
				// These codes, and any code not listed, go on to decode the payload, but with
				// isContainId false nothing from it is applied or saved.
				isContainId = false;
				break;
			case 119:
				// 119 returns at once with the current layers and config untouched.
				return;
			case 511:
				// Only 511 carries a layer list that replaces the current one.
				isContainId = true;
				break;
			case 510:
				// 关闭地图图层
				if (layers != null) {
					layers.clear();
				}
				this.clearLayerPois();
				DebugLog.debug("ouou", "##图层禁用");
				disabled = true;
				return;
			case 512:// 读取本地保存的图层id信息并刷新图层数据
				// Restores the list saved by saveLayerIds and schedules a block request 2 s later;
				// if nothing was saved, layerdata is deleted and the config is fetched again,
				// which now sends version 0.
				LayerManager manager = LayerManager.getInstance();

				Object obj = manager.loadLayerIds();
				if (obj != null && layers != null) {
					manager.layers.clear();
					// Replaces the list object rather than its contents, so code that still holds
					// the old layers reference keeps a cleared list.
					manager.layers = (ArrayList<LayerClass>) obj;
					getInstance().scheduleUpdate(2000);
					return;
				} else {
					String configPath = getDirPath("layerdata");
					FileUtils.deleteRecursively(new File(configPath));
					loadConfig();
					return;
				}
			default:
				isContainId = false;
				break;
			}
			int type = jsonObject.getInt("type");

			// Type 0 takes "data" as a plain object, and type 1 takes it as a string to decrypt
			// and then parse. Both need a "des" string, whose absence throws JSONException and
			// ends the parse. Any other type leaves content null.
			switch (type) {
			case 0:
				content = jsonObject.getJSONObject("data");
				String des = jsonObject.getString("des");
				break;
			case 1:
				String des1 = jsonObject.getString("des");
				des1 = DesCrypto
						.decryptWithDefaultKey(des1);
				String dataStr = jsonObject.getString("data");
				dataStr = DesCrypto.decryptWithDefaultKey(dataStr);
				JSONObject data = new JSONObject(dataStr);
				content = data;
				break;
			}
			if (content != null && isContainId) {
				// Deletes the icon folder on disk before new icons are fetched; the in-memory
				// iconCache is not cleared here.
				clearIconCache();
				double temp = content.getDouble("version");
				// 保存配置信息，重新刷新图标缓存
				configMap.put("configVersion", temp);
				JSONArray array = content.getJSONArray("layers");
				// 刷新图层配置信息
				layers.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject layerObject = array.getJSONObject(i);
					LayerClass layerClass = new LayerClass();
					layerClass.layerid = layerObject.getInt("layerid");
					layerClass.name = layerObject.getString("name");
					layerClass.blockids = layerObject.getString("blockids");
					layerClass.blockzoom = layerObject.getInt("blockzoom");
					layerClass.zoomrange = layerObject.getString("zoomrange");
					layerClass.layerversion = layerObject.getDouble("version");
					layerClass.iconurl = layerObject.getString("iconurl");
					// configMap holds the "configVersion" entry plus one LayerClass per layer id
					// string, for example "12" for layer 12; addLayerPois and preloadIcons look
					// layers up by that string.
					configMap.put("" + layerClass.layerid, layerClass);
					// 下载图标
					if (layerClass.iconurl != null
							&& !layerClass.iconurl
							.equals("")) {
						// One LayerLoadThread per layer with a non-empty icon url, started with
						// the layer id string and the url.
						new LayerLoadThread(layerClass.layerid+"",
								layerClass.iconurl).start();
					}

					layers.add(layerClass);

				}

				// Writes configMap under configFileName and then the layers list; because
				// saveConfig wipes layerdata, each 511 reply drops all cached blocks.
				saveConfig(configFileName, configMap);

			}

		} catch (JSONException e) {
			DebugLog.debug("ouou", "##json数据有误:" + tmp);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 步骤2 延迟获取图层数据
	 * 
	 * @param time
	 *            延迟时间（毫秒）
	 */
	public void scheduleUpdate(int time) {
		// When canShowLayer is false, nothing is cleared or posted, and a message already queued
		// stays queued.
		if (canShowLayer()) {
			// With no layers or a disabled service, the layer overlay is hidden instead of a
			// request being scheduled.
			if (disabled || layers == null || layers.size() == 0) {
				this.clearLayerPois();
				if (layers != null && layers.size() > 0) {
					layers.clear();
				}
				return;
			}
			// Removing pending message 1 first keeps at most one block request queued, so rapid
			// calls restart the delay. For example, calls at 0 and 500 ms with time 2000 lead to
			// one request at about 2500 ms.
			handler.removeMessages(1);
			Message message = new Message();
			message.what = 1;
			// The delay also travels in arg1, so requestBlocks can pass it on to SearchTask.
			message.arg1 = time;
			handler.sendMessageDelayed(message, time);
		}
	}

	/**
	 * scheduler图层数据开始
	 */
	public Handler handler = new Handler() {
		// Runs on the Looper of the thread that constructed the manager; message 1 is the only one
		// handled.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				requestBlocks(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求图层的数据
	 * 
	 * @param time
	 *            延迟时间（毫秒）
	 */
	public void requestBlocks(int time) {
		// 预先加载图标
		if (retryCount < 5) {
			// Icons are preloaded only while retryCount is below 5; buildRequestData raises that
			// counter, and parseConfig resets it.
			preloadIcons();
		}

		// As in loadConfig, a fresh cached pool is made on each call; SearchTask gets kind 2, the
		// delay and the block data URL.
		ExecutorService exec = Executors.newCachedThreadPool();
		new SearchTask(LayerManager.this, 2, time).executeOnExecutor(exec,
				layerDataUrl);
	}

	/**
	 * 加载图标缓存(可能会去联网)
	 */
	public void preloadIcons() {
		// For each layer the icon is looked for first in iconCache, then in the ICON folder
		// through loadIcon, and only then downloaded.
		int size = layers.size();
		for (int i = 0; i < size; i++) {
			LayerClass layerclass = layers.get(i);
			String layerid = "" + layerclass.layerid;
			Bitmap bitmap = null;
			if (iconCache != null) {
				bitmap = iconCache.get(layerid);
				if (bitmap == null) {
					// loadIcon substitutes the iv_unable drawable for a missing file and caches
					// only real icons, so bitmap is null after it only when the default drawable
					// also fails to decode.
					bitmap = loadIcon(layerid);
				}
			} else {
				// A null cache is replaced before loading so that loadIcon can store into it.
				iconCache = new HashMap<String, Bitmap>();
				bitmap = loadIcon(layerid);
			}
			if (bitmap == null) {
				// 下载图标
				LayerClass lc = null;
				try {
					// Must use the id string as the key; the catch covers an entry under this key
					// that is not a LayerClass.
					lc = (LayerClass) configMap.get(layerid);
				} catch (Exception e) {
				}
				if (lc != null) {
					new LayerLoadThread(layerid, lc.iconurl).start();
				}
			}

		}
	}

	/**
	 * 组建图层数据请求描述
	 * 
	 * @param url
	 *            地址
	 * @return 服务器返回的数据
	 */
	public String buildRequestData(String url) {

		// 清空当前图层poi数据
		pois.clear();
		// pois is rebuilt on every request: cached blocks are added to it below, and
		// parseBlockData appends network blocks to the same list.
		int listSize = layers.size();
		if (listSize == 0) {
			// 清楚底图的图层
			this.clearLayerPois();
		} else {
			// While fewer icons are cached than there are layers, every layer with an icon url
			// gets a download, and each adds 1 to retryCount. With 3 such layers the counter
			// reaches 3, 6, 9 and then 12 over four calls, after which this block stops;
			// preloadIcons' limit of 5 is already passed once the counter reaches 6.
			if (iconCache.size() < listSize && retryCount < 10) {
				for (int i = 0; i < listSize; i++) {
					LayerClass lc = layers.get(i);
					if (lc != null) {
						String iconurl = layers.get(i).iconurl;
						if (iconurl != null && !iconurl.equals("")) {
							retryCount++;
							new LayerLoadThread("" + lc.layerid, iconurl)
									.start();
						}
					}
				}
			}
		}
		String result = "";
		String body = "";
		try {
			// 获取配置文件中的version 参数
			if (configMap != null) {
				Object num = configMap.get("configVersion");
				if (num != null) {
					configVersion = ((Double) num).doubleValue();
				}
			}
			int type = fetchType;
			JSONObject json = new JSONObject();
			json.put("type", type);
			JSONObject data = new JSONObject();
			data.put("servicekey", serviceKey);
			data.put("version", configVersion);

			JSONArray jsonArray = new JSONArray();
			// zoom is the index of the maximum zoom level; minus the map's current zoom plus 2, it
			// gives the level compared with each layer's "min-max" zoomrange. For example, zoom 18
			// and map zoom 14 give 6, so "5-10" keeps the layer and "8-12" skips it.
			int zoom = ZoomLevels
					.findLevelIndex((float) ZoomLevels.getMaxLevelValue());
			for (int i = 0; i < layers.size(); i++) {
				String range = layers.get(i).zoomrange;
				String blockIds = layers.get(i).blockids;
				if (range != null) {
					String[] split = range.split("-");
					int deviation = 2;
					int zoomLevel = zoom
							- NaviManager.getInstance().getMap().getZoom()
							+ deviation;
					// A zoomrange without "-" or with non-numeric parts throws, and the catch
					// below turns that into an empty result for the whole request.
					if (zoomLevel < Integer.parseInt(split[0])
							|| zoomLevel > Integer.parseInt(split[1])) {
						DebugLog.debug("ouou", " zoom超出范围");
						continue;
					}
				}

				String layerid = "" + layers.get(i).layerid;
				JSONObject object = new JSONObject();
				object.put("layerid", layerid);
				object.put("version", layers.get(i).layerversion);

				// blockid: 需要请求的块的id,使用逗号分隔。本地已经存在的块则不用请求。
				String blockid = "";
				// 该图层数据存在的路径
				String blockDir = getDirPath("layerdata") + File.separator
						+ layerid;
				MapTileMgr tileMgr = new MapTileMgr();
				// Screen tiles are computed at the layer's own blockzoom and compared against its
				// blockids string.
				ArrayList<String> mapScreenTile = tileMgr.getScreenTiles(
						layers.get(i).blockzoom);
				for (int j = 0; j < mapScreenTile.size(); j++) {
					String tileName = mapScreenTile.get(j);
					String blockName = blockDir + File.separator + tileName;
					if (blockIds != null) {
						// contains is a substring test, so a tile name that is part of a longer id
						// also matches. Listed tiles whose folder does not exist yet are joined
						// with commas; for example, tiles a, b and c with blockids "a,b" and a's
						// folder present give "b". When blockids is null, no tile is requested.
						if (blockIds.contains(tileName)) {
							// 判断这个块是否已经存在，如果存在则不讲这个块请求下来
							if (!FileUtils.fileExists(blockName)) {
								blockid = (blockid.equals("") ? (blockid + tileName)
										: (blockid + "," + tileName));
							} else {
								continue;
							}
						} else {
							continue;
						}
					}

				}
				// With nothing to fetch, the layer is drawn from its files on disk and is left out
				// of the request.
				if (blockid.equals("")) {
					// 显示底图上第i个图层的内容
					addLayerPois(pois, "" + layers.get(i).layerid, true);
				} else {
					object.put("blockid", blockid);
					jsonArray.put(object);
				}

			}
			// Returns "" without a network call when every layer is out of zoom range or fully
			// cached.
			if (jsonArray.length() != 0) {
				data.put("layers", jsonArray);
			} else {
				return "";
			}
			String des = null;
			// Same encryption and body shape as requestConfig, with an added "layers" array of
			// {layerid, version, blockid}.
			if (type == 1) {

				try {
					des = DesCrypto.encryptWithDefaultKey(data.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			json.put("data", des);
			body = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		result = HttpHelper.postStringWithGzip(body, url, true);
		if (result == null) {
			result = "";
		}

		return result;
	}

	/**
	 * 清除目前底图中图层的内容
	 */
	public void clearLayerPois() {
		// 非图层的状态
		NaviManager.getInstance().getMapInfo().hidePoiOverlay(7);
	}

	/**
	 * 图层服务是否被服务器禁用
	 */
	boolean disabled;

	/**
	 * 图标下载的请求次数
	 */
	int retryCount = 0;

	boolean requesting = false;

	/**
	 * 设置是否开启图层服务
	 * 
	 * @param enable
	 *            true 启动图层，false 停止图层
	 */
	public void setLayerEnabled(boolean enable) {
		// canShowLayer reads this same flag, so turning it off also stops scheduleUpdate and
		// refreshPois; a message that is already queued still reaches requestBlocks.
		FeatureFlags.setVoiceEnabled(enable);
		if (!enable) {
			clearLayerPois();
		}
	}

	public void onCleared() {
	}

	/**
	 * 解析图层的数据
	 * 
	 * @param blockstr
	 *            数据
	 * @return 解析过的图层poi
	 */
	public ArrayList<PoiBase> parseBlockData(String blockstr) {

		// As in parseConfig, each block reply first clears the disabled state.
		this.disabled = false;
		if (blockstr != null && !blockstr.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(blockstr);
				int result = jsonObject.getInt("result");
				switch (result) {
				case 510:
					// 关闭地图图层
					if (layers != null) {
						layers.clear();
					}
					this.clearLayerPois();
					disabled = true;
					DebugLog.debug("ouou", "#1#图层禁用");
					break;

				// 511 means the config changed: the config is reloaded and the current pois list
				// is returned without parsing any blocks.
				case 511:
					// 通知获取最新的图层信息
					DebugLog.debug("ouou", "##配置文件有更新");
					loadConfig();
					return this.pois;
				}

				JSONObject content = null;
				// Payload decoding mirrors parseConfig: "des" is required, and type 1 data is
				// decrypted before parsing.
				int type = jsonObject.getInt("type");
				switch (type) {
				case 0:
					content = jsonObject.getJSONObject("data");
					String des = jsonObject.getString("des");
					break;
				case 1:
					String des1 = jsonObject.getString("des");
					des1 = DesCrypto
							.decryptWithDefaultKey(des1);
					blockstr = jsonObject.getString("data");
					blockstr = DesCrypto.decryptWithDefaultKey(blockstr);
					JSONObject data = new JSONObject(blockstr);
					content = data;
					break;
				}
				// zoom is the maximum level index, used for the tile-length window below.
				int zoom = ZoomLevels
						.findLevelIndex((float) ZoomLevels.getMaxLevelValue());

				if (content != null) {
					// 循环每个图层，取出每个图层的layerId，按图层和块用文件夹保存
					JSONArray jsonArray = content.getJSONArray("layers");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject layer = jsonArray.getJSONObject(i);
						int layerid = layer.getInt("layerid");
						// 每个图层id文件的路径
						String path = resolveLayerPath("" + layerid);
						// 每个图层id的块数据
						JSONArray blocksArray = layer.getJSONArray("blocks");
						// An empty blocks array means nothing new for this layer, so its cached
						// files are loaded instead.
						if (blocksArray.length() == 0) {
							addLayerPois(pois, "" + layerid, true);
						}
						// 遍历每一个块
						for (int j = 0; j < blocksArray.length(); j++) {
							// This local list shadows the pois field; it collects one block's
							// details and is emptied by addPois.
							ArrayList<LayerDetail> pois = new ArrayList<LayerDetail>();
							JSONObject blockObject = blocksArray
									.getJSONObject(j);
							String blockid = blockObject.getString("blockid");
							// Block ids that would resolve outside the layer folder, such as ones
							// with "..", or to the folder itself, are skipped.
							if (!isInsideDir(path, blockid)) {
								continue;
							}
							// 块保存的文件名，保存块的文件夹名就是块id
							String blockName = resolveLayerPath(path
									+ File.separator + blockid);
							// Maps each tile name to its POIs keyed by poi id, so a POI listed
							// twice under one tile is kept once.
							HashMap<String, HashMap> map = new HashMap<String, HashMap>();
							JSONArray arry = blockObject.getJSONArray("pois");
							for (int k = 0; k < arry.length(); k++) {
								LayerDetail layerDetail = new LayerDetail();
								JSONObject jsonObject2 = arry.getJSONObject(k);
								// The opt getters give 0, "" or NaN for missing fields instead of
								// throwing; a missing tiles value splits into one empty name,
								// which isInsideDir rejects below.
								layerDetail.poiId = jsonObject2.optInt("poiid");
								layerDetail.name = jsonObject2.optString(
										"name");
								layerDetail.tiles = jsonObject2.optString(
										"tiles");
								layerDetail.address = jsonObject2.optString(
										"address");
								layerDetail.content = jsonObject2.optString(
										"content");
								layerDetail.btype = jsonObject2.optInt("btype");
								layerDetail.tel = jsonObject2.optString("tel");
								layerDetail.x = jsonObject2.optDouble("x");
								layerDetail.y = jsonObject2.optDouble("y");
								layerDetail.wapUrl = jsonObject2.optString(
										"wapurl");
								ExtraInfo ex = new ExtraInfo();
								ex.layerId = layerid;
								layerDetail.extra = ex;
								String[] split = layerDetail.tiles.split(",");
								for (int m = 0; m < split.length; m++) {
									// 可视级别范围内的poi保存
									int poiZoom = split[m].length();
									int deviation = zoom + 1;
									// A tile name's length must fall in the zoom window; with zoom
									// 10, for example, only names of length 9 to 11 are kept, and
									// isInsideDir rejects names that would leave the block folder.
									if (poiZoom <= deviation
											&& poiZoom >= 19 - zoom
											&& isInsideDir(blockName, split[m])) {
										HashMap byType = map.get(split[m]);
										if (byType == null) {
											HashMap<String, LayerDetail> hm = new HashMap<String, LayerDetail>();
											hm.put(layerDetail.poiId + "",
													layerDetail);
											map.put(split[m], hm);
										} else {
											// 如果不为空
											byType.put(layerDetail.poiId + "",
													layerDetail);
										}
									}

								}

								// Every parsed POI is shown whether or not any of its tiles passed
								// the filter; the filter applies only to what is saved.
								pois.add(layerDetail);
							}
							// 将块数据转化为PoiBase存入图层poi列表
							addPois(this.pois, pois, "" + layerid);

							// 保存数据为本地
							new LayerLoadThread(1, blockName, map).start();

						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DebugLog.debug("ouou", "##块数据为空");
		}

		// Returns the same list object that the pois field holds, so later clears of that field
		// also empty what callers received.
		return this.pois;
	}

	/**
	 * 判断子路径是否位于指定文件夹之内
	 */
	private boolean isInsideDir(String dir, String child) {
		try {
			// Canonical paths resolve "..", "." and links; requiring the base plus a separator
			// rejects the base itself and siblings such as "/a/bc" for "/a/b".
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, child).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 返回文件夹存储的路径，如果文件夹没有创建， 则创建这个文件夹
	 * 
	 * @param name
	 *            相对于layerdata的路径，或已包含layerdata的完整路径
	 */
	public String resolveLayerPath(String name) {

		String dir = getDirPath("layerdata");

			// A name that already starts with the layerdata path is used as it is, so callers may
			// pass either form; for example, "12" becomes layerdata/12.
			if (!dir.equals("") && name.startsWith(dir)) {
				dir = name;
			} else {
				dir = dir + File.separator + name;
			}
			if (!FileUtils.isPathExists(dir)) {
				FileUtils.ensureDirectory(dir);
			}
		return dir;
	}

	/**
	 * 添加图层的poi数据（从本地文件中）
	 * 
	 * @param list
	 *            数据
	 * @param layerId
	 *            图层id
	 * @param isFromLocal
	 *            未使用
	 */
	public void addLayerPois(ArrayList<PoiBase> list, String layerId,
			boolean isFromLocal) {
		if (list == null) {
			list = new ArrayList<PoiBase>();
		}

		if (layerId == null) {
			return;
		}
		ArrayList<HashMap> arrayList = new ArrayList<HashMap>();
		// 根据图层id，找到当前图层保存的文件夹，根据块的大小起始位置，找到每个块下面包含了所有位置
		String layerPath = getDirPath("layerdata");
		MapTileMgr tileMgr = new MapTileMgr();
		LayerClass clazz = null;
		try {
			// Needs configMap to hold this layer's LayerClass; when it does not, a full config
			// reload starts and nothing is added.
			clazz = (LayerClass) configMap.get(layerId);
		} catch (Exception e) {

		}
		if (clazz == null) {
			DebugLog.debug("ouou", "配置文件获取不正常");
			loadConfig();
			return;
		}
		// The paths checked are layerdata/<layerId>/<block tile at blockzoom>/<screen tile at map
		// zoom minus 1>; the key joins both names, so each existing file is read once.
		ArrayList<String> mapScreenTile = tileMgr
				.getScreenTiles(clazz.blockzoom);
		HashMap<String, String> files = new HashMap<String, String>();
		ArrayList<String> screen = tileMgr.getScreenTiles(NaviManager
				.getInstance().getMap().getZoom() - 1);
		for (int i = 0; i < screen.size(); i++) {
			// 用 相应的块名字（bid），附上当前屏幕的块的地址，去指定地址下拿到这各块的名字
			String bid = screen.get(i);

			for (int j = 0; j < mapScreenTile.size(); j++) {
				String tileName = mapScreenTile.get(j);
				String blockDir = layerPath + File.separator + layerId
						+ File.separator + tileName + File.separator + bid;
				if (FileUtils.fileExists(blockDir)) {
					files.put(bid + ":" + tileName, blockDir);
				}
			}
		}
		// 读取到内存中去
		Iterator iterator = files.keySet().iterator();
		while (iterator.hasNext()) {
			Object next = iterator.next();
			String filename = files.get(next);
			// Each file must hold a HashMap from poi id to LayerDetail; unreadable files are
			// skipped because readObject returns null for them.
			HashMap<String, LayerDetail> object = (HashMap<String, LayerDetail>) readObject(filename);
			if (object != null) {
				arrayList.add(object);
			}
		}
		if (arrayList.size() == 0) {
			return;
		} else {
			// 取得POI的图片
			Bitmap bitmapIcon = iconCache.get("" + layerId);
			// A layer without a cached icon uses the iv_unable drawable.
			if (bitmapIcon == null) {
				bitmapIcon = BitmapFactory.decodeResource(
						NaviManager.getInstance().getContext()
								.getResources(),
								R.drawable.iv_unable);
			}
			RouteMapState mapController = NaviManager.getInstance()
					.getMapController();
			for (int i = 0; i < arrayList.size(); i++) {
				HashMap<String, LayerDetail> hashMap = arrayList.get(i);
				if (hashMap.keySet() != null) {
					Set<String> set = hashMap.keySet();
					Iterator<String> iterator2 = set.iterator();
					while (iterator2.hasNext()) {
						LayerDetail layerDetail = hashMap.get(iterator2
								.next());
						// Coordinates are multiplied by 3,600,000 and truncated to int; for
						// example, 116.5 becomes 419,400,000, and values stay in int range up to
						// about 596 in magnitude.
						int x = (int) (layerDetail.x * 3600 * 1000);
						int y = (int) (layerDetail.y * 3600 * 1000);
						// Each POI takes the controller's next id, which is advanced right after,
						// so consecutive POIs get consecutive ids.
						PoiBase poi = new PoiBase(layerDetail.name,
								layerDetail.address, layerDetail.tel, x, y,
								mapController.getNextId(), +layerDetail.poiId
								+ "", bitmapIcon, layerDetail.btype, "",
								layerDetail.content, layerDetail.wapUrl);
						poi.putPoiExtra("tag_dynamic", layerDetail.extra);
						mapController.setNextId(mapController.getNextId() + 1);
						// A POI saved in several tile files is added once per file.
						list.add(poi);
					}
				}
			}
			arrayList.clear();
		}
	}

	/**
	 * 将图层块数据转化为PoiBase并加入列表
	 * 
	 * @param list
	 * @param pois
	 * @param layerId
	 */
	public void addPois(ArrayList<PoiBase> list, ArrayList<LayerDetail> pois,
			String layerId) {
		if (list == null) {
			list = new ArrayList<PoiBase>();
		}
		if (pois == null || pois.size() == 0) {
			return;
		}

		// 取得POI的图片
		Bitmap bitmapIcon = iconCache.get("" + layerId);
		Log.d("bitmapicon:", "图标：" + bitmapIcon);
		if (bitmapIcon == null) {
			bitmapIcon = BitmapFactory.decodeResource(
					NaviManager.getInstance().getContext().getResources(),
					R.drawable.iv_unable);
		}
		RouteMapState mapController = NaviManager.getInstance()
				.getMapController();
		for (int i = 0; i < pois.size(); i++) {
			LayerDetail layerDetail = pois.get(i);
			int x = (int) (layerDetail.x * 3600 * 1000);
			int y = (int) (layerDetail.y * 3600 * 1000);
			PoiBase poi = new PoiBase(layerDetail.name, layerDetail.address,
					layerDetail.tel, x, y, mapController.getNextId(),
					+layerDetail.poiId + "", bitmapIcon, layerDetail.btype, "",
					layerDetail.content, layerDetail.wapUrl);
			poi.putPoiExtra("tag_dynamic", layerDetail.extra);
			mapController.setNextId(mapController.getNextId() + 1);
			list.add(poi);
		}
		// Empties the caller's detail list after conversion.
		pois.clear();
	}

	/**
	 * 根据每一个块的请求，将地图中所有的图层的内容展示出来
	 * 
	 * @param poisArrayList
	 *            解析过后的图层内容
	 */
	public synchronized void refreshPois(ArrayList<PoiBase> poisArrayList) {
		// 如果有块请求数据返回，则将图层保存入目的内存中。
		// 使其他图层信息消失，取出poi分组信息，找出图层分组，data有数据，将数据取出
		if (poisArrayList == null
				|| (poisArrayList != null && poisArrayList.size() == 0)) {
			// A null or empty list hides the layer overlay instead of storing anything.
			this.clearLayerPois();
		} else {
			if (disabled) {
				// When disabled, the given list is emptied as well.
				poisArrayList.clear();
				this.clearLayerPois();
			} else if (canShowLayer()) {
				// POIs already in group 7 are stored under group key 10 and overlay 7 is hidden;
				// then the new list is stored under group key 7 and overlay 10 is hidden.
				RouteMapState mapController = NaviManager.getInstance()
						.getMapController();
				HashMap<Integer, ArrayList<PoiBase>> poiGroups = mapController
						.getPoiGroups();
				if (poiGroups != null) {
					ArrayList<PoiBase> arrayList = poiGroups
							.get(7);
					if (arrayList != null) {
						if (arrayList.size() > 0) {
							// 存入内存中 去掉之前展示在底图上的内容
							mapController
									.setGroupKey(10);
							mapController.storePois(arrayList, -1);
							// 非图层的状态
							NaviManager.getInstance().getMapInfo()
									.hidePoiOverlay(7);
						}
					}
				}
				// 图层数据存入地图中
				mapController
						.setGroupKey(7);
				mapController.storePois(poisArrayList, -1);

				NaviManager.getInstance()
						.getMapInfo()
						.hidePoiOverlay(10);

				MapNaviState.addState(65546);
				NaviManager.getInstance().getMapInfo().showSearchPois(0);
				NaviManager.getInstance().getMapActivity()
						.sendPanelMessage(5);

				// postInvalidate may be called from any thread, so the redraw request does not
				// depend on which thread ran this method.
				NaviManager.getInstance().getMap().postInvalidate();

				// Clears the pois field; when poisArrayList is that same list, as returned by
				// parseBlockData, the list just passed to storePois is emptied too.
				pois.clear();
			}
		}

	}

	/**
	 * 保存图标到本地中，并放入内存中图标的缓存中
	 * 
	 * @param fileName
	 *            图标的名称
	 * @param bitmap
	 *            图标的内容
	 */
	public void saveIcon(String fileName, Bitmap bitmap) {
		// 保存图标到本地中
		if (bitmap != null) {
			// loadIcon reads the same ICON/<name>.png path, so callers pass the layer id as
			// fileName to match iconCache keys.
			String dir = getDirPath("ICON");
			File iconPath = new File(
					dir + File.separator + fileName + ".png");
			FileOutputStream foutput = null;
			try {
				iconPath.createNewFile();

			} catch (IOException e1) {
				DebugLog.debug("ouou", "在保存图片时出错：" + e1.toString());
				// If the file cannot be created, the icon is still cached in memory; if the stream
				// cannot be opened, it is not cached at all.
				iconCache.put(fileName, bitmap);
				return;
			}
			try {
				foutput = new FileOutputStream(iconPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (foutput != null) {
				try {
					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);
					foutput.flush();

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					foutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				iconCache.put(fileName, bitmap);

			}

		}

	}

	/**
	 * 加载图标
	 * 
	 * @param layerId
	 *            图层id
	 * @return 加载的图标，本地没有就返回默认的图标
	 */
	public Bitmap loadIcon(String layerId) {
		// 读取图标
		Bitmap bitmap = null;
		// Only icons read from disk are cached; on each miss the default drawable is decoded
		// again.
		String dir = getDirPath("ICON");
		try {
			String filePath = dir + File.separator + layerId + ".png";
			if (FileUtils.fileExists(filePath)) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(
					NaviManager.getInstance().getContext().getResources(),
					R.drawable.iv_unable);
		} else {
			iconCache.put(layerId, bitmap);
		}
		return bitmap;
	}

	/**
	 * 清除本地的缓存图标
	 */
	public void clearIconCache() {
		try {
			// 清除本地
			String dir = getDirPath("ICON");
			// Removes only the icon files; the in-memory iconCache keeps its bitmaps.
			FileUtils.deleteRecursively(new File(dir));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * zip解压缩代码
	 * 
	 * @param src
	 *            需要解压的内容
	 * @return 解压后的结果
	 */
	public String gunzipString(String src) {
		if (src == null || src.length() == 0) {
			return src;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// src's bytes in the platform default charset are read as gzip data; input without a gzip
		// header makes the constructor throw, gzip stays null, the loop is skipped and "" is
		// returned.
		ByteArrayInputStream in = new ByteArrayInputStream(src.getBytes());
		GZIPInputStream gzip = null;
		try {
			gzip = new GZIPInputStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.debug("ouou", "gzip00：" + e);
		}
		byte[] buffer = new byte[10240];
		int offset = -1;
		try {
			// Reads up to 10,240 bytes at a time until read returns -1; a failure partway through
			// keeps what was already written.
			while (gzip != null && (offset = gzip.read(buffer)) >= 0) {
				out.write(buffer, 0, offset);
			}
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.debug("ouou", "gzip11：" + e);
		}
		// The output bytes are decoded with the platform default charset.
		src = out.toString();

		return src;
	}
}
