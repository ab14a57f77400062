/*
 * Converts a named point with an AC value and integer lon/lat to and from an Android Bundle under
 * the keys name, AC, lon and lat.
 */
package com.evleria.navi.obj;

import android.os.Bundle;

public class POI
{   
    public String m_pName;
    public int m_nAC 			 =  0 ;
    public int m_pLonLatx 			 =  0 ;
    public int m_pLonLaty 			 =  0 ;
    
    public POI(Bundle Bun) 
    {
        m_pName = Bun.getString("name");
        // AC is optional in the bundle; when it is absent, m_nAC stays 0, which matches GetBundle
        // omitting AC unless it is positive.
        if (Bun.containsKey("AC")) 
        {
        	m_nAC = Bun.getInt("AC");
        }        
        m_pLonLatx = Bun.getInt("lon");
        m_pLonLaty = Bun.getInt("lat");
    }
    
    public POI( String  pName, int AC, int lon, int lat)
    {
        m_pName = pName;
        m_nAC = AC;
        m_pLonLatx = lon;
        m_pLonLaty = lat;
    }
    
    public Bundle GetBundle()
    {
        Bundle Bun = new Bundle();
        Bun.putString("name", m_pName);
        if(m_nAC > 0)
        {
            Bun.putInt("AC", m_nAC);
        }
        Bun.putInt("lon", m_pLonLatx);
        Bun.putInt("lat", m_pLonLaty);
        
        return Bun;
    }
}
