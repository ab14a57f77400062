/*
 * Requests a bind value from the server for the current GPS map coordinate and passes it to the
 * data manager through VNBIndReNavi. Update reads the coordinate, builds the VNavi4Bind query URL
 * and starts a BindThread. The static isRun flag blocks another request until either the HTTP
 * response or a 3-second fallback clears it, and whichever comes first calls VNBIndReNavi, with
 * the server value or with 10.
 */
package com.evleria.navi.VNaviThread;

import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.dataprocessing.VNaviDataManager;
import com.evleria.navi.log.VLogInterface;
import com.evleria.navi.log.VNBindScLog;
import com.evleria.navi.pub.GemoPoint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VNaviBindThread{
	private String m_urlServer;
	/**
	 * Static, so every instance shares the manager set by the most recent constructor; the bind
	 * thread and isRun are shared the same way.
	 */
	private static VNaviDataManager m_Manager=null;
    private static BindThread m_BindThread;
	private   static boolean isRun=false;

    private int m_x=0; 
    private int m_y=0;
	
	public VNaviBindThread(VNaviDataManager phand,String urlServerIn)
	{
		m_Manager=phand;
		m_urlServer= urlServerIn;	
	}
	public void Update()
	{
		// Returns while a request is pending, so at most one bind is in flight across all
		// instances.
		if (isRun == true)
			return;
		if(m_BindThread!= null)
			m_BindThread=null;
		
		isRun=true;
		GemoPoint gpsPoint = m_Manager.getCurGPSMapCoordinate();
        m_x = gpsPoint.x;
        m_y = gpsPoint.y;
        
        StringBuilder sb = new StringBuilder();
        sb.append(m_urlServer);
        sb.append("/VNavi4Bind?X=");
        sb.append(gpsPoint.x);
        sb.append("&Y=");
        sb.append(gpsPoint.y);
        String strUrl = sb.toString();
			
		VLogInterface.getInterface().LogAdd("重新导航绑定链接："+strUrl);
        if(m_BindThread== null)
        {
             m_BindThread=new BindThread(strUrl);
        }
        m_BindThread.start();
	}

    class BindThread extends Thread {

        /**
         * A no-argument Handler binds to the Looper of the thread that constructs BindThread,
         * which is the caller of Update, so the fallback runnable runs there rather than on this
         * worker thread.
         */
        private Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Fallback after 3000 ms: if no response has cleared isRun yet, renavigate with
                // the default value 10.
                if(isRun==true)
                {
                     m_Manager.VNBIndReNavi(10);
                     isRun=false;
                }
            }
        };

        private long time;

        private String url;

        public BindThread(String strUrl) {
            url=strUrl;
        }

        @Override
        public void run()
        {
            // When flow counting is on, addRecord runs before the request and finishRecord runs
            // after it, even if the request threw.
            if (NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.NeedFlowCount))
            {
                NaviManager.getInstance().getFlowCount().addRecord(url, false, true);
            }
            try {
            	time = System.currentTimeMillis();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                
                String str = null;
                
                HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream in = conn.getInputStream();
                
                BufferedInputStream bis = new BufferedInputStream(in, 8192);
                byte[] buffer = new byte[8192];
                
                int totalCount = 0;
                int readCount = bis.read(buffer, 0, 8192);

                // Reads at most 8192 bytes in total; each read appends after the bytes already
                // held, and the loop stops at end of stream or when the remaining length reaches
                // 0.
                while (readCount > 0) {
                    totalCount += readCount;
                    readCount = bis.read(buffer, totalCount, 8192 - totalCount);
                }

                in.close();
                bis.close();
                
                // The whole buffer is decoded; unused trailing zero bytes become characters at or
                // below space, so trim removes them along with whitespace before quotes are
                // stripped.
                str = new String(buffer, 0, 8192, "UTF-8");
                str = str.trim().replaceAll("\"", "");
                    
                // Acts only if the fallback has not fired yet, and cancels it so renavigation
                // happens once.
                if (isRun == true) {
                    handler.removeCallbacks(runnable);
                    if (str.equals("error")) {
                        m_Manager.VNBIndReNavi(10);

                        VNBindScLog.LogAddNavi(VNBindScLog.getNaviNum() + ","
                                + (m_x / 3.6E06) + ","
                                + (m_y / 3.6E06) + "," + "," + ","
                                + "," + "," + "," + "," + ", error bind dist  10");
                        isRun = false;
                    } else {
                        int id = 10;
                        try {
                            // The reply is parsed as a double and truncated, so "35.7" gives 35;
                            // anything unparseable falls back to 10.
                            id = (int) Double.parseDouble(str);
                        } catch (Exception e) {
                            id = 10;
                        }
                        m_Manager.VNBIndReNavi(id);

                        VNBindScLog.LogAddNavi(VNBindScLog.getNaviNum() + ","
                                + (m_x / 3.6E06) + ","
                                + (m_y / 3.6E06) + "," + "," + "," + ","
                                + "," + "," + "," + ", 80 success ");
                        isRun = false;
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (NaviConfigInterface.getInterface().GetSQL_boolean(NaviConfigInterface.SQL.NeedFlowCount)) {
                NaviManager.getInstance().getFlowCount().finishRecord(url);
            }
        }
    }

}
