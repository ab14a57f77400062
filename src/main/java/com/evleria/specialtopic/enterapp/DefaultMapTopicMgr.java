/*
 * Owns the default map topic as a process-wide singleton. startLoad runs AsyncDefaultMapTopicTask,
 * whose result comes back through setDefaultMapTopicObj and defaultMapShowTopic. Showing turns
 * each topic in the layer's tiles into a PoiBase in mTopicPois, picks the marker drawable, and
 * registers this object as a map status listener for type 4. onMapStatusChanged then shows the
 * POIs at zoom 7 and below and removes them above. bShowing records whether the map is showing
 * them, and bClear, set by clearMap, makes isShowValid false.
 */
package com.evleria.specialtopic.enterapp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.mapex.MapController;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.MapTileMgr;
import com.evleria.specialtopic.layer.Layer;
import com.evleria.specialtopic.layer.Tile;
import com.evleria.specialtopic.layer.Topic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultMapTopicMgr implements MapController.MapStatusListener{
    private static DefaultMapTopicMgr instance = null;
    private AsyncDefaultMapTopicTask mDefaultMapTopicTask = null;
    private DefaultMapTopicObj mDefaultMapTopicObj = null;
    /**
     * Only clearMap sets this, and nothing in this class sets it back to false.
     */
    private boolean bClear = false;
    private ArrayList<PoiBase> mTopicPois = null;  //圖上的话题点
    private Drawable drawable = null;
    /**
     * Guards the map calls, so layer POIs are shown or cleared only when this state actually
     * changes.
     */
    private boolean bShowing = false;
    
    public DefaultMapTopicMgr(){
        mTopicPois = new ArrayList<PoiBase>();
    }
    
    public static DefaultMapTopicMgr getInstance(){
        if(instance == null){
            instance = new DefaultMapTopicMgr();
        }
        return instance;
    }
    
    public void startLoad(Context context){
        // A running task is cancelled first, so its onPostExecute never runs and cannot overwrite
        // the newer result; each call makes a new cached thread pool.
        stopLoad();
        ExecutorService service = Executors.newCachedThreadPool();
        mDefaultMapTopicTask = new AsyncDefaultMapTopicTask(context);
        mDefaultMapTopicTask.executeOnExecutor(service,new Void[0]);
    }
    
    public void stopLoad(){
        if(mDefaultMapTopicTask != null){
            mDefaultMapTopicTask.cancel(true);
            mDefaultMapTopicTask = null;
        }
    }
    
    public void setDefaultMapTopicObj(DefaultMapTopicObj object){
        this.mDefaultMapTopicObj = object;
    }
    
    public DefaultMapTopicObj getDefaultMapTopicObj(){
        return this.mDefaultMapTopicObj;
    }
    
    public boolean isClear(){
        return this.bClear;
    }
    
    public void clearMap(){
        this.bClear = true;
        defaultMapClearTopic();
    }
    
    /**
     * Loading stops first so that a late result cannot refill the data after it is cleared.
     * mTopicPois is emptied, not dropped: the singleton outlives the map screen, and a remade map
     * screen reads it again.
     */
    public void destoryData(){
        stopLoad();
        
        clearMap();
        if(mTopicPois != null){
            mTopicPois.clear();
        }
        if(mDefaultMapTopicObj != null){
            mDefaultMapTopicObj = null;
        }
    }
    
    /**
     * Returns without change when there is no valid object. POIs are appended to mTopicPois
     * without clearing it first; defaultMapClearTopic is what empties it.
     */
    public void defaultMapShowTopic(){
        if(mDefaultMapTopicObj == null){
        	return;
        	
        }
        if(!mDefaultMapTopicObj.isValid()){
        	return;
        }
        
        		// Bounds run from (-w/2, -h) to (w/2, 0), so the icon's bottom center sits on the
        		// point: a 40 by 60 icon gets (-20, -60, 20, 0).
        		if(mDefaultMapTopicObj.getIcon() != null)
        		{
        		   drawable = new BitmapDrawable(mDefaultMapTopicObj.getIcon());
        		   //设置图片的边界、位置
                   drawable.setBounds(-mDefaultMapTopicObj.getIcon().getWidth()/2, -mDefaultMapTopicObj.getIcon().getHeight(), mDefaultMapTopicObj.getIcon().getWidth()/2, 0);
        		}else{
        			
        			drawable = (Drawable)NaviManager.getInstance().getContext().getResources().getDrawable(R.drawable.ui_map_poi_add_trends);
        			drawable.setBounds(-drawable.getIntrinsicWidth()/2, -drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth()/2, 0);
        		}
        
        Layer layer = mDefaultMapTopicObj.getmLayer();
        if(layer != null && layer.mTileMap != null && layer.mTileMap.size() > 0){
              
        Iterator<Map.Entry<String, Tile>> iter = layer.mTileMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Tile> entry = (Map.Entry<String, Tile>) iter.next();
            Object objtile = entry.getValue();
            if(objtile != null){
                Tile tile = (Tile) objtile;
                Iterator<Topic> topicit = tile.mTopicList.iterator();
                while (topicit.hasNext()) {
        
                    Topic objtopic = topicit.next();
                    MapTileMgr mapTile = new MapTileMgr();
                   // Topic coordinates are world pixels at level 20. They become degrees and then
                   // degrees times 3,600,000, the unit of the PoiBase x and y that getTopicPoi and
                   // isTopicPoi compare.
                   Location location = mapTile.PixelsToLatLongN(objtopic.mX, objtopic.mY, 20);
                   
                   int x = (int)(location.getLongitude() * 3600000);
                   int y = (int)(location.getLatitude() * 3600000);
                    
            		  PoiBase mPoi = new PoiBase(objtopic.mTitle, objtopic.mAddress, objtopic.mTel, x,y,objtopic.id,objtopic.mPoiId,
                                               mDefaultMapTopicObj.getIcon(), mDefaultMapTopicObj.getPoitype(), mDefaultMapTopicObj.getActname(), objtopic.mContent, mDefaultMapTopicObj.getWapurl());
                    
            		  getmTopicPois().add(mPoi);  
                }
            }
            
          
        }
        }
        
        // Registration happens even when the layer has no tiles. This method shows nothing itself;
        // the POIs appear on the next type 4 status change at zoom 7 or below.
        NaviManager.getInstance().getMap().getController().addStatusListener(this, 4);

    }
    
    /**
     * Empties the POI list, removes the POIs from the map only if they are shown, and unregisters
     * the listener; the stored topic object and bClear are left as they are.
     */
    public void defaultMapClearTopic(){
        if(mTopicPois != null){
            mTopicPois.clear();
        }
        if(bShowing){
            NaviManager.getInstance().getMapInfo().clearLayerPois();
            bShowing = false;
        }
        NaviManager.getInstance().getMap().getController().removeStatusListener(this, 4);
    }
    
    public ArrayList<PoiBase> getmTopicPois()
    {
        return mTopicPois;
    }
    
    /**
     * Matches on exact coordinates. Returns the argument itself when there is no match, also a
     * null one: panel message 9 reads a last POI that a first favourite has cleared.
     */
    public PoiBase getTopicPoi(PoiBase poiBase){
        for (PoiBase base : getmTopicPois())
        {
            if(poiBase != null && base.x == poiBase.x && base.y == poiBase.y){
                return base;
            }
        }
        return poiBase;
    }
    
    /**
     * Matches on exact coordinates; poiBase is read only when the list is non-empty, and then it
     * must not be null.
     */
    public boolean isTopicPoi(PoiBase poiBase){
        for (PoiBase base : getmTopicPois())
        {
            if(base.x == poiBase.x && base.y == poiBase.y){
                return true;
            }
        }
        return false;
    }
    
    public void setmTopicPois(ArrayList<PoiBase> mTopicPois)
    {
        this.mTopicPois = mTopicPois;
    }
    
    public Drawable getDefaultTopicDrawable(){
    	
    	return drawable;
    }
    
    /**
     * Differs from isValueValid only in returning false after clearMap.
     */
    public boolean isShowValid(){
        if(isClear()){
            return false;
        }
        if(mDefaultMapTopicObj == null){
            return false;
        }
        if(!mDefaultMapTopicObj.isValid()){
            return false;
        }
        return true;
    }
    
    public boolean isValueValid(){
    	if(mDefaultMapTopicObj == null){
            return false;
        }
        if(!mDefaultMapTopicObj.isValid()){
            return false;
        }
        return true;
    }

    @Override
    public void onMapStatusChanged(int statusType, int statusValue)
    {
        switch (statusType)
        {
        case 4:
        {
            //缩放等级
            
            if(NaviManager.getInstance().getMap().getZoom() > 7){
               if(bShowing){
                   NaviManager.getInstance().getMapInfo().clearLayerPois();
                   bShowing = false;
               }
            }else{
                if(!bShowing){
                    NaviManager.getInstance().getMapInfo().showLayerPois(getmTopicPois(), drawable);
                    bShowing = true;
                }
            }
            break;
        }
        
        default:
        {
            break;
        }
        }
    }
    
}
