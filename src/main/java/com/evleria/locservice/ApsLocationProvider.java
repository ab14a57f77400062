/*
 * Gives a single, lazily created wrapper around the AMap APS location client that returns android
 * Location objects. init fetches the client from Factory, turns on its cache and sets the auth
 * string. getLocation converts the client's AmapLoc into a Location with provider "aps". destroy
 * releases the client, after which getLocation returns null until init runs again.
 */
package com.evleria.locservice;

import android.content.Context;
import android.location.Location;

import com.autonavi.aps.amapapi.AmapLoc;
import com.autonavi.aps.amapapi.Factory;
import com.autonavi.aps.amapapi.IAPS;
import com.evleria.NaviManager;

public class ApsLocationProvider 
{
    private static final String TAG = "ApsProvider";
    
    // 此处需要替换为分配的Appid
    private static final String APP_ID = "YOUR_APP_ID";
    //此处需要换真实的auth_key
    private static final String AUTH_KEY = "YOUR_AUTH_KEY";
    
    private static ApsLocationProvider instance = null;
    private IAPS apsClient = null;
    
    private boolean enabled = true;
    
    private ApsLocationProvider(Context context)
    {
        init(context);
    }
    
    public void init(Context context)
    {
        // A null context leaves apsClient null, so getLocation then always returns null.
        if(context != null)
        {
            apsClient = Factory.getInstance();
            if (apsClient != null)
            {
                apsClient.init(context);
                
                // 设置是否支持缓存，设置为true会使用缓存
                apsClient.setUseCache(true);
                // 认证串由应用ID、授权码和后缀以"##"连接而成
                apsClient.setAuth(APP_ID + "##" + AUTH_KEY + "##enavi");
            }
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static ApsLocationProvider getInstance(Context context)
    {
        if(null==instance)
        {
            instance = new ApsLocationProvider(context);
        }
        return instance;
    }

    public Location getLocation()
    {
        Location loc = null;

        try
        {
            if (apsClient != null)
            {
                AmapLoc amapLoc = apsClient.getLocation();
                
                // The time of each query attempt is recorded, even when no location comes back.
                NaviManager.getInstance().getAntReporter().recordLocationTime(System.currentTimeMillis());
                
                if (amapLoc != null)
                {
                        loc = new Location("aps");
                        loc.setLongitude(amapLoc.getLon());
                        loc.setLatitude(amapLoc.getLat());
                        loc.setAccuracy(amapLoc.getAccuracy());
                        // The time set is the moment of conversion.
                        loc.setTime(System.currentTimeMillis());
                        return loc;
                    }
            }
            // Any exception from the client also ends in a null result.
            loc = null;
        }
        catch(Exception ex)
        {
        }
       
        return loc;
    }

    public void destroy()
    {
        if (apsClient != null)
        {
            try
            {
                apsClient.destroy();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // With the client cleared, further getLocation and destroy calls do nothing; init can
            // create a new one.
            apsClient = null;
        }
    }
}
