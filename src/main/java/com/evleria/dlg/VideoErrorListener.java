/*
 * On a playback error, closes both the loading spinner and the video dialog, so the video dialog's
 * dismiss cleanup runs. Returning false reports the error as unhandled to MediaPlayer.
 */
package com.evleria.dlg;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final VideoShowListener outer;
	private final ProgressDialog progressDialog;
	private final DialogInterface dialog;

	VideoErrorListener(VideoShowListener outer, ProgressDialog dialog,DialogInterface di) {
		this.outer = outer;
		this.progressDialog = dialog;
		this.dialog = di;
	}
	public boolean onError(MediaPlayer mp, int what, int extra) {
		progressDialog.dismiss();
		dialog.dismiss();
		return false;
	}

}
