/*
 * Picks the icon on a download row's action button for each download state: wait, download,
 * continue, delete or pause. Each of the five named states also makes the button and its separator
 * visible.
 */
package com.evleria.routeImg;

import android.content.Context;
import android.view.View;

import com.evleria.R;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadTask.State;

public class DownloadRouteImgView extends DownloadDataItemView {

	public DownloadRouteImgView(Context context) {
		super(context);
	}

	@Override
	public void onStatusChanged(State status) {
		switch (status) {
			case WAITING:
				button.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.ui_download_wait);
				break;
			case EMPTY:
			case UPDATE:
				button.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.ui_download_download);
				break;
			case IDEL:
				button.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.ui_download_continue);
				break;
			case FINISHING:
				button.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.ui_download_delete);
				break;
			case RUNNING:
				button.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.ui_download_pause);
				break;
			// Any other state only swaps in the download icon, and the button and separator keep
			// whatever visibility earlier calls gave them.
			default:
				button.setImageResource(R.drawable.ui_download_download);
				break;
		}
	}

}
