/*
 * Preloads map mesh data around the current position in the background. start posts a delayed
 * start message, and the handler then loads the engine if needed and registers with the shared
 * server as a data observer. It then runs a repeating check: while the server is idle, it seeds
 * one request per layer near the position. It also moves each previously sent request to a nearby
 * mesh that has not been downloaded, and submits the ten cheapest. stop removes pending messages
 * and posts a stop that unregisters the observer and empties both lists.
 */
package com.evleria.maplet.maper3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evleria.m3d.M3DEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * M3D预加载类
 */
public class PreLoader implements Maper3Server.DataObserver{

	/**
	 * One area to fetch for a layer: a mesh center, the cell step in each direction, the layer's
	 * dlp from the server, and the scaled distance to the current position used for ordering.
	 */
	private static class PreloadRequest{
		int layerid;
		int dlp;
		int centerlon;
		int centerlat;
		int deltalon;
		int deltalat;
		float dist;
	}
	
  private static final int MSG_CHECK=0;
  private static final int MSG_START=1;
  private static final int MSG_STOP=2;
	
  private Context context;
  private Maper3Server mMaper3Server;
	private String datadir;
	private String servurl;
	private boolean stop = true;
	private int curPosLon=0;
	private int curPosLat=0;
	private int mTimeInterval=15000;
	/**
	 * Pending candidates; null means not built yet, so the next check rebuilds it from the
	 * server's layer list.
	 */
	private List<PreloadRequest> reqList=null;
	/**
	 * Requests submitted in the last check; each one seeds a neighbor search on the next check.
	 */
	private List<PreloadRequest> lastRequest=new ArrayList<PreloadRequest>();

  public PreLoader(Context context) {
    this.context = context;
  }
  
  private void clearMsgs(){
    handler.removeMessages(MSG_START);
    handler.removeMessages(MSG_STOP);
    handler.removeMessages(MSG_CHECK);
  }
  
  public synchronized void start() {
  	stop = false;
  	
  	SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
  	datadir=settings.getString("maper3datadir", context.getFilesDir().getAbsolutePath()+"/");
  	servurl=settings.getString("maper3servurl", "");
  	
    clearMsgs();
    // Queued messages are removed first so only the newest command's sequence runs; the start
    // itself waits five seconds.
    handler.sendEmptyMessageDelayed(MSG_START, 5*1000);
  }
  public synchronized void stop() {
  	stop = true;
  	
    clearMsgs();
    handler.sendEmptyMessage(MSG_STOP);
  }
  public synchronized boolean isRunning() {
    return !stop;
  }
  
  public void setPosition(int lon,int lat){
  	curPosLon=lon;
  	curPosLat=lat;
  }
  
  public void onZoomConfChanged() {
	}
	public void onLayerConfChanged() {
    // Dropping reqList makes initReqList rebuild it from the new layer list, and clearing
    // lastRequest keeps old seeds from being advanced.
    if (!stop){
	  	if (reqList!=null){
	  		reqList.clear();
	  		reqList=null;
	  	}
	  	lastRequest.clear();
    }
	}
	public void onThemeDataChanged() {
	}

  private Handler handler = new Handler(){
    public void handleMessage(Message msg) {
      switch (msg.what){
      case MSG_CHECK:
      	// If the layer list is unavailable or the server is busy, nothing is sent, but the check
      	// is still rescheduled below.
      	if (initReqList() && mMaper3Server.isIdle()){
      		while (lastRequest.size()!=0){
      			PreloadRequest pre=lastRequest.remove(0);
      			// The seed is updated in place; null means it lies more than 40000 distance units
      			// away and is dropped.
      			pre=getClosestUndownNeighbor(pre);
      			if (pre!=null)
      				reqList.add(pre);
      		}
      		Collections.sort(reqList, new Comparator<PreloadRequest>() {
      	    public int compare(PreloadRequest req1, PreloadRequest req2) {
      	      // Cost is distance times (10 - dlp), truncated to int: dist 120 with dlp 2 gives 960
      	      // and dist 300 with dlp 8 gives 600, so the second sorts first; gaps under 1 compare
      	      // equal.
      	      return (int)(req1.dist*(10-req1.dlp)-req2.dist*(10-req2.dlp));
      	    }});
      		final int reqCount=10;
      		// Six ints per request, in the order set below; if fewer than ten are pending, the
      		// trailing groups stay zero.
      		int[] req=new int[reqCount*6];
      		for (int i=0;i<reqCount && reqList.size()>0;i++){
      			PreloadRequest pre=reqList.remove(0);
      			lastRequest.add(pre);
      			req[i*6+0]=pre.layerid;
      			req[i*6+1]=pre.dlp;
      			req[i*6+2]=pre.centerlon;
      			req[i*6+3]=pre.centerlat;
      			req[i*6+4]=pre.deltalon;
      			req[i*6+5]=pre.deltalat;
      		}
    			mMaper3Server.addRequest(req);
      	}
      	handler.removeMessages(MSG_CHECK);
      	handler.sendEmptyMessageDelayed(MSG_CHECK,mTimeInterval);
        break;
      case MSG_START:
      	int loadStat=M3DEngine.getLoadStat();
      	Log.i("PreLoader", "M3DEngine LoadStat:"+loadStat);
      	// 0: engine not loaded yet
      	if (loadStat==0)
      		M3DEngine.load(datadir);
        
      	mMaper3Server=Maper3Server.getInstance(datadir,servurl,context, null, null);
      	// The first check follows five seconds after registration.
      	mMaper3Server.registerDataObserver(PreLoader.this);
      	handler.removeMessages(MSG_CHECK);
      	handler.sendEmptyMessageDelayed(MSG_CHECK,5000);
        break;
      case MSG_STOP:
      	if (mMaper3Server!=null)
      		mMaper3Server.unregisterDataObserver(PreLoader.this);
      	if (reqList!=null){
      		reqList.clear();
      		reqList=null;
      	}
      	lastRequest.clear();
        break;
      }
    };
    private PreloadRequest getClosestUndownNeighbor(PreloadRequest req){
    	boolean found=false;
    	int centerlon=0;
    	int centerlat=0;
    	// Starts larger than any reachable distance, so the first undownloaded neighbor always
    	// replaces it.
    	double dist=20000000000000.0;
    	for (int k=-1;k<=1;k++)
    		for (int h=-1;h<=1;h++){
    			if (k==0 && h==0)
    				continue;
    			// k and h cover the eight cells around the seed, one step of deltalon or deltalat
    			// in each direction.
    			int lon=req.centerlon+req.deltalon*k;
    			int lat=req.centerlat+req.deltalat*h;
    			// mesh stat 1: mesh not downloaded yet
    			if (1==M3DEngine.getMeshStat(req.layerid, lon, lat)){
		    		// The integer division by 100 happens before the float conversion, so an
		    		// offset of 250 yields 2.
		    		float dlon=(lon-curPosLon)/100;
		    		float dlat=(lat-curPosLat)/100;
		    		double d=Math.sqrt(dlon*dlon+dlat*dlat);
		    		if (d<dist){
		    			dist=d;
		    			found=true;
		    			centerlon=lon;
		    			centerlat=lat;
		    		}
    			}
    		}
    	// With no undownloaded neighbor, a random walk from the seed moves one cell per step until
    	// the mesh stat is 1 or 0.
    	if (!found){
    		centerlon=req.centerlon;
    		centerlat=req.centerlat;
    		int[] lonlatIndex=null;
    		int meshStat=M3DEngine.getMeshStat(req.layerid, centerlon, centerlat);
    		// random walk until a missing (1) or disabled (0) mesh is hit
    		for (;1!=meshStat && meshStat!=0;meshStat=M3DEngine.getMeshStat(req.layerid, centerlon, centerlat)){
    			if (lonlatIndex==null)
    				lonlatIndex=getLonLatIndex();
    			centerlon+=req.deltalon*lonlatIndex[0];
    			centerlat+=req.deltalat*lonlatIndex[1];
    		}
    	}
    	
    	req.centerlon = centerlon;
    	req.centerlat = centerlat;
  		float dlon=(req.centerlon-curPosLon)/100;
  		float dlat=(req.centerlat-curPosLat)/100;
  		req.dist=(float)Math.sqrt(dlon*dlon+dlat*dlat);
  		
  		return req.dist>40000?null:req;
    }
    // Builds reqList once, with one seed per layer whose mesh width is nonzero, starting from the
    // cell holding the current position; returns false only while the server has no layer list.
    private boolean initReqList(){
    	if (reqList!=null)
    		return true;
    	// Entries are read as pairs, layer id then dlp, so the list needs an even length.
    	List<Integer> layeridList=mMaper3Server.getLayerIDList();
    	if (layeridList==null)
    		return false;
    	reqList=new ArrayList<PreloadRequest>();
    	for (int i=0;i<layeridList.size();i+=2){
    		int layerid=layeridList.get(i);
    		int dlp=layeridList.get(i+1);
    		PreloadRequest req=new PreloadRequest();
    		req.dlp=dlp;
    		req.layerid=layerid;
    		int meshWidth=M3DEngine.getMeshWidth(layerid);
    		if (meshWidth==0){
    			continue;
    		}
    		// Snaps the position to its cell center: with meshWidth 1000, a longitude of 2300
    		// gives 648002*1000+500-648000000 = 2500, and -300 gives -500. The offset keeps
    		// negative positions in their own cell.
    		req.centerlon=(curPosLon+648000000)/meshWidth*meshWidth+meshWidth/2-648000000;
    		req.centerlat=(curPosLat+324000000)/meshWidth*meshWidth+meshWidth/2-324000000;
    		req.deltalon=meshWidth;
    		req.deltalat=meshWidth;
    		int[] lonlatIndex=null;
    		int meshStat=M3DEngine.getMeshStat(req.layerid, req.centerlon, req.centerlat);
    		// random walk until a missing (1) or disabled (0) mesh is hit
    		for (;1!=meshStat && meshStat!=0;meshStat=M3DEngine.getMeshStat(req.layerid, req.centerlon, req.centerlat)){
    			if (lonlatIndex==null)
    				lonlatIndex=getLonLatIndex();
    			req.centerlon+=req.deltalon*lonlatIndex[0];
    			req.centerlat+=req.deltalat*lonlatIndex[1];
    		}
    		
    		float dlon=(req.centerlon-curPosLon)/100;
    		float dlat=(req.centerlat-curPosLat)/100;
    		req.dist=(float)Math.sqrt(dlon*dlon+dlat*dlat);
    		reqList.add(req);
    	}
    	return true;
    }
    // lonIndex is 1, 0 or -1 with about a third chance each; when it is 0, latIndex is forced to
    // ±1, so a step is never (0,0) and the walk always moves.
    private int[] getLonLatIndex(){
    	int[] res=new int[2];
  		int lonIndex=0;
  		int latIndex=0;
  		double rand=Math.random();
  		if (rand<0.33)
  			lonIndex=1;
  		else if (rand>0.66)
  			lonIndex=-1;

  		rand=Math.random();
  		if (lonIndex==0){
  			if (rand>0.5)
  				latIndex=1;
  			else latIndex=-1;
  		}else{
  			if (rand>0.66)
  				latIndex=1;
  			else if (rand<0.33)
  				latIndex=-1;
  		}
  		res[0]=lonIndex;
  		res[1]=latIndex;
  		return res;
    }

  };
}
