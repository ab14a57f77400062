/*
 * Starts playback when the video dialog from getVideo appears. It opens a "getVideo" flow record,
 * which the dialog's dismiss listener closes, sets the URI and starts the view, and then shows a
 * loading spinner whose key, prepared and error listeners tie the spinner to the player and the
 * video dialog.
 */
package com.evleria.dlg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.evleria.NaviManager;
import com.evleria.base.AppModel;
import com.evleria.tools.VideoView;

/**
 * 视频播放窗口监听器
 */
class VideoShowListener implements DialogInterface.OnShowListener {
	private final VideoView videoView;
	private final String url;
	private final Activity act;

	VideoShowListener(VideoView view, String s, Activity activity) {
		this.videoView = view;
		this.url = s;
		this.act = activity;
	}

	public void onShow(DialogInterface dialog) {
		if(AppModel.IsNeedFlowCount())
		{
			NaviManager.getInstance().getFlowCount().addRecord("getVideo", false, false);
		}
	
		videoView.setVideoURI(Uri.parse(this.url));
		videoView.start();
		// Shown on top of the video dialog. It stays until the player is prepared, playback fails,
		// or back is pressed.
		ProgressDialog dialogload = ProgressDialog.show(act, "正在加载…",
				"视频马上开始");
		//当加载中断时销毁窗口
		dialogload.setOnKeyListener(new VideoLoadKeyListener(this,dialog));
		videoView.requestFocus();
		videoView.setOnPreparedListener(new VideoPreparedListener(this, dialogload, videoView));
		videoView.setOnErrorListener(new VideoErrorListener(this, dialogload, dialog));

	}

}
