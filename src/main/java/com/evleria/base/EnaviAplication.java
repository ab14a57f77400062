package com.evleria.base;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.ComponentName;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.base.map.MapNaviState;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.data.cache.DataInterface;
import com.evleria.data.cache.DataManager;
import com.evleria.locservice.LocationService;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.pubobj.RegionNode;
import com.evleria.sinaAPI.OAuthToken;
import com.evleria.sinaAPI.WeiboAuth;
import com.evleria.sinaAPI.WeiboUser;
import com.evleria.tools.AesCrypto;
import com.evleria.tools.CityList;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.DeviceInfo2;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.NetTool;
import com.evleria.update.Utils;
import com.evleria.volley.toolbox.Volley;
import com.evleria.weibo.User;
import com.evleria.weibo.Weibo;
import com.evleria.widget.CarInfo;
import com.evleria.widget.RouteSave;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.AppState;
import unnamed.DatabaseHelper;
import unnamed.RequestQueue;

/**
 * The application: it binds NaviManager to itself, sets the server addresses and request headers, reads the stored tables into an AppDataCache
 * in the background, and keeps the settings, cities, points, records and cars, writing each
 * change through to the program's database.
 */
public class EnaviAplication extends Application {

	/** Most entries a collection or history table keeps. */
	private static final int MAX_RECORDS = 100;

	private static EnaviAplication instance = null;
	private static int currentMode = 0;

	private RequestQueue requestQueue = null;
	private AppDataCache cache = null;
	private DataInitListener dataInitListener = null;
	private Chat_IMService chatService = null;
	private LocationService locationService = null;

	private final ServiceConnection chatConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			chatService = ((Chat_IMService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			chatService = null;
		}
	};

	private final ServiceConnection locationConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			locationService = ((LocationService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			locationService = null;
		}
	};

	/** Told once when the application's data has been read. */
	public interface DataInitListener {
		public void onDataInitFinish();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		NaviManager.getInstance().initContext(this);
		NaviManager.getInstance().initTrafficParams(); // the program's version and device in HttpHelper's request headers
		DataBaseInitialization.initAppConstant(this);
		// The headers that NetTool requires of every request, as the traffic widget sets them.
		String version = new Utils(this).getBaseVer();
		NetTool.strUserAgent = "Demo_navi_vendor_AN v" + version + " portal";
		NetTool.strAppInfo = "v" + version;
		NetTool.strModel = Build.MODEL;
		requestQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		cache = new AppDataCache(this);
		// The map screen reads its settings as it is built, before the rest of the data is read.
		reloadMapConfig();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread("AppDataInit") {
			@Override
			public void run() {
				cache.initialize(EnaviAplication.this);
				NaviManager.getInstance().initTtsData(); // the speech engine's voice, once the settings are read
				handler.post(new Runnable() {
					@Override
					public void run() {
						cache.initialized = true;
						if (dataInitListener != null) {
							dataInitListener.onDataInitFinish();
						}
					}
				});
			}
		}.start();
	}

	public static EnaviAplication getInstance() {
		return instance;
	}

	public static EnaviAplication I() {
		return instance;
	}

	public static int getCurrentMode() {
		return currentMode;
	}

	public static void setCurrentMode(int mode) {
		currentMode = mode;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public boolean isAppDataReady() {
		return cache.initialized;
	}

	/** A listener set after the data is ready is told at once. */
	public void setDataInitListener(DataInitListener listener) {
		dataInitListener = listener;
		if (cache.initialized && listener != null) {
			listener.onDataInitFinish();
		}
	}

	private SQLiteDatabase db() {
		return NaviManager.getInstance().getWritableDb();
	}

	// ---------------------------------------------------------------- settings

	public Map<Integer, Integer> getIntSettings() {
		return cache.settingValues;
	}

	public Map<Integer, String> getTextSettings() {
		return cache.settingTexts;
	}

	public void saveIntSetting(int opt, int val) {
		cache.settingValues.put(opt, val);
		writeSetting("settings", opt, val);
	}

	public void saveTextSetting(int opt, String val) {
		cache.settingTexts.put(opt, val);
		writeSetting("settings_text", opt, val);
	}

	private void writeSetting(String table, int opt, Object val) {
		ContentValues values = new ContentValues();
		values.put("opt", String.valueOf(opt));
		values.put("val", String.valueOf(val));
		db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Writes every setting held in memory to the database. */
	public void saveSettings() {
		for (Map.Entry<Integer, Integer> entry : cache.settingValues.entrySet()) {
			writeSetting("settings", entry.getKey(), entry.getValue());
		}
		for (Map.Entry<Integer, String> entry : cache.settingTexts.entrySet()) {
			writeSetting("settings_text", entry.getKey(), entry.getValue());
		}
	}

	/** Reads the settings again from the database, as the map screen does when it lays out the map. */
	public void reloadMapConfig() {
		Cursor cursor = db().rawQuery("select opt, val from settings", null);
		while (cursor.moveToNext()) {
			cache.settingValues.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		cursor = db().rawQuery("select opt, val from settings_text", null);
		while (cursor.moveToNext()) {
			cache.settingTexts.put(cursor.getInt(0), cursor.getString(1));
		}
		cursor.close();
	}

	/** Puts back the settings a new database starts with (DatabaseHelper.createTables). */
	public void onCreateSettings() {
		SQLiteDatabase defaults = SQLiteDatabase.create(null);
		new DatabaseHelper(this).createTables(defaults);
		SQLiteDatabase db = db();
		db.delete("settings", null, null);
		db.delete("settings_text", null, null);
		cache.settingValues.clear();
		cache.settingTexts.clear();
		Cursor cursor = defaults.rawQuery("select opt, val from settings", null);
		while (cursor.moveToNext()) {
			saveIntSetting(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		cursor = defaults.rawQuery("select opt, val from settings_text", null);
		while (cursor.moveToNext()) {
			saveTextSetting(cursor.getInt(0), cursor.getString(1));
		}
		cursor.close();
		defaults.close();
	}

	// ---------------------------------------------------------------- cities

	/** The city chosen for each business item (0 the current city, 4 around search, 6 buses, ...). */
	public Map<Integer, RegionNode> getCityChoices() {
		return cache.cityChoices;
	}

	public void setCity(RegionNode city, int item) {
		cache.cityChoices.put(item, city);
		ContentValues values = new ContentValues();
		values.put("bussiness_item", item);
		values.put("city_name", city.name);
		values.put("city_code", city.AC);
		values.put("city_mapcoord_x", city.mapcoord == null ? 0 : city.mapcoord[0]);
		values.put("city_mapcoord_y", city.mapcoord == null ? 0 : city.mapcoord[1]);
		db().insertWithOnConflict("city_choose", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Makes the city with this area code the current one (item 0); an unknown code changes nothing. */
	public void applyCityByCode(int code) {
		RegionNode city = findCityByCode(code);
		if (city != null) {
			setCity(city, 0);
		}
	}

	/** Makes the city of this CDMA system id (the cities' SID) the current one; an unknown id changes nothing. */
	public void setAutoCity(int sid) {
		if (CityList.cities == null) {
			return;
		}
		for (RegionNode city : CityList.cities) {
			if (String.valueOf(sid).equals(city.SID)) {
				setCity(city, 0);
				return;
			}
		}
	}

	public static RegionNode findCityByCode(int code) {
		return NaviManager.getInstance().getStatsCollector().getCityByCode(code);
	}

	// ---------------------------------------------------------------- points

	public PoiBase getCenterPoint() {
		return cache.centerPoint;
	}

	/** Keeps the map centre; the next start opens the map there. */
	public void setCenterPoint(int x, int y) {
		cache.setCenterPoint(new PoiBase("", null, x, y));
		SQLiteDatabase db = db();
		db.delete("centerpoint", null, null);
		ContentValues values = new ContentValues();
		values.put("x", x);
		values.put("y", y);
		db.insert("centerpoint", null, values);
	}

	/** Keeps the destination of the guidance (one point). */
	public void setDestPoint(int x, int y, String name) {
		clearDestPoint();
		cache.destPoints.put(name, x + "|" + y);
		db().insert("destpoint", null, point(x, y, name));
	}

	/** Keeps the via point of the guidance (one point). */
	public void setViaPoint(int x, int y, String name) {
		clearViaPoint();
		cache.viaPoints.put(name, x + "|" + y);
		db().insert("viapoint", null, point(x, y, name));
	}

	private static ContentValues point(int x, int y, String name) {
		ContentValues values = new ContentValues();
		values.put("x", x);
		values.put("y", y);
		values.put("poiname", name);
		return values;
	}

	public void clearDestPoint() {
		cache.destPoints.clear();
		db().delete("destpoint", null, null);
	}

	public void clearViaPoint() {
		cache.viaPoints.clear();
		db().delete("viapoint", null, null);
	}

	/**
	 * Starts guidance from start to dest in mode (128 simulated, 16 by GPS, 536870912 on foot) as the map screen's own start does:
	 * the state that guidance returns to is kept and the mode added, and the map screen hears the sound check, whose answer loads
	 * the route. The destination is kept; with record, the route goes into the route history too (on foot or by car).
	 */
	public void startPoiNavi(PoiBase start, PoiBase dest, int mode, boolean record) {
		startPoiNavi(dest, false);
		if (record && start != null && dest != null) {
			addRouteSave(new RouteSave(0, mode == 536870912 ? 3 : 1, start, null, dest));
		}
		AppState.searchPoi = start;
		AppState.destPoi = dest;
		NaviManager.getInstance().getMapController().setMarkersVisible(true); // a GPS or walk start routes from the fix (MapActivity.startNavFromLocation)
		NaviManager.getInstance().getMapController().setSavedState(MapNaviState.getState());
		MapNaviState.clearState(0x20L | 0x40000L); // the car or walk plan gives way to guidance
		MapNaviState.addState(mode);
		NaviManager.getInstance().setTtsHandler(NaviManager.getInstance().getMapActivity().getMapHandler());
		NaviManager.getInstance().getTtsEngine().checkSound(NaviManager.getInstance().resolveTtsPath(), NaviManager.getInstance().getTtsResourceName());
	}

	public void startPoiNavi(PoiBase dest, boolean record) {
		if (dest != null) {
			setDestPoint(dest.x, dest.y, dest.name);
		}
	}

	// ---------------------------------------------------------------- records

	/** The collections: the object cache (CollectionData) once it has been written, else the application's own records. */
	public ArrayList<PoiInDb> loadCollections() {
		return load(DataManager.getInstance().getCollectionInterface());
	}

	public ArrayList<PoiInDb> loadHistory() {
		return load(DataManager.getInstance().getHistoryInterface());
	}

	public ArrayList<String> loadSearchHistory() {
		return load(DataManager.getInstance().getSearchInterface());
	}

	public ArrayList<RouteSave> loadRouteSaves() {
		return load(DataManager.getInstance().getPathDataInterface());
	}

	private static <T> T load(DataInterface<T> data) {
		return data.exist() ? data.select() : data.getOriginalData();
	}

	/** The collections as read from the database. */
	public List<PoiInDb> getCollectionCache() {
		return cache.collections;
	}

	public List<PoiInDb> getHistoryCache() {
		return cache.histories;
	}

	public List<String> getSearchHistory() {
		return cache.searchHistory;
	}

	public List<RouteSave> getRouteSaveCache() {
		return cache.routeHistories;
	}

	/**
	 * Adds a place to the collections (isCollection) or to the history. Returns 0 when added, 1
	 * when the collections already hold that name or the history that place, 2 when the
	 * collections are full. A full history drops its oldest entry.
	 */
	public int addPoiRecord(PoiBase poi, boolean isCollection) {
		String table = isCollection ? "collection" : "history";
		List<PoiInDb> records = isCollection ? cache.collections : cache.histories;
		String name = poi.name == null ? "" : poi.name.replaceAll("\\(", "（").replaceAll("\\)", "）");
		for (PoiInDb record : records) {
			if (name.equals(record.poi.name) && (isCollection || (record.poi.x == poi.x && record.poi.y == poi.y))) {
				return 1;
			}
		}
		SQLiteDatabase db = db();
		if (records.size() >= MAX_RECORDS) {
			if (isCollection) {
				return 2;
			}
			PoiInDb oldest = records.remove(0);
			db.delete(table, "id=?", new String[] { String.valueOf(oldest.id) });
		}
		int id = nextId(table);
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("poiName", name);
		values.put("address", poi.address == null ? "" : poi.address);
		values.put("tel", poi.tel);
		values.put("lon", poi.x);
		values.put("lat", poi.y);
		db.insert(table, null, values);
		records.add(new PoiInDb(id, new PoiBase(name, poi.address, poi.tel, poi.x, poi.y)));
		return 0;
	}

	/** Removes the collections at the place and with the name of poi. */
	public void removeCollectionItem(PoiBase poi) {
		Vector<Integer> ids = new Vector<Integer>();
		for (PoiInDb record : cache.collections) {
			if (record.poi.x == poi.x && record.poi.y == poi.y && record.poi.name != null
					&& record.poi.name.equals(poi.name == null ? null : poi.name.replaceAll("\\(", "（").replaceAll("\\)", "）"))) {
				ids.add(record.id);
			}
		}
		removeCollectionItems(ids);
	}

	/** Removes the collections with these ids. */
	public void removeCollectionItems(Vector<Integer> ids) {
		SQLiteDatabase db = db();
		for (Integer id : ids) {
			db.delete("collection", "id=?", new String[] { String.valueOf(id) });
			for (int i = cache.collections.size() - 1; i >= 0; i--) {
				if (cache.collections.get(i).id == id) {
					cache.collections.remove(i);
				}
			}
		}
	}

	public void replaceCollections(Vector<PoiInDb> records) {
		clearAllCollections();
		for (PoiInDb record : records) {
			addPoiRecord(record.poi, true);
		}
	}

	public void replaceHistory(Vector<PoiInDb> records) {
		clearAllHistory();
		for (PoiInDb record : records) {
			addPoiRecord(record.poi, false);
		}
	}

	/** Adds a planned route (type 1 car, 2 bus, 3 walk) to the route history; a full history drops its oldest. */
	public void addRouteSave(RouteSave route) {
		SQLiteDatabase db = db();
		if (cache.routeHistories.size() >= MAX_RECORDS) {
			RouteSave oldest = cache.routeHistories.remove(0);
			db.delete("routeHistory", "id=?", new String[] { String.valueOf(oldest.getIndex()) });
		}
		int id = nextId("routeHistory");
		PoiBase start = route.getStartPoiBase();
		PoiBase via = route.getViaPoiBase();
		PoiBase dest = route.getDestPoiBase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("type", route.getType());
		values.put("poiStartName", start.name);
		values.put("poiStartlon", start.x);
		values.put("poiStartlat", start.y);
		if (via != null) {
			values.put("poiViaName", via.name);
			values.put("poiVialon", via.x);
			values.put("poiVialat", via.y);
		}
		values.put("poiDestName", dest.name);
		values.put("poiDestlon", dest.x);
		values.put("poiDestlat", dest.y);
		db.insert("routeHistory", null, values);
		cache.routeHistories.add(new RouteSave(id, route.getType(), start, via, dest));
	}

	public void replaceRouteSaves(Vector<RouteSave> routes) {
		clearRouteHistory();
		for (RouteSave route : routes) {
			addRouteSave(route);
		}
	}

	/** Whether a record of the list is named name. */
	public boolean hasFavoriteName(List<PoiInDb> records, PoiBase poi, String name) {
		for (PoiInDb record : records) {
			if (record.poi.name != null && record.poi.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public void renameRecord(String newName, String oldName) {
		ContentValues values = new ContentValues();
		values.put("poiName", newName);
		db().update("collection", values, "poiName=?", new String[] { oldName });
		for (PoiInDb record : cache.collections) {
			if (oldName.equals(record.poi.name)) {
				record.poi.name = newName;
			}
		}
	}

	/** Puts a search text first in the search history, once. */
	public void addSearchHistory(String text) {
		cache.searchHistory.remove(text);
		cache.searchHistory.add(text);
		SQLiteDatabase db = db();
		db.delete("searchHis", "name=?", new String[] { text });
		ContentValues values = new ContentValues();
		values.put("name", text);
		db.insert("searchHis", null, values);
	}

	public void replaceSearchHistory(Vector<String> texts) {
		clearAllSearchHistory();
		for (String text : texts) {
			addSearchHistory(text);
		}
	}

	public void clearAllSearchHistory() {
		cache.searchHistory.clear();
		db().delete("searchHis", null, null);
	}

	public void clearAllCollections() {
		clearRecords("collection", cache.collections);
	}

	public void clearAllHistory() {
		clearRecords("history", cache.histories);
	}

	public void clearRouteHistory() {
		clearRecords("routeHistory", cache.routeHistories);
	}

	private void clearRecords(String table, List<?> records) {
		records.clear();
		db().delete(table, null, null);
		setIndex(table, 0);
	}

	/** The next id of a table, counted on in the table idx as the program's tables are. */
	private int nextId(String table) {
		Integer last = cache.tableIndex.get(table);
		int id = (last == null ? 0 : last) + 1;
		setIndex(table, id);
		return id;
	}

	private void setIndex(String table, int id) {
		cache.tableIndex.put(table, id);
		ContentValues index = new ContentValues();
		index.put("tablename", table);
		index.put("tableid", id);
		db().insertWithOnConflict("idx", null, index, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---------------------------------------------------------------- cars

	public void insertCarInfo(CarInfo car) {
		ContentValues values = new ContentValues();
		values.put("licenseplatenumber", car.plate);
		values.put("enginenumber", car.plateSerial);
		values.put("framenumber", car.vin);
		values.put("defaultselect", car.state);
		db().insertWithOnConflict("carinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateCarInfo(CarInfo car) {
		insertCarInfo(car);
	}

	public boolean hasCarInfo(String plate) {
		return getCarInfo(plate) != null;
	}

	public CarInfo getCarInfo(String plate) {
		List<CarInfo> cars = queryCars("licenseplatenumber=?", new String[] { plate });
		return cars.isEmpty() ? null : cars.get(0);
	}

	public List<CarInfo> getAllCarInfos() {
		return queryCars(null, null);
	}

	public int getCarInfoCount() {
		return getAllCarInfos().size();
	}

	/** The plate of the default car, or null when no car is the default. */
	public String getDefaultCarPlate() {
		List<CarInfo> cars = queryCars("defaultselect=1", null);
		return cars.isEmpty() ? null : cars.get(0).plate;
	}

	/** Makes this car the default one and the others not. */
	public void setDefaultCar(String plate) {
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("defaultselect", 0);
		db.update("carinfo", values, null, null);
		values.put("defaultselect", 1);
		db.update("carinfo", values, "licenseplatenumber=?", new String[] { plate });
	}

	public void deleteCarInfo(CarInfo car) {
		deleteCarInfoByPlate(car.plate);
	}

	public void deleteCarInfoByPlate(String plate) {
		db().delete("carinfo", "licenseplatenumber=?", new String[] { plate });
	}

	private List<CarInfo> queryCars(String where, String[] args) {
		List<CarInfo> cars = new ArrayList<CarInfo>();
		Cursor cursor = db().query("carinfo", new String[] { "licenseplatenumber", "enginenumber",
				"framenumber", "defaultselect" }, where, args, null, null, "rowid");
		while (cursor.moveToNext()) {
			CarInfo car = new CarInfo();
			car.plate = cursor.getString(0);
			car.plateSerial = cursor.getString(1);
			car.vin = cursor.getString(2);
			car.state = cursor.getInt(3);
			cars.add(car);
		}
		cursor.close();
		return cars;
	}

	// ---------------------------------------------------------------- SIM, traffic, billing

	/** IMSI to "flag|mdn|muid", as the table isSysReg holds them. */
	public Map<String, String> getSimRegistrations() {
		return cache.sysRegistrations;
	}

	/** Records this SIM's sign-in (HttpHelper.imsi to "cxcc|mdn|cityCode") and writes the table isSysReg. */
	public void saveSimRegistration() {
		if (!TextUtils.isEmpty(HttpHelper.imsi)) {
			cache.sysRegistrations.put(HttpHelper.imsi, HttpHelper.cxcc + "|" + HttpHelper.mdn + "|" + HttpHelper.cityCode);
		}
		writeSimRegistrations();
	}

	/** Writes the registrations held in memory to the table isSysReg. */
	private void writeSimRegistrations() {
		SQLiteDatabase db = db();
		db.delete("isSysReg", null, null);
		for (Map.Entry<String, String> entry : cache.sysRegistrations.entrySet()) {
			String[] parts = entry.getValue().split("\\|", -1);
			ContentValues values = new ContentValues();
			values.put("imsi", entry.getKey());
			values.put("flag", parts.length > 0 ? Integer.parseInt(parts[0]) : 0);
			values.put("mdn", parts.length > 1 ? parts[1] : null);
			values.put("muid", parts.length > 2 ? parts[2] : null);
			db.insert("isSysReg", null, values);
		}
	}

	/**
	 * Registers this SIM under the phone number found for it: the number saved for its IMSI
	 * (saveCardInfo), else the one the last number query found (NetTool.strMDN).
	 */
	public void autoReg() {
		String imsi = DeviceInfo2.getImsi(this);
		String mdn = cache.cardInfos.get(imsi);
		if (mdn == null) {
			mdn = NetTool.strMDN;
		}
		cache.sysRegistrations.put(imsi, "1|" + mdn + "|");
		writeSimRegistrations();
	}

	/** IMSI to the phone number the user gave for it (table cardInfo). */
	public Map<String, String> getMdnMap() {
		return cache.cardInfos;
	}

	public void saveCardInfo(String mdn, String imsi) {
		cache.cardInfos.put(imsi, mdn);
		SQLiteDatabase db = db();
		db.delete("cardInfo", "imsi=?", new String[] { imsi });
		ContentValues values = new ContentValues();
		values.put("mdn", mdn);
		values.put("imsi", imsi);
		db.insert("cardInfo", null, values);
	}

	/** The phone number registered for this SIM, or null. */
	public String getSimMdn() {
		String value = cache.sysRegistrations.get(DeviceInfo2.getImsi(this));
		return value == null ? null : value.split("\\|", -1)[1];
	}

	/** Whether this SIM's registration is marked done (flag 1). */
	public boolean isSimRegistered() {
		String value = cache.sysRegistrations.get(DeviceInfo2.getImsi(this));
		return value != null && value.startsWith("1|");
	}

	/** The traffic counted since the last reset: "time|mobile|wifi" of the app's row. */
	private String[] trafficStats() {
		String value = cache.trafficStats.get("enavi");
		return value == null ? null : value.split("\\|");
	}

	public String getTimeFromTrafficStats() {
		String[] stats = trafficStats();
		return stats == null ? null : stats[0];
	}

	public Long getMobleFromTrafficStats() {
		String[] stats = trafficStats();
		return stats == null ? Long.valueOf(0) : Long.valueOf(stats[1]);
	}

	public Long getWifiFromTrafficStats() {
		String[] stats = trafficStats();
		return stats == null ? Long.valueOf(0) : Long.valueOf(stats[2]);
	}

	/** Starts counting again from now. */
	public void ReSetTrafficStats() {
		String time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		cache.trafficStats.put("enavi", time + "|0|0");
		ContentValues values = new ContentValues();
		values.put("app", "enavi");
		values.put("time", time);
		values.put("moble", 0);
		values.put("wifi", 0);
		db().insertWithOnConflict("EnaviTrafficStatsRecord", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The stored billing check of this SIM: "mdn|time|result|product", or null. */
	private String[] authRecord() {
		String value = cache.authRecords.get(DeviceInfo2.getImsi(this));
		return value == null ? null : value.split("\\|");
	}

	public String getLatestAuthRecordResult() {
		String[] record = authRecord();
		return record == null ? null : record[2];
	}

	public Calendar getLatestAuthRecordDate() {
		String[] record = authRecord();
		if (record == null) {
			return null;
		}
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(Long.parseLong(record[1]));
		return date;
	}

	/** Keeps the result of a billing check for this SIM, encrypted as the table holds it. */
	public void saveAuthRecord(String mdn, String result, String product, String time) {
		String imsi = DeviceInfo2.getImsi(this);
		cache.authRecords.put(imsi, mdn + "|" + time + "|" + result + "|" + product);
		try {
			ContentValues values = new ContentValues();
			values.put("i", AesCrypto.encrypt(null, imsi));
			values.put("m", AesCrypto.encrypt(null, mdn));
			values.put("ms", AesCrypto.encrypt(null, time));
			values.put("o", AesCrypto.encrypt(null, result));
			values.put("p", AesCrypto.encrypt(null, product));
			db().insertWithOnConflict("AuthRecord", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearAuthRecord() {
		cache.authRecords.clear();
		db().delete("AuthRecord", null, null);
	}

	public void saveCollectionBackupTime(String imsi, String time) {
		cache.collectionBackup.put(imsi, time);
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("time", time);
		db().insertWithOnConflict("CollectionBackup", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---------------------------------------------------------------- weibo accounts

	/** The account bound for a weibo type, "token|expires_in|userid|screenname", or null. */
	private String[] weiboAccount(String type) {
		String value = cache.weiboTokens.get(type);
		return value == null ? null : value.split("\\|", -1);
	}

	public String getWeiboUserScreenName(String type) {
		String[] account = weiboAccount(type);
		return account == null ? null : account[3];
	}

	/** When the account's token expires (ms), 0 without an account. */
	public long getWeiboTokenExpires(String type) {
		String[] account = weiboAccount(type);
		return account == null ? 0 : Long.parseLong(account[1]);
	}

	/** Binds the account that the OAuth 2 authorization just gave (its token is WeiboAuth's). */
	public void saveWeiboAuth(WeiboUser user, String type) {
		OAuthToken token = WeiboAuth.getInstance().getToken();
		saveWeiboAccount(type, token.getKey(), token.getExpiresTime(), user.getId(), user.getScreenName());
	}

	/** Binds the account of an OAuth 1 login; such a token does not expire. */
	public void updateWeiboAccount(User user, String type) {
		saveWeiboAccount(type, Weibo.getInstance().getAccessToken(), Long.MAX_VALUE, user.getId(), user.getScreenName());
	}

	private void saveWeiboAccount(String type, String token, long expires, String userId, String screenName) {
		cache.weiboTokens.put(type, token + "|" + expires + "|" + userId + "|" + screenName);
		db().delete("weibosina2", "type=?", new String[] { type });
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("token", token);
		values.put("expires_in", expires);
		values.put("userid", userId);
		values.put("screenname", screenName);
		db().insert("weibosina2", null, values);
	}

	/** The client of the bound account for posting, or null when none is bound. */
	public Weibo getWeibo(String type) {
		String[] account = weiboAccount(type);
		if (account == null) {
			return null;
		}
		Weibo weibo = Weibo.getInstance();
		weibo.setAccessToken(account[0]);
		return weibo;
	}

	public void removeWeibo(String type) {
		cache.weiboTokens.remove(type);
		db().delete("weibosina2", "type=?", new String[] { type });
	}

	// ---------------------------------------------------------------- location

	/** Binds the location service (the map screen does so when it starts). */
	public void bindLocationService() {
		if (locationService == null) {
			bindService(new Intent(this, LocationService.class), locationConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public LocationService getLocationService() {
		return locationService;
	}

	/** The latest fix of this run, or null. */
	public Location getRecentLocation() {
		return locationService == null ? null : locationService.getRecentLocation();
	}

	public void startLocationService() {
		if (locationService != null) {
			locationService.startLocating();
		}
	}

	public void stopLocationService() {
		if (locationService != null) {
			locationService.stopLocating();
		}
	}

	public void restartLocationService() {
		stopLocationService();
		startLocationService();
	}

	/** Asks the network (cell-net) location once; the fix comes as the "cur_loc" broadcast. */
	public void startCnetLocationService() {
		if (locationService != null) {
			locationService.requestNetworkLocation();
		}
	}

	// ---------------------------------------------------------------- exit

	/** Lets go of the chat service. */
	public void releaseData() {
		if (chatService != null) {
			unbindService(chatConnection);
			chatService = null;
		}
	}

	/** Empties the application's cache directory. */
	public void clearCaches() {
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** Stops locating and lets go of the location service. */
	public void stopBackgroundWork() {
		if (locationService != null) {
			locationService.stopLocating();
			unbindService(locationConnection);
			locationService = null;
		}
	}

	// ---------------------------------------------------------------- services

	public void bindChatService() {
		if (chatService == null) {
			Intent intent = new Intent(this, Chat_IMService.class);
			bindService(intent, chatConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public Chat_IMService getChatService() {
		return chatService;
	}

	/** The device id as the car-device server takes it: encrypted with the default key, as the other ids the program sends. */
	public String encodeDeviceId(String deviceId) {
		try {
			return DesCrypto.encryptWithDefaultKey(deviceId);
		} catch (Exception e) {
			return deviceId;
		}
	}

	/** Runs a command and returns what it printed (output and errors), or null if it can't run. */
	public String runCommand(String[] command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			process.waitFor();
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
