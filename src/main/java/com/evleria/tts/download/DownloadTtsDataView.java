/*
 * Row view for a voice-data download entry that chooses the action button's icon from the task
 * state and, for the selected voice, shows a status icon in place of the status text.
 */
package com.evleria.tts.download;

import android.content.Context;
import android.view.View;

import com.evleria.R;
import com.evleria.download.DownloadDataItemView;
import com.evleria.download.DownloadTask;
import com.evleria.download.DownloadTask.State;

/**
 * 下载工作条
 */
public class DownloadTtsDataView extends DownloadDataItemView {

    public DownloadTtsDataView(Context context) {
        super(context);
        // The separator starts visible in every row.
        separator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatusChanged(State state) {
        // Only WAITING also changes visibility, showing the button and separator; UPDATE, EMPTY
        // and any unlisted state share the download icon.
        switch (state) {
        case RUNNING:
            button.setImageResource(R.drawable.ui_download_pause);
            break;
        case IDEL:
            button.setImageResource(R.drawable.ui_download_continue);
            break;
        case FINISHING:
            button.setImageResource(R.drawable.ui_download_delete);
            break;
        case WAITING:
            button.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.ui_download_wait);
            break;
        case UPDATE:
        case EMPTY:
            button.setImageResource(R.drawable.ui_download_download);
            break;
        default:
            button.setImageResource(R.drawable.ui_download_download);
            break;
        }
    }
    
    @Override
    public void showStatusText(DownloadTask data) {
        // A selected TtsDownloadItem gets the icon and no status text, and the superclass is not
        // asked for text; every other case hides the icon first and defers to super.
        if (data instanceof TtsDownloadItem) {
            if (((TtsDownloadItem)data).selected) {
                this.statusText.setVisibility(View.GONE);
                this.statusIcon.setVisibility(View.VISIBLE);
            }
            else {
                this.statusIcon.setVisibility(View.GONE);
                super.showStatusText(data);
            }
        }
        else {
            this.statusIcon.setVisibility(View.GONE);
            super.showStatusText(data);
        }
    }
}
