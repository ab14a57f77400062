/*
 * Gets a network-side location for the phone by sending its number, or its IMSI, to a location
 * server over HTTP GET and parsing the space-separated "key:value" reply. getLocalPhone supplies
 * an identifier only on a CDMA cell; on GSM or an unknown cell type it returns null, and no
 * request is made. parseResponse turns the reply into a map. getLocation builds a "cnet" Location
 * from Longitude and Latitude when RESID is "0", and otherwise returns null.
 */
package com.evleria.locservice;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.evleria.NaviManager;
import com.evleria.tools.DeviceInfo2;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.util.HashMap;
import java.util.Map;

public class CellLocationProvider
{
    private static final String TAG = "CNetProvider";
    
    private static CellLocationProvider instance = null;
    private Context context = null;
    
    private CellLocationProvider(Context context)
    {
        this.context = context;
    }
    
    /**
     * The context of the first call is kept for the life of the singleton and used for telephony
     * lookups.
     */
    public static CellLocationProvider getInstance(Context context)
    {
        if(null==instance)
        {
            instance = new CellLocationProvider(context);
        }
        return instance;
    }
    
    public Location getLocation()
    {
        Location loc = null;
        
        // A null identifier means no request is made and null is returned.
        String phoneNum = getLocalPhone();
        if(phoneNum!=null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(ServerUrls.getInstance().getLocationServer());
            sb.append("LocationServer/le?ReqInfo=TPID:");
            sb.append(phoneNum);
            // The %20 sequences are encoded spaces that separate the request fields in the ReqInfo
            // value.
            sb.append("%20UID:YOUR_UID%20UPWD:YOUR_PASSWORD%20LTYPE:0");
            
            String response = HttpHelper.getString(sb.toString());
            
            Map<String,String> map = parseResponse(response);
            
            //Response Example
            //Succeeded: RESID:0 TPNO:<number> Time:<date> <time> Longitude:<lon> Latitude:<lat> TimeUsed:<ms>
            //Failed: RESID:1 TPID:***********

            //Check the result successful or not
            if(map.get("RESID")!=null)
            {
                // The location time is recorded only on success.
                if(map.get("RESID").equals("0"))
                {
                    NaviManager.getInstance().getAntReporter().recordCellLocationTime(System.currentTimeMillis());
                    
                    loc = new Location("cnet");
                    // Both coordinates must be in the map here; parseDouble throws on a missing
                    // one, and nothing in this method catches it.
                    loc.setLongitude(Double.parseDouble(map.get("Longitude")));
                    loc.setLatitude(Double.parseDouble(map.get("Latitude")));
                    loc.setTime(System.currentTimeMillis());
                }
                else
                {
                    loc = null;
                }
            }
        }
        return loc;
    }
    
    private String getLocalPhone()
    {
        String phoneNum = null;
        
        if(context!=null)
        {
            TelephonyManager tm  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On GSM no identifier is produced, so no lookup happens.
            if(tm!=null && tm.getCellLocation()!=null && tm.getCellLocation() instanceof GsmCellLocation)
            {
                //GSM
                phoneNum = null;
            }
            else if(tm!=null && tm.getCellLocation()!=null && tm.getCellLocation() instanceof CdmaCellLocation)
            {
                //CDMA
                String line1Number = tm.getLine1Number();
                
                // Accepts only 11-digit numbers beginning 13, 15 or 18, such as "13812345678", and
                // excludes the one listed number; anything else falls back to the IMSI.
                if(line1Number!=null && line1Number.matches("^(13|15|18)\\d{9}$") && !line1Number.equals("18910000000"))
                {
                    phoneNum = line1Number;
                }
                else
                {
                    String imsi = DeviceInfo2.getImsi(context);
                    phoneNum = imsi;
                }
            }
        }
        
        return phoneNum;
    }
    
    private Map<String,String> parseResponse(String response)
    {
        //Response Example
        //Succeeded: RESID:0 TPNO:<number> Time:<date> <time> Longitude:<lon> Latitude:<lat> TimeUsed:<ms>
        //Failed: RESID:1 TPID:***********

        Map<String,String> map = new HashMap<String,String>();
        // A null reply gives an empty map, so RESID is absent and getLocation returns null.
        if(response!=null)
        {
            // Fields are read by position after splitting on spaces. For example, a token
            // "Longitude:116.3" gives "116.3".
            if(response.contains("RESID:0"))
            {
                String[] splits = response.split(" ");
                if(splits!=null && 0<splits.length)
                {
                    String[] resid = splits[0].split(":");
                    map.put("RESID", resid[1]);
                }
                if(splits!=null && 1<splits.length)
                {
                    String[] tpno = splits[1].split(":");
                    map.put("TPNO", tpno[1]);
                }
                if(splits!=null && 2<splits.length)
                {
                    String[] datetime = splits[2].split(":");
                    // The time of day follows a space and so lands in token 3, which is appended
                    // whole because it contains colons itself.
                    map.put("Time", datetime[1]+" "+splits[3]);
                }
                if(splits!=null && 4<splits.length)
                {
                    String[] longtitude = splits[4].split(":");
                    map.put("Longitude", longtitude[1]);
                }
                if(splits!=null && 5<splits.length)
                {
                    String[] latitude = splits[5].split(":");
                    map.put("Latitude", latitude[1]);
                }
                if(splits!=null && 6<splits.length)
                {
                    String[] timeUsed = splits[6].split(":");
                    map.put("TimeUsed", timeUsed[1]);
                }
            }
            else if(response.contains("RESID"))
            {
                String[] splits = response.split(" ");
                String[] resid = splits[0].split(":");
                map.put("RESID", resid[1]);
            }
        }
        
        return map;
    }
   
}
