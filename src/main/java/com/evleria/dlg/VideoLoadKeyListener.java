/*
 * Key handling on the video loading spinner. Back closes the spinner together with the video
 * dialog, so leaving during loading also runs the video dialog's dismiss cleanup. Search is
 * consumed.
 */
package com.evleria.dlg;

import android.content.DialogInterface;
import android.view.KeyEvent;

class VideoLoadKeyListener implements DialogInterface.OnKeyListener {
	final VideoShowListener outer;
	private final DialogInterface dialog;

	VideoLoadKeyListener(VideoShowListener outer, DialogInterface dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}
	public boolean onKey(DialogInterface prodialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			prodialog.dismiss();
			dialog.dismiss();
			return true;
		}
		else
			return false;
	}

}
