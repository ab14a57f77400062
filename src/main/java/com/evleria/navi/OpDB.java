/*
 * Keeps the navigation app's local state in SQLite. This covers purchase and unsubscribe status
 * for the IMSI held in Constant, photo titles and upload marks, registered IMSIs and phone
 * numbers, the map center and destination points, integer and text settings, a city per business
 * item, the two fixed home and office points, collections, history, routes and search keywords.
 * onCreate builds every table and seeds the default rows. Nearly every other method gets the
 * database from the MainInfo singleton, returns quietly when it is null, and runs one query or
 * write. Collection, history and route ids come from counters in idx, and inputHis ids come from
 * key_idx; the add methods raise the counter before inserting and drop the lowest id when the
 * table is full.
 */
package com.evleria.navi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleria.navi.obj.MobileCard;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;
import com.evleria.navi.obj.RouteInDB;

import java.util.Calendar;
import java.util.Vector;

public class OpDB 
{
	/**
	 * Static, so it is shared by every instance. It stays true until the first setCity call in the
	 * process, and that call also writes its city into every city_choose row.
	 */
	private static boolean isFirst=true;
	/**
	 * Row cap for history and for inputHis; addCol uses 98 instead of this value for collections,
	 * and addRoute uses 100.
	 */
	public static final int MAXNUM_HISTORY = 100;
	/**
	 * 根据SID设置默认城市
	 * @param SID
	 */
	public synchronized void setAutoCity(int SID)
	{
		// getSetting returns -1 when the isAutoCity row is absent or the database is null; in that
		// case the SID itself is stored as the value. When the value is 1, the SID is resolved to
		// a city. Any other value, such as the 0 written by onCreateSettings, leaves the cities
		// unchanged.
		if(getSetting("isAutoCity")==-1){
			insertAutoCity(SID);
		}else if (getSetting("isAutoCity") == 1) {
			// These defaults are kept when no entry in the city list matches the SID.
			int areacode=110000;
			String cityname= "北京市";
			CityListBuilder build = MainInfo.GetInstance().GetCityList();
			// build() runs before the loop reads the static CityListBuilder.vRet list.
			build.build();
			for (int i = 0; i < CityListBuilder.vRet.size(); i++) {
				// The int SID is compared as a decimal string with each entry's SID text, and the
				// first match wins. For example, SID 123 matches an entry whose SID is "123" and
				// takes that entry's AC and name.
				if(new Integer(SID).toString().equals(CityListBuilder.vRet.get(i).SID)){
					areacode=CityListBuilder.vRet.get(i).AC;
					cityname=CityListBuilder.vRet.get(i).name;
					break;
				}
			}
			// Constant.city is updated along with the three stored items. If this is the first
			// setCity call in the process, the first call already writes all city_choose rows.
			Constant.city=areacode;
			this.setCity(cityname, areacode, "search");
			this.setCity(cityname, areacode, "init");
			this.setCity(cityname, areacode, "desc");
		}	
	}
	/**
	 * The context is not used; every method reaches the database through MainInfo.
	 */
	public OpDB(Context context)
	{
		
	}
	
	/**
	 * Receives the database while it is being created, then builds all tables and their starting
	 * rows. updSetting only updates existing rows, so a settings option must be seeded here or by
	 * one of the insert methods before it can be changed.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		// val holds the purchase state described in buy(); an IMSI with no row reads as 0.
		db.execSQL("create table isBuy( imsi text primary key, val Integer );");
		db.execSQL("create table unsub( imsi text primary key, year Integer, month Integer, day Integer );");
		// route has no key; its ids come from the 'route' counter in idx through addRoute.
		db.execSQL("create table route( id Integer, initName text, initLon Integer, initLat Integer, descName text, descLon Integer, descLat Integer );");
		db.execSQL("create table photo_title( picName text primary key, title text );");
		db.execSQL("create table photo_upload( picName text primary key);");
		db.execSQL("create table city_choose ( bussiness_item text primary key," +
				"city_name text,city_code Integer);");
		db.execSQL("create table settings (opt text primary key,val Integer);");
		db.execSQL("create table settings_text (opt text primary key,val text);");
		// One counter row per table. Each counter starts at 0, so the first row added to
		// collection, history or route gets id 1.
		db.execSQL("create table idx ( tablename text primary key,tableid Integer )");
		db.execSQL("create table centerpoint (x Integer , y Integer )");
		db.execSQL("create table destpoint (x Integer , y Integer, poiname text )");
		// specPoi holds exactly the two rows inserted below, ids 0 and 1. A lon of 0 marks a point
		// as unset, which getSpecCount relies on.
		db.execSQL("create table specPoi( id Integer, poiName text, address text, lon Integer, lat Integer );");  
		db.execSQL("create table collection( id Integer primary key, poiName text, address text, lon Integer, lat Integer );");
		db.execSQL("create table history( id Integer primary key, poiName text, address text, lon Integer, lat Integer );");
		db.execSQL("create table input( pageName text primary key, inputVal text );");
		db.execSQL("create table registerImsi( imsi text )");
		db.execSQL("create table cardInfo( mdn text, imsi text )");
		db.execSQL("create table registerMDN( mdn text )");
		// _id is not a key here; the recovery path in getStrings creates this table with _id as
		// primary key.
		db.execSQL("create table inputHis( _id Integer, name text )");
		db.execSQL("insert into specPoi(poiName,address,lon,lat,id) values( '我家','未设定',0,0," + 0 + " )");
		db.execSQL("insert into specPoi(poiName,address,lon,lat,id) values( '我的办公室','未设定',0,0," + 1 + " )");
		db.execSQL("insert into idx( tablename,tableid ) values('collection',0)");
		db.execSQL("insert into idx( tablename,tableid ) values('history',0)");
		db.execSQL("insert into idx( tablename,tableid ) values('route',0)");
		db.execSQL("insert into input( pageName,inputVal) values('NaviSearch','')");
		// One city row per business item: search, init and desc. setCity only updates rows, so
		// these three rows must exist.
		db.execSQL(new StringBuffer("insert into city_choose(bussiness_item,city_name,city_code) values('")
		.append("search").append("','北京市',110000)").toString());
		db.execSQL(new StringBuffer("insert into city_choose(bussiness_item,city_name,city_code) values('")
		.append("init").append("','北京市',110000)").toString());
		db.execSQL(new StringBuffer("insert into city_choose(bussiness_item,city_name,city_code) values('")
		.append("desc").append("','北京市',110000)").toString());
		
		//设置设定
		db.execSQL("insert into settings(opt,val) values('vol',5)");
		db.execSQL("insert into settings(opt,val) values('method',0)");
		// centerpoint is seeded with a single row. updCenterPoints rewrites it without a WHERE
		// clause, and getCenterPoints reads its first row.
		db.execSQL("insert into centerpoint(x,y) values(419009760,143661805)");
		db.execSQL("insert into settings(opt,val) values('isNavi',0)");
		
		db.execSQL("insert into settings(opt,val) values('mapcolor',0)");
		// With isAutoCity at 1, setAutoCity resolves the SID to a city. No 'bus' row is seeded;
		// getSetting adds that row the first time it is asked for.
		db.execSQL("insert into settings(opt,val) values('isAutoCity',1)");
		db.execSQL("insert into settings(opt,val) values('isLight',0)");
		db.execSQL("insert into settings(opt,val) values('isEludeFee',0)");
		db.execSQL("insert into settings(opt,val) values('GPS',0)");
		db.execSQL("insert into settings(opt,val) values('monivol',0)");
		db.execSQL("insert into settings(opt,val) values('zhouye',0)");
		db.execSQL("insert into settings(opt,val) values('caosu1',120)");
		db.execSQL("insert into settings(opt,val) values('caosu2',80)");
		db.execSQL("insert into settings(opt,val) values('caosu3',60)");
		db.execSQL("insert into settings(opt,val) values('guibi',0)");
		db.execSQL("insert into settings(opt,val) values('xlguihua',0)");
		db.execSQL("insert into settings(opt,val) values('monitor',0)");
		db.execSQL("insert into settings(opt,val) values('zhixingmonitor',0)");
		db.execSQL("insert into settings(opt,val) values('resttip',0)");
		db.execSQL("insert into settings(opt,val) values('kmtx',0)");
		db.execSQL("insert into settings(opt,val) values('daytime',700)");
		db.execSQL("insert into settings(opt,val) values('nighttime',1900)");
		db.execSQL("insert into settings(opt,val) values('rb1',0)");
		db.execSQL("insert into settings(opt,val) values('rb2',0)");
		db.execSQL("insert into settings(opt,val) values('rb3',0)");
		db.execSQL("insert into settings(opt,val) values('startorclose',0)");
		db.execSQL("insert into settings(opt,val) values('map3d',0)");
		db.execSQL("insert into settings(opt,val) values('radius',2)");
		db.execSQL("insert into settings(opt,val) values('fontsize',0)");
		db.execSQL("insert into settings(opt,val) values('nevershow',0)");
		db.execSQL("insert into settings(opt,val) values('delay', 2)");
	}
	
	/**
	 * Returns 0 when there is no IMSI, no database or no row; otherwise returns the stored state.
	 */
	public int isBuy()
	{
		int val=0;
		
		if( Constant.imsi!=null && !Constant.imsi.equals("") )
		{
			SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
			if( db==null ) 	{ return val; }
			
			{
				String[] columns={ "val" };
				String[] selectionArgs={ Constant.imsi };
				Cursor c=db.query("isBuy",columns,"imsi=?",selectionArgs,null,null,null); 
				// On an empty cursor moveToFirst simply fails, so the getCount check is what keeps
				// getInt from reading with no current row.
				c.moveToFirst();
				if( c.getCount()>0 ) { val=c.getInt(0); }
				c.close();
			}
		}
		return val;
	}
	
	
	public void buy()
	{ // 0 未买, 1 买, 2 退订    表中无此IMSI 未买
		if( Constant.imsi!=null && !Constant.imsi.equals("") )
		{
			SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
			if( db==null ) { return; }
			
			String[] columns={ "val" };
			String[] selectionArgs={ Constant.imsi };
			Cursor c=db.query("isBuy",columns,"imsi=?",selectionArgs,null,null,null); 
			c.moveToFirst();
			// Upsert: inserts a new row with the IMSI, or updates only val when the row already
			// exists.
			if( c.getCount()<=0 )
			{
				ContentValues values=new ContentValues();
				values.put("imsi",Constant.imsi);
				values.put("val",1);
				db.insert("isBuy",null,values);
			}
			else
			{
				ContentValues values=new ContentValues();
				values.put("val",1);
				String[] whereArgs={Constant.imsi};
				db.update("isBuy",values,"imsi=?",whereArgs);
			}
			c.close();
		}
	}
	
	/**
	 * Returns null only when there is no IMSI or no database. Otherwise it returns a Calendar set
	 * to the current time, whose date is replaced by the stored year, month and day when a row
	 * exists; the time of day stays current.
	 */
	public Calendar getUnsub()
	{
		Calendar calendar=null;
		
		if( Constant.imsi!=null && !Constant.imsi.equals("") )
		{
			SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
			if( db==null ) { return calendar; }
			
			{
				calendar=Calendar.getInstance();
				String[] columns={ "year","month","day" };
				String[] selectionArgs={ Constant.imsi };
				Cursor c=db.query("unsub",columns,"imsi=?",selectionArgs,null,null,null);
				c.moveToFirst();
				if( c.getCount()>0 ) 
				{
					calendar.set(c.getInt(0),c.getInt(1),c.getInt(2));
				}
				c.close();
			}
		}
		return calendar;
	}
	
	/**
	 * Marks the IMSI as unsubscribed (val 2) in isBuy, creating the row if needed, then records
	 * today's date in unsub.
	 */
	public void unsub()
	{
		if( Constant.imsi!=null && !Constant.imsi.equals("") )
		{
			SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
			if( db==null ) { return; }
			
			String[] columns={ "val" };
			String[] selectionArgs={ Constant.imsi };

			Cursor c=db.query("isBuy",columns,"imsi=?",selectionArgs,null,null,null);
			c.moveToFirst();
			if( c.getCount()<=0 )
			{
				ContentValues values=new ContentValues();
				values.put("imsi",Constant.imsi);
				values.put("val",2);
				db.insert("isBuy",null,values);
			}
			else
			{
				ContentValues values=new ContentValues();
				values.put("val",2);
				String[] whereArgs={Constant.imsi};
				db.update("isBuy",values,"imsi=?",whereArgs);
			}
			c.close();
			
			{
				String[] columns1={ "year","month","day" };
				c=db.query("unsub",columns1,"imsi=?",selectionArgs,null,null,null);
				c.moveToFirst();
				Calendar calendar=Calendar.getInstance();
				int y=calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so January is stored as 0. getUnsub passes the
				// value straight back to Calendar.set, which uses the same basis.
				int m=calendar.get(Calendar.MONTH);
				int d=calendar.get(Calendar.DAY_OF_MONTH);
				ContentValues values=new ContentValues();
				values.put("imsi",Constant.imsi);
				values.put("year",y);
				values.put("month",m);
				values.put("day",d);
				// Upsert on unsub. The same ContentValues, which also carry the imsi, serve both
				// the insert and the update.
				if( c.getCount()<=0 )
				{
					db.insert("unsub",null,values);
				}
				else
				{
					String[] whereArgs={Constant.imsi};
					db.update("unsub",values,"imsi=?",whereArgs);
				}
				c.close();
			}
		}
	}
	
	/**
	 * Insert-or-update of a title keyed by picName. The update is skipped when the stored title
	 * already equals the new one, and title must not be null when a row exists.
	 */
	public void savePhotoTitle(String picName,String title)
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		String[] columns={ "title" };
		String[] selectionArgs={ picName };
		Cursor c=db.query("photo_title",columns,"picName=?",selectionArgs,null,null,null);
		c.moveToFirst();
		if( c.getCount()>0 ) 
		{
			if( !title.equals(c.getString(0)) )
			{
				ContentValues values=new ContentValues();
				values.put("title",title);
				String[] whereArgs={picName};
				db.update("photo_title",values,"picName=?",whereArgs);
			}
		}
		else
		{
			ContentValues values=new ContentValues();
			values.put("picName",picName);
			values.put("title",title);
			db.insert("photo_title",null,values);
		}
		
		c.close();
	}
	
	public String getPhotoTitle(String picName)
	{
		String title;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return null; }
		
		String[] columns={ "title" };
		String[] selectionArgs={ picName };
		Cursor c=db.query("photo_title",columns,"picName=?",selectionArgs,null,null,null);
		c.moveToFirst();
		// A stored title wins. Otherwise the title is derived from the file name.
		if( c.getCount()>0 ) { title=c.getString(0); }
		else
		{
			// The text before the first '-' is used only when '-' is past position 0; otherwise
			// the text before the first '.' is used. For example, "trip-2.jpg" gives "trip",
			// "trip.jpg" gives "trip", and "-x.jpg" gives "-x". A name with neither a usable '-'
			// nor a '.' makes indexOf return -1, and substring then throws.
			if(picName.indexOf("-")>0)
			{
				title=picName.substring(0,picName.indexOf("-"));
			}
			else
			{
				title=picName.substring(0,picName.indexOf("."));
			}
		}
		c.close();
		
		return title;
	}
	
	public boolean isPhotoUpload(String picName)
	{
		boolean isUpload=false;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return isUpload; }
		
		String[] columns={ "picName" };
		String[] selectionArgs={ picName };
		Cursor c=db.query("photo_upload",columns,"picName=?",selectionArgs,null,null,null);
		c.moveToFirst();
		if( c.getCount()>0 ) { isUpload=true; }
		c.close();
		
		return isUpload;
	}
	
	/**
	 * The presence check keeps each picName once; inserting a duplicate into this primary-key
	 * table would be rejected.
	 */
	public void savePhotoUpload(String picName)
	{
		if( !isPhotoUpload(picName) )
		{
			SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
			if( db==null ) { return; }
			
			ContentValues values=new ContentValues();
			values.put("picName",picName);
			db.insert("photo_upload",null,values);
		}
	}
	
	/**
	 * 判断手机IMSI是否已经存在
	 * @param imsi
	 * @return
	 */
	public boolean isMobileRegisted(String imsi)
	{
		// True when any registerImsi row holds this IMSI, including when it appears more than
		// once.
		boolean isRegisted=false;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return isRegisted; }
		
		String[] columns={ "imsi" };
		String[] selectionArgs={ imsi };
		Cursor c=db.query("registerImsi",columns,"imsi=?",selectionArgs,null,null,null);
		c.moveToFirst();
		if( c.getCount()>0 ) 
		{ 
			isRegisted=true; 
		}
		
		c.close();
		return isRegisted;
	}
	
	/**
	 * 存储已注册的手机IMSI
	 * @param imsi
	 */
	public void saveMobileRegisted(String imsi)
	{
		// registerImsi has no key, so each call adds a row even for an IMSI that is already
		// stored.
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			ContentValues values=new ContentValues();
			values.put("imsi",imsi);
			db.insert("registerImsi",null,values);
		}
	}
	/**
	 * 根据imsi获取mdn
	 * @param imsi
	 * @return
	 */
	public String getMDN(String imsi){
		// Returns the mdn of the first cardInfo row for the IMSI, or null when there is none.
		String mdn = null;
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return mdn; }
		
		String[] columns={ "mdn" };
		String[] selectionArgs={ imsi };
		String selection="imsi=?";
		Cursor c=db.query("cardInfo",columns,selection,selectionArgs,null,null,null);
		c.moveToFirst();
		if( c.getCount()>0 ) 
		{ 	
			mdn = c.getString(0);
		}
		
		c.close();
		return mdn;
	}
	
	/**
	 * 获取 存入数据库的手机卡信息
	 * @return
	 */
	public MobileCard[] getMobileCard(){
		// Returns null rather than an empty array when there are no rows. Otherwise each
		// MobileCard is built from mdn and imsi in cursor order.
		MobileCard[] cardList = null;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return cardList; }
		
		String[] columns={ "mdn","imsi" };
		Cursor c=db.query("cardInfo",columns,null,null,null,null,null);
		c.moveToFirst();
		if( c.getCount()>0 ) { 
			cardList = new MobileCard[c.getCount()];
			int size = c.getCount();
			for(int i=0;i<size;++i){
				MobileCard card = new MobileCard(c.getString(0),c.getString(1));
				cardList[i]=card;
				c.moveToNext();
			}
		}
		
		c.close();
		return cardList;
	}
	
	public void saveCardInfo(String mdn,String imsi){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		// A null mdn is ignored, and this check runs only after the database has been fetched.
		if(mdn==null)return;
		
		String[] columns={ "mdn" };
		String[] selectionArgs={ imsi };
		String selection="imsi=?";
		Cursor c=db.query("cardInfo",columns,selection,selectionArgs,null,null,null);
		c.moveToFirst();
		// Upsert keyed by imsi; the mdn is rewritten only when it differs from the stored one.
		if( c.getCount()>0 ) 
		{ 
			String old_mdn = c.getString(0);
			if(!mdn.equals(old_mdn)){
				ContentValues values=new ContentValues();
				values.put("mdn",mdn);
				db.update("cardInfo", values, selection, selectionArgs);
			}
			
		}else{
			ContentValues values=new ContentValues();
			values.put("mdn",mdn);
			values.put("imsi", imsi);
			db.insert("cardInfo",null,values);
		}
		// Constant.mdn is set on both paths, even when nothing was written.
		Constant.mdn = mdn;
		c.close();
	}
	
	/**
	 * Appends a row on every call; registerMDN has no key.
	 */
	public void saveRegister(String mdn){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			ContentValues values=new ContentValues();
			values.put("mdn",mdn);
			db.insert("registerMDN",null,values);
		}
	}
	
	/**
	 * 判断该手机号码是否已经注册
	 * @param mdn
	 * @return
	 */
	public boolean isRegisted(String mdn){
		boolean isRegisted=false;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return isRegisted; }
		
		String[] columns={ "mdn" };
		String[] selectionArgs={ mdn };
		Cursor c=db.query("registerMDN",columns,"mdn=?",selectionArgs,null,null,null);
		c.moveToFirst();
		if( c.getCount()>0 ) { isRegisted=true; }
		
		c.close();
		return isRegisted;
	}
	
	/**
	 * The UPDATE has no WHERE clause and rewrites every centerpoint row, which works because
	 * onCreate seeds exactly one. Any exception is swallowed.
	 */
	public void updCenterPoints(int x, int y)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null ) { return; }
		try{
			String sql = "update centerpoint set x =" + x + ", y = " + y;
			db.execSQL(sql);
		} catch (Exception e)
		{}
	}
	/**
	 * Reads the first centerpoint row as {x, y}. The table must not be empty, since getInt runs
	 * without a count check.
	 */
	public int[] getCenterPoints()
	{
		int[] val;
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db == null ) { return null; }
		val = new int[2];
		String[] columns = { "x","y" };
		Cursor c=db.query("centerpoint",columns,null,null,null,null,null);
		c.moveToFirst();
		val[0] = c.getInt(0);
		val[1] = c.getInt(1);
		c.close();
		return val;
	}
	
	/**
	 * Returns null when no row exists for opt. No method in this class inserts into settings_text,
	 * and updSetting_text only updates rows.
	 */
	public String getSettings_text(String opt)
	{
		String val=null;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return val; }
		
		{
			String[] columns={ "val" };
			String[] selectionArgs={ opt };
			Cursor c=db.query("settings_text",columns,"opt=?",selectionArgs,null,null,null);
			c.moveToFirst();
			if( c.getCount()>0 ) { val=c.getString(0); }
			c.close();
		}
		
		return val;
	}
	
	/**
	 * Stores the SID itself as the isAutoCity value; setAutoCity calls this only when getSetting
	 * reported the row as absent.
	 */
	public void insertAutoCity(int SID ){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return ;}
		{	
			
			db.execSQL("insert into settings(opt,val) values('isAutoCity'," + SID+ ")");
			
		}
	}
	//插入默认半径
	public void insertRaduis(){
		// Adds the radius row with the same default that onCreate uses. opt is a primary key, so
		// this insert throws if the row already exists; the same holds for the three insert
		// methods below.
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
				if( db==null ) { return ;}
				{	
					
					db.execSQL("insert into settings(opt,val) values('radius',2)");
					
				}
	}
	public void insertFonstSize(){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
				if( db==null ) { return ;}
				{	
					db.execSQL("insert into settings(opt,val) values('fontsize',0)");
					
				}
	}
	public void insertNeverShow(){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
				if( db==null ) { return ;}
				{	
					db.execSQL("insert into settings(opt,val) values('nevershow',0)");
					
				}
	}
	public void insertDelay(){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
				if( db==null ) { return ;}
				{	
					db.execSQL("insert into settings(opt,val) values('delay',2)");
					
				}
	}
	/**
	 * Changes only an existing row; for an option with no row the update matches nothing and no
	 * row is created.
	 */
	public void updSetting(String opt,int val)
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return ; }
		
		{
			ContentValues values=new ContentValues();
			values.put("val",val);
			String[] whereArgs={opt};
			db.update("settings",values,"opt=?",whereArgs);
		}
	}
	
	public void updSetting_text(String opt,String val)
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return ; }
		
		{
			ContentValues values=new ContentValues();
			values.put("val",val);
			String[] whereArgs={opt};
			db.update("settings_text",values,"opt=?",whereArgs);
		}
	}
	
	/*
	 * 设置业务项的默认城市
	 * 
	 * @param cityname
	 * @param citycode
	 * @param bussiness_item
	 * */
	public void setCity(String cityname,int citycode,String bussiness_item) 
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			try
			{
				ContentValues values=new ContentValues();
				values.put("city_name",cityname);
				values.put("city_code",citycode);
				String[] whereArgs={bussiness_item};
				// Writes the chosen city into the row for this business item.
				db.update("city_choose",values,"bussiness_item=?",whereArgs);
				// On the first call in the process, the city is also copied into every row. For
				// example, a first call for "search" with city X also sets "init" and "desc" to X.
				// Exceptions are printed and not rethrown.
				if(isFirst){
					db.update("city_choose",values,null,null);
					isFirst=false;
				}
			}
			catch(Exception e)
			{e.printStackTrace();}
		}
	}
	/**
	 * 删除指定表
	 * @param tName
	 */
	public void dropTable(String tName){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return ; }
		{
			// The table name is concatenated straight into the statement, so it must be a plain
			// table name.
			String sql = "drop table if exists " + tName;
			db.execSQL(sql);
		}
	}
	
	/**
	 * Restores settings defaults on an existing database. It differs from onCreate by setting rb1
	 * to rb3 to 1 and isAutoCity to 0, which makes setAutoCity do nothing afterwards. It also
	 * resets 'bus' but not 'method' or 'isNavi'. Rows that do not exist are left absent.
	 */
	public void onCreateSettings()
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			db.execSQL("update settings set val=5 where opt='vol'");
			db.execSQL("update settings set val=0 where opt='mapcolor'");
			db.execSQL("update settings set val=0 where opt='isLight'");
			db.execSQL("update settings set val=0 where opt='isEludeFee'");
			db.execSQL("update settings set val=0 where opt='GPS'");
			db.execSQL("update settings set val=0 where opt='monivol'");
			db.execSQL("update settings set val=0 where opt='zhouye'");
			db.execSQL("update settings set val=120 where opt='caosu1'");
			db.execSQL("update settings set val=80 where opt='caosu2'");
			db.execSQL("update settings set val=60 where opt='caosu3'");
			db.execSQL("update settings set val=0 where opt='guibi'");
			db.execSQL("update settings set val=0 where opt='xlguihua'");
			db.execSQL("update settings set val=0 where opt='monitor'");
			db.execSQL("update settings set val=0 where opt='zhixingmonitor'");
			db.execSQL("update settings set val=0 where opt='resttip'");
			db.execSQL("update settings set val=0 where opt='kmtx'");
			db.execSQL("update settings set val=700 where opt='daytime'");
			db.execSQL("update settings set val=1900 where opt='nighttime'");
			db.execSQL("update settings set val=1 where opt='rb1'");
			db.execSQL("update settings set val=1 where opt='rb2'");
			db.execSQL("update settings set val=1 where opt='rb3'");
			db.execSQL("update settings set val=0 where opt='startorclose'");
			db.execSQL("update settings set val=0 where opt='map3d'");
			db.execSQL("update settings set val=2 where opt='radius'");
			db.execSQL("update settings set val=0 where opt='fontsize'");
			db.execSQL("update settings set val=0 where opt='nevershow'");
			db.execSQL("update settings set val=2 where opt='delay'");
			db.execSQL("update settings set val=0 where opt='bus'");
			db.execSQL("update settings set val=0 where opt='isAutoCity'");
		}
	}
	public void saveDesPoint(int x, int y, String strName)
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db==null )
		{ return ; }
		
		{
			ContentValues values = new ContentValues();
			values.put("x", x);
			values.put("y", y);
			// A null name is replaced by a fixed default label.
			values.put("poiname", strName==null?"地图点选的目的地":strName);
			// destpoint holds at most one destination, so the old row is deleted before the new
			// one is inserted.
			db.execSQL("delete from destpoint");
			
			db.insert("destpoint",null,values);
		}
	}
	public PoiBase getDesPoint()
	{
		PoiBase poi;
		SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
		if ( db==null )
		{ return null; }
		
		{
			String[] columns = { "x", "y", "poiname" };
			Cursor c = db.query("destpoint", columns, null, null, null, null, null);
			c.moveToFirst();
			// Returns null when no destination is stored.
			if ( c.getCount()<=0 ){
				return null;
			}
			// The PoiBase is built from the stored name and x, y; the two middle fields are null.
			poi = new PoiBase(c.getString(2), null, null, c.getInt(0), c.getInt(1));
			c.close();
		}
		
		return poi;
	}
	public void delDestPoint()
	{
		SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
		if ( db==null )
		{ return; }
		
		{
			db.execSQL("delete from destpoint");
		}
	}
	
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		
	}
	
	/**
	 * Renames the collection row with this id. If no row has that id, nothing changes.
	 */
	public void saveCollectionName( String name, int id )
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			ContentValues values=new ContentValues();
			values.put("poiName",name);
			String[] whereArgs={new Integer(id).toString()};
			db.update("collection",values,"id=?",whereArgs);
		}
	}
	
	public void saveCollection( String name, String address, int id )
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			ContentValues values=new ContentValues();
			values.put("poiName",name);
			values.put("address",address);
			String[] whereArgs={new Integer(id).toString()};
			db.update("collection",values,"id=?",whereArgs);
		}
	}
	
	/**
	 * 判断 poi是否与 db中的记录同名
	 * @param poi
	 * @param isCol
	 * @return
	 */
	public boolean isColRepeat( PoiBase poi, boolean isCol )
	{
		// Checks by name only, ignoring coordinates. Half-width parentheses are swapped for
		// full-width ones to match how addCol stores names, so "A(B)" finds a stored "A（B）".
		// poi.name must not be null.
		boolean ok=false;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return ok; }
		
		{
			String table;
			if( isCol ){ table="collection"; }
			else{ table="history"; }
			String[] columns={ "id" };
			String[] selectionArgs={ poi.name.replaceAll("\\(", "（").replaceAll("\\)", "）") };
			Cursor c=db.query( table, columns, "poiName=?", selectionArgs, null, null, null );
			if( c.getCount()>0 )
			{
				c.close();
				ok=true;
			}
			else
			{
				c.close();
				ok=false;
			}
		}
		return ok;
	}
	
	
	/**
	 * Returns false for a null name, a missing database, or a row with the same lon, lat and
	 * normalized name. Otherwise it inserts and returns true.
	 */
	public boolean addCol( PoiBase poi, boolean isCol )
	{
		boolean ok=true;
		if( poi.name==null ) { return false; }
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return false; }
		
		{
			String table;
			if( isCol ) { table="collection"; }
			else { table="history"; }
			
			String[] columns={ "id" };
			String[] selectionArgs={ new Integer(poi.x).toString(),new Integer(poi.y).toString(),poi.name.replaceAll("\\(", "（").replaceAll("\\)", "）") };
			Cursor c=db.query( table, columns, "lon=? and lat=? and poiName=?", selectionArgs, null, null, null );
			if( c.getCount()>0 ) 
			{
				c.close();
				ok=false; 
			}
			else
			{
				c.close();
				{	// 判断是否超过最大数
					db=MainInfo.GetInstance().getReadableDatabase();
					// Rows are ordered by id, so the first row is the one with the lowest, oldest
					// id.
					c=db.query(table, columns, null, null, null, null, "id");
					int num=c.getCount();
					// The cap is 98 for collections and MAXNUM_HISTORY (100) for history. When the
					// count equals the cap, the lowest id is removed. For example, history ids
					// 1..100 lose id 1 and gain id 101, so the count stays at 100.
					if( num==(isCol?98:MAXNUM_HISTORY) )
					{
						c.moveToFirst();
						int id=c.getInt(0);
						onExecSQL(new StringBuffer("delete from ").append(table).append(" where id=").append(id).toString());
						
					}
					c.close();
					db.close();
				}
				
				String[] columns1 = { "tableid" };
				String[] selectionArgs1 = { table };
				db=MainInfo.GetInstance().getReadableDatabase();
				c=db.query("idx",columns1,"tablename=?",selectionArgs1,null,null,null);
				c.moveToFirst();
				// Reads this table's counter from idx; onCreate seeds that row.
				int id = c.getInt(0);
				c.close();
				db.close();
				
				// The counter is raised and saved before the insert, so ids keep rising and are
				// never reused after deletions.
				id += 1;
				onExecSQL(new StringBuffer().append("update idx set tableid=").append(id).append(" where tablename='").append(table).append("'").toString());
			
				StringBuffer sbf=new StringBuffer();
				sbf.append("insert into ");
				sbf.append(table);
				sbf.append(" (id,poiName,address,lon,lat) values(?,?,?,?,?)");
				// Bound arguments carry the values. The name is stored with full-width
				// parentheses, and a null address is stored as an empty string.
				onExecSQL(sbf.toString(), new Object[] { id,
						poi.name.replaceAll("\\(", "（").replaceAll("\\)", "）"),
						poi.address==null?"":poi.address,
						poi.x,
						poi.y });
				ok=true; 
			}
		}
		return ok;
	}
	
	/**
	 * Runs a raw statement on the writable database. addCol and addRoute use it for deletes and
	 * counter updates.
	 */
	public void onExecSQL( String sql )
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			db.execSQL(sql);
		}
	}
	
	// 以绑定参数执行SQL
	private void onExecSQL( String sql, Object[] bindArgs )
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			db.execSQL(sql, bindArgs);
		}
	}
	
	/**
	 * id=0 保存我家
	 * id=1 保存我的办公室
	 * @param poi
	 * @param id
	 */
	public void saveSpec( PoiBase poi, int id )
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			// poi.name is written into the address column, not poiName, so the fixed label of the
			// point is kept.
			ContentValues values=new ContentValues();
			values.put("address",poi.name);
			values.put("lon",poi.x);
			values.put("lat",poi.y);
			String[] whereArgs={new Integer(id).toString()};
			db.update("specPoi",values,"id=?",whereArgs);
		}
	}
	
	public void saveSpecName( String name, int id ){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		
		{
			ContentValues values=new ContentValues();
			// Like saveSpec, this writes into address and leaves poiName untouched.
			values.put("address",name);
			String[] whereArgs={new Integer(id).toString()};
			db.update("specPoi",values,"id=?",whereArgs);
		}
	}
	
	
	/**
	 * Counts how many of the two fixed points are set, using lon != 0 as the test. For example, a
	 * home point with a nonzero lon and an unset office point give 1. Both seeded rows must exist,
	 * because getInt runs without a count check.
	 */
	public int getSpecCount()
	{
		int count=0;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return count; }
		
		{
			String[] columns={ "lon" };
			Cursor c=db.query("specPoi",columns,"id=?",new String[]{new Integer(0).toString()},null,null,null);
			c.moveToFirst();
			int lon = c.getInt(0);
			if( lon!=0 ) { ++count; }
			c.close();
			
			c=db.query("specPoi",columns,"id=?",new String[]{new Integer(1).toString()},null,null,null);
			c.moveToFirst();
			if( c.getInt(0)!=0 ) { ++count; }
			c.close();
		}
		
		return count;
	}
	
	public int getColCount(boolean isCol )
	{
		int count=0;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return count; }
		
		{
			String table;
			if( isCol ) { table="collection"; }
			else { table="history"; }
			
			{
				// count(*) always yields one row, so the getCount check always passes and the
				// value is that table's row count.
				Cursor c=db.rawQuery("SELECT count(*) FROM "+table, null);
				c.moveToFirst();
				if( c.getCount()>0 )
				{
					if( c.getInt(0)>0 ) { count+=c.getInt(0);  }
				}
				c.close();
			}
		}
		
		return count;
	}
	
	public int getRouteCount()
	{
		int count=0;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return count; }
		
		{
			// Same count(*) pattern as getColCount, applied to route.
			Cursor c=db.rawQuery("SELECT count(*) FROM route", null);
			c.moveToFirst();
			if( c.getCount()>0 )
			{
				if( c.getInt(0)>0 ) { count=c.getInt(0);  }
			}
			c.close();
		}
		
		return count;
	}
	
	public Vector<PoiInDB> getSpecList()
	{
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return null; }
		
		{
			Vector<PoiInDB> vec=new Vector<PoiInDB>();
			
			String[] columns={ "id","poiName","address","lon","lat" };
			// Ordered by id, so the home point (0) comes before the office point (1).
			Cursor c=db.query("specPoi",columns,null,null,null,null,"id");
			c.moveToFirst();
			int count=c.getCount();
			for(int i=0;i<count;++i)
			{
				vec.add(new PoiInDB(c.getInt(0),new PoiBase(c.getString(1),c.getString(2),null,c.getInt(3),c.getInt(4))));
				c.moveToNext();
			}
			c.close();
			
			return vec;
		}
	}
	public Vector<RouteInDB> getRouteList()
	{
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return null; }
		{
			Vector<RouteInDB> vec=new Vector<RouteInDB>();
			String[] columns={ "id","initName","initLon","initLat","descName","descLon","descLat" };
			// Newest routes (highest ids) come first. Each RouteInDB gets start and end PoiBase
			// objects holding only names and coordinates.
			Cursor c=db.query("route",columns,null,null,null,null,"id desc");
			c.moveToFirst();
			int count=c.getCount();
			for(int i=0;i<count;++i)
			{
				vec.add(new RouteInDB(c.getInt(0),new PoiBase(c.getString(1),null,null,c.getInt(2),c.getInt(3)),
						new PoiBase(c.getString(4),null,null,c.getInt(5),c.getInt(6))));
				c.moveToNext();
			}
			c.close();
			
			return vec;
		}
	}
	/**
	 * 添加常用路线
	 * @param initPoi
	 * @param descPoi
	 * @return
	 */
	public boolean addRoute(PoiBase initPoi,PoiBase descPoi){
		boolean ok=true;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return false; }
		{
			String[] columns={ "id" };
			// A duplicate must match all six fields. Names are compared and stored as given,
			// without the parenthesis swap used by addCol.
			String[] selectionArgs={ new Integer(initPoi.x).toString(),new Integer(initPoi.y).toString(),initPoi.name,
					new Integer(descPoi.x).toString(),new Integer(descPoi.y).toString(),descPoi.name };
			Cursor c=db.query("route",columns,"initLon=? and initLat=? and initName=? and descLon=? and descLat=? and descName=?",
					selectionArgs,null,null,null);
			if( c.getCount()>0 ) 
			{
				c.close();
				ok=false; 
			}
			else
			{
				c.close();
				{	// 判断是否超过最大数
					db=MainInfo.GetInstance().getReadableDatabase();
					c=db.query("route",columns,null,null,null,null,"id");
					int num=c.getCount();
					// Same cap rule as addCol, fixed at 100: at exactly 100 routes, the lowest id
					// is deleted before the insert.
					if( num==100 )
					{
						c.moveToFirst();
						int id=c.getInt(0);
						onExecSQL(new StringBuffer("delete from route where id=").append(id).toString());
						
					}
					c.close();
					db.close();
				}
				
				String[] columns1 = { "tableid" };
				String[] selectionArgs1 = { "route" };
				db=MainInfo.GetInstance().getReadableDatabase();
				c=db.query("idx",columns1,"tablename=?",selectionArgs1,null,null,null);
				c.moveToFirst();
				// Reads the 'route' counter from idx, which onCreate seeds; the counter is raised
				// and saved before the insert.
				int id = c.getInt(0);
				c.close();
				db.close();
				
				id += 1;
				onExecSQL(new StringBuffer().append("update idx set tableid=").append(id).append(" where tablename='").append("route").append("'").toString());
			
				StringBuffer sbf=new StringBuffer();
				sbf.append("insert into ");
				sbf.append("route");
				sbf.append(" (id,initName,initLon,initLat,descName, descLon, descLat) values(?,?,?,?,?,?,?)");
				onExecSQL(sbf.toString(), new Object[] { id,
						initPoi.name, initPoi.x, initPoi.y,
						descPoi.name, descPoi.x, descPoi.y });
				ok=true; 
			}
		}
		return ok;
	}
	public Vector<PoiInDB> getColList( boolean isCol )
	{
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return null; }
		
		{
			Vector<PoiInDB> vec=new Vector<PoiInDB>();
			
			String[] columns={ "id","poiName","address","lon","lat" };
			String table;
			if( isCol ) 
			{
				// For collections, the new vector is replaced by the two fixed points, so the
				// result lists home, then office, then collection rows newest first. History
				// returns only history rows.
				vec = getSpecList();
				table="collection"; 
			}
			else {table="history";}	
			
			{
				Cursor c=db.query(table,columns,null,null,null,null,"id desc");
				c.moveToFirst();
				int count=c.getCount();
				for(int i=0;i<count;++i)
				{
					vec.add(new PoiInDB(c.getInt(0),
							new PoiBase(c.getString(1),c.getString(2),null,c.getInt(3),c.getInt(4))));
					c.moveToNext();
				}
				c.close();
			}
			
			return vec;
		}
	}
	/**
	 * Collection rows only, newest first, without the two fixed points that getColList puts in
	 * front.
	 */
	public Vector<PoiInDB> getColList_exp_spec()
	{
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return null; }
		
		{
			Vector<PoiInDB> vec=new Vector<PoiInDB>();
			
			String[] columns={ "id","poiName","address","lon","lat" };
			String table="collection";	
			
			{
				Cursor c=db.query(table,columns,null,null,null,null,"id desc");
				c.moveToFirst();
				int count=c.getCount();
				for(int i=0;i<count;++i)
				{
					vec.add(new PoiInDB(c.getInt(0),
							new PoiBase(c.getString(1),c.getString(2),null,c.getInt(3),c.getInt(4))));
					c.moveToNext();
				}
				c.close();
			}
			
			return vec;
		}
	}
	
	
	public synchronized String[] getCity(String bussiness_item) 
	{
		String[] city;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		// Without a database, a fixed default name and code pair is returned.
		if( db==null ) { return new String[] {"北京市","110000"}; }
		
		{
			city=new String[2];
			
			String[] columns={ "city_name","city_code" };
			String[] selectionArgs={ bussiness_item };
			Cursor c=db.query("city_choose",columns,"bussiness_item=?",selectionArgs,null,null,null);
			c.moveToFirst();
			// When no row exists for the item, both array slots stay null. The code is read as
			// text, for example "110000".
			if( c.getCount()>0 ) 
			{
				city[0]=c.getString(0);
				city[1]=c.getString(1);
			}
			c.close();
		}
		
		return city;
	}
	
	public synchronized int getSetting(String opt)
	{
		// -1 means that the option has no row or that there is no database; setAutoCity depends on
		// this.
		int val=-1;
		
		SQLiteDatabase db=MainInfo.GetInstance().getReadableDatabase();
		if( db==null ) { return val; }
		
		{
			String[] columns={ "val" };
			String[] selectionArgs={ opt };
			Cursor c=db.query("settings",columns,"opt=?",selectionArgs,null,null,null);
			c.moveToFirst();
			if( c.getCount()>0 ) { val=c.getInt(0); }
			else if(opt.equals("bus")){
				insertBusSetting();
				val=0;
			}
			c.close();
		}
		
		return val;
	}
	
	public void insertBusSetting(){
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
				if( db==null ) { return ;}
				{	
					
					// opt is a primary key, so this insert throws if a 'bus' row already exists;
					// getSetting calls it only after finding no row.
					db.execSQL("insert into settings(opt,val) values('bus',0)");
					
				}
	}

	
	public String[] getStrings()
	{
		String [] strs=null;
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return strs; }
		{
			String[] columns={ "name" };
			Cursor c=null;
			try{
				// Names are fetched in descending order and then read from last to first, so the
				// returned array is ascending by name. For example, stored "b", "a" and "c" come
				// back as a, b, c.
				c=db.query("inputHis",columns,null,null,null,null,columns[0]+" desc");
				if( c!=null&&c.getCount()>0 )
				{
					strs=new String [c.getCount()];
					c.moveToLast();
					int count=c.getCount();
					for( int i=0;i<count;++i )
					{
						strs[i]=c.getString(0);
						c.moveToPrevious();
					}
				}
				c.close();
			}catch(Exception e)
			{
				if( c!=null ) { c.close(); }
				db.execSQL("create table inputHis ( name text, _id Integer primary key )");
			}
		}
		return strs;
	}
	
	/**
	 * Adds a keyword once. A keyword that is already stored is skipped.
	 */
	public void addSearchKey(String keyword)
	{
		SQLiteDatabase db=MainInfo.GetInstance().getWritableDatabase();
		if( db==null ) { return; }
		{
			String[] selectionArgs={ keyword };
			Cursor c=db.query("inputHis",new String[] { "_id" },"name=?",selectionArgs,null,null,null);
			// A null cursor makes the method return without any write.
			if( c==null ) { return; }
			if( c.getCount()>0 ) { }
			else
			{
				Cursor c1=db.query("inputHis",new String[] { "_id" },null,null,null,null,"_id");
				int num=c1.getCount();
				// At exactly MAXNUM_HISTORY keywords, the one with the lowest _id is removed
				// first.
				if( num==OpDB.MAXNUM_HISTORY )
				{
					c1.moveToFirst();
					int id=c1.getInt(0);
					db.execSQL(new StringBuffer("delete from inputHis where _id=").append(id).toString());
				}
				c1.close();
				
				ContentValues values=new ContentValues();
                String[] columns = { "tableid" };
                String[] selectionArgs1 = { "keys" };
                int _id=0;
                // Reads the 'keys' counter from key_idx. If the table or its row is missing, the
                // query or getInt throws and the catch block creates what is missing.
                try{
	                Cursor c2=db.query("key_idx",columns,"tablename=?",selectionArgs1,null,null,null);
	                c2.moveToFirst();
	                _id = c2.getInt(0);
	                c2.close();
                }catch(Exception e)
				{
                	try {
						// A failure here, such as the table already existing with only its row
						// missing, is ignored. The row is then inserted with 0, so _id becomes 1.
						db.execSQL("create table key_idx ( tablename text primary key,tableid Integer )");
					} catch (Exception e2) {
						
					}
                	db.execSQL("insert into key_idx( tablename,tableid ) values('keys',0)");
				}
                _id += 1;
				// The raised counter is saved before the insert, so _id values keep rising after
				// deletions.
				db.execSQL(new StringBuffer().append("update key_idx set tableid=").append(_id)
						.append(" where tablename='").append("keys").append("'").toString());
				values.put("_id",_id);
				values.put("name",keyword);
				db.insert("inputHis",null,values);
			}
			c.close();
		}
	}
}
