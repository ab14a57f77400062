/*
 * Builds request keys by joining a fixed channel tag, the x and y of three points, two strings and
 * the current time with "|" separators, then hashing that text with the MD5 helper. getInterface
 * creates one shared ServerKey and the static MD5 helper the first time it runs. Every getKey
 * method calls that helper, so getInterface must run before any getKey call.
 */
package com.evleria.navi.net;

import com.evleria.navi.pub.GemoPoint;

public class ServerKey {
	
	static final String channel = "enavi_navi";
	
	// 密钥
	static final String key="";
	private static ServerKey server = null;
	private static MD5 m_MD5 = null;
	
	public ServerKey(){}
	
	public static ServerKey getInterface()
	{		
		if(server == null)
		{
			server = new ServerKey();
		}
		
		if(m_MD5 == null)
		{
			m_MD5 = new MD5();
		}
		return server;
	}
	
    /*
     * 编码
     */
    public String getKey(GemoPoint poi_stat ,GemoPoint poi_pass ,GemoPoint poi_end ,
    		String stat ,String end)
    {

		// All three points must be non-null or the method returns null without hashing; a null
		// stat or end is still appended, as the text "null".
		if((poi_stat != null)&&(poi_pass != null)&&(poi_end != null))
		{
	        StringBuffer sb = new StringBuffer();
	        sb.append(channel);
	        sb.append("|");//分割符。
	        sb.append(poi_stat.x);
	        sb.append("|");
	        sb.append(poi_stat.y);
	        sb.append("|");
	        sb.append(poi_pass.x);
	        sb.append("|");
	        sb.append(poi_pass.y);
	        sb.append("|");
	        sb.append(poi_end.x);
	        sb.append("|");
	        sb.append(poi_end.y);
	        sb.append("|");
	        sb.append(stat);
	        sb.append("|");
	        sb.append(end);
	        // The doubled separator and the millisecond clock come last, so two calls with
	        // identical inputs produce different hashes unless they fall in the same millisecond.
	        sb.append("||");
	        sb.append(System.currentTimeMillis());
	
	        return m_MD5.getMD5ofStr(sb.toString());
		}
		
		return null;
    }
    
    /*
     * 路书编码
     */
    public String getKey(GemoPoint poi_stat ,GemoPoint poi_pass ,GemoPoint poi_end ,
    		String stat ,String end ,String type)
    {

		// The type argument is not used, so the hashed text is built exactly as in the
		// five-argument getKey.
		if((poi_stat != null)&&(poi_pass != null)&&(poi_end != null))
		{
	        StringBuffer sb = new StringBuffer();
	        sb.append(channel);
	        sb.append("|");//分割符。
	        sb.append(poi_stat.x);
	        sb.append("|");
	        sb.append(poi_stat.y);
	        sb.append("|");
	        sb.append(poi_pass.x);
	        sb.append("|");
	        sb.append(poi_pass.y);
	        sb.append("|");
	        sb.append(poi_end.x);
	        sb.append("|");
	        sb.append(poi_end.y);
	        sb.append("|");
	        sb.append(stat);
	        sb.append("|");
	        sb.append(end);
	        sb.append("||");
	        sb.append(System.currentTimeMillis());
	
	        return m_MD5.getMD5ofStr(sb.toString());
		}
		
		return null;
    }

    /**
     * Hashes data as given, with no channel tag, separators or timestamp added.
     */
    public String getKey(String data)
    {
    	return m_MD5.getMD5ofStr(data);
    }
}
