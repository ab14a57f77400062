/*
 * Once the media is prepared, hides the loading spinner and gives the video view focus again;
 * VideoShowListener has already called start before preparation finished.
 */
package com.evleria.dlg;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

import com.evleria.tools.VideoView;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoShowListener outer;
	private final ProgressDialog progressDialog;
	private final VideoView videoView;

	VideoPreparedListener(VideoShowListener outer, ProgressDialog dialog, VideoView view) {
		this.outer = outer;
		this.progressDialog = dialog;
		this.videoView = view;
	}
	public void onPrepared(MediaPlayer mp) {
		progressDialog.dismiss();
		videoView.requestFocus();
	}

}
