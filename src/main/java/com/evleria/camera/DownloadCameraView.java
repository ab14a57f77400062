/*
 * Renders one camera download row: onStatusChanged maps each download state to the button image
 * and visibility. wasDownloading records whether the row has passed through a non-finished state,
 * so that reaching FINISHING afterwards calls NaviManager.initCamera and shows CameraListAct's
 * dialog once.
 */
package com.evleria.camera;

import android.content.Context;
import android.view.View;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadTask;

public class DownloadCameraView extends DownloadDataItemView {
	
	/**
	 * WAITING, EMPTY, UPDATE, IDEL and the default case set it, RUNNING leaves it, and FINISHING
	 * clears it; a row first shown as FINISHING therefore prompts nothing, while EMPTY, RUNNING,
	 * FINISHING prompts once.
	 */
	boolean wasDownloading = false;

	public DownloadCameraView(Context context) {
		super(context);
	}

	@Override
	public void onStatusChanged(DownloadTask.State status) {

		switch (status) {
		case WAITING:
			wasDownloading = true;
			button.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.ui_download_wait);
			break;
		case EMPTY:
			wasDownloading = true;
			button.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.ui_download_download);
			break;
		case FINISHING:
			button.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.ui_download_delete);
			if(wasDownloading){
				NaviManager.getInstance().initCamera();
				CameraListAct.createEyeDialog().show();
			}
			wasDownloading = false;
			break;
		 case UPDATE:
			wasDownloading = true;
			button.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.ui_download_download);
			break;
		case IDEL:
			wasDownloading = true;
			button.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.ui_download_continue);
			break;
		case RUNNING:
			button.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.ui_download_pause);
			break;
		// Unlike the other cases, the default changes only the image and leaves the visibility as
		// it was.
		default:
			wasDownloading = true;
			button.setImageResource(R.drawable.ui_download_download);
			break;
		}
	}
}
