/*
 * Shows one confirmation prompt as soon as the activity is created, asking whether to open the
 * traffic channel settings. Confirming finishes this activity and posts to handler, which starts
 * this package's APIMain activity with extra code 11. Declining or cancelling only finishes it.
 */
package com.evleria.traffic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

public class GotoAppDialogForChannel extends Activity{
	
	private static final int DIALOG_WIDGET_BASE		= 4096;
	private static final int DIALOG_WIDGET_GOTOAPPFORCHANNEL = DIALOG_WIDGET_BASE+1;
	
	/**
	 * Defers gotoAppForChannel until the confirm click returns; the queued message still runs
	 * after finish().
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gotoAppForChannel();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		showDialog(DIALOG_WIDGET_GOTOAPPFORCHANNEL);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WIDGET_GOTOAPPFORCHANNEL:
			dialog = this.getDilogForChannel(this);
			break;
		default:
			break;
		}

		return dialog;
	}

	private void gotoAppForChannel(){
		try{
			String pack = this.getPackageName(); 
			String className = "com.evleria.enavi.Act.APIMain";
			Intent viewIntent = new Intent(); 
            Bundle mbundle=new Bundle();
            mbundle.putInt("code", 11);
            viewIntent.putExtras(mbundle);
            viewIntent.setAction(pack); 
            viewIntent.addCategory("android.intent.category.LAUNCHER");
            viewIntent.addCategory("android.intent.category.DEFAULT");
			// The explicit component means the action and categories do not choose the target. The
			// flags reuse or create its task, clear activities above it and hide it from recents.
			viewIntent.setClassName(pack,className); 
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(viewIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private Dialog getDilogForChannel(final Activity act) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);

        dialog.setTitle("天翼路况：");
        dialog.setMessage("是否进入天翼导航路况播报频道设置?");
        dialog.setPositiveButton("确定", 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int whichButton) {
        				// Dropping the cached dialog makes a later showDialog rebuild it instead
        				// of reusing this instance.
        				act.removeDialog(DIALOG_WIDGET_GOTOAPPFORCHANNEL);
						act.finish();
						handler.sendEmptyMessage(0);
        			}
        }).setNegativeButton("取消", 
        		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,
				int whichButton) {
				act.removeDialog(DIALOG_WIDGET_GOTOAPPFORCHANNEL);
				act.finish();
				}
		});
        // Back or an outside tap calls neither button, so the activity is finished here as well.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				act.finish();
			}
		});
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Consumes only the search key; back still cancels.
				if(keyCode==KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
       return dialog.create();
    }
}
