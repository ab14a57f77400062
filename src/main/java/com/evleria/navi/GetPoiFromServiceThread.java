/*
 * Fetches one place from the server through Tool.getInput2 on a background thread. It parses
 * "$"-separated CN=, CX= and CY= fields into a PoiBase stored in MainInfo, then posts 5. Other
 * outcomes post codes to the handler: 103 on construction, 4 on completion, Stop or exception, 2
 * with 6 for a blank reply, 2 with 10 for null, 18 for error code 100100, and 2 with the parsed
 * code otherwise.
 */
package com.evleria.navi;

import android.os.Handler;
import android.os.Message;

import com.evleria.navi.obj.PoiBase;

import java.util.StringTokenizer;

public class GetPoiFromServiceThread extends Thread 
{
	private Handler handler;
	/**
	 * Cleared by Stop. While false, run posts no result messages, although an exception still
	 * posts 4.
	 */
	public boolean isShow = true;
    
	public void Stop()
	{
		isShow = false;
		Message message = handler.obtainMessage(4);
		handler.sendMessage(message);
	}
	
	public GetPoiFromServiceThread(Handler handler)
	{
		super();
		this.handler = handler;
        Message message = handler.obtainMessage(103);
        handler.sendMessage(message);
	}
	
    public void run() 
    {
    	try
    	{
    		boolean isSucess=false;
    		Tool t = new Tool();
        	String res = t.getInput2(Constant.domain_enavi_server + "telecomnavi/vipsv?ID=6&DV=1001");
    		if(isShow)
    		{
    			handler.sendEmptyMessage(4);
    			if(null!=res)
    			{
    				if(res.trim().equals(""))
    				{
	                    Message message = handler.obtainMessage(2, 6);
	        			handler.sendMessage(message);
    				}
					else
					{
						// Only a reply containing "$CN" is parsed as a place. Any other non-blank
						// reply is treated as an error.
						if (res != null && !res.equals("") && res.indexOf("$CN") > -1)
	    				{
	    					String poiName = null;
	    					int poiLon = 0;
	    					int poiLat = 0;
	    					StringTokenizer stk = new StringTokenizer(res, "$");
	    					while (stk.hasMoreTokens()) 
	    					{
	    						String tmp = stk.nextToken();
	    						// A field that is absent leaves the name null or the coordinate 0.
	    						if (tmp.startsWith("CN=")) 
	    						{
	    							poiName = tmp.substring(3);
	    						} else if (tmp.startsWith("CX=")) 
	    						{
	    							double dLon = Double.parseDouble(tmp.substring(3));
	    							// Degrees become integer thousandths of an arc second. For
	    							// example, 116.5 gives 116.5 × 3,600,000 = 419,400,000.
	    							poiLon = (int) (dLon * (3600.0 * 1000.0));
	    						} else if (tmp.startsWith("CY=")) 
	    						{
	    							double dLat = Double.parseDouble(tmp.substring(3));
	    							poiLat = (int) (dLat * (3600.0 * 1000.0));
	    						}
	    					}
	    					
	    					MainInfo.GetInstance().setPoiBase(new PoiBase(poiName, null, null, poiLon, poiLat));
	    	    			if (isShow) {
	    	    				handler.sendEmptyMessage(5);
	    	    			}
	    	    			return;
	    				}
	    	    		if(isShow&&!isSucess)
	    	    		{
	    	    			int code = 0;
	    	    			try
	    	    			{
	    	    				// "error=123" gives code 123. A reply without that prefix, or with
	    	    				// a non-numeric code, leaves code 0.
	    	    				if (res.startsWith("error="))
	    	    				{
	    	    					code = Integer.parseInt(res.substring(6));
	    	    				}
	    	    			} catch (Exception nfe) {}
	    	    			if (code == 100100)
	    	    			{
	                            Message message = handler.obtainMessage(18, code);
	    	    				handler.sendMessage(message);
	    	    			} 
	    	    			else
	    	    			{
	                            Message message = handler.obtainMessage(2, code);
	        					handler.sendMessage(message);
	    	    			}
	    	    		}
					}
    			}
    			else
    			{
	                Message message = handler.obtainMessage(2, 10);
        			handler.sendMessage(message);
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		Message message = handler.obtainMessage(4);
			handler.sendMessage(message);
    	}
    }
}
