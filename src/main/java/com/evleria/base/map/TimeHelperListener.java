/*
 * Switches the map between day and night rendering by the clock, checked once a minute while
 * started. start registers a receiver for the system TIME_TICK broadcast and reloads the settings
 * through setTimerDayNight. On each tick the receiver compares the current time as HHMM with the
 * two stored start times, and it refreshes the map only when the night mode actually changes. stop
 * unregisters the receiver, and the m_StopTimer flag keeps registering and unregistering paired.
 */
package com.evleria.base.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.maplet.HelloMap;

import java.util.Date;

public class  TimeHelperListener{
	private Context context = null;
    private Handler handler = null;
    
    //自动切换时间日夜模式
    private boolean m_bDayNightAutoToggle = false;
    /**
     * Day and night start times as HHMM integers; both are -1 while automatic switching is off.
     */
    private int nResDay = -1;
    private int nResNight = -1;
    
    private HelloMap m_Map;

    
    private boolean m_StopTimer = true;

    public TimeHelperListener(Context con, Handler handler) {
        this.context = con;
        this.handler = handler;
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		public void onReceive(Context context, android.content.Intent intent) {
			if(m_bDayNightAutoToggle)
			{
				Date date = new Date();
				// Local time is packed as HHMM, e.g. 19:05 gives 1905, so it compares directly
				// with the stored start times.
				int nCtime = date.getHours() * 100 + date.getMinutes();
				
				// The map is fetched on the first tick and cached for later ticks.
				if(m_Map==null)
				{
				   m_Map = NaviManager.getInstance().getMap();
				}
				
				// Here night spans midnight: with day 700 and night 1900, 2230 and 0300 are night
				// and 1200 is day. Equal start times also land here, and then every minute counts
				// as night.
				if(nResNight >= nResDay)
				{
					if(nCtime >= nResNight || nCtime < nResDay)
					{
						if(!m_Map.isNightMode())
						{
							m_Map.setNightMode(true);
							m_Map.refresh();
						}	
					}
					else
					{
						if(m_Map.isNightMode())
						{
							m_Map.setNightMode(false);
							m_Map.refresh();
						}	
					}
				}
				else
				{
					// Here night lies within one day: with night 100 and day 600, 0300 is night
					// and 0700 is day.
					if(nCtime >= nResNight && nCtime < nResDay)
					{
						if(!m_Map.isNightMode())
						{
							m_Map.setNightMode(true);
							m_Map.refresh();
						}	
					}
					else
					{
						if(m_Map.isNightMode())
						{
							m_Map.setNightMode(false);
							m_Map.refresh();
						}	
					}
				}
			}
        }
    };
    
    public void setTimerDayNight()
    {
    	EnaviAplication m_App = ((EnaviAplication) context.getApplicationContext());
    	// 设置项 8: 日夜模式切换方式，值为 2 表示按时间自动切换
    	int nDayNightAutoToggle = (Integer) m_App.getIntSettings().get(8);
    	m_bDayNightAutoToggle = nDayNightAutoToggle == 2;
    	if(m_bDayNightAutoToggle)
    	{
    	   // 设置项 19/20: 白天与夜间的开始时间（HHMM）
    	   nResDay = (Integer) m_App.getIntSettings().get(19);
		   nResNight = (Integer) m_App.getIntSettings().get(20);
    	}
    	else
    	{
    		nResDay = -1;
    		nResNight = -1;
    	}
    }
    public void start() {
        // The flag stops the receiver being registered twice, but settings are reloaded on every
        // call so that changed values take effect.
        if(m_StopTimer)
        {
        	m_StopTimer = false;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_TICK");
            context.registerReceiver(locationReceiver, filter);
        }
        setTimerDayNight();

    }

    public void stop() {
        // Unregistering a receiver that is not registered throws an exception, hence the guard.
        if(m_StopTimer == false)
        {
        	m_StopTimer = true;
            context.unregisterReceiver(locationReceiver);
        }
    }
}
