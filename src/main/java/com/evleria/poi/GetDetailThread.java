/*
 * Fetches extra details for NaviManager's last POI and writes them into that same object, racing a
 * 6-second timer. Whichever of the timer or the finished request first finds isCancle false sets
 * the flag and posts its own code, TIMEOUT or OVER. Once the flag is set, the other path posts
 * nothing. With no POI, OVER is posted at once.
 */
package com.evleria.poi;

import android.os.Handler;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.NetTool;
import com.evleria.tools.Utils;

import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class GetDetailThread extends Thread {

	public static final int OVER = 0;
	public static final int TIMEOUT = -1;
	private Timer timer;
	
	private Handler m_oHandler = null;
	public boolean isCancle = false;

	public  GetDetailThread(Handler oHandler)
	{
		m_oHandler = oHandler;
	}
	
	@Override
	public void run() {
		PoiBase poi = NaviManager.getInstance().getLastPoi();
		
		if(poi == null)
		{
			m_oHandler.sendEmptyMessage(OVER);
			return;
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!isCancle)
				{
					m_oHandler.sendEmptyMessage(TIMEOUT);
					isCancle = true;
				}
			}
		}, 6000);
		
		try {

			String res = null;
			
			res = NetTool.getData(Constant.domain_enavi_server +

			"telecomnavi/" +

			"PoiSearchDetail?ID=65"
			
			+ "&CX=" + poi.x / 3600000.0 + "&CY=" + poi.y / 3600000.0 + "&QS=" +

			Utils.unicode(poi.name)
				);
			if(res != null)
			{
				
				// The reply is a set of '$'-separated KEY=value tokens. For example,
				// 'ADD=abc$TEL=123$CG=5,7' sets address to abc, tel to 123 and cgID to 5. cgID
				// takes only the part before the first comma and is left alone when it is already
				// 21. Unknown keys are ignored.
				StringTokenizer stk = new StringTokenizer(res, "$");
				while (stk.hasMoreTokens()) {
					String tmp = stk.nextToken();
					if (tmp.startsWith("ADD=")) {
						poi.address = tmp.substring(4);
					} else if (tmp.startsWith("TEL=")) {
						poi.tel = tmp.substring(4);
					}else if(tmp.startsWith("PID="))
					{
						poi.nPicId = Integer.parseInt(tmp.substring(4));
					} else if (tmp.startsWith("CG=")) {
						String[] pstrRes = tmp.substring(3).split(",");
						if(pstrRes[0] != null && poi.cgID != 21)
						{
							poi.cgID = Integer.parseInt(pstrRes[0]);
						}
						
					} 
					else if(tmp.startsWith("RS="))
					{
						poi.restaurantId = tmp.substring(3);
					}
				}
			}

		} catch (Exception ex) {
			// A non-numeric PID or CG value throws and ends the parse, with the earlier fields
			// already written. OVER is still posted below.
			ex.printStackTrace();
		}
		if (!isCancle) {
			isCancle = true;
			m_oHandler.sendEmptyMessage(OVER);
		}
	}
}
