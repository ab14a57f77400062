/*
 * Keeps user-defined lines in SQLite: each has a unique name, a destination name and an x/y
 * destination. A single counter row in t_version is raised after every write. Each public method
 * opens its own database handle and closes it before returning. The write methods then call
 * bumpVersion, which opens a fresh handle, so a reader can compare getVersion values to tell
 * whether the stored lines may have changed. No transaction spans a write and its version bump.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
class ChannelDbHelper extends SQLiteOpenHelper {
	
	private static final String TABLE_CHANNEL = "t_channel";
	private static final String TABLE_ROADSECTION = "t_roadsection";
	private static final String TABLE_VERSION = "t_version";
	
	private static final String DB_NAME = "com.evleria.channel.db";
	private static final int DB_VERSION = 3;
	
	/**
	 * Used only to store createTime as text in the pattern yyyy-MM-dd HH:mm:ss. The field is
	 * per-instance and is not synchronized.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public ChannelDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//专线表
		String sql = "create table " +TABLE_CHANNEL
				+ "( id Long primary key, cname text UNIQUE," +
						" destname text, destx Integer, desty Integer, createTime DATETIME);";
		db.execSQL(sql);
		//路段表
		sql = "create table " +TABLE_ROADSECTION
				+ "( id Integer primary key, cid Long, rname text, road text," +
						" FOREIGN KEY(cid) REFERENCES t_channel(id));";
		db.execSQL(sql);
		//版本表
		sql = "create table " +TABLE_VERSION
				+ "( id Integer primary key, version Integer );";
		db.execSQL(sql);
	}

	/**
	 * 升级数据库操作
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//先删除表再创建表
		String sql;
		// Any version change drops all three tables and recreates them, so every stored line and
		// the version counter are lost.
		sql = "DROP TABLE IF EXISTS " +TABLE_CHANNEL;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " +TABLE_ROADSECTION;
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS " +TABLE_VERSION;
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * 根据给定的专线ID保存专线信息
	 * @param channel ： 专线信息
	 */
	public boolean saveChannel(ChannelItem channel) {
		if (channel == null)
			return false;
		
		String[] cols = new String[] { "id" };
		String[] selectArgs = new String[] { Long.toString(channel.getId()) };
		SQLiteDatabase db = this.getWritableDatabase();
		// An existing id updates name and destination only, keeping createTime. A null name is
		// stored as the fallback shown below.
		Cursor cr = db.query(TABLE_CHANNEL, cols, "id=?",
				selectArgs, null, null, null);
		long ret = -1;
		if( cr.getCount() > 0 ){		// 已存在这条记录，更新终点
			ContentValues createVal = new ContentValues();
			createVal.put("cname", channel.getName()==null? "无名路":channel.getName());
			createVal.put("destname", channel.getDestName()==null? "":channel.getDestName());
			createVal.put("destx", channel.getDestX());
			createVal.put("desty", channel.getDestY());
			ret = db.update(TABLE_CHANNEL, createVal, "id=?", selectArgs);
		}
		else{							// 新建专线
			String name = (channel.getName()==null)? "自定义" : channel.getName();
			String[] selectArgs2 = new String[] { name };
			// A new id is inserted only when no row already uses the name. Otherwise ret stays -1
			// and false is returned.
			cr = db.query(TABLE_CHANNEL, cols, "cname=?", selectArgs2, null, null, null);
			if( cr.getCount() == 0 ){	// 未存在重名
				ContentValues createVal = new ContentValues();
				createVal.put("id", channel.getId());
				createVal.put("cname", name);
				createVal.put("destname", channel.getDestName()==null? "":channel.getDestName());
				createVal.put("destx", channel.getDestX());
				createVal.put("desty", channel.getDestY());
				// A missing create time falls back to the current time.
				Date date = channel.getCreateTime()==null? new Date() : channel.getCreateTime();
				String time = this.dateFormat.format(date);
				createVal.put("createTime", time);
				ret = db.insert(TABLE_CHANNEL, null, createVal);
			}
		}
		cr.close();
		db.close();
		// 更新版本
		this.bumpVersion();
		return (ret>0);
	}
	
	/**
	 * 更新用户inx号的专线目录的终点
	 * @param id
	 * @param x
	 * @param y
	 * @param name
	 */
	public void updateChannelDestination(long id, int x, int y, String name){
		String[] cols = new String[] { "id" };
		String[] selectArgs = new String[] { Long.toString(id) };
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cr = db.query(TABLE_CHANNEL, cols, "id=?", selectArgs, null, null, null);
		// An unknown id writes nothing, yet the version is still bumped below.
		if( cr.getCount() > 0 ){
			ContentValues values = new ContentValues();
			values.put("destname", name);
			values.put("destx", x);
			values.put("desty", y);
			db.update(TABLE_CHANNEL, values, "id=?", selectArgs);
		}
		cr.close();
		db.close();

		// 更新版本
		this.bumpVersion();
	}
	
	/**
	 * 删除专线
	 * @param inx : 专线Id
	 */
	public void deleteChannel(long inx){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Only the t_channel row is deleted here.
		db.delete(TABLE_CHANNEL, "id=?", new String[] { String.valueOf(inx) });
		
		db.close();
		
		// 更新版本
		this.bumpVersion();
	}
	
	/**
	 * 将专线inx的终点信息初始化（name为空，坐标0,0）
	 * @param inx
	 */
	public void clearChannelDestination(long inx){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("destname", "");
		values.put("destx", 0);
		values.put("desty", 0);
		// Resets the destination to an empty name at 0,0 and bumps the version even if no row has
		// that id.
		db.update(TABLE_CHANNEL, values, "id=?", new String[]{String.valueOf(inx)});
		db.close();
		
		// 更新版本
		this.bumpVersion();
	}
	
	/**
	 *获取所有的专线列表
	 * @return List<ChannelItem>
	 */
	public List<ChannelItem> getChannels() {
		String[] cols = new String[] { "id", "cname", "destname", "destx", "desty", "createTime" };
		SQLiteDatabase db = this.getReadableDatabase();
		// The "1=1" filter selects every row in storage order. createTime is read but not passed
		// to ChannelItem.
		Cursor cr = db.query(TABLE_CHANNEL, cols, "1=1", null, null, null, null);
		List<ChannelItem> list = null;
		int count = cr.getCount();
		if ( count > 0 ) {
			list = new ArrayList<ChannelItem>();
			cr.moveToFirst();
			for (int i = 0; i < count; i++) {
				long id = cr.getLong(0);
				String cname = cr.getString(1);
				String destname = cr.getString(2);
				int destx = cr.getInt(3);
				int desty = cr.getInt(4);
				ChannelItem channel = new ChannelItem( id, cname, destx, desty, destname);
				list.add(channel);
				
				cr.moveToNext();
			}
		}
		cr.close();
		db.close();
		
		// Null, not an empty list, when the table has no rows.
		return list;
	}

	/**
	 * 获取当前版本号
	 * @return
	 */
	public synchronized int getVersion(){
		String[] cols = new String[] { "id", "version" };
		String[] selectArgs = new String[] { Integer.toString(0) };
		SQLiteDatabase db = this.getReadableDatabase();
		// A missing counter row is created with version 1, so the first call on a fresh table
		// returns 1.
		Cursor cr = db.query(TABLE_VERSION, cols, "id=?", selectArgs, null, null, null);
		int version = 1;
		if( cr.getCount() > 0 ){
			cr.moveToFirst();
			version = cr.getInt(1);
		}
		else{
			ContentValues createVal = new ContentValues();
			createVal.put("id", "0");
			createVal.put("version", "1");
			db.insert(TABLE_VERSION, null, createVal);
		}
		cr.close();
		db.close();
		
		return version;
	}
	
	/**
	 * 提升版本号
	 */
	private void bumpVersion(){
		String[] cols = new String[] { "id", "version" };
		String[] selectArgs = new String[] { Integer.toString(0) };
		// Reads the current value, creating it as 1 when it is absent, then writes it back plus
		// one. Example: no row gives an insert of 1 and then an update to 2; an existing 5 becomes
		// 6.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cr = db.query(TABLE_VERSION, cols, "id=?", selectArgs, null, null, null);
		int version = 1;
		if( cr.getCount() > 0 ){
			cr.moveToFirst();
			version = cr.getInt(1);
		}
		else{
			ContentValues createVal = new ContentValues();
			createVal.put("id", "0");
			createVal.put("version", "1");
			db.insert(TABLE_VERSION, null, createVal);
		}
		ContentValues values = new ContentValues();
		values.put("version", ++version);
		db.update(TABLE_VERSION, values, "id=0", null);
		cr.close();
		db.close();
	}

}
