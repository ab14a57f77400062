/*
 * Network helpers for navigation data: getInputStream wraps getInputStreamNet with flow-count
 * records when route search is enabled, and getByteData reads that stream into a byte array.
 */
package com.evleria.navi.VNaviThread;

import com.evleria.NaviManager;
import com.evleria.base.FeatureFlags;

import java.io.InputStream;

import org.apache.http.client.HttpClient;

public class VNaviNetTools {
	private  HttpClient m_oHttpClient = null;
    private static final int TIMEOUT = 15*1000;
    public byte[] getByteData(String strUrl){
		byte[] data = null;
		try {
			InputStream inputstream = this.getInputStream(strUrl);
			// The array is sized from available() and filled by a single read; any exception makes
			// the method return null.
			int i = inputstream.available();  
			data = new byte[i];
			inputstream.read(data); 
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
    	return data;		
	}
    public void clearData()
    {
    	
    }
    public InputStream getInputStreamNet(String strUrl)
    {
		return null;
    }
    
    
    public InputStream getInputStream(String strUrl)
    {
        if(FeatureFlags.isRouteSearchEnabled())
        {
        	//通信记录
        	NaviManager.getInstance().getFlowCount().addRecord(strUrl, false, true);
        }
        
        InputStream inputstream = getInputStreamNet(strUrl);
        
        if(FeatureFlags.isRouteSearchEnabled())
        {
        	NaviManager.getInstance().getFlowCount().finishRecord(strUrl);
        }
        return inputstream;
    }
    
    public static InputStream getInputStream_URLConn(String urlStr) 
    {
    	return null;
    }
}
