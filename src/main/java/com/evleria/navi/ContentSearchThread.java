/*
 * Background search that fetches one URL through Tool.getInput and reports to a handler.
 * Construction posts 103, Stop posts 4, and a finished run posts 4 and then 7 with the reply or 2
 * with dialog id 17.
 */
package com.evleria.navi;

import android.os.Handler;
import android.os.Message;

public class ContentSearchThread extends Thread 
{
	/** The message that carries the reply text. */
	public static final int MSG_SHOW_SEARCH_RESULT = 7;
	private Handler handler;
	private String strUrl = null;
	/**
	 * Cleared by Stop. While false, show posts nothing.
	 */
	public boolean isShow = true;
	
	public ContentSearchThread( Handler handler, String strUrl )
	{
		this.handler = handler;
		this.strUrl = strUrl ;
		handler.sendEmptyMessage( 103 );
	}
	public void Stop()
	{
		isShow = false;
		handler.sendEmptyMessage(4);
	}
	
    public void run()
    {
    	Tool t = new Tool();
    	String resultValue = t.getInput(strUrl);
        show(resultValue);       
    }
    
    public void show(String resultValue)
    {
        if (isShow)
    	{
            handler.sendEmptyMessage(4);
            // Null, blank or "error"-prefixed replies all go to dialog 17. Any other reply goes as
            // msg.obj of message 7.
            if ( (null != resultValue)&&(!resultValue.trim().equals(""))
            		&&!resultValue.startsWith("error") )
            {
    			Message message = handler.obtainMessage(MSG_SHOW_SEARCH_RESULT, resultValue);
    			handler.sendMessage(message);
            }
	    	else
	    	{
                Message message = handler.obtainMessage(2, 17);
    			handler.sendMessage(message);
            }
        }
    }
}
