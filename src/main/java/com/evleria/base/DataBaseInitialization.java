/*
 * Loads the app's startup state once per process. getInstance builds a single instance whose
 * constructor first fills the server domains and SIM identity on the calling thread, then starts a
 * background thread that reads each SQLite table into static maps and vectors. Other code reads
 * those statics directly, so until isInitOver turns true they may be empty or only partly filled.
 * Rows are mostly flattened into strings joined with '|', and each map keeps only the last row per
 * key. After the tables load, the thread closes the database and asks NaviManager to apply camera
 * settings and TTS data.
 */
package com.evleria.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.AroundType;
import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.PoiInDb;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.AesCrypto;
import com.evleria.tools.NetTool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

class DataBaseInitialization implements Serializable {

	private static final long serialVersionUID = -2542506620829897474L;
	private static DataBaseInitialization instance = null;
	

	/**
	 * Set true by the loader thread when it finishes, including when a query throws and the
	 * remaining tables are skipped, so it marks completion rather than success.
	 */
	public boolean isInitOver = false;

	/**
	 * Key is the IMSI and the value is 'val|mdn'. For example, val 1 with a null mdn gives
	 * "1|null" through string concatenation.
	 */
	public static Map<String, String> m_Table_isAutoReg = new HashMap<String, String>(); // 自动注册状态
	
	/**
	 * Key is the IMSI and the value is 'time|mobile|wifi'. For example, time t with 2048 mobile
	 * and 4096 wifi gives "t|2048|4096".
	 */
	public static Map<String, String> m_Table_TrafficStats = new HashMap<String, String>(); // 流量统计	
	
	/**
	 * Kept in id order because the query sorts by id.
	 */
	public static Vector<AroundType> m_Table_aroundType = new Vector<AroundType>(); // 周边分类类表
	
	public static Map<String, String> m_Table_photo_title = new HashMap<String, String>(); // 照片上传文件名称

	public static Map<String, String> m_Table_photo_upload = new HashMap<String, String>(); // 照片上传文件状态是否已经上传成功
	
	/**
	 * Keyed by the row's bussiness_item column. Each value is a RegionNode built from that city
	 * row.
	 */
	public static Map<Integer, RegionNode> m_Table_city_choose = new HashMap<Integer, RegionNode>(); // 选择的城市
	
	public static Map<Integer, Integer> m_Table_settings = new HashMap<Integer, Integer>(); // 设置值
	
	public static Map<Integer, String> m_Table_settings_text = new HashMap<Integer, String>(); // 设置值(string)
	
	/**
	 * Maps a table name to the tableid stored for it in the idx table.
	 */
	public static Map<String, Integer> m_Table_idx = new HashMap<String, Integer>();
	
	/**
	 * Default used when the centerpoint table has no rows. Otherwise it is replaced by the loader
	 * or by updateCenterpoint.
	 */
	public static PoiBase m_Centerpoint = new PoiBase("", null, 419009760,
			143661805); // 中心点

	/**
	 * Keyed by poiname and the value is 'x|y'. For example, x 100 and y 200 give "100|200".
	 */
	public static Map<String, String> m_Table_destpoint = new HashMap<String, String>();

	/**
	 * Unlike the maps, keeps every row in query order, duplicates included.
	 */
	public static Vector<PoiInDb> m_Table_collection = new Vector<PoiInDb>(); // 收藏
	
	public static Vector<PoiInDb> m_Table_history = new Vector<PoiInDb>(); // 历史
	
	public static Map<String, String> m_Table_input = new HashMap<String, String>(); // 输入框信息
	
	/**
	 * Key and value are both the IMSI, so the map works as a set of registered IMSIs.
	 */
	public static Map<String, String> m_Table_registerImsi = new HashMap<String, String>(); // 注册卡
	
	public static Map<String, String> m_Table_cardInfo = new HashMap<String, String>(); // 卡信息

	public static Map<String, String> m_Table_registerMDN = new HashMap<String, String>(); // 注册的手机号

	public static Map<Integer, String> m_Table_inputHis = new HashMap<Integer, String>(); // 历史输入值
	
	public static Map<String, String> m_Table_weibo = new HashMap<String, String>(); // 微博信息
	
	/**
	 * Keyed by the decrypted identifier, with the value 'mdn|ms|result|productid' after
	 * decryption.
	 */
	public static Map<String, String> m_Table_AuthRecord = new HashMap<String, String>(); // 认证记录

	/**
	 * Constant setup runs on the calling thread before the loader starts, so NetTool.strIMSI is
	 * already set when the loader looks it up in cardInfo.
	 */
	private DataBaseInitialization(Context context) {
		initAppConstant(context);
		InitAppDataThread initAppDataThread = new InitAppDataThread();
		initAppDataThread.start();
	}

	/**
	 * Returns the one cached instance. Later calls ignore their Context argument and start no new
	 * load.
	 */
	public static DataBaseInitialization getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseInitialization(context);
		}
		return instance;
	}

	// 初始化数据
	private class InitAppDataThread extends Thread {
		@Override
		public void run() {
			// The timestamps bracket the whole load so the end log can report its duration in
			// milliseconds.
			long startTime = System.currentTimeMillis();
			Log.e("dbinit", "InitAppDataThread run start " + startTime);

			initAppData();

			long endTime = System.currentTimeMillis();
			Log.e("dbinit", "InitAppDataThread run end " + endTime
					+ "  ,total time used:" + (endTime - startTime) + "ms");

			// Reached even when initAppData caught an exception, since that method handles its own
			// errors.
			DataBaseInitialization.this.isInitOver = true;
			// No Runnable was given to this Thread, so Thread.run does nothing here.
			super.run();
		}
		/**
		 * All reads share one cursor variable, and each cursor is closed before the next query
		 * opens.
		 */
		private void initAppData() {
			try {
				SQLiteDatabase db = NaviManager.getInstance().getReadableDb();
				String tmpSQL = "";
				Cursor cursor = null;

				tmpSQL = "select * from isAutoReg ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("imsi"));
					int val = cursor.getInt(cursor.getColumnIndex("val"));
					String mdn = cursor.getString(cursor.getColumnIndex("mdn"));
					// A row with the same IMSI overwrites an earlier one, so only the last row per
					// key stays.
					String value = val + "|" + mdn;
					m_Table_isAutoReg.put(key, value);
				}
				cursor.close();

				tmpSQL = "select * from aroundType order by id";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
					String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
					m_Table_aroundType.add(new AroundType(typeCode , typeName));
				}
				cursor.close();

				tmpSQL = "select * from cardInfo ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("imsi"));
					String value = cursor.getString(cursor.getColumnIndex("mdn"));
					m_Table_cardInfo.put(key, value);
				}
				cursor.close();
				// A stored card number for the current IMSI replaces any strMDN taken from the
				// phone line in initAppConstant.
				if (NetTool.strIMSI != null && m_Table_cardInfo.get(NetTool.strIMSI) != null) {
					NetTool.strMDN = m_Table_cardInfo.get(NetTool.strIMSI);
				}

				tmpSQL = "select * from TrafficStatsRecord ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("imsi"));
					String sStats_time = cursor.getString(cursor.getColumnIndex("time"));
					Long lStats_moble = cursor.getLong(cursor.getColumnIndex("moble"));
					Long lStats_wifi = cursor.getLong(cursor.getColumnIndex("wifi"));
					String value = sStats_time + "|" + lStats_moble + "|" + lStats_wifi;
					m_Table_TrafficStats.put(key, value);
				}
				cursor.close();

				tmpSQL = "select * from settings ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					int key = cursor.getInt(cursor.getColumnIndex("opt"));
					int value = cursor.getInt(cursor.getColumnIndex("val"));
					m_Table_settings.put(key, value);
				}
				cursor.close();

				tmpSQL = "select * from city_choose ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					int key = cursor.getInt(cursor.getColumnIndex("bussiness_item"));
					String city_name = cursor.getString(cursor.getColumnIndex("city_name"));
					int city_code = cursor.getInt(cursor.getColumnIndex("city_code"));
					int city_mapcoord_x = cursor.getInt(cursor.getColumnIndex("city_mapcoord_x"));
					int city_mapcoord_y = cursor.getInt(cursor.getColumnIndex("city_mapcoord_y"));
					int[] city_mapcoord = new int[] { city_mapcoord_x, city_mapcoord_y };
					// Only the name, the code and the x/y pair come from the row. The other
					// RegionNode arguments are fixed zeros and nulls.
					m_Table_city_choose.put(key, new RegionNode((byte) 0, null,
							city_name, null, city_code, city_mapcoord,
							(short) 0, (byte) 0, (byte) 0, (byte) 0));
				}
				cursor.close();

				tmpSQL = "select * from settings_text ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					int key = cursor.getInt(cursor.getColumnIndex("opt"));
					String value = cursor.getString(cursor.getColumnIndex("val"));
					m_Table_settings_text.put(key, value);
				}
				cursor.close();
				
				tmpSQL = "select * from idx ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("tablename"));
					int value = cursor.getInt(cursor.getColumnIndex("tableid"));
					m_Table_idx.put(key, value);
				}
				cursor.close();

				tmpSQL = "select * from centerpoint ";
				cursor = db.rawQuery(tmpSQL, null);
				// If several rows exist, the last one read becomes the center point. With none,
				// the default stays.
				while (cursor.moveToNext()) {
					int x = cursor.getInt(cursor.getColumnIndex("x"));
					int y = cursor.getInt(cursor.getColumnIndex("y"));

					m_Centerpoint = new PoiBase("", null, x, y);
				}
				cursor.close();

				tmpSQL = "select * from destpoint ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					int x = cursor.getInt(cursor.getColumnIndex("x"));
					int y = cursor.getInt(cursor.getColumnIndex("y"));
					String key = cursor.getString(cursor.getColumnIndex("poiname"));

					String value = x + "|" + y;
					m_Table_destpoint.put(key, value);
				}
				cursor.close();

				tmpSQL = "select * from collection ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					int key = cursor.getInt(cursor.getColumnIndex("id"));
					String poiName = cursor.getString(cursor.getColumnIndex("poiName"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String tel = cursor.getString(cursor.getColumnIndex("tel"));
					int lon = cursor.getInt(cursor.getColumnIndex("lon"));
					int lat = cursor.getInt(cursor.getColumnIndex("lat"));
					// Same row shape as history: both build a PoiBase from name, address, tel and
					// lon/lat, keeping the row id in PoiInDb.
					PoiBase value = new PoiBase(poiName, address, tel, lon, lat);
					m_Table_collection.add(new PoiInDb(key, value));
				}
				cursor.close();

				tmpSQL = "select * from history ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					int key = cursor.getInt(cursor.getColumnIndex("id"));
					String poiName = cursor.getString(cursor.getColumnIndex("poiName"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String tel = cursor.getString(cursor.getColumnIndex("tel"));
					int lon = cursor.getInt(cursor.getColumnIndex("lon"));
					int lat = cursor.getInt(cursor.getColumnIndex("lat"));
					PoiBase value = new PoiBase(poiName, address, tel, lon, lat);
					m_Table_history.add(new PoiInDb(key, value));
				}
				cursor.close();

				tmpSQL = "select * from input ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("pageName"));
					String value = cursor.getString(cursor.getColumnIndex("inputVal"));
					m_Table_input.put(key, value);
				}
				cursor.close();

				tmpSQL = "select * from registerImsi ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("imsi"));
					m_Table_registerImsi.put(key, key);
				}
				cursor.close();

				tmpSQL = "select * from registerMDN ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("mdn"));
					m_Table_registerMDN.put(key, key);
				}
				cursor.close();

				tmpSQL = "select * from inputHis ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String value = cursor.getString(cursor.getColumnIndex("name"));
					// Keyed by the row's _id, so each row gets its own entry.
					int key = cursor.getInt(cursor.getColumnIndex("_id"));
					m_Table_inputHis.put(key, value);
				}
				cursor.close();
				
				tmpSQL = "select * from weibo ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("type"));
					String token = cursor.getString(cursor.getColumnIndex("token"));
					String tokensecret = cursor.getString(cursor.getColumnIndex("tokensecret"));
					String userid = cursor.getString(cursor.getColumnIndex("userid"));
					String screenname = cursor.getString(cursor.getColumnIndex("screenname"));
					
					// A null column becomes the text "null" inside the joined value.
					String value = token + "|" + tokensecret + "|" + userid + "|" + screenname;
					m_Table_weibo.put(key, value);
				}
				cursor.close();
				
				tmpSQL = "select * from AuthRecord ";
				cursor = db.rawQuery(tmpSQL, null);
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex("i"));
					String mdn = cursor.getString(cursor.getColumnIndex("m"));
					String milliseconds = cursor.getString(cursor.getColumnIndex("ms"));
					String result = cursor.getString(cursor.getColumnIndex("o"));
					String productid = cursor.getString(cursor.getColumnIndex("p"));
					// 解密
					try {
						key = AesCrypto.decrypt(null, key);
						mdn = AesCrypto.decrypt(null, mdn);
						milliseconds = AesCrypto.decrypt(null, milliseconds);
						result = AesCrypto.decrypt(null, result);
						productid = AesCrypto.decrypt(null, productid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String value = mdn + "|" + milliseconds + "|" + result + "|" + productid;
					m_Table_AuthRecord.put(key, value);
				}
				cursor.close();
				
				// Reached only if every table loaded. An exception in any query skips the
				// remaining tables, applyCameraSettings and initTtsData.
				db.close();
				// Runs only after all statics are filled, and on this background thread rather
				// than the UI thread.
				NaviManager.getInstance().applyCameraSettings();
				NaviManager.getInstance().initTtsData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the server domain strings from resources into Constant and records the upper-cased
	 * device model. It then reads the SIM's subscriber id and line number.
	 */
	static void initAppConstant(Context context) {
		Constant.domain_user_server = context.getString(R.string.user_server);
		Constant.domain_enavi_server = context.getString(R.string.enavi_server);
		Constant.domain_enavi_engine_server = context.getString(R.string.enavi_engine_server);
		Constant.domain_enavi_engine = context.getString(R.string.enavi_engine);
		Constant.domain_bus_server = context.getString(R.string.bus_server);
		Constant.domain_bus_server_transit = context.getString(R.string.bus_server_transit);
		Constant.domain_bus_info_server = context.getString(R.string.bus_info_server);
		Constant.domain_traffic_server = context.getString(R.string.traffic_server);
		Constant.domain_map_server = context.getString(R.string.map_server);
		Constant.domain_location_server = context.getString(R.string.location_server);
		Constant.domain_route_server = context.getString(R.string.route_server);
		Constant.domain_route_binddist_server = context.getString(R.string.route_binddist_server);
		Constant.domain_poi_depth_server = context.getString(R.string.poi_depth_server);
		Constant.domain_poi_around_server = context.getString(R.string.poi_around_server);
		Constant.domain_gzqg_server = context.getString(R.string.gzqg_server);
		Constant.domain_gnavi_server1 = context.getString(R.string.gnavi_server1);
		Constant.domain_gnavi_server2 = context.getString(R.string.gnavi_server2);
		Constant.domain_gnavi_server3 = context.getString(R.string.gnavi_server3);
		Constant.domain_gnavi_server4 = context.getString(R.string.gnavi_server4);
		Constant.domain_flowCount_server = context.getString(R.string.flowCount_server);
		Constant.mobileType = Build.MODEL.toUpperCase();
		
	    TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId can return null, for example with no SIM. The later cardInfo lookup
		// checks for that.
		NetTool.strIMSI = telMgr.getSubscriberId();
		String phoneNum = telMgr.getLine1Number();
        // The line number is used only when no MDN is set yet and it is 11 digits starting with
        // 13, 15 or 18, other than the one excluded value.
        if (NetTool.strMDN == null && phoneNum != null) {            
			if (phoneNum.matches("^(13|15|18)\\d{9}$")
				&& phoneNum.equals("18900000000") == false)
				NetTool.strMDN = phoneNum;
        }
	}
	/**
	 * Replaces the shared center point in memory only. Nothing is written back to the centerpoint
	 * table.
	 */
	public void updateCenterpoint(PoiBase poi) {
		m_Centerpoint = poi;
	}	
}
