/*
 * Keeps one SQLite row per vehicle in violateQuery, keyed by carInfo, the province prefix joined
 * to the plate number. saveQuery is the write path: it asks hasCarInfo whether the key exists,
 * then either calls updateByCarInfo or inserts a full row. Every method first fetches a handle
 * into the shared database field, and the query methods return open cursors that the caller must
 * close.
 */
package com.evleria.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CarQueryDatabase extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "carQuery.db";
	public static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "violateQuery";
	/**
	 * Reassigned by every method, so it holds only the handle fetched most recently.
	 */
	private SQLiteDatabase database;
	
	public CarQueryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);	
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// carInfo has no UNIQUE constraint; there is one row per key only because saveQuery checks
		// before inserting. Counts, points and fines are stored as text, and OnceQuery reads them
		// back with getInt.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "carInfo text, " 
		+ "engineNo text , " 
		+ "voitureNo text, "
		+ "undeal text, "
		+ "point text, "
		+ "fine text, "
		+ "refreshtime text, "
		+ "record text" + ")";
		db.execSQL(sql);
		
	}

	/**
	 * Empty, so a change to DATABASE_VERSION leaves the existing table and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
	}
	
	/**
	 * Returns the id from insert for a new key, -1 if that insert fails, and 0 when an existing
	 * row was updated instead; the update path leaves the stored engineNo and voitureNo unchanged.
	 */
	public long saveQuery(QueryResult result){
		database = getWritableDatabase();
		long rowId = 0;
		ContentValues values = new ContentValues();
		
		if (hasCarInfo(result.getProvince() + result.getPlateNumber())) {
			updateByCarInfo(result.getProvince() + result.getPlateNumber(), result.getUnpaidCount(), 
					result.getTotalPoints(), result.getTotalFine(), result.getTimestamp(), result.getRecords().toString());
			
		}else {
			values.put("carInfo", result.getProvince() + result.getPlateNumber());
			values.put("engineNo", result.getEngineNo());
			values.put("voitureNo", result.getVoitureNo());
			values.put("undeal", result.getUnpaidCount());
			values.put("point", result.getTotalPoints());
			values.put("fine", result.getTotalFine());
			values.put("refreshtime", result.getTimestamp());
			values.put("record", result.getRecords().toString());
			rowId = database.insert(TABLE_NAME, null, values);	
		}
		return rowId;
		
	}
	
	public Cursor queryAll(){
		
		database = getReadableDatabase();
		return database.rawQuery("select * from violateQuery", null);
		
	}
	
	/**
	 * A later getReadableDatabase or getWritableDatabase call reopens the database, so the other
	 * methods keep working after this.
	 */
	public void closeDatabase(){
		
		database = getReadableDatabase();
		database.close();
	}
	
	/**
	 * Returns only carInfo, engineNo, voitureNo and record; the cursor is empty when no row has
	 * that _id.
	 */
	public Cursor queryById(int id){
		
		database = getReadableDatabase();
		return database.query(TABLE_NAME, new String[] { "carInfo", "engineNo", "voitureNo", "record"}, "_id=?" , new String[]{String.valueOf(id)}, null, null, null);
	}
	
	public Cursor queryByCarInfo(String carInfo){
		
		database = getReadableDatabase();
		return database.query(TABLE_NAME, new String[] { "carInfo", "engineNo", "voitureNo", "record"}, "carInfo=?" , new String[]{carInfo}, null, null, null);
	}
	
	public void deleteByCarInfo(String carInfo){
		
		database = getWritableDatabase();
		database.delete(TABLE_NAME, "carInfo=?", new String[]{carInfo});
		
	}
	
	/**
	 * Counts the rows with the given key and answers true only for a count above zero; any
	 * exception yields false, which sends saveQuery down the insert path.
	 */
	public boolean hasCarInfo(String carInfo){
		
		boolean result = true;
		database = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = queryAll();
			
			cursor = database.rawQuery("SELECT count(*) FROM violateQuery WHERE carInfo = ?", new String[]{carInfo});
			cursor.moveToFirst();
			if (cursor.getCount() > 0 && cursor.getInt(0) > 0) {
				return result;
			}else {
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
	}
	
	/**
	 * Updates every row whose carInfo equals the key; when the key is absent, no row changes and
	 * nothing is inserted.
	 */
	public void updateByCarInfo(String carInfo, String undeal, String point, String fine,String time, String record){
		
		database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("undeal", undeal);
		values.put("point", point);
		values.put("fine", fine);
		values.put("refreshtime", time);
		values.put("record", record);
		
		database.update(TABLE_NAME, values, "carInfo=?", new String[] {carInfo});
		
	}
	
}
