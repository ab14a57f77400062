/*
 * Stores channels and their watched road sections in SQLite through SQLiteOpenHelper, and keeps a
 * single version counter row. Each public method opens the database, does its work and closes it
 * before returning. Channel rows are matched by id and must have unique names. Road sections are
 * rows keyed by channel id and road name, and each row's road column packs its sections as
 * comma-separated mapid,linkid pairs. The private helpers convert between that string and
 * RoadSection lists and merge lists without duplicates. ChannelManager bumps the version counter
 * after writes so cached copies know to reload.
 */
package com.evleria.topwidget.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ChannelDataHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "com.evleria.channel.db"; // 数据库名

	/**
	 * Any change to this number makes onUpgrade drop and rebuild every table.
	 */
	private static final int DATABASE_VERSION = 3;						// 数据库版本
	private static final String T_CHANNEL = "t_channel"; 				// 频道表名
	private static final String T_ROADSECTION = "t_roadsection";		// 路段表名
	private static final String T_VERSION = "t_version";				// 版本表名
	/**
	 * Pattern used both to write createTime on insert and to parse it back in getChannels, so the
	 * two must stay identical.
	 */
	private SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 构造函数
	 * @param context
	 */
	public ChannelDataHelper(Context context) {
		// The null argument selects the default cursor factory; onCreate runs the first time the
		// file is opened.
		super(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	// 覆写创建与更新函数
	@Override
	public void onCreate(SQLiteDatabase db) {
		// t_channel 表
		db.execSQL("create table " + T_CHANNEL + "( id Long primary key, cname text UNIQUE, destname text, destx Integer, desty Integer, createTime DATETIME);");
		// t_roadsection 表
		db.execSQL("create table " + T_ROADSECTION + "( id Integer primary key, cid Long, rname text, road text, FOREIGN KEY(cid) REFERENCES " + T_CHANNEL + "(id));");
		// t_version 表
		db.execSQL("create table " + T_VERSION + "( id Integer primary key, version Integer );");
	}

	/**
	 * Upgrades keep no data: all three tables are dropped and recreated empty, whatever the old
	 * and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + T_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + T_ROADSECTION);
		db.execSQL("DROP TABLE IF EXISTS " + T_VERSION);
		onCreate(db);
	}
	
	/**
	 * Returns true only if a row was changed. An update reports the number of rows affected, and
	 * an insert reports the new row id or -1, so both give a value above 0 on success. A null
	 * channel returns false without opening the database.
	 */
	public boolean addOrUpdateChannel(Channel channel){
		boolean bres = false;
		if (channel == null) {
			return bres;
		}
		
		String[] columns = {"id"};
		String[] selectionArgs = { Long.toString(channel.getId()) };
		SQLiteDatabase db = this.getWritableDatabase();
		long res = -1;			// 默认返回-1
		
		// 更新频道
		Cursor cur = db.query(T_CHANNEL, columns, "id=?" , selectionArgs, null, null, null);
		// An existing id means update. The name and destination columns are rewritten, and
		// createTime is left as it was.
		if (cur.getCount() > 0) {
			ContentValues values = new ContentValues();
			// A null name is stored as a fixed default name here, while the insert branch below
			// uses a different default.
			String name = channel.getName() == null ? "无名路" : channel.getName();
			values.put("cname", name);
			if (channel.getDest() != null) {
				String dname = channel.getDest().getName() == null ? "" : channel.getDest().getName();
				values.put("destname", dname);
				values.put("destx", channel.getDest().getLon());
				values.put("desty", channel.getDest().getLat());
			} else {
				values.put("destname", "");
				values.put("destx", 0);
				values.put("desty", 0);
			}
			res = db.update(T_CHANNEL, values, "id=?", selectionArgs); 
		}
		// 添加频道
		else {
			// 检查是否重名
			String name = channel.getName() == null ? "自定义" : channel.getName();
			String[] arg = {name};
			// The id cursor is closed before it is replaced, because only the last cursor is
			// closed at the end.
			cur.close();
			cur = db.query(T_CHANNEL, columns, "cname=?", arg, null, null, null);
			
			// cname is UNIQUE in the schema. When the name is already taken, nothing is inserted,
			// res stays -1 and the method returns false.
			if (cur.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put("id", channel.getId());
				values.put("cname", name);
				// With no destination the three dest columns are not put at all, so they stay NULL
				// in the new row.
				if (channel.getDest() != null) {
					values.put("destname", channel.getDest().getName() == null ? "" : channel.getDest().getName());
					values.put("destx", channel.getDest().getLon());
					values.put("desty", channel.getDest().getLat());
				}
				String date = dateformat.format(new Date());
				values.put("createTime", date);
				res = db.insert(T_CHANNEL, null, values);
			}
		}
		
		// Closes whichever cursor was opened last and then the database, on both the update and
		// insert paths.
		cur.close();
		db.close();
		
		bres = (res > 0);
		return bres;
	}
	
	/**
	 * Does nothing if no channel has this id. A null destination, or one whose name is blank after
	 * trimming, clears the stored destination; otherwise its name and coordinates are written.
	 */
	public void addOrUpdateDestination(long cid, ChannelDestination dest){
		String[] columns = {"id"};
		String[] selectionArgs = { Long.toString(cid) };
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(T_CHANNEL, columns, "id=?" , selectionArgs, null, null, null);
		if (cur.getCount() > 0){
			if (dest != null && dest.getName() != null && !dest.getName().trim().equalsIgnoreCase("") ) {
				ContentValues values = new ContentValues();
				values.put("destname", dest.getName());
				values.put("destx", dest.getLon());
				values.put("desty", dest.getLat());
				db.update(T_CHANNEL, values, "id=?", selectionArgs);
			} else {
				ContentValues values = new ContentValues();
				values.put("destname", "");
				values.put("destx", 0);
				values.put("desty", 0);
				db.update(T_CHANNEL, values, "id=?", selectionArgs);
			}
		}
		cur.close();
		db.close();
	}
	
	/**
	 * 更新一个路口
	 * @param cid
	 * @param roadname
	 * @param roadlist
	 */
	public void addOrUpdateRoadSection(long cid, String roadname, List<RoadSection> roadlist){
		// A missing or blank road name falls back to a default name before anything is stored.
		if (roadname == null || roadname.trim().equals("")) {// 默认无名路
			roadname = "无名路";
		}
		
		// An empty or null list stores nothing, not even the road name.
		if (roadlist == null || roadlist.size() == 0) {
			return;
		}

		String[] columns = { "id", "cid", "rname", "road" };
		String[] selectionArgs = { Long.toString(cid) };
		SQLiteDatabase db = this.getWritableDatabase();
		// Loads every section row of the channel; the name match is done in Java below, and only
		// the first matching row is changed.
		Cursor cur = db.query(T_ROADSECTION, columns, "cid=?" , selectionArgs, null, null, null);
		boolean bupdate = false;
		
		// 查询
		int count = cur.getCount();
		if (count > 0) {
			cur.moveToFirst();
			for (int i = 0; i < count; i++) {
				
				// 名字相同
				if (roadname.equals(cur.getString(2))) {
					String roadsecs = cur.getString(3);
					// 已经有路段，做合并
					if (roadsecs != null && !roadsecs.trim().equals("")) {
						// The stored pairs are appended to the caller's roadlist itself, skipping
						// pairs already in it. For example, stored "1,2,3,4" and new [(3,4),(5,6)]
						// give "3,4,5,6,1,2".
						roadsecs = mergeRoadList(roadlist, roadsecs);
					} else {
						roadsecs = roadList2String(roadlist);
					}
					
					ContentValues values = new ContentValues();
					values.put("road", roadsecs);
					// The row is targeted by both its own id and the channel id read from the
					// cursor.
					String[] args = {Integer.toString(cur.getInt(0)), Long.toString(cur.getLong(1))};
					db.update(T_ROADSECTION, values, "id=? and cid=?", args);
					
					bupdate = true;
					break;
				}
				
				cur.moveToNext();
			}
		}
		// 没有同名路口，直接添加
		if (!bupdate) {
			// No row with this road name exists yet for the channel, so a new row is added.
			ContentValues values = new ContentValues();
			values.put("cid", cid);
			values.put("rname", roadname);
			values.put("road", roadList2String(roadlist));
			db.insert(T_ROADSECTION, null, values);
		}
	
		cur.close();
		db.close();
	}
	
	/**
	 * 删除频道
	 * @param cid
	 */
	public void delChannelById(long cid){
		// Deletes the channel row and then, through a second open of the database in
		// delAllRoadSection, all of its road sections.
		SQLiteDatabase db = this.getWritableDatabase();
		String[] whereArgs = {String.valueOf(cid)};
		db.delete(T_CHANNEL, "id=?", whereArgs);
		db.close();
		delAllRoadSection(cid);
	}
	
	/**
	 * 删除一个关注路口
	 * @param cid 频道ID
	 * @param roadName 关注路口名
	 */
	public void delRoadSection(long cid, String roadName) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] whereArgs = {String.valueOf(cid), roadName};
		// Removes only rows whose name equals roadName exactly, for this channel.
		db.delete(T_ROADSECTION, "cid=? and rname=?", whereArgs);
		db.close();
	}
	
	/**
	 * 删除关注频道的所有关注路口
	 * @param cid
	 */
	public void delAllRoadSection(long cid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] whereArgs = {String.valueOf(cid)};
		db.delete(T_ROADSECTION, "cid=?", whereArgs);
		db.close();
	}
	
	/**
	 * 删除目的地
	 * @param cid
	 */
	public void delDestination(long cid){
		// Clears the destination to an empty name and 0,0 rather than deleting anything; the
		// channel row stays.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("destname", "");
		values.put("destx", 0);
		values.put("desty", 0);
		String[] whereArgs = {String.valueOf(cid)};
		db.update(T_CHANNEL, values, "id=?", whereArgs);
		db.close();
	}
	
	/**
	 * 获取Channel的列表
	 * @return
	 */
	public List<Channel> getChannels() {
		String[] columns = { "id", "cname", "destname", "destx", "desty", "createTime" };
		SQLiteDatabase db = this.getReadableDatabase();
		// "1=1" with no arguments selects every channel row, in no set order.
		Cursor cur = db.query(T_CHANNEL, columns, "1=1", null, null, null, null);
		
		// Stays null when the table is empty, so callers get null rather than an empty list.
		List<Channel> cnlList = null;
		
		// 查询
		int rescount = cur.getCount();
		if (rescount > 0) {
			cnlList = new ArrayList<Channel>();
			cur.moveToFirst();
			for (int i = 0; i < rescount; i++) {
				long id = cur.getLong(0);
				String name = cur.getString(1);
				String destname = cur.getString(2);
				int destx = cur.getInt(3);
				int desty = cur.getInt(4);
				String createTime=cur.getString(5);
				// A destination object is built for every row, even a cleared one with an empty
				// name at 0,0.
				ChannelDestination dest = new ChannelDestination(destname, destx, desty);
				Date date=null;
				try {
					// If the stored text does not match the pattern, the stack trace is printed
					// and the channel gets a null creation time.
					date = dateformat.parse(createTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Channel cnl = new Channel(id, name, dest, date);
				cnlList.add(cnl);
				
				cur.moveToNext();
			}
		}
		
		cur.close();
		db.close();
		
		return cnlList;
	}
	
	/**
	 * 获取关注路段列表
	 * @param cid
	 * @return
	 */
	public List<RoadAttentionObj> getRoadList(long cid) {
		String[] columns = { "id", "cid", "rname", "road" };
		String[] selectionArgs = { Long.toString(cid) };
		SQLiteDatabase db = this.getWritableDatabase();
		// Ordering by the row id returns the sections in the order they were inserted.
		Cursor cur = db.query(T_ROADSECTION, columns, "cid=?" , selectionArgs, null, null, "id");
		
		// 查询
		int count = cur.getCount();
		// Null when the channel has no section rows.
		List<RoadAttentionObj> res = null;
		if (count > 0) {
			res = new ArrayList<RoadAttentionObj>();
			cur.moveToFirst();
			for (int i = 0; i < count; i++) {
				String roadname = cur.getString(2);
				String road = cur.getString(3);
				res.add(new RoadAttentionObj(roadname, string2roadList(road)));
				
				cur.moveToNext();
			}
		}
	
		cur.close();
		db.close();
		return res;
	}
	
	/**
	 * 获取文件版本
	 * @return
	 */
	public synchronized int getFileVersion(){
		// The version lives in the single row with id 0. If that row is missing, it is created
		// with version 1 and 1 is returned.
		String[] columns = { "id", "version" };
		String[] selectionArgs = { Integer.toString(0) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(T_VERSION, columns, "id=?" , selectionArgs, null, null, null);
		
		// 查询
		int res = 1;
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			res = cur.getInt(1);
		} else{
			ContentValues values = new ContentValues();
			values.put("id", "0");
			values.put("version", "1");
			db.insert(T_VERSION, null, values);
		}
	
		cur.close();
		db.close();
		return res;
	}
	
	/**
	 * 更新文件版本，版本号自动增加
	 */
	public void updateFileVersion(){
		// Reads the current version, creating the row with 1 if it is missing, and then stores
		// that value plus one. Starting from no row, it inserts 1 and then writes 2.
		String[] columns = { "id", "version" };
		String[] selectionArgs = { Integer.toString(0) };
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(T_VERSION, columns, "id=?" , selectionArgs, null, null, null);
		
		// 查询
		int res;
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			res = cur.getInt(1);
		} else{
			ContentValues values = new ContentValues();
			values.put("id", "0");
			values.put("version", "1");
			db.insert(T_VERSION, null, values);
			res = 1;
		}
		
		ContentValues values = new ContentValues();
		values.put("version", res + 1);
		// Writes to row id 0, the same row the query above read or the insert created.
		db.update(T_VERSION, values, "id=0", null);
	
		cur.close();
		db.close();
	}
	
	/**
	 * RoadList转为逗号分隔的字符串
	 * @param rslist
	 * @return
	 */
	private String roadList2String(List<RoadSection> rslist) {
		// Returns null for an empty or null list, and callers store that null as the road column.
		if (rslist == null || rslist.size() == 0) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		for (RoadSection rs : rslist) {
			sb.append(rs.getMapid());
			sb.append(",");
			sb.append(rs.getLinkid());
			sb.append(",");
		}
		
		// Drops the trailing comma: [(10,20),(30,40)] gives "10,20,30,40".
		return sb.substring(0, sb.length()-1);
	}
	
	/**
	 * 从逗号分隔的字符串获取RoadList
	 * @return
	 */
	private List<RoadSection> string2roadList(String road) {
		List<RoadSection> res = null;
		if (road != null && !road.trim().equals("")) {
			res = new ArrayList<RoadSection>();
			// Tokens are read in pairs of mapid and linkid. An odd count throws
			// ArrayIndexOutOfBoundsException, and a non-numeric token throws
			// NumberFormatException.
			String[] roads = road.trim().split(",");
			for (int i = 0; i < roads.length; i += 2) {
				RoadSection rs = new RoadSection( Integer.parseInt(roads[i]), 
						Integer.parseInt(roads[i + 1]) );
				res.add(rs);
			}
		}
		
		return res;
	}
	
	/**
	 * 合并ROAD
	 * @param rslist
	 * @param road
	 * @return
	 */
	private String mergeRoadList(List<RoadSection> rslist, String road){
		// Nothing to add, so the stored string is returned unchanged.
		if (rslist == null || rslist.size() == 0) {
			return road;
		}
		if (road == null || road.trim().equals("")) {
			road = roadList2String(rslist);
			return road;
		}
		
		// 合并
		String[] roads = road.split(",");
		// Each stored pair is appended to rslist only if it is not already there, so rslist
		// changes in place and keeps its own items first.
		for (int i = 0; i < roads.length; i+=2){
			addRoadsection(new RoadSection( Integer.parseInt(roads[i]), Integer.parseInt(roads[i+1])), rslist);
		}
		
		road = roadList2String(rslist);
		return road;
	}
	
	/**
	 * 添加路段
	 * @param rs
	 * @param rslist
	 */
	private void addRoadsection(RoadSection rs, List<RoadSection> rslist){
		// Duplicates are found with RoadSection.equals, which compares mapid and linkid. A null
		// list is left as it is.
		if (rslist != null){
			Iterator<RoadSection> iterator = rslist.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().equals(rs)) {
					return;
				}
			}
			rslist.add(rs);
		}
	}

}
