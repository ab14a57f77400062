/*
 * Item view for offline map data rows that maps each download state to an action icon and to
 * whether the button and its separator show. The button and separator fields come from the parent
 * item view, and onStatusChanged is called with the task's new state to restyle the row.
 */
package com.evleria.maplet.offlinedownload;

import android.content.Context;
import android.view.View;

import com.evleria.R;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadTask.State;

public class DownloadMapDataView extends DownloadDataItemView {
	
	public DownloadMapDataView(Context context) {
		super(context);
	}
	
	@Override
	public void onStatusChanged(State state) {
    	// States without a case leave the views as they were; DECOMPRESSION hides both controls,
    	// so no action is offered while the data is being unpacked.
    	switch (state) {
		case EMPTY:
		case UPDATE:
			this.button.setVisibility(View.VISIBLE);
			this.separator.setVisibility(View.VISIBLE);
			this.button.setImageResource(R.drawable.ui_download_download);
			break;
			
		case RUNNING:
			this.button.setVisibility(View.VISIBLE);
			this.separator.setVisibility(View.VISIBLE);
			this.button.setImageResource(R.drawable.ui_download_pause);
			
			break;
			
		case IDEL:
			this.button.setVisibility(View.VISIBLE);
			this.separator.setVisibility(View.VISIBLE);
			this.button.setImageResource(R.drawable.ui_download_continue);
			break;
		case FINISHING:
			this.button.setVisibility(View.VISIBLE);
			this.separator.setVisibility(View.VISIBLE);
			this.button.setImageResource(R.drawable.ui_download_delete);
			break;
		case DECOMPRESSION:
			this.button.setVisibility(View.GONE);
			this.separator.setVisibility(View.GONE);
			this.button.setImageResource(R.drawable.ui_download_delete);
			break;
		case WAITING:
			this.button.setVisibility(View.VISIBLE);
			this.separator.setVisibility(View.VISIBLE);
			this.button.setImageResource(R.drawable.ui_download_wait);
			break;
		}
	}
}
