/*
 * Holds a lazily created shared instance that opens the topic web page, either for the current map
 * center or for a page the caller supplies. It also keeps a list of single-layer points that can
 * be looked up by exact map coordinates.
 */
package com.evleria.specialtopic;

import android.content.Intent;

import com.evleria.base.BaseActivity;
import com.evleria.NaviManager;
import com.evleria.enavi.Act.WebViewForJX;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.specialtopic.layer.AloneLayerPoint;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;

public class SpecialtopicMgr{
    private String strMainUrl = null;
    private static SpecialtopicMgr instance = null;
    private ArrayList<AloneLayerPoint> mAloneLayerPoints = null;
    
    public SpecialtopicMgr(){
        mAloneLayerPoints = new ArrayList<AloneLayerPoint>();
        strMainUrl = ServerUrls.getInstance().getSpecialtopicChannelServer();
    }
    
    public static SpecialtopicMgr getInsance(){
        if(instance == null){
            instance = new SpecialtopicMgr();
        }
        return instance;
    }
    
    //精选
    public void getSpeciltopicWebDlg(BaseActivity context){
        Point2 center = new Point2();
        HelloMap map = NaviManager.getInstance().getMap();
        map.getCenter(center);
        GemoPoint gps1 = new GemoPoint(center);
        // Map center coordinates are degrees times 3,600,000; dividing turns them into decimal
        // degrees for the query string.
        String url = strMainUrl + "?x=" + gps1.x/3600000.0	+ "&y=" + gps1.y/3600000.0+"&div=ANDH040202";

        Intent intent = new Intent(context, WebViewForJX.class);
        intent.putExtra("url", url);
        intent.putExtra("topTitle", "精选");
        intent.putExtra("type", 1);
        context.startActivity(intent,false);
    }
    
    /**
     * Opens the same page screen as above, but with a URL and title from the caller and no map
     * position.
     */
    public void apiSpecialtopicWebDlg(BaseActivity context,String topTitle,String wapUrl){
        Intent intent = new Intent(context, WebViewForJX.class);
        intent.putExtra("url", wapUrl);
        intent.putExtra("topTitle", topTitle);
        intent.putExtra("type", 1);
        context.startActivity(intent,false);
    }
    
    public ArrayList<AloneLayerPoint> getmAloneLayerPoints()
    {
        return mAloneLayerPoints;
    }

    public void setmAloneLayerPoints(ArrayList<AloneLayerPoint> mAloneLayerPoints)
    {
        this.mAloneLayerPoints = mAloneLayerPoints;
    }
    
    /**
     * Appends to whichever list the setter installed last, so a list passed to
     * setmAloneLayerPoints is changed in place.
     */
    public void addAloneLayerPoint(AloneLayerPoint point){
        this.getmAloneLayerPoints().add(point);
    }
    
    /**
     * Returns the first point whose x and y equal the given ones exactly, or null when nothing
     * matches or the argument is null.
     */
    public AloneLayerPoint getAloneLayerPoint(Point2 mapPoint){
        AloneLayerPoint point = null;
        if(mapPoint != null){
            for (AloneLayerPoint aloneLayerPoint : mAloneLayerPoints){
                if(aloneLayerPoint.x == mapPoint.x && aloneLayerPoint.y == mapPoint.y){
                    return aloneLayerPoint;
                }
            }
        }
        return point;
    }
    
}
