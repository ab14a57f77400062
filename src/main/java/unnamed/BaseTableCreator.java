/*
 * Creates the SQLite table that holds user profile rows, with the column names defined by the
 * nested UserInfoColumns constants. ensureTable checks sqlite_master for a table with that name
 * and calls createTable only when the count is zero, so it can run on every open or upgrade.
 * createTable on its own would fail once the table exists, because the SQL has no IF NOT EXISTS.
 * Every column is TEXT, and imsi is the primary key, so each imsi value can appear in at most one
 * row.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class BaseTableCreator {
	/** 创建UserInfo数据表的 SQL语句 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE "
			+ UserInfoColumns.TABLE_NAME + "("				//创建表名
			+ UserInfoColumns.COLUMN_IMSI + " TEXT primary key, "	//列
			+ UserInfoColumns.COLUMN_MDN + " TEXT, "
			+ UserInfoColumns.COLUMN_AREACODE + " TEXT, "
			+ UserInfoColumns.COLUMN_NICK + " TEXT, "
			+ UserInfoColumns.COLUMN_PASSWORD + " TEXT, "
			+ UserInfoColumns.COLUMN_EMAIL + " TEXT, "
			+ UserInfoColumns.COLUMN_GRADE + " TEXT, "
			+ UserInfoColumns.COLUMN_LEVEL + " TEXT, "
			+ UserInfoColumns.COLUMN_SCORE + " TEXT, "
			+ UserInfoColumns.COLUMN_SEX + " TEXT, "
			+ UserInfoColumns.COLUMN_AGE + " TEXT, "
			+ UserInfoColumns.COLUMN_CAR + " TEXT ,"
			+ UserInfoColumns.COLUMN_SIGN + " TEXT ,"
			+ UserInfoColumns.COLUMN_PHOTO_NAME + " TEXT, "
			+ UserInfoColumns.COLUMN_CAR_NUM_END + " TEXT, "
			+ UserInfoColumns.COLUMN_UID + " TEXT );";

	/** 创建表 */
	public static void createTable(SQLiteDatabase db) {
		// execSQL runs the single CREATE statement and throws if the table already exists.
		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * 确认数据表存在，不存在则创建
	 */
	public static void ensureTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table name is passed as a bound argument; count(*) always yields one row holding 0
		// or 1.
		Cursor cursor = db.rawQuery("SELECT count(*) as c FROM sqlite_master WHERE type='table' AND name=?;", new String[] { UserInfoColumns.TABLE_NAME });	//查询表名
		try {
			// Any exception from the check or from createTable is caught and dropped, so the
			// caller is not told when creation fails.
			if (!cursor.moveToFirst() || cursor.getCount() <= 0 || cursor.getInt(0) <= 0)	//是否存在表名
				createTable(db);
		} catch (Exception e) {
			/* Ingore */
		} finally {
			// The cursor is closed in finally, so it is released even when creation throws.
			if (cursor != null && !cursor.isClosed())	//关闭游标
				cursor.close();
		}
	}
	
	/**
	 * UserInfo 数据表的 字段名常量
	 */
	public static final class UserInfoColumns implements BaseColumns {
		// 表名
		public static final String TABLE_NAME = "UserInfo";
		public static final String COLUMN_IMSI = "imsi";
		public static final String COLUMN_MDN = "mdn";
		public static final String COLUMN_AREACODE = "areacode";
		public static final String COLUMN_NICK = "nick";
		public static final String COLUMN_PASSWORD = "password";
		public static final String COLUMN_EMAIL = "email";
		public static final String COLUMN_GRADE = "grade";
		public static final String COLUMN_LEVEL = "level";
		public static final String COLUMN_SCORE = "score";
		public static final String COLUMN_SEX = "sex";
		public static final String COLUMN_AGE = "age";
		public static final String COLUMN_CAR = "car";
		public static final String COLUMN_SIGN = "sign";
		public static final String COLUMN_PHOTO_NAME = "photoName";
		public static final String COLUMN_CAR_NUM_END = "carNumEnd";
		public static final String COLUMN_UID = "uid";
	}

}
