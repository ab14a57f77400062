/*
 * SQLiteOpenHelper for the navito102.db file. Creation and upgrades are handed to OpDB and then
 * DBRouteRecoder, both on the same handle, so their tables share one database file.
 */
package com.evleria.navi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evleria.navi.routerecoder.DBRouteRecoder;

public class DBManager extends SQLiteOpenHelper 
{
	public static final String DATABASE_NAME = "navito102.db";
	
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs with the old
     * and new numbers.
     */
    public static final int DATABASE_VERSION = 77;
    
    private OpDB m_opDB = null;
    private DBRouteRecoder m_dbRRecoder = null;
	
    public DBManager(Context context)
    {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);   
    	  
    	m_opDB = new OpDB(context);
    	m_dbRRecoder = new DBRouteRecoder(context);
    }    
    
    public SQLiteDatabase GetReadableDatabase() 
    {
    	// Both accessors open through getWritableDatabase. If opening throws, they return null, so
    	// callers must check.
    	try 
    	{
    		return getWritableDatabase();
    	} 
    	catch (Exception e) {}
    	return null;
    }
    
    public SQLiteDatabase GetWritableDatabase()
    {
    	try 
    	{
    		return getWritableDatabase();
    	} 
    	catch (Exception e) {}
    	return null;
    }
    
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		m_opDB.onCreate(db);
		m_dbRRecoder.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
		m_opDB.onUpgrade(db, oldVersion, newVersion);
		m_dbRRecoder.onUpgrade(db, oldVersion, newVersion);
	}
}
