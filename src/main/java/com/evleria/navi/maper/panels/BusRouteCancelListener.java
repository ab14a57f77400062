/*
 * Stops the bus-list thread held by the click listener when the progress dialog is cancelled. It
 * reaches that listener through the handler's owner field.
 */
package com.evleria.navi.maper.panels;

import android.content.DialogInterface;

class BusRouteCancelListener implements DialogInterface.OnCancelListener{
	 final BusRouteHandler handler;
	 BusRouteCancelListener(BusRouteHandler handler){
		 this.handler=handler;
	 }
     public void onCancel(DialogInterface d) {        
         if( handler.owner.thread != null)
        	 handler.owner.thread.Stop();
     }	  
     
}
