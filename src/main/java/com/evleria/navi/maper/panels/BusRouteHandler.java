/*
 * Reacts on the main thread to status codes from the bus-list thread. It can show a cancellable
 * progress dialog, show a dialog by id, dismiss the progress dialog, or open the BusList activity
 * with the result text. The progress dialog lives in the shared Constant field, so code 4
 * dismisses whatever dialog is stored there.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;

class BusRouteHandler extends Handler {
	  final BusRouteClickListener owner;
	  private final Activity activity;
	  BusRouteHandler(BusRouteClickListener owner,Activity activity){	
		  super();
		  this.owner=owner;
		  this.activity=activity;		  
	  }
    public void handleMessage(Message msg)
    {    	
          switch (msg.what)
          {
          // Cancelling this dialog stops the owner's thread through BusRouteCancelListener.
          case 103:
               Constant.progressDialog = new ProgressDialog(activity);
               Constant.progressDialog.setTitle(R.string.ui_wait);
               Constant.progressDialog.setMessage(activity.getString(R.string.ui_connecting));
               Constant.progressDialog.setOnCancelListener(new BusRouteCancelListener(this));
               Constant.progressDialog.show();
               break;
          case 2:
	             // msg.obj must render as an integer dialog id, or parseInt throws.
	             MainInfo.GetInstance().getNaviControler().showDialog(Integer.parseInt(msg.obj.toString()));	
	             break;
          case 4:
	            if (Constant.progressDialog!=null){
	       		  Constant.progressDialog.dismiss();
	       	   }
	       		break;
          case 7: 
        	  // Resets the left browser panel, then hands the raw result string to BusList under
        	  // the key resultValue.
        	  MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet();
        	  Intent intent=new Intent();
              intent.setClass(activity, BusList.class);
              Bundle bundle=new Bundle();
              bundle.putString("resultValue", msg.obj.toString());
              intent.putExtras(bundle);
              activity.startActivity(intent);
          	  break; 
          default:
               break;
          }   
    }           
}
