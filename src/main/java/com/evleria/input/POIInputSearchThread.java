/*
 * Runs one keyword lookup on its own thread: it builds a query URL from the key and city code,
 * fetches the reply, copies each "CN=" value into the caller's list and then calls notify on that
 * list, so a thread waiting on it can read the results. The run flag is checked before the request
 * and again before parsing; once it is cleared, the thread skips the remaining work and only
 * notifies. Each branch, including the exception handler, ends in that notify.
 */
package com.evleria.input;

import com.evleria.Constant;
import com.evleria.tools.NetTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.StringTokenizer;

public class POIInputSearchThread extends Thread
{
	private String strKey = null;
	private List<String> resList = null;
	
	private boolean m_bRun = true;
	
	//城市代码
	private int citycode  = 0;
	
	public POIInputSearchThread(List<String> resList, String strKey, int citycode)
	{
		this.resList = resList;
		this.strKey = strKey;
		this.citycode = citycode;
		m_bRun = true;
	}
	
	public void ThreadStop()
	{
		m_bRun = false;
	}
	
	public void setRunFlag(boolean bFlag)
	{
		m_bRun = bFlag;
	}
	
	public void run()
	{
		try
		{
			String res = null;
			
			if(m_bRun == false)
			{
				synchronized (resList) 
				{
					resList.notify();
				}
			} 
			else 
			{
				String url = Constant.domain_enavi_server + "TYUnityService/PoiKeySearch?ID=" + "2007" + "&AC=" + citycode + "&QS=";
				
				//请求获取网络数据
				try
				{
					// The key is appended URL-encoded as UTF-8, so spaces and non-ASCII characters
					// survive in the query string.
					url = url + URLEncoder.encode(strKey, "UTF-8");
					res = NetTool.getData(url);
				} 
				catch (UnsupportedEncodingException uee) {
					uee.printStackTrace();
				}
				catch(Exception e) 
				{
					e.printStackTrace();
				}
				
				// An encoding or network failure leaves res null, which skips parsing but still
				// notifies the waiting thread.
				if(m_bRun == false)
				{
					synchronized (resList) {
						resList.notify();
					}
				}
				else 
				{
					//解析数据返回
					if(res != null && !res.startsWith("error") && !res.startsWith("ERROR")) 
					{
						// The reply is split into records on '|' and each record into fields on
						// '$'; only fields starting with CN= are kept, so "CN=Park$X=1|CN=Mall"
						// adds "Park" and then "Mall".
						StringTokenizer stk = new StringTokenizer(res, "|");
						
						while (stk.hasMoreTokens()) 
						{
							String ele = stk.nextToken();
							StringTokenizer stk_child = new StringTokenizer(ele, "$");
							
							while(stk_child.hasMoreTokens()) 
							{
								String tmp = stk_child.nextToken();
								
								if(tmp.startsWith("CN=")) 
								{
									resList.add(tmp.substring(3));
								}
							}
						}
					} 
					
					synchronized (resList) {
						resList.notify();
					}
					
				}
			}
			
		} catch(Exception e){
			e.printStackTrace();
			synchronized (resList) {
				resList.notify();
			}
		}
		
	}
	
}
