/*
 * Defines the statistics database: its file name, schema version, table and column names, and the
 * SQL that creates its six tables. SQLiteOpenHelper calls onCreate on first open and onUpgrade
 * when the stored version is lower than DB_VERSION. ActionStatService uses these constants for
 * every insert, query and delete.
 */
package com.mellerex.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计信息表操作
 * 
 */
public class NetStatDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "netstat.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every table,
	 * so stored statistics are lost.
	 */
	public static final int DB_VERSION = 2;

	public static final String DB_BASE_INFO_TABLE = "base_info_table";

	public static final String DB_FLOW_ACTION_TABLE = "flow_action_table";

	public static final String DB_EVENT_ACTION_TABLE = "event_action_table";

	public static final String DB_ACTIVITY_ACTION_TABLE = "activity_action_table";

	public static final String DB_APP_USE_TABLE = "app_use_table";
	
	public static final String DB_FLOW_LIMIT = "flow_limit";

	/**
	 * 3 * 1024 * 1024 = 3,145,728 bytes, the cap passed to setMaximumSize in onCreate.
	 */
	public static final long DB_MAXIMUM_SIZE = 3 * 1024 * 1024;

	public static final String KEY_APPID = "appid";

	public static final String KEY_IMSI = "IMSI";

	public static final String KEY_MONTH = "month";

	public static final String KEY_FLOW = "flow";
	
	public static final String KEY_IMEI = "IMEI";

	public static final String KEY_MODEL = "model";

	public static final String KEY_OSVERSION = "clientOsVersion";

	public static final String KEY_PIXEL = "pixel";

	public static final String KEY_APPVERSION = "appVersion";

	public static final String KEY_REPORTTIME = "reportTime";

	public static final String KEY_REPORTPEROID = "reportPeroid";
	
	public static final String KEY_RUNSTARTTIME = "runStartTime";
	
	public static final String KEY_RUNENDTIME = "runEndTime";
	
	public static final String KEY_ACCESS_TYPE = "access_type";

	public static final String KEY_NAME = "activity_name";

	public static final String KEY_STARTTIME = "starttime";

	public static final String KEY_ENDTIME = "endtime";

	public static final String KEY_OTHERMSG = "otherMsg";
	
	public static final String KEY_EVENTDESC = "event_desc";
	
	public static final String KEY_CREATE_TIME = "create_time";
	
	public static final String KEY_SUBEVENT = "subEvent";
	
	public static final String KEY_EVENT_ID = "event_id";
	
	//FLOW_DATA
	public static final String KEY_RECEIVE_BYTES = "receive_bytes";
	
	public static final String KEY_TRANSMIT_BYTES = "transmit_bytes";
	
	public static final String KEY_TOTAL_BYTES = "total_bytes";
	
	public static final String KEY_FLOW_APPID = "appid";
	
	public static final String KEY_FLOW_TOTAL_BYTES = "total_bytes";
	
	/**
	 * Same string as KEY_RECEIVE_BYTES, so both names address one column.
	 */
	public static final String KEY_FLOW_RECEIVE_BYTES = "receive_bytes";
	
	public static final String KEY_FLOW_TRANSMIT_BYTES = "transmit_bytes";
	
	public static final String KEY_FLOW_RUNTIME = "run_time";
	
	/**
	 * Same string as KEY_ACCESS_TYPE, but used for the flow table rather than the app use table.
	 */
	public static final String KEY_FLOW_ACCESS_TYPE = "access_type";
	
	public static final String KEY_FLOW_TYPE = "flow_Type";
	
	//主键
	public static final String KEY_ID = "_id";

	public NetStatDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The size cap is set only on creation and again after onUpgrade, since onUpgrade ends by
		// calling onCreate.
		db.setMaximumSize(DB_MAXIMUM_SIZE);
		// Each table starts with an AUTOINCREMENT _id, so positional reads in ActionStatService
		// begin at index 1 for the first data column.
		db.execSQL("CREATE TABLE " + DB_BASE_INFO_TABLE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_APPID
				+ " TEXT," + KEY_IMSI + " TEXT," + KEY_IMEI + " TEXT,"
				+ KEY_MODEL + " TEXT," + KEY_OSVERSION + " TEXT," + KEY_PIXEL
				+ " TEXT," + KEY_APPVERSION + " TEXT," + KEY_REPORTTIME
				+ " TEXT," + KEY_REPORTPEROID + " TEXT)");
		// Byte counts go into TEXT columns even though they are read back with getLong.
		db.execSQL("CREATE TABLE " + DB_FLOW_ACTION_TABLE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_RECEIVE_BYTES
				+ " TEXT," + KEY_TRANSMIT_BYTES + " TEXT," + KEY_FLOW_RUNTIME
				+ " TEXT," + KEY_FLOW_ACCESS_TYPE + " TEXT," + KEY_FLOW_TYPE
				+ " INTEGER)");
		db.execSQL("CREATE TABLE " + DB_EVENT_ACTION_TABLE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_EVENT_ID
				+ " TEXT," + KEY_EVENTDESC + " TEXT," + KEY_OTHERMSG + " TEXT,"
				+ KEY_CREATE_TIME + " TEXT," + KEY_SUBEVENT + " TEXT)");
		db.execSQL("CREATE TABLE " + DB_ACTIVITY_ACTION_TABLE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT,"
				+ KEY_STARTTIME + " TEXT," + KEY_ENDTIME + " TEXT)");
		db.execSQL("CREATE TABLE " + DB_APP_USE_TABLE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_RUNSTARTTIME
				+ " TEXT," + KEY_RUNENDTIME + " TEXT," + KEY_ACCESS_TYPE
				+ " TEXT)");
		db.execSQL("CREATE TABLE " + DB_FLOW_LIMIT + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_MONTH
				+ " INTEGER," + KEY_FLOW + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops stat_table, a name onCreate never creates, along with the six current tables, then
		// rebuilds the schema; no rows survive.
		db.execSQL("DROP TABLE IF EXISTS stat_table");
		db.execSQL("DROP TABLE IF EXISTS " + DB_BASE_INFO_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DB_FLOW_ACTION_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DB_EVENT_ACTION_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DB_ACTIVITY_ACTION_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DB_APP_USE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DB_FLOW_LIMIT);
		onCreate(db);
	}
}
