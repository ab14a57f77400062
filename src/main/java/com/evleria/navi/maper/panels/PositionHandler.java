/*
 * Receives the outcome of a position lookup on the main thread. Code 10 clears the shared seek
 * flag, progress dialog and timer, then sets the start or end point to the returned coordinate as
 * a POI labelled as the current position. Code 1001 clears the same flag and dialog, stops
 * DialogManager.pt if it is registered, and shows a failure toast.
 */
package com.evleria.navi.maper.panels;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.obj.PoiBase;

class PositionHandler extends Handler{
	 private final boolean isInit;	
	 final PositionChoiceListener owner;
	 PositionHandler(PositionChoiceListener owner,boolean isInit){
		 super();
		this.owner=owner; 
		this.isInit=isInit;
	 }	 
    public void handleMessage(Message msg)
    {
          switch (msg.what)
          {
          case 10:	     	   
        	   Constant.isSeek = false; 
               // The shared fields are nulled after use, so later code sees no active dialog or
               // timer.
               if (Constant.progressDialog != null)
               {
               	Constant.progressDialog.dismiss();
               	Constant.progressDialog = null;
               }
               if (Constant.timer != null)
               {
               	Constant.timer.cancel();
               	Constant.timer = null;
               }
               // For code 10, msg.obj must be a MapCoordinate or the cast throws.
               MapCoordinate cord = (MapCoordinate)msg.obj;  
               if(isInit)
            	   MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(
    	    			   new PoiBase("当前位置",null,null,cord.x,cord.y, 0));
               else
               	MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(new PoiBase(
       	                    "当前位置", null, null, cord.x, cord.y, 0));
               break;
          case 1001:  
				Constant.isSeek = false;
				if (Constant.progressDialog != null)
			    {
			    	Constant.progressDialog.dismiss();
			    	Constant.progressDialog = null;
			    }		    
			    // pt is stopped only when it reports itself registered.
			    if (DialogManager.pt != null && DialogManager.pt.isRegistered())
			    {
			    	DialogManager.pt.stop();
			    }
			    Toast.makeText(MainInfo.GetInstance().getNaviControler(),
			      		R.string.toast_gps_fail, 500).show();   
				break;         
          default:
               break;
          }   
    }	 
}
