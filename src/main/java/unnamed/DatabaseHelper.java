/*
 * Builds and repairs the app's local SQLite schema. createTables runs once against an empty
 * database: it creates every table, then seeds the point-of-interest category list, one city row
 * per business item, integer and text settings defaults, and bookkeeping rows in idx, input,
 * centerpoint, the traffic record and pushDb. It then delegates to BaseTableCreator, and to
 * EventLogger only when speech is enabled. upgradeTables works on an existing database: it probes
 * individual settings rows, aroundType rows, city_choose rows and sqlite_master entries, and
 * creates or inserts only what is absent, each step inside its own try so one failure does not
 * stop the rest. Both methods use the SQLiteDatabase the caller passes in, and neither opens,
 * closes or starts a transaction on it, so a table or default row added to createTables needs a
 * matching guarded step in upgradeTables to reach existing installs.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evleria.MapConstants;
import com.evleria.base.FeatureFlags;

import java.util.Calendar;

public class DatabaseHelper {

    private Context context;
    /**
     * CODE_0 through CODE_42 span the same numbers, 0 to 42, as the opt keys that createTables
     * seeds into settings and settings_text. Nothing in this class reads them.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
	public static final int CODE_36 = 36;
	public static final int CODE_37 = 37;
	public static final int CODE_38 = 38;
    public static final int CODE_39=39;
    public static final int CODE_40=40;
    public static final int CODE_41=41;
    public static final int CODE_42=42;

    /**
     * 100 lies outside the 0–42 range of seeded opt keys, so createTables inserts no settings row
     * for it.
     */
    public static final int CODE_100 = 100;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Runs its statements strictly in order with no existence checks, so it needs a database that
     * has none of these tables. The first create that hits an existing table throws, and no later
     * statement runs. idx must be created before the aroundType counter is inserted into it, and
     * settings before its defaults.
     */
    public void createTables(SQLiteDatabase db) {
        // idx holds one counter per table name. It is seeded with 9 for aroundType, matching the
        // nine category ids inserted below, and with 0 for collection, history, routeHistory and
        // route further down.
        String sql = "create table idx ( tablename text primary key,tableid Integer )";
        db.execSQL(sql);
        sql = "create table isSysReg( imsi text primary key, flag Integer, mdn text, muid text);";
        db.execSQL(sql);
        // "id Integer primary key" makes id an alias for SQLite's rowid, so an insert that omits
        // id gets the next free integer. The same holds for collection, history, routeHistory and
        // msgDB.
        sql = "create table aroundType( id Integer primary key,  typeCode text, typeName text );";
        db.execSQL(sql);
        // Nine fixed categories are seeded, ids 1 to 9, each with a four-digit type code stored as
        // text and a display name: gas station, parking, dining, hotels, public toilets, bank/ATM,
        // shopping, service hall and scenic spots.
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 1,'1803','加油站')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 2,'1800','停车场')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 3,'1100','餐饮美食')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 4,'1301','宾馆酒店')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 5,'1901','公共厕所')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 6,'1501','银行/ATM')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 7,'1401','商城购物')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 8,'1506','营业厅')";
        db.execSQL(sql);
        sql = "insert into aroundType( id,  typeCode, typeName ) values( 9,'1300','风景名胜')";
        db.execSQL(sql);
        sql = "insert into idx( tablename,tableid ) values('aroundType',9)";
        db.execSQL(sql);
        // Gets one row for each business item 0 to 7, all with the same city name, city code
        // 110000 and map coordinates. The rows are inserted in the order 0, 2, 3, 4, 1, 5, 6, 7;
        // because each row is keyed by its item number, the order has no effect.
        sql = "create table city_choose ( bussiness_item Inateger primary key,city_name text,city_code Integer, city_mapcoord_x Integer, city_mapcoord_y Integer);";
        db.execSQL(sql);

        // Only the appended item number differs between these inserts. For example, append(2)
        // produces "... values(2,'北京市',110000,419031529,143659566)".
        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(0).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(2).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(3).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(4).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(1).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(5).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(6).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        sql = new StringBuffer()
                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                .append(7).append(",'北京市',110000,419031529,143659566)")
                .toString();
        db.execSQL(sql);

        // collection and history share one layout: an id, the place's name, address and phone, and
        // integer lon and lat.
        sql = "create table collection( id Integer primary key, poiName text, address text, tel text, lon Integer, lat Integer );";
        db.execSQL(sql);
        sql = "create table history( id Integer primary key, poiName text, address text, tel text, lon Integer, lat Integer );";
        db.execSQL(sql);
        // Each route stores three named points (start, via and destination), each with its own
        // integer lon and lat, plus an integer type.
        sql = "create table routeHistory( id Integer primary key,type Integer, poiStartName text, poiStartlon Integer, poiStartlat Integer, poiViaName text, poiVialon Integer, poiVialat Integer, poiDestName text, poiDestlon Integer, poiDestlat Integer);";
        db.execSQL(sql);
        // opt is declared text, yet the defaults below insert bare integers. TEXT affinity stores
        // 0 as '0', so upgradeTables' string-bound lookups such as opt=? with "33" match these
        // rows. Its integer literals, as in where opt=32, also match, because SQLite applies the
        // column's text affinity to the literal before comparing.
        sql = "create table settings (opt text primary key,val Integer);";
        db.execSQL(sql);
        sql = "create table settings_text (opt text primary key,val text);";
        db.execSQL(sql);// 用于保存设置中的文字选项的配置

        // 设置项的默认值
        sql = "insert into settings(opt,val) values(0,5)";
        // Each opt key appears once, because a second insert of the same key would violate the
        // primary key, throw, and leave every later statement in this method unrun. The inserts
        // are not in key order; together they cover 0 to 42 except 28, which lives in
        // settings_text.
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(1,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(2,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(3,1)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(4,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(5,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(6,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(7,1)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(8,0)";
        db.execSQL(sql);

        // Keys 9, 10 and 11 default to 120, 80 and 60, and keys 19 and 20 further down default to
        // 700 and 1900. All other integer defaults are 0, 1 or 2, apart from key 29.
        sql = "insert into settings(opt,val) values(9,120)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(10,80)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(11,60)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(14,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(41,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(15,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(16,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(17,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(18,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(19,700)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(20,1900)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(21,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(22,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(23,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(12,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(13,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(27,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(24,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(25,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(26, 2)";
        db.execSQL(sql);
        // Key 29 is the only default taken from another class. The string form of
        // MapConstants.maxValue is pasted straight into the SQL, so it must render as a numeric
        // literal SQLite accepts.
        sql = "insert into settings(opt,val) values(29, "
                + MapConstants.maxValue + ")";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(30,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(40,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(31,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(32,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(33,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(34,1)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(35,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(36,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(37,0)";
        db.execSQL(sql);
        sql = "insert into settings(opt,val) values(39,0)";
        db.execSQL(sql);
        // Key 28 is the only default in settings_text, and settings has no row for 28.
        sql = "insert into settings_text(opt,val) values(28, 'putonghua')";
        db.execSQL(sql);// 语音设置
        sql = "insert into settings(opt,val) values(38, 1)";
        db.execSQL(sql);

        sql = "insert into settings(opt,val) values(42, 1)";
        db.execSQL(sql);

        // centerpoint starts with a single (0,0) row inserted below. destpoint and viapoint are
        // left empty.
        sql = "create table centerpoint (x Integer , y Integer )";
        db.execSQL(sql);

        sql = "create table destpoint (x Integer , y Integer, poiname text )";
        db.execSQL(sql);

        sql = "create table viapoint (x Integer , y Integer, poiname text )";
        db.execSQL(sql);

        // input keeps one saved text value per page name. It is seeded further down with an empty
        // value for NaviSearch.
        sql = "create table input( pageName text primary key, inputVal text );";
        db.execSQL(sql);

        // registerImsi, cardInfo, registerMDN and searchHis have no primary key, so nothing at the
        // schema level stops duplicate rows.
        sql = "create table registerImsi( imsi text )";
        db.execSQL(sql);

        sql = "create table cardInfo( mdn text, imsi text )";
        db.execSQL(sql);

        sql = "create table registerMDN( mdn text )";
        db.execSQL(sql);

        sql = "create table searchHis( name text )";
        db.execSQL(sql);

        // These counters start at 0 here. aroundType's counter was set to 9 earlier.
        sql = "insert into idx( tablename,tableid ) values('collection',0)";
        db.execSQL(sql);
        sql = "insert into idx( tablename,tableid ) values('history',0)";
        db.execSQL(sql);
        sql = "insert into idx( tablename,tableid ) values('routeHistory',0)";
        db.execSQL(sql);
        sql = "insert into idx( tablename,tableid ) values('route',0)";
        db.execSQL(sql);
        sql = "insert into input( pageName,inputVal) values('NaviSearch','')";
        db.execSQL(sql);
        sql = "insert into centerpoint(x,y) values(0,0)";
        db.execSQL(sql);

        // Created here and also restored by upgradeTables if absent. expires_in is declared Long.
        sql = "create table weibosina2(type text ,token text ,expires_in Long, userid text,screenname text )";
        db.execSQL(sql);

        // upgradeTables has no step for AuthRecord, cardInfo, registerImsi, registerMDN,
        // settings_text, input, centerpoint or destpoint. A database lacking any of these keeps
        // lacking it after an upgrade.
        sql = "create table AuthRecord(i text primary key ,m text, ms text, o text ,p text)";
        db.execSQL(sql);

        // The single row keyed 'enavi' starts with both counters at 0 and a time string stamped at
        // creation in yyyy/MM/dd HH:mm form. upgradeTables seeds the same row when it has to
        // create this table.
        sql = "create table EnaviTrafficStatsRecord(app text primary key ,time text,moble Long,wifi Long )";
        db.execSQL(sql);
        sql = "insert into EnaviTrafficStatsRecord(app,time,moble,wifi) values('enavi','"
                + DeviceInfo.formatTime(Calendar.getInstance()
                .getTimeInMillis(), "yyyy/MM/dd HH:mm") + "',0,0)";
        db.execSQL(sql);

        // Keyed by imsi, so each imsi holds at most one backup time.
        sql = "create table CollectionBackup(imsi text primary key ,time text )";
        db.execSQL(sql);

        // Seeded with exactly one row, id '1', whose time fields and msgId are empty strings and
        // whose switchInfo is '0'. upgradeTables seeds the same row when it has to create the
        // table.
        sql = "create table pushDb(id text primary key,beginTime text,endTime text,intervalTime text,msgId text,switchInfo text)";
        db.execSQL(sql);
        sql = "insert into pushDb( id,beginTime,endTime,intervalTime,msgId ,switchInfo) values('1','','','','','0')";
        db.execSQL(sql);

        // Whatever tables BaseTableCreator makes are created here on a fresh database. On upgrade,
        // BaseTableCreator.ensureTable is given the version numbers instead.
        BaseTableCreator.createTable(db);

        // The event log table exists only when speech is enabled at creation time; upgradeTables checks
        // them under the same flag.
        if(FeatureFlags.isSpeechEnabled()) {
            EventLogger.createTable(db);
        }

        //消息表
        sql = "create table msgDB(id Integer primary key,title text,message text,uri text,time Long,isread Integer,msgid text)";
        // time is declared Long. id aliases the rowid, so new messages may omit it.
        db.execSQL(sql);

        //车辆信息表
        sql = "create table carinfo ( licenseplatenumber text primary key,enginenumber text,framenumber text,defaultselect Integer)";
        // The only table that upgradeTables creates without first checking sqlite_master.
        db.execSQL(sql);
    }

    /**
     * Each step checks the current contents rather than oldVersion, so every step runs on every
     * upgrade, whatever versions are passed. Steps that insert must therefore check for an
     * existing row first, or the primary key makes the insert throw. oldVersion and newVersion are
     * passed on only to BaseTableCreator and EventLogger.
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // sql is rebuilt by every step, so its value after a step says nothing about which
        // statements ran.
        String sql = "";
        // This one cursor variable is reassigned by every probe. The finally block closes
        // whichever cursor it refers to at the end.
        Cursor cursor = null;
        // 逐项检查并补全缺失的设置项和表，单项失败不影响其余各项
        try {
            // Every probe has the same shape. A count(*) query always yields exactly one row, so
            // getCount() > 0 holds whenever the query succeeds, and getInt(0) is the number of
            // matching rows. If the table itself is absent, rawQuery throws and the empty catch
            // skips just this step. For example, with no opt 33 row the count is 0 and (33, 0) is
            // inserted; with the row present, nothing changes.
            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[] { "33" });
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        db.execSQL("insert into settings(opt,val) values(33,0)");
                    }
                }
            } catch (Exception e) {
            }
            try {
                //判断city_choose表中1,5,6,7选项有无
                sql = "select count(*) from city_choose where bussiness_item=?";
                // The inserted row is identical to the one createTables writes for this item.
                // Items 0, 2, 3 and 4 get no such step.
                cursor = db.rawQuery(sql, new String[] { "1" });
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = new StringBuffer()
                                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                                .append(1).append(",'北京市',110000,419031529,143659566)")
                                .toString();
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }

            try {
                sql = "select count(*) from city_choose where bussiness_item=?";
                cursor = db.rawQuery(sql, new String[] { "5" });
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = new StringBuffer()
                                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                                .append(5).append(",'北京市',110000,419031529,143659566)")
                                .toString();
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }
            try {
                sql = "select count(*) from city_choose where bussiness_item=?";
                cursor = db.rawQuery(sql, new String[] { "6" });
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = new StringBuffer()
                                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                                .append(6).append(",'北京市',110000,419031529,143659566)")
                                .toString();
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }

            try {
                sql = "select count(*) from city_choose where bussiness_item=?";
                cursor = db.rawQuery(sql, new String[] { "7" });
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = new StringBuffer()
                                .append("insert into city_choose(bussiness_item,city_name,city_code,city_mapcoord_x,city_mapcoord_y) values(")
                                .append(7).append(",'北京市',110000,419031529,143659566)")
                                .toString();
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }

            try
            {
                // Unlike the insert-if-absent steps, this one overwrites an existing value on
                // every upgrade. If opt 32 holds 1, it becomes 0. If the row is absent, nothing is
                // inserted.
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"32"});
                cursor.moveToFirst();

                if(cursor.getCount() > 0)
                {
                    if(cursor.getInt(0) > 0)
                    {
                        sql = "update settings set val=0 where opt=32 ;";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {

            }

            try
            {
                // The same forced reset as for opt 32. Whatever value opt 24 holds becomes 0, and
                // an absent row stays absent.
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"24"});
                cursor.moveToFirst();

                if(cursor.getCount() > 0)
                {
                    if(cursor.getInt(0) > 0)
                    {
                        sql = "update settings set val=0 where opt=24 ;";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {

            }

            //id=3 变更为营业厅，增加超市、宾馆酒店
            try
            {
                // The subquery makes the count non-zero only when id 3 exists and id 7 does not.
                // For example, a table holding only ids 1 to 6 gives count 1, so id 3 becomes 1506
                // / service hall, and ids 7 ('1401', supermarket) and 8 ('1301', hotels) are
                // added. A table from createTables already has id 7, gives count 0, and is left
                // unchanged.
                sql = "select count(*) from aroundType where id=? and (select count(*) from aroundType where id=7)=0";
                cursor = db.rawQuery(sql, new String[]{"3"});
                cursor.moveToFirst();

                if(cursor.getCount() > 0)
                {
                    if(cursor.getInt(0) > 0)
                    {
                        // These four statements run without a transaction. If the insert of id 8
                        // throws, for example because id 8 already exists, the changes to id 3 and
                        // the new id 7 remain. idx's aroundType counter is not changed here.
                        sql = "update aroundType set typeCode=1506 where id=3;";
                        db.execSQL(sql);
                        sql = "update aroundType set typeName= '营业厅' where id=3;";
                        db.execSQL(sql);
                        sql = "insert into aroundType( id,  typeCode, typeName ) values( 7,'1401','超市')";
                        db.execSQL(sql);
                        sql = "insert into aroundType( id,  typeCode, typeName ) values( 8,'1301','宾馆酒店')";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {

            }
            // Both branches read the count taken before any insert. A count of 0 inserts (34, 1),
            // and the update then does not run because the same count is still 0. A non-zero count
            // updates the row to 1. Either way, opt 34 holds 1 after every upgrade.
            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"34"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = "insert into settings(opt,val) values(34,1)";
                        db.execSQL(sql);
                    }
                }

                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) > 0) {
                        sql = "update settings set val=1 where opt=34 ;";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }
            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"35"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = "insert into settings(opt,val) values(35,0)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }
            // Repeats the opt 35 check just above. Once that step has inserted the row, this one
            // finds count 1 and does nothing.
            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"35"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = "insert into settings(opt,val) values(35,0)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }

            // From here to opt 41, each step only inserts a missing key, using the same default
            // createTables uses: 0 for 39, 36, 37 and 41, and 1 for 38 and 42. Existing values are
            // never changed by these steps.
            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"39"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = "insert into settings(opt,val) values(39,0)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }

            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"36"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = "insert into settings(opt,val) values(36,0)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }

            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"37"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    if (cursor.getInt(0) == 0) {
                        sql = "insert into settings(opt,val) values(37,0)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e) {
            }

            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"38"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if (cursor.getInt(0) == 0)
                    {
                        // 1 matches createTables' default for key 38. The other keys in this group
                        // default to 0, except 42.
                        sql = "insert into settings(opt,val) values(38,1)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e)
            {
            }

            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"42"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if (cursor.getInt(0) == 0)
                    {
                        sql = "insert into settings(opt,val) values(42,1)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e)
            {
            }

            try {
                sql = "select count(*) from settings where opt=?";
                cursor = db.rawQuery(sql, new String[]{"41"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "insert into settings(opt,val) values(41,0)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e)
            {
            }

            //增加流量统计
            try {
                // sqlite_master lists tables and indexes by name, and = compares names
                // case-sensitively. A count of 0 means nothing named EnaviTrafficStatsRecord
                // exists, so the table is created and given its 'enavi' row as in createTables.
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?" ;
                cursor = db.rawQuery(sql, new String[]{"EnaviTrafficStatsRecord"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table EnaviTrafficStatsRecord(app text primary key ,time text,moble Long,wifi Long )";
                        db.execSQL(sql);
                        // The time string is taken when this upgrade runs, not when the database
                        // was first created.
                        sql = "insert into EnaviTrafficStatsRecord(app,time,moble,wifi) values('enavi','"+
                                DeviceInfo.formatTime(Calendar.getInstance().getTimeInMillis(),"yyyy/MM/dd HH:mm")+"',0,0)";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e)
            {
            }

            try {
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?" ;
                // Creates the table only. CollectionBackup has no default rows in createTables
                // either.
                cursor = db.rawQuery(sql, new String[]{"CollectionBackup"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table CollectionBackup(imsi text primary key ,time text )";
                        db.execSQL(sql);
                    }
                }
            } catch (Exception e)
            {
            }

            try
            {
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?" ;
                cursor = db.rawQuery(sql, new String[]{"weibosina2"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table weibosina2(type text ,token text ,expires_in Long, userid text,screenname text )";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {
            }

            // Creates the table but adds no idx row for it. idx's routeHistory counter is written
            // only by createTables.
            try
            {
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?" ;
                cursor = db.rawQuery(sql, new String[]{"routeHistory"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table routeHistory( id Integer primary key,type Integer, poiStartName text, poiStartlon Integer, poiStartlat Integer, poiViaName text, poiVialon Integer, poiVialat Integer, poiDestName text, poiDestlon Integer, poiDestlat Integer);";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {
            }

            try
            {
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?" ;
                // Only viapoint is restored. destpoint and centerpoint are never probed, and a
                // missing centerpoint would not receive its (0,0) row.
                cursor = db.rawQuery(sql, new String[]{"viapoint"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table viapoint (x Integer , y Integer, poiname text )";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {
            }

            try
            {
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?" ;
                cursor = db.rawQuery(sql, new String[]{"searchHis"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table searchHis( name text )";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {
            }

            try
            {
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?" ;
                // isSysReg is recreated empty, with no rows seeded.
                cursor = db.rawQuery(sql, new String[]{"isSysReg"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table isSysReg( imsi text primary key, flag Integer, mdn text, muid text);";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {
            }

            try
            {
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?";
                // When pushDb is absent, it is created together with its single id '1' row,
                // matching createTables. An existing pushDb is left as it is, even if that row is
                // gone.
                cursor = db.rawQuery(sql, new String[]{"pushDb"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table pushDb(id text primary key,beginTime text,endTime text,intervalTime text,msgId text,switchInfo text)";
                        db.execSQL(sql);
                        sql = "insert into pushDb( id,beginTime,endTime,intervalTime,msgId,switchInfo) values('1','','','','','0')";
                        db.execSQL(sql);
                    }
                }
            }
            catch (Exception e)
            {
            }

            try
            {
                // Any exception from BaseTableCreator is swallowed, so the steps after it still
                // run.
                BaseTableCreator.ensureTable(db, oldVersion, newVersion);
            }catch (Exception e)
            {
            }

            try{
                // Checked under the same speech flag as createTables. If the flag is off, existing
                // event log tables are left untouched.
                if(FeatureFlags.isSpeechEnabled()) {
                    EventLogger.checkTable(db , oldVersion, newVersion);
                }
            }catch (Exception e)
            {
            }

            //消息表
            try{
                sql = "SELECT count(*) FROM sqlite_master WHERE NAME = ?";
                // msgDB is recreated empty if absent. Existing messages are never touched.
                cursor = db.rawQuery(sql, new String[]{"msgDB"});
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    if( cursor.getInt(0) == 0)
                    {
                        sql = "create table msgDB(id Integer primary key,title text,message text,uri text,time Long,isread Integer,msgid text)";
                        db.execSQL(sql);
                    }
                }
            }catch (Exception e)
            {

            }

            //车辆信息表
            try{
                // Because this create is unconditional, on any database that already has carinfo
                // it throws "table already exists" on every upgrade. The catch prints the stack
                // trace, and the existing table and its rows are kept.
                sql = "create table carinfo ( licenseplatenumber text primary key,enginenumber text,framenumber text,defaultselect Integer)";
                db.execSQL(sql);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        } finally {
            // Runs whether the steps completed or a step threw. It closes only the cursor from the
            // last probe that ran.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
