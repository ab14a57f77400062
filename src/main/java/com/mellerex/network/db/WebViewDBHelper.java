/*
 * Opens the webview cache database and creates its single cache table, whose contentlength column
 * ActionStatService sums in getOpenUrlTotalSize.
 */
package com.mellerex.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WebViewDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "webviewCache.db";

	public static final int DB_VERSION = 1;

	/**
	 * Also written out as cache in the raw SQL of ActionStatService.
	 */
	public static final String DB_TABLE = "cache";

	public static final String KEY_URL = "url";

	public static final String KEY_LOCATION = "location";

	public static final String KEY_MIMETYPE = "mimetype";

	public static final String KEY_EXPIRES = "expires";

	public static final String KEY_EXPIRESSTRING = "expiresstring";

	public static final String KEY_ETAG = "lastmodify";

	public static final String KEY_FILEPATH = "filepath";

	public static final String KEY_ENCODING = "encoding";

	public static final String KEY_CONTENTDEPOSITION = "contentdeposition";

	/**
	 * Summed by ActionStatService.getOpenUrlTotalSize, which writes this name out in raw SQL.
	 */
	public static final String KEY_CONTENTLENGTH = "contentlength";

	public static final String KEY_HTTPSTATUS = "httpstatus";

	public static final String KEY_CROSSDOMAIN = "crossdomain";

	//主键
	public static final String KEY_ID = "_id";

	public WebViewDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and SQLite may
		// reuse ids of deleted rows.
		db.execSQL("CREATE TABLE " + DB_TABLE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY , " + KEY_URL + " TEXT,"
				+ KEY_FILEPATH + " TEXT," + KEY_ETAG + " TEXT," + KEY_EXPIRES
				+ " INTEGER," + KEY_EXPIRESSTRING + " TEXT," + KEY_MIMETYPE
				+ " TEXT," + KEY_ENCODING + " TEXT," + KEY_HTTPSTATUS
				+ " INTEGER," + KEY_LOCATION + " TEXT," + KEY_CONTENTLENGTH
				+ " INTEGER," + KEY_CONTENTDEPOSITION + " TEXT,"
				+ KEY_CROSSDOMAIN + " TEXT)");
	}

	/**
	 * Empty, so a higher DB_VERSION runs no migration and the existing table stays unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
