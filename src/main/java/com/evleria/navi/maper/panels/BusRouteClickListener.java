/*
 * Handles a two-item dialog. Item 0 shows the route. Item 1 builds a transit query from the
 * current start and end points and runs it on a BusListThread, which sends its messages to a
 * BusRouteHandler. The thread is kept in a field so the cancel listener can stop it.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.BusListThread;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;

class BusRouteClickListener implements DialogInterface.OnClickListener{
	 Handler handler;
	 BusListThread thread;
	 BusRouteClickListener(Activity activity){
		handler=new BusRouteHandler(this,activity);
	 }	 

     public void onClick(DialogInterface dialog, int which) {
       switch (which)
       {
       case 0:
        	MainInfo.GetInstance().getNaviControler().ShowRoute();//展现路径
    	break;
       case 1:
   		  MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
   		  MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();    	      		  
   		  // If the start and end points are identical, a warning dialog is shown and no request is
   		  // sent.
   		  if(CoorStart.x == CoorEnd.x && CoorStart.y == CoorEnd.y)
   		  {
   			  MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_PLACE_SAME);
   			  return;
   		  }
   		  // coordinates are stored in 1/3600000 degree
   		  StringBuffer sb=new StringBuffer();
   		  // Each coordinate is divided by 3.6E06 to give degrees, e.g. 416000000 becomes about
   		  // 115.556.
   		  sb.append(Constant.domain_bus_server_transit).append("Bus?initX=")
   		  				.append((double)CoorStart.x/3.6E06).append("&initY=")
   		  					.append((double)CoorStart.y/3.6E06).append("&descX=")
   		  						.append((double)CoorEnd.x/3.6E06).append("&descY=")
   		  							.append((double)CoorEnd.y/3.6E06);   		  
   		  // Each click starts a new thread and overwrites this field, so a cancel reaches only the
   		  // latest thread.
   		  thread = new BusListThread(handler,sb.toString());
   		  thread.start();   		      		  
   		  break;
       default:
    		break;
       }
     }	      
}
