/*
 * Copies the rows of many SQLite tables into public in-memory maps, lists and one PoiBase, so
 * other code can read them without querying. The constructor only stores a Context. initialize
 * must then be called: it rebinds the context, records the upper-cased device model in
 * MapConstants.versionName and runs loadTables. loadTables reads each table in turn through one
 * shared cursor variable, each in its own try block, so a failure ends only that table's read.
 * Multi-column rows are packed into strings joined by "|". Later rows with the same key replace
 * earlier ones, while lists are appended to without being cleared first.
 */
package com.evleria.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.LabelValue;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.tools.AesCrypto;
import com.evleria.widget.RouteSave;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * App运行时将数据库放入Java对象内存中的缓存
 * 
 */
public class AppDataCache implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a serialized cache readable for as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -2542506620829897474L;

	/**
	 * 应用初始化整体标记
	 */
	public boolean initialized = false;

	/**
	 * 流量统计记录
	 */
	public Map<String, String> trafficStats = new HashMap<String, String>();

	/**
	 * 收藏备份记录
	 */
	public Map<String, String> collectionBackup = new HashMap<String, String>();

	/**
	 * 周边搜索类型
	 */
	public Vector<LabelValue> aroundTypes = new Vector<LabelValue>();

	/**
	 * IMSI注册检查记录
	 */
	public Map<String, String> sysRegistrations = new HashMap<String, String>();

	/**
	 * loadTables never writes to this map or to spareValues, so both start empty here.
	 */
	public Map<String, String> miscValues = new HashMap<String, String>();

	public Map<String, String> spareValues = new HashMap<String, String>();

	/**
	 * 城市方面
	 */
	public Map<Integer, RegionNode> cityChoices = new HashMap<Integer, RegionNode>();

	/**
	 * 设置方面
	 */
	public Map<Integer, Integer> settingValues = new HashMap<Integer, Integer>();
	/**
	 * Filled from settings_text with the same opt keys as settingValues, but it holds string
	 * values instead of ints.
	 */
	public Map<Integer, String> settingTexts = new HashMap<Integer, String>();

	/**
	 * IDX
	 */
	public Map<String, Integer> tableIndex = new HashMap<String, Integer>();

	/**
	 * 中心点
	 */
	public PoiBase centerPoint = new PoiBase("", null, 419009760, 143661805);

	/**
	 * 目的地
	 */
	public Map<String, String> destPoints = new HashMap<String, String>();

	/**
	 * 途经点
	 */
	public Map<String, String> viaPoints = new HashMap<String, String>();

	/**
	 * 收藏夹
	 */
	public List<PoiInDb> collections = new ArrayList<PoiInDb>();

	/**
	 * 浏览历史
	 */
	public List<PoiInDb> histories = new ArrayList<PoiInDb>();

	/**
	 * 输入值暂存
	 */
	public Map<String, String> inputValues = new HashMap<String, String>();

	/**
	 * 注册信息
	 */
	public Map<String, String> registeredImsis = new HashMap<String, String>();

	/**
	 * Filled from cardInfo, mapping each imsi to its mdn; a second row with the same imsi
	 * overwrites the first.
	 */
	public Map<String, String> cardInfos = new HashMap<String, String>();

	/**
	 * Each mdn from registerMDN is stored as both key and value, so the map works as a set and
	 * duplicate rows collapse to one entry.
	 */
	public Map<String, String> registeredMdns = new HashMap<String, String>();

	/**
	 * 搜索历史
	 */
	public List<String> searchHistory = new ArrayList<String>();

	/**
	 * 微博登录信息
	 */
	public Map<String, String> weiboTokens = new HashMap<String, String>();

	/**
	 * 用户登录信息
	 */
	public Map<String, String> authRecords = new HashMap<String, String>();
	
	//路线记录
	public List<RouteSave> routeHistories = new ArrayList<RouteSave>();

	/**
	 * Transient, so a deserialized cache has a null context until initialize supplies one.
	 */
	private transient Context context = null;

	/**
	 * 上下文绑定
	 * 
	 * @param context
	 */
	public AppDataCache(Context context) {
		// Only stores the context; no table is read until initialize runs, so every collection
		// stays empty and centerPoint keeps its default until then.
		this.context=context;
		this.initialized = false;
	}

	/**
	 * 初始化Cache内容
	 */
	public void initialize(Context context) {
		// 上下文绑定
		bindContext(context);
		// 加载所有表记录
		loadTables();
	}

	/**
	 * 绑定当前的活动Activity，自动处理上下文
	 * 
	 * @param context
	 */
	private void bindContext(Context context) {
		// Replaces whatever context the constructor stored, so the one passed to initialize is the
		// one kept.
		this.context = context;
		// 端末型号
		MapConstants.versionName = Build.MODEL.toUpperCase();
	}

	/**
	 * 加载表内容
	 */
	@SuppressWarnings("deprecation")
	private void loadTables() {
		// 数据库准备
		SQLiteDatabase db = NaviManager.getInstance().getWritableDb();

		// One cursor variable is reused by every table block; each block closes its cursor before
		// the next query, so at most one cursor is open at a time.
		Cursor cursor_temp = null;
		// The outer try only sees exceptions that escape an inner finally, because each table's
		// own catch handles every Exception thrown by its query and loop.
		try {
			// ISSYSREG
			try {
				// Each row becomes imsi -> "flag|mdn|muid"; e.g. flag 1, mdn "a" and muid "b" give
				// "1|a|b", and a null string column turns into the text "null" through
				// concatenation.
				cursor_temp = db.rawQuery("select * from isSysReg ", null);
				while (cursor_temp.moveToNext()) {
					String key = cursor_temp.getString(cursor_temp
							.getColumnIndex("imsi"));
					String val = cursor_temp.getInt(cursor_temp
							.getColumnIndex("flag"))
							+ "|"
							+ cursor_temp.getString(cursor_temp
									.getColumnIndex("mdn"))
							+ "|"
							+ cursor_temp.getString(cursor_temp
									.getColumnIndex("muid"));
					sysRegistrations.put(key, val);
				}
				// Closing here and again in finally covers both paths: normal completion closes
				// now, while an exception inside the loop skips this line and leaves the close to
				// finally. Rows put before the exception stay in the map.
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The isClosed test skips a cursor already closed above; if rawQuery itself threw,
				// cursor_temp still refers to null or to an earlier block's closed cursor, so
				// nothing is closed twice.
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// AROUNDTYPE
			try {
				// Ordered by id, so aroundTypes keeps that order; each LabelValue takes typeCode
				// first and typeName second.
				cursor_temp = db.rawQuery("select * from aroundType order by id",
						null);
				while (cursor_temp.moveToNext()) {
					String typeid = cursor_temp.getString(cursor_temp
							.getColumnIndex("typeCode"));
					String typename = cursor_temp.getString(cursor_temp
							.getColumnIndex("typeName"));
					aroundTypes.add(new LabelValue(typeid, typename));
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// CARDINFO
			try {
				cursor_temp = db.rawQuery("select * from cardInfo ", null);
				while (cursor_temp.moveToNext()) {
					String key = cursor_temp.getString(cursor_temp
							.getColumnIndex("imsi"));
					String val = cursor_temp.getString(cursor_temp
							.getColumnIndex("mdn"));
					cardInfos.put(key, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// COLLECTIONBACKUP
			try {
				// Maps each imsi to its backup time string from CollectionBackup.
				cursor_temp = db.rawQuery("select * from CollectionBackup ", null);
				while (cursor_temp.moveToNext()) {

					String key = cursor_temp.getString(cursor_temp
							.getColumnIndex("imsi"));
					String val = cursor_temp.getString(cursor_temp
							.getColumnIndex("time"));
					collectionBackup.put(key, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// ENAVITRAFFIC
			try {
				// Each app maps to "time|mobile|wifi", with the mobile count read from the column
				// spelled "moble"; e.g. time "t", 1024 and 2048 give "t|1024|2048".
				cursor_temp = db.rawQuery("select * from EnaviTrafficStatsRecord ",
						null);
				while (cursor_temp.moveToNext()) {

					String key = cursor_temp.getString(cursor_temp
							.getColumnIndex("app"));
					String time = cursor_temp.getString(cursor_temp
							.getColumnIndex("time"));
					Long mobile = cursor_temp.getLong(cursor_temp
							.getColumnIndex("moble"));
					Long wifi = cursor_temp.getLong(cursor_temp
							.getColumnIndex("wifi"));
					String value = time + "|" + mobile + "|" + wifi;
					trafficStats.put(key, value);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// SETTINGS
			try {
				// Both opt and val are read as ints, so settingValues maps each option number to
				// its integer setting, with the last row winning for a repeated opt.
				cursor_temp = db.rawQuery("select * from settings ", null);
				while (cursor_temp.moveToNext()) {
					int key = cursor_temp.getInt(cursor_temp
							.getColumnIndex("opt"));
					int val = cursor_temp.getInt(cursor_temp
							.getColumnIndex("val"));
					settingValues.put(key, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}
			try {
				cursor_temp = db.rawQuery("select * from city_choose ", null);
				while (cursor_temp.moveToNext()) {
					int bussunessitem = cursor_temp.getInt(cursor_temp
							.getColumnIndex("bussiness_item"));
					String city_name = cursor_temp.getString(cursor_temp
							.getColumnIndex("city_name"));
					int city_code = cursor_temp.getInt(cursor_temp
							.getColumnIndex("city_code"));
					int coord_x = cursor_temp.getInt(cursor_temp
							.getColumnIndex("city_mapcoord_x"));
					int coord_y = cursor_temp.getInt(cursor_temp
							.getColumnIndex("city_mapcoord_y"));
					// RegionNode gets only the name, code and the two coordinates; the other fields
					// are zero or null. Entries are keyed by bussiness_item, one city per item.
					int[] city_mapcoord = { coord_x, coord_y };
					RegionNode cityinfo = new RegionNode((byte) 0, null, city_name,
							null, city_code, city_mapcoord, (short) 0, (byte) 0,
							(byte) 0, (byte) 0);
					cityChoices.put(bussunessitem, cityinfo);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			try {
				cursor_temp = db.rawQuery("select * from settings_text ", null);
				while (cursor_temp.moveToNext()) {
					int key = cursor_temp.getInt(cursor_temp
							.getColumnIndex("opt"));
					String val = cursor_temp.getString(cursor_temp
							.getColumnIndex("val"));
					settingTexts.put(key, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// IDX
			try {
				// Maps each table name to its stored tableid.
				cursor_temp = db.rawQuery("select * from idx ", null);
				while (cursor_temp.moveToNext()) {
					String key = cursor_temp.getString(cursor_temp
							.getColumnIndex("tablename"));
					int val = cursor_temp.getInt(cursor_temp
							.getColumnIndex("tableid"));
					tableIndex.put(key, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}
			// CENTERPOINT
			try {
				// Every row replaces centerPoint, so only the last row returned counts; an empty
				// table leaves the field initializer's default point in place.
				cursor_temp = db.rawQuery("select * from centerpoint ", null);
				while (cursor_temp.moveToNext()) {
					int x = cursor_temp.getInt(cursor_temp.getColumnIndex("x"));
					int y = cursor_temp.getInt(cursor_temp.getColumnIndex("y"));
					centerPoint = new PoiBase("", null, x, y);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// DESTPOINT
			try {
				// Keyed by poiname with value "x|y", e.g. x 100 and y 200 give "100|200"; two rows
				// with the same name keep only the later coordinates.
				cursor_temp = db.rawQuery("select * from destpoint ", null);
				while (cursor_temp.moveToNext()) {
					int x = cursor_temp.getInt(cursor_temp.getColumnIndex("x"));
					int y = cursor_temp.getInt(cursor_temp.getColumnIndex("y"));
					String poiname = cursor_temp.getString(cursor_temp
							.getColumnIndex("poiname"));
					String val = x + "|" + y;
					destPoints.put(poiname, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// VIAPOINT
			try {
				// Same layout as destPoints: poiname -> "x|y", last row winning for a repeated
				// name.
				cursor_temp = db.rawQuery("select * from viapoint ", null);
				while (cursor_temp.moveToNext()) {
					int x = cursor_temp.getInt(cursor_temp.getColumnIndex("x"));
					int y = cursor_temp.getInt(cursor_temp.getColumnIndex("y"));
					String poiname = cursor_temp.getString(cursor_temp
							.getColumnIndex("poiname"));
					String val = x + "|" + y;
					viaPoints.put(poiname, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// COLLECTION
			try {
				// The query has no ORDER BY, so collections follows whatever order SQLite returns;
				// each entry pairs the row id with a PoiBase built from name, address, tel, lon
				// and lat.
				cursor_temp = db.rawQuery("select * from collection ", null);
				while (cursor_temp.moveToNext()) {
					int id = cursor_temp.getInt(cursor_temp.getColumnIndex("id"));
					String name = cursor_temp.getString(cursor_temp
							.getColumnIndex("poiName"));
					String address = cursor_temp.getString(cursor_temp
							.getColumnIndex("address"));
					String tel = cursor_temp.getString(cursor_temp
							.getColumnIndex("tel"));
					int lon = cursor_temp.getInt(cursor_temp
							.getColumnIndex("lon"));
					int lat = cursor_temp.getInt(cursor_temp
							.getColumnIndex("lat"));
					PoiBase temp = new PoiBase(name, address, tel, lon, lat);
					collections.add(new PoiInDb(id, temp));
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// HISTORY
			try {
				// Filled the same way as collections, from the history table into histories.
				cursor_temp = db.rawQuery("select * from history ", null);
				while (cursor_temp.moveToNext()) {
					int id = cursor_temp.getInt(cursor_temp.getColumnIndex("id"));
					String name = cursor_temp.getString(cursor_temp
							.getColumnIndex("poiName"));
					String address = cursor_temp.getString(cursor_temp
							.getColumnIndex("address"));
					String tel = cursor_temp.getString(cursor_temp
							.getColumnIndex("tel"));
					int lon = cursor_temp.getInt(cursor_temp
							.getColumnIndex("lon"));
					int lat = cursor_temp.getInt(cursor_temp
							.getColumnIndex("lat"));
					PoiBase temp = new PoiBase(name, address, tel, lon, lat);
					histories.add(new PoiInDb(id, temp));
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}
			// ROUTEHISTORY
			try {
				// Each row yields a RouteSave from its id, type and start, via and destination
				// points; start and destination are always built, even when their coordinates are
				// zero.
				cursor_temp = db.rawQuery("select * from routeHistory ", null);
				while (cursor_temp.moveToNext()) {
					int id = cursor_temp.getInt(cursor_temp.getColumnIndex("id"));
					int type = cursor_temp.getInt(cursor_temp.getColumnIndex("type"));
					String poiname = cursor_temp.getString(cursor_temp
							.getColumnIndex("poiStartName"));
					int lon = cursor_temp.getInt(cursor_temp
							.getColumnIndex("poiStartlon"));
					int lat = cursor_temp.getInt(cursor_temp
							.getColumnIndex("poiStartlat"));
					PoiBase start = new PoiBase(poiname, null, lon, lat);
					
					String viaName = cursor_temp.getString(cursor_temp
							.getColumnIndex("poiViaName"));
					int viaLon = cursor_temp.getInt(cursor_temp
							.getColumnIndex("poiVialon"));
					int viaLat = cursor_temp.getInt(cursor_temp
							.getColumnIndex("poiVialat"));
					PoiBase via = null;
					// A via point is created only when both coordinates are positive; e.g. viaLon
					// 0 or a negative viaLat leaves via null, and RouteSave receives that null.
					if (viaLon > 0 && viaLat > 0) {
						via = new PoiBase(viaName, null, viaLon, viaLat);
					}
					
					String destName = cursor_temp.getString(cursor_temp
							.getColumnIndex("poiDestName"));
					int destlon = cursor_temp.getInt(cursor_temp
							.getColumnIndex("poiDestlon"));
					int destlat = cursor_temp.getInt(cursor_temp
							.getColumnIndex("poiDestlat"));
					PoiBase dest = new PoiBase(destName, null, destlon, destlat);
					
					RouteSave temp = new RouteSave(id, type, start, via, dest);
					routeHistories.add(temp);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// INPUT
			try {
				// Maps each pageName to the input text saved for it.
				cursor_temp = db.rawQuery("select * from input ", null);
				while (cursor_temp.moveToNext()) {
					String key = cursor_temp.getString(cursor_temp
							.getColumnIndex("pageName"));
					String val = cursor_temp.getString(cursor_temp
							.getColumnIndex("inputVal"));
					inputValues.put(key, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// REGISTERIMSI
			try {
				// As with registeredMdns, the imsi is both key and value, so the map acts as a
				// set.
				cursor_temp = db.rawQuery("select * from registerImsi ", null);
				while (cursor_temp.moveToNext()) {
					String val = cursor_temp.getString(cursor_temp
							.getColumnIndex("imsi"));
					registeredImsis.put(val, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// REGISTERMDN
			try {
				cursor_temp = db.rawQuery("select * from registerMDN ", null);
				while (cursor_temp.moveToNext()) {
					String val = cursor_temp.getString(cursor_temp
							.getColumnIndex("mdn"));
					registeredMdns.put(val, val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// searchHis
			try {
				// Names are appended in cursor order with no de-duplication, and since loadTables
				// never clears the list, a second initialize call adds every name again.
				cursor_temp = db.rawQuery("select * from searchHis ", null);
				while (cursor_temp.moveToNext()) {
					String val = cursor_temp.getString(cursor_temp
							.getColumnIndex("name"));
					searchHistory.add(val);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// WEIBO
			try {
				// Keyed by type, with value "token|expires_in|userid|screenname"; any null column
				// appears as "null" in the joined string.
				cursor_temp = db.rawQuery("select * from weibosina2", null);
				while (cursor_temp.moveToNext()) {
					String type = cursor_temp.getString(cursor_temp
							.getColumnIndex("type"));
					String tokenInfo = cursor_temp.getString(cursor_temp
							.getColumnIndex("token"))
							+ "|"
							+ cursor_temp.getString(cursor_temp
									.getColumnIndex("expires_in"))
							+ "|"
							+ cursor_temp.getString(cursor_temp
									.getColumnIndex("userid"))
							+ "|"
							+ cursor_temp.getString(cursor_temp
									.getColumnIndex("screenname"));
					weiboTokens.put(type, tokenInfo);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}

			// AUTH
			try {
				// Columns i, m, ms, o and p are read as stored, then each is passed through
				// AesCrypto.decrypt before use.
				cursor_temp = db.rawQuery("select * from AuthRecord ", null);
				while (cursor_temp.moveToNext()) {
					String imsi = cursor_temp.getString(cursor_temp
							.getColumnIndex("i"));
					String mdn = cursor_temp.getString(cursor_temp
							.getColumnIndex("m"));
					String ms = cursor_temp.getString(cursor_temp
							.getColumnIndex("ms"));
					String o = cursor_temp.getString(cursor_temp
							.getColumnIndex("o"));
					String p = cursor_temp.getString(cursor_temp
							.getColumnIndex("p"));

					// The five calls run in order inside one try, so if one throws, the fields
					// before it are already decrypted, the rest keep their stored text, and the
					// row is still put into authRecords.
					try {
						imsi = AesCrypto.decrypt(null, imsi);
						mdn = AesCrypto.decrypt(null, mdn);
						ms = AesCrypto.decrypt(null, ms);
						o = AesCrypto.decrypt(null, o);
						p = AesCrypto.decrypt(null, p);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Keyed by the value from column i, with the other four values joined as
					// "mdn|ms|o|p".
					String tokenInfo = mdn + "|" + ms + "|" + o + "|" + p;
					authRecords.put(imsi, tokenInfo);
				}
				cursor_temp.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor_temp != null && !cursor_temp.isClosed()) {
					cursor_temp.close();
				}
			}
		} catch (Exception e) {
			// 关闭游标失败时中止其余表的加载
			e.printStackTrace();
		} finally {
			// Closes the shared cursor if the outer try ended with it still open.
			if (cursor_temp != null && !cursor_temp.isClosed()) {
				cursor_temp.close();
			}
		}

	}

	/**
	 * Only the in-memory field changes; nothing here writes to the centerpoint table, and a later
	 * loadTables run replaces the field again if that table has a row.
	 */
	public void setCenterPoint(PoiBase centerpoint) {
		this.centerPoint = centerpoint;
	}

}
