/*
 * Stores recorded routes in SQLite through the database that MainInfo provides. The road table
 * holds one row per route, with its name, start and end names and coordinates, and a type. The
 * record table holds the route's points as blobs keyed by road_id. insertCol packs each point into
 * eight bytes and getRecord unpacks them, joining every record row of a road. Each method fetches
 * the database itself and does nothing, or returns null, when none is available.
 */
package com.evleria.navi.routerecoder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;

import java.nio.ByteBuffer;
import java.util.Vector;

public class DBRouteRecoder {

    /**
     * Row id of the last road inserted by add. It stays -1 until then, and takes the -1 that
     * insert returns on failure.
     */
    public long   id = -1;

    public DBRouteRecoder(Context context){
    }

    /**
     * Both tables are dropped before being rebuilt, so every stored route and point is lost on a
     * version change.
     */
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
    {
        db.execSQL("drop table road;");
        db.execSQL("drop table record;");
        onCreate(db);
    }

    public void onCreate(SQLiteDatabase db)
    {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when add inserts a null id.
        db.execSQL("create table road (id Integer primary key,name text, initname text,x1 Integer,y1 Intrger, desname text,x2 Integer,y2 Integer, ntype Integer);");
        db.execSQL("create table record (id Integer primary key,road_id Integer, records blob);");
    }

    /**
     * Lists every route as a Route holding only its id and name, in cursor order. It returns an
     * empty vector when there are no rows and null when no database is available.
     */
    public Vector<Route> getNames(){

        Route ro;
        Vector<Route> vec = new Vector<Route>();
        SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
        if (db != null) {
            Cursor c =  db.query("road", new String[] {"id","name"},null,null,null,
                    null, null);
            c.moveToFirst();

            int count = c.getCount();
            // The loop is bounded by the cursor count, so an empty table gives zero passes.
            for(int i = 0;i < count;i++){

                ro = new Route();
                ro.setId(c.getInt(0));
                ro.setName(c.getString(1));

                vec.add(ro);
                c.moveToNext();
            }
            c.close();

        } else {
            vec = null;
        }
        return vec;
    }
    
    /**
     * Reads the start and end names and coordinates of one road. If no row has that id, the
     * PointInfo comes back with its fields unset; null comes back only when no database is
     * available.
     */
    public PointInfo getPoints(int road_id){
        
        PointInfo po = new PointInfo();
        SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
        if (db != null) {
            
              Cursor c = db.query("road", new String[] { "initname", "x1","y1" ,"desname", "x2",
                      "y2" },"id=?", new String[] { new Integer(road_id).toString() }, null, null, null);
                
              if (c.moveToFirst()){

                  po.setInitname(c.getString(0));
                  po.setX1(c.getInt(1));
                  po.setY1(c.getInt(2));
                  po.setDesname(c.getString(3));
                  po.setX2(c.getInt(4));
                  po.setY2(c.getInt(5));
              }
              c.close();
        } else {
            po = null;
        }
        return po;
    }
    
    /**
     * True when at least one road row has exactly this name. The name is bound as a parameter, so
     * quotes in it need no escaping.
     */
    public boolean isNameExist(String name){
        
        boolean isExist = false;
        SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
        if (db != null) {
            
              Cursor c = db.query("road", new String[] { "id" },"name=?", new String[] { name }, null, null, null);
              c.moveToFirst();
              if(c.getCount() > 0)
                  isExist = true;
              c.close();
        } else {
            isExist = false;
        }
        return isExist;
    }


    /**
     * Returns all points stored for a road, decoding each record row's blob in cursor order and
     * appending its points to one vector. An unknown id gives an empty vector.
     */
    public Vector<MapCoordinate> getRecord(int road_id){
        MapCoordinate       map;
        Vector<MapCoordinate> vec = new Vector<MapCoordinate>();
        SQLiteDatabase db = MainInfo.GetInstance().getReadableDatabase();
        if (db != null) {
            
              Cursor c = db.query("record", new String[] { "id", "records" },"road_id=?", new String[] { new Integer(road_id).toString() }, null, null, null);
              c.moveToFirst();

              try{
                   while( !c.isAfterLast() ){

                       // ByteBuffer.wrap reads big-endian, the same default order insertCol writes
                       // with.
                       ByteBuffer bb = ByteBuffer.wrap(c.getBlob(1));

                       // each point is stored as two 4-byte ints (x, y)
                       int       bbLimit = bb.limit();
                       // A 24-byte blob gives 24/8 = 3 points; trailing bytes short of eight are
                       // skipped.
                       for (int i = 0;i < bbLimit/8;i++){
                           map = new MapCoordinate();
                           map.x = bb.getInt();
                           map.y = bb.getInt();
                           vec.add(map);
                       }
                       c.moveToNext();
                  }
              }catch(Exception e){
                  // A decoding failure is only logged, and points read before it are still
                  // returned.
                  Log.e("ERROR",e.toString());
              }
              c.close();
        } else {
            vec = null;
        }
        return vec;
    }
    
    /**
     * Removes a route completely: its road row and all of its record rows.
     */
    public void delete(int nRoadID)
    {
        SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
        if( db != null ){
    
            db.execSQL((new StringBuffer("delete from road where id=")).append(nRoadID).toString());
            db.execSQL((new StringBuffer("delete from record where road_id=")).append(nRoadID).toString());
        }
    }

    /**
     * Removes only the points and leaves the road row in place.
     */
    public void deleteRecord(int nRoadID)
    {
        SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
        if( db != null ){
    
            db.execSQL((new StringBuffer("delete from record where road_id=")).append(nRoadID).toString());
        }
    }

    /**
     * Removes only the road row; its record rows stay until deleteRecord or delete runs.
     */
    public void deleteRoad(int nRoadID)
    {
        SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
        if( db != null){
    
            db.execSQL((new StringBuffer("delete from road where id=")).append(nRoadID).toString());

        }
    }

    /**
     * Inserts one road row and returns its new id, or -1 when the insert fails or no database is
     * available.
     */
    public long add(String name,String initname,int x1,int y1,String desname,int x2,int y2,int ntype)
    {
        long ID = -1;
        SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
        if( db != null){
    
            ContentValues values=new ContentValues();
            values.putNull("id");
            values.put("name", name);
            values.put("initname", initname);
            values.put("x1", x1);
            values.put("y1", y1);
            values.put("desname", desname);
            values.put("x2", x2);
            values.put("y2", y2);
            values.put("ntype", ntype);
            id = db.insert("road", null, values);
            ID = id;
        }
        return ID;
    }

    /**
     * Packs the points into one blob of size × 8 bytes, x then y for each point, and stores it as
     * a new record row. Repeated calls for the same road add rows that getRecord later joins. An
     * empty vector stores a zero-length blob.
     */
    public void insertCol(Vector<MapCoordinate> mapCoordinates,int road_id){
        
        SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
        if ( db != null){

            ContentValues values=new ContentValues();

            MapCoordinate mc;
            int           mapCoordinatesSize = mapCoordinates.size();
            ByteBuffer bb = ByteBuffer.allocate(mapCoordinatesSize *8);
            values.putNull("id");
            values.put("road_id", road_id);
            for(int i = 0; i< mapCoordinatesSize;i++){

                 mc = new MapCoordinate();
                 mc = mapCoordinates.get(i);
                 bb.putInt(mc.x);
                 bb.putInt(mc.y);
            }
            values.put("records", bb.array());
            db.insert("record", null, values);
            
        }
    }

    /**
     * Changes only the name column of the road with that id.
     */
    public void updateName(int nRoadID,String name)
    {
        SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
        if(db != null){
            ContentValues values=new ContentValues();
            values.put("name", name);
            db.update("road", values,"id=?", new String[] {new Integer(nRoadID).toString() });
        }
    }

    /**
     * Runs the SQL text as it is on the writable database; nothing is returned.
     */
    public void onExecSQL(String string) {
        SQLiteDatabase db = MainInfo.GetInstance().getWritableDatabase();
        if (db != null) {
            db.execSQL(string);
        }
    }

}
