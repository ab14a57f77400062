/*
 * Wraps the platform video view with three callbacks: surface ready, error confirmed, and play in
 * the system player. The constructor hooks the surface holder and puts its own error listener on
 * the superclass. On an error, the caller's listener set through the overridden setter runs first.
 * If it does not handle the error, the dialog is shown only when a click listener is set.
 */
package com.evleria.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.evleria.widget.CustomAlertDialog;

/**
 * The platform VideoView that also reports when its surface is ready, and on a playback error
 * that no listener handles offers to close or to open the stream in the system player.
 */
public class VideoView extends android.widget.VideoView {

	public interface SurfaceCreatListener {
		void onSurfaceCreat(VideoView view);
	}

	public interface VideoErrorClickListener {
		void onVideoErrorClickListener(VideoView view);
	}

	public interface VideoSystemClickListener {
		void onVideoSystemClickListener(VideoView view);
	}

	private SurfaceCreatListener surfaceCreatListener;
	private VideoErrorClickListener errorClickListener;
	private VideoSystemClickListener systemClickListener;
	private MediaPlayer.OnErrorListener errorListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fires each time the surface is created, so the listener can run again after the surface
		// is rebuilt.
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				if (surfaceCreatListener != null) {
					surfaceCreatListener.onSurfaceCreat(VideoView.this);
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		// Registered on super so that the overridden setter below stores the caller's listener
		// without replacing this wrapper.
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (errorListener != null && errorListener.onError(mp, what, extra)) {
					return true;
				}
				// With neither click listener set, the dialog would have no handled action, so the
				// error is passed on.
				if (errorClickListener != null || systemClickListener != null) {
					showErrorDialog();
					return true;
				}
				// Returning false leaves the error to the platform view's own handling.
				return false;
			}
		});
	}

	private void showErrorDialog() {
		CustomAlertDialog dialog = new CustomAlertDialog(getContext());
		dialog.setTitle("提示");
		dialog.setMessage("无法播放该视频");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (errorClickListener != null) {
					errorClickListener.onVideoErrorClickListener(VideoView.this);
				}
			}
		});
		// The system player button appears only when its listener is set.
		if (systemClickListener != null) {
			dialog.setNegativeButton("系统播放器", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					systemClickListener.onVideoSystemClickListener(VideoView.this);
				}
			});
		}
		dialog.show();
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		// Stores the listener for the wrapper to call first.
		errorListener = l;
	}

	public void setOnSurfaceCreatListener(SurfaceCreatListener l) {
		surfaceCreatListener = l;
	}

	public void setOnVideoErrorClickListener(VideoErrorClickListener l) {
		errorClickListener = l;
	}

	public void setOnVideoSystemClickListener(VideoSystemClickListener l) {
		systemClickListener = l;
	}

	/**
	 * Stops playback and frees the player.
	 */
	public void release() {
		stopPlayback();
	}
}
