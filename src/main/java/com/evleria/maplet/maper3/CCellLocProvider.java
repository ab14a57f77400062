/*
 * Cell-based position provider for CDMA phones. getLocation sends the subscriber id to a remote
 * location server over HTTP and parses its space-separated KEY:value reply. A RESID of 0 becomes a
 * Location with a computed speed; any other phone type, a failed request or a nonzero RESID yields
 * null. lastLocation keeps the previous fix so the next one can derive speed.
 */
package com.evleria.maplet.maper3;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class CCellLocProvider implements Locationer.LocationProvider 
{
	private final static String NAME = "EvleRia:CCell";
	private Context mContext;
	private Location lastLocation;
	private String imsi;
	private TelephonyManager telManager;
	
	public CCellLocProvider(Context context) 
	{
		mContext = context;
		telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service imsi stays null, and getLocation returns null before it is
		// used.
		if (telManager != null)
			imsi = telManager.getSubscriberId();
	}
	
	@Override
	public int getTime2Wait() 
	{
		return 60000;
	}

	@Override
	public Location getLocation()
	{
		Location location = null;
		if (telManager == null)
			return null;
		
		int nType = telManager.getPhoneType();
		if (nType == TelephonyManager.PHONE_TYPE_CDMA)
		{			
			StringBuffer sb = new StringBuffer();	
			sb.append("http://traffic.example/LocationServer/le?ReqInfo=");
			sb.append("TPID:").append(imsi);
			sb.append("%20UID:demo_user");
			sb.append("%20UPWD:YOUR_PASSWORD");
			sb.append("%20LTYPE:0");
			String result = getInput2(sb.toString());	
			Map<String, String> map = parseResult(result);
			if (map.get("RESID") == null)
			{			
				location = null;
			} else {
				if (map.get("RESID").equals("0"))	
				{
					location = new Location(NAME);
					location.setAltitude(0.0);
					location.setLongitude(Double.parseDouble(map.get("Longitude")));
					location.setLatitude(Double.parseDouble(map.get("Latitude")));
					location.setTime(System.currentTimeMillis());	
					// Speed is the straight-line distance in degrees, scaled by 9E07 and divided
					// by the milliseconds between fixes; for example 0.001 degrees over 60000 ms
					// gives 1.5.
					if (lastLocation != null)
					{
						double dlon = location.getLongitude() - lastLocation.getLongitude();
						double dlat =location.getLatitude() - lastLocation.getLatitude();
						double dist = Math.sqrt(dlon*dlon + dlat*dlat);
						long timeDiff = location.getTime() - lastLocation.getTime();
						location.setSpeed((float)(9E07*dist / timeDiff));
					}
					lastLocation = location;	
				}
				else
				{				
					location = null;
				}
			}
		}
		
		return location;
	}
	
	private Map<String, String> parseResult(String result)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (result != null)
		{
			if (result.contains("RESID:0"))
			{
				// Tokens are read by position: the Time value contains a space, so its second half
				// is the separate token value[3], and Longitude and Latitude sit at indexes 4 and
				// 5.
				String []value = result.split(" ");
				
				map.put("RESID", value[0].split(":")[1]);
				map.put("TPNO", value[1].split(":")[1]);
				map.put("Time", value[2].split(":")[1] + " " + value[3]);
				map.put("Longitude", value[4].split(":")[1]);
				map.put("Latitude", value[5].split(":")[1]);
				map.put("TimeUsed", value[6].split(":")[1]);
			} else if (result.contains("RESID")) {
				map.put("RESID", result.split(" ")[0].split(":")[1]);
			}
		}
		
		return map;
	}

	private String getInput2( String strUrl )
    {
        String strRet = null;
		InputStream is = null;

		try {					
			URL url = new URL(strUrl);
			try {
				URLConnection uc = url.openConnection();

				
				try {
					is = uc.getInputStream();
				} catch (SocketException e) {
					return strRet;
				}
			} catch (IOException e) {					
				return strRet;
			}
	       } catch (Exception e) {			
			return strRet;
		}

		// The reply is read into a growing array: whenever the bytes read reach its size it is
		// enlarged by 4096, so a reply of exactly 8192 bytes moves to a 12288-byte array.
		int nSize = 8192;
		BufferedInputStream bufis = new BufferedInputStream(is, nSize);
		
		int nCount = 0;
		int nRes = 0;
		byte []data = new byte[nSize];

		try {
			nRes = bufis.read(data, 0, nSize);
			while (nRes != -1)
			{
				nCount += nRes;
				if (nCount >= nSize)
				{
					nSize += 4096;
					byte []dataT = new byte[nSize];
					ByteBuffer.wrap(dataT).put(data, 0, nCount);
					data = dataT;
				}

				nRes = bufis.read(data, nCount, nSize-nCount);
			}

			is.close();
			bufis.close();		

			// The whole array is decoded, and trim drops the zero bytes left past the end of the
			// reply.
			strRet = data == null ? null : new String(data, 0, nSize, "UTF-8").trim();
		} catch (Exception e) {
		}

		return strRet;
    }
	
	@Override
	public String getName() 
	{
		return NAME;
	}

}
