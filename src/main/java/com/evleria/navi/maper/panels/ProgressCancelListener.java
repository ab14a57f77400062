/*
 * Stops the shared DialogManager.thread, if one is set, when the progress dialog is cancelled.
 */
package com.evleria.navi.maper.panels;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener{
	 final ProgressHandler handler;
	
	 ProgressCancelListener(ProgressHandler handler){
		 this.handler=handler;
	 }	 
     public void onCancel(DialogInterface d) {
        if( DialogManager.thread != null)
       	 DialogManager.thread.Stop();
     }
}
