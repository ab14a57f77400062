/*
 * Opens the app's SQLite database through SQLiteOpenHelper and hands schema creation and upgrades
 * to an OpDB built from the same context. Raising DATABASE_VERSION makes SQLiteOpenHelper call
 * onUpgrade with the old and new version numbers the next time the database is opened.
 */
package com.evleria.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evleria.navi.OpDB;

public class DBManager extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "enavi2.db";
	public static final int DATABASE_VERSION=79;
	private OpDB m_opDB=null;
	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		m_opDB=new OpDB(context);
	}

	/**
	 * Any exception while opening is swallowed, so callers get null and must check for it.
	 */
	public SQLiteDatabase GetReadableDatabase(){
		SQLiteDatabase dbw=null;
		try
		{
			dbw=this.getWritableDatabase();
		}
		catch(Exception ex)
		{
		}
		return dbw;
	}
	public SQLiteDatabase GetWritableDatabase(){
		SQLiteDatabase dbw=null;
		try
		{
			dbw=this.getWritableDatabase();
		}
		catch(Exception ex)
		{
		}
		return dbw;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		m_opDB.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		m_opDB.onUpgrade(db,oldVer,newVer);
	}

	/**
	 * The null check goes through the same swallowing getter, so a database that cannot be opened
	 * is skipped before the helper itself is closed.
	 */
	public void Close(){
		if(GetWritableDatabase()!=null){
			GetWritableDatabase().close();
		}
		close();
	}
}
