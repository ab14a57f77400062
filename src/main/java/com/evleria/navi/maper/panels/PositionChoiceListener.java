/*
 * Handles a three-item choice for setting the start or end point. Item 0 locates the device with a
 * PositionHelper thread. Items 1 and 2 open the recent-record or collection-record dialog. isInit
 * picks start or end in each case and is passed to the PositionHandler that later receives the
 * located coordinate.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.maper.PositionHelper;

class PositionChoiceListener implements DialogInterface.OnClickListener{
		private final Activity activity;//调用Dialog的Activity
		private final boolean isInit;//起点还是终点
		PositionChoiceListener(Activity activity,boolean isInit){
			this.activity=activity;
			this.isInit=isInit;
		}
		
        public void onClick(DialogInterface dialog, int which) {
          switch (which)
          {
          case 0:                      	
               	// The helper is started before the progress dialog is built and shown, and both
               	// receive the same handler.
               	Handler handler=new PositionHandler(this,isInit);               	
               	PositionHelper pt = new PositionHelper(activity,handler);
				pt.start();
	           	Constant.getProgressDialog(activity,pt,handler);         
	           	Constant.progressDialog.show();	         	
               break;
          case 1:
        	  // isInit picks the start or end variant of the dialog id.
        	  if(isInit)
        		  MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_RECENT_RECORD_INIT);
        	  else
        		  MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_RECENT_RECORD_DESC);
              break;	                	                
          case 2:           	  
        	  if(isInit)
        		  MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_COLLECTION_RECORD_INIT);
        	  else
        		  MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_COLLECTION_RECORD_DESC);
              break;	
          default:
               break;
          }
    }
}
