/*
 * Converts an Android Location into integer map coordinates and forwards license checks to the gc
 * native library, using a plain degree scaling when that library fails to load. The static
 * initializer sets libLoaded once, toGeoPoint and checkLicense branch on it, and GetGPSRes copies
 * toGeoPoint's result into a MapCoordinate.
 */
package com.evleria.gisencoder;

import android.location.Location;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.Point2;

public class gisencoder 
{
	final int valueZero;
	final int valueOne;
	final int valueTwo;
	final int valueThree;

	/**
	 * One-element buffers that getLL writes into and toGeoPoint reads at index valueZero; every
	 * call on the instance shares them, which is why toGeoPoint is synchronized.
	 */
	int[] xOut = null;
	int[] yOut = null;

	public gisencoder()
	{
		valueZero = 0;
		valueOne = 1;
		valueTwo = 2;
		valueThree = 3;
		xOut = new int[1];
		yOut = new int[1];
	}

	/**
	 * Stays true only if loading gc succeeds; either error caught below sends toGeoPoint to its
	 * fallback and makes checkLicense return false.
	 */
	static boolean libLoaded = true;
	
    static {
    	try
    	{
    		System.loadLibrary("gc");
    	}
    	catch(UnsatisfiedLinkError e)
    	{
    		libLoaded = false;
    	}
    	catch(SecurityException e)
    	{
    		libLoaded = false;
    	}
    }

    public synchronized Point2 toGeoPoint(Location l, Point2 prev_point)
    {
    	long j = 0;
    	Point2 geoPoint;
    	double longitude = l.getLongitude();
		double latitude = l.getLatitude();
		double altitude = l.getAltitude();
    	if(libLoaded)
    	{
    		// GPS time relative to the encoder's time origin, split into weeks and milliseconds within the week
    		j = l.getTime() - -1862779904L;
	    	// Degrees become arc-seconds times 1024, so 116.0 degrees passes 427622400; 604800000
	    	// is the number of milliseconds in a week.
	    	getLL((int)(3600.0 * longitude * 1024.0), 
	    			(int)(3600.0 * latitude * 1024.0), 
	    			(int)altitude, 
	    			(int)(j / 604800000L), 
	    			(int)(j % 604800000L), xOut, yOut);
	    	// The cast truncates after dividing by 1.024.
	    	int  nX = (int)(xOut[valueZero] / 1.024);
	    	int  nY = (int)(yOut[valueZero] / 1.024);
	    	geoPoint = new Point2(nX, nY);
    	}
    	else
    	{
	    	// Here altitude and time are ignored; 116.0 degrees becomes 417600000.
	    	geoPoint = new Point2((int)(longitude * 3.6E06), 
	    			(int)(3.6E06 * latitude));
    	}
    	return geoPoint;
    }


    /**
     * toGeoPoint as a map coordinate, written into res when one is given.
     */
    public MapCoordinate GetGPSRes(Location l, MapCoordinate res)
    {
    	Point2 p = toGeoPoint(l, null);
    	if (res == null)
    		res = new MapCoordinate();
    	res.x = p.x;
    	res.y = p.y;
    	return res;
    }
    
    /**
     * 
     * @return 返回true为校验权限成功，返回false为校验权限失败
     */
	public boolean checkLicense(String strUser, String strKey)
	{
		boolean ret = false;
		
		if( libLoaded )
		{
			if( strUser == null || strUser.length() < 1 )
			{
				return ret;
			}

			if( strKey == null || strKey.length() < 1 )
			{
				return ret;
			}
			

			int nCheckRet = CheckLicenseInfoEx(strUser.getBytes(), strKey.getBytes());
			System.out.println("F: gisencoder.CheckLicense, res="+nCheckRet);
			// Only a native result of 0 gives true; a null or empty user or key returns false
			// before the native call.
			switch(nCheckRet)
			{
				case 0: ret = true; break;
			}
		}
		return ret;
	}
		
	private native int getLL(int iLong, int iLat, int iAlt, int sWeek, int iTicks,  int[] xout, int[] yout);

	
	// @ret: 0 - license is valid
	private native int CheckLicenseInfoEx(byte[] strUser, byte[] strPass);

}
