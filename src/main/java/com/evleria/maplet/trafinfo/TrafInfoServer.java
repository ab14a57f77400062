package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;

import com.evleria.maplet.HelloMap;

public class TrafInfoServer {
	
    static{
        try{
        	// Only one library is loaded, chosen by HelloMap.isUserLib(); every native method here
        	// binds to it.
        	if(!HelloMap.isUserLib()){
                System.loadLibrary("t2");
        	}else{
        	    System.loadLibrary("t2_u");
        	}
        }
        catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * 
     * @param CenLon: 中心点经度
     * @param CenLat: 中心点纬度
     * @param nWidth: 图片宽度
     * @param nHeight: 图片高度
     * @param nZoom: 地图的比例尺(map index)
     * @param nTWheel: 底图时间偏差值：往前为负值，往后为正值
     * @param tarffbg: 返回的图片。将该图片与底图合并，便为最终的带有路况信息的图片
     */
    public static synchronized native int
    getTrafImage(int CenLon, int CenLat,
                 int nWidth, int nHeight, int nZoom, int nTWheel,
                 Bitmap tarffbg);
    
	public static native void putdata(int i,int j,int k,int l);
	public static native void updateTrafInfo();
	public static native void loadData(byte[] data,int length);
    /**
     * clean and getTrafImage are static synchronized, so they never run at the same time.
     */
    public static native synchronized void clean();
    public static native String getTrafinfoEngineVersion();
                  
}
