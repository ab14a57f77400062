/*
 * Opens the app's SQLite database file enavi2.db at schema version 118, handing table creation and
 * upgrades to DatabaseHelper. getDatabase keeps one writable handle and reopens it once closed.
 * closeAll shuts both that database and the helper.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NaviDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "enavi2.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases with the old
	 * and new numbers.
	 */
	public static final int DB_VERSION = 118;// 数据库版本
	SQLiteDatabase database;

	private DatabaseHelper helper = null;

	public NaviDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		helper = new DatabaseHelper(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		helper.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		helper.upgradeTables(db, oldVersion, newVersion);
	}

	/**
	 * Empty override, so a database whose stored version is higher is opened as it is instead of
	 * raising the default exception.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Any exception while closing is printed and swallowed, so callers never learn that closing
	 * failed.
	 */
	public void closeAll() {
		try {
			if (getWritableDatabase2() != null)
				getWritableDatabase2().close();
			this.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the cached handle while it is open, otherwise asks for a new writable one; locking is
	 * switched off on every call.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			try {
				database = getWritableDatabase();
				database.setLockingEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(!database.isOpen()) {
				database = null;
				try {
					database = getWritableDatabase();
					database.setLockingEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		database.setLockingEnabled(false);
		return database;
	}
	
	public SQLiteDatabase getWritableDatabase2() {
		return getWritableDatabase();
	}
}
