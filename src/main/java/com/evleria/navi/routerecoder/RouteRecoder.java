/*
 * Buffers the points of a route being recorded and saves them through DBRouteRecoder. stop inserts
 * the road row, using the first and last buffered points as its ends. record then stores the
 * buffer as one blob under that road's id and empties it.
 */
package com.evleria.navi.routerecoder;

import android.content.Context;

import com.evleria.maplet.MapCoordinate;

import java.util.Vector;

public class RouteRecoder {

    String str;
    private Vector<MapCoordinate> mapCoordinates = new Vector<MapCoordinate>();
    private String    name = "自我定位";
    /**
     * Id of the road row created by stop. It is -1 until then, so a record call made earlier files
     * its points under road_id -1.
     */
    private int          id = -1;
    private Context context;


    public RouteRecoder(Context context){
        this.context = context;
    }

    public void start(String name){

        if ( name == null)
            name = this.name;

    }

    public void add(MapCoordinate newCor,long time){
       mapCoordinates.add(newCor);
    }

    public boolean record(){

        boolean ret = false;
        DBRouteRecoder db = new DBRouteRecoder(context);
        if ( mapCoordinates != null && mapCoordinates.size() > 0) {
            int road_id = id;
            db.insertCol(mapCoordinates,road_id);
            mapCoordinates.clear();
            ret = true;
        }
        return ret;
    }

    public boolean  stop(String name,int type){
        DBRouteRecoder db = new DBRouteRecoder(context);
        if ( mapCoordinates != null && mapCoordinates.size() > 0) {

            id = (int) db.add(name,
                    "轨迹记录之开始地点", mapCoordinates.get(0).x,
                    mapCoordinates.get(0).y, "轨迹记录之结束地点",
                    mapCoordinates.get(mapCoordinates.size() - 1).x,
                    mapCoordinates.get(mapCoordinates.size() - 1).y, type);

        }

        // When nothing was buffered, no road row is created and this returns false.
        return record();
    }

    public void cancel(int road_id){

        DBRouteRecoder db = new DBRouteRecoder(context);
        db.delete(road_id);

    }

    /**
     * True once the stored route count reaches max, for example 10 routes with max 10.
     */
    public boolean isOutOfCount(int max){
        DBRouteRecoder db = new DBRouteRecoder(context);
        return db.getNames().size()>=max;
    }
}
