/*
 * Handles status codes from a worker on the main thread; its progress dialog's cancel listener
 * stops DialogManager.thread. Codes 103 and 4 show and dismiss Constant.progressDialog, and code 2
 * shows a dialog by id. Code 7 parses the result text with Tool.FormatResult and routes it either
 * to the content-search dialog or to the POI result view.
 */
package com.evleria.navi.maper.panels;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.Tool;
import com.evleria.navi.obj.ContentObj;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

class ProgressHandler extends Handler{
	 
	 public void handleMessage(Message msg)
     {
           switch (msg.what)
           {
           case 103:
        	   Constant.progressDialog = new ProgressDialog(MainInfo.GetInstance().getNaviControler());
               Constant.progressDialog.setTitle(R.string.ui_wait);
               Constant.progressDialog.setMessage(MainInfo.m_oContext.getString(R.string.ui_connecting));
               Constant.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
               Constant.progressDialog.show();
               break;
           case 2:
                // msg.obj must hold a dialog id as text, or parseInt throws.
                MainInfo.GetInstance().getNaviControler().showDialog (Integer.parseInt(msg.obj.toString()));
                break;
           case 4:
	            if (Constant.progressDialog!=null){
	       		  Constant.progressDialog.dismiss();
	       	   }
    			break;
           case 7: 
               // The first entry's NDTYPE picks the branch. An empty result list takes the
               // POI branch and shows no results.
               String info = msg.obj.toString();
               Tool t=new Tool();
               ArrayList<ContentObj> conts=t.FormatResult(info);
               if(!conts.isEmpty() && conts.get(0).NDTYPE==0){
				   MainInfo.GetInstance().getNaviControler().getMPManager().SetConts(conts);
				   // Removing the dialog before showing it makes the activity build it again with
				   // the new contents instead of reusing the cached one.
				   MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_CONTENT_SEARCH);
				    MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_CONTENT_SEARCH);
			   }
			   else{		
			       ArrayList<PoiBase> pois=new ArrayList<PoiBase>();
			       for(int i=0;i<conts.size();i++){
			    	   // Only name, address, phone and coordinates are carried into each PoiBase.
			    	   pois.add(new PoiBase(conts.get(i).CN,conts.get(i).addr,conts.get(i).tel,conts.get(i).lon,conts.get(i).lat));
			       }
				   MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPSearch().m_pois=pois;
				   // After the POIs are stored, the manager switches to state 3, the left panel is
				   // reset and the map is redrawn before the result dialog is rebuilt and shown.
				   MainInfo.GetInstance().getNaviControler().getMPManager().SetState(3);
				   MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBrowserLeft().ReSet();
				   MainInfo.GetInstance().GetMap().refresh();
				   MainInfo.GetInstance().GetMap().postInvalidate();
				   MainInfo.GetInstance().getNaviControler().removeDialog(DialogManager.DIALOG_RESULT_SHOW); 
				   MainInfo.GetInstance().getNaviControler().showDialog(DialogManager.DIALOG_RESULT_SHOW);
			   }
    			break;
           default:
                break;
           }   
     }
}
