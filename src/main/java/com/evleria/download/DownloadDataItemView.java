/*
 * Renders one download row. A subclass supplies onStatusChanged. bindItem fills in the name with a
 * readable size, reads how many bytes of the task are already on disk, and shows or hides the
 * progress area by state. Sizes above 1 MiB are shown in M and smaller ones in K, each with two
 * decimals. updateProgress can also be called on its own to move the bar and counters while a task
 * runs, and showStatusText toggles the message line.
 */
package com.evleria.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleria.R;

import java.io.File;
import java.text.DecimalFormat;

public abstract class DownloadDataItemView extends LinearLayout {

    /**
     * Shared by every row. The pattern always prints two decimals and at least one integer digit,
     * so 512 bytes reads as 0.50K.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /** 分割线 */
    public ImageView separator;

    public ProgressBar progressBar;

    public FrameLayout progressLayout;

    public TextView totalProgressText;

    public TextView currentProgressText;

    public TextView statusText;

    public ImageView statusIcon;

    public ImageButton button;

    public TextView nameText;

    /**
     * Called by bindItem with the task's state before the progress area is updated, so a subclass
     * can set its button and icon for that state first.
     */
    public abstract void onStatusChanged(DownloadTask.State state);

    public DownloadTask item;

    public DownloadTask getItem() {
        return item;
    }

    public DownloadDataItemView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        // Inflating with attachToRoot true adds the layout to this view and returns this view, so
        // the lookups below search this row.
        View content = LayoutInflater.from(context).inflate(R.layout.downloaddata, this, true);

        button = (ImageButton) content.findViewById(R.id.btn);
        statusText = (TextView) content.findViewById(R.id.status);
        progressBar = (ProgressBar) content.findViewById(R.id.progress);
        nameText = (TextView) content.findViewById(R.id.name);
        progressLayout = (FrameLayout) content.findViewById(R.id.progressLayout);
        currentProgressText = (TextView) content.findViewById(R.id.currentProgress);
        totalProgressText = (TextView) content.findViewById(R.id.totalProgress);
        separator = (ImageView) content.findViewById(R.id.seperate);
        statusIcon = (ImageView) content.findViewById(R.id.ivstatus);
    }

    /**
     * Passing -1 leaves the button's tag untouched.
     */
    public void bindItem(DownloadTask item) {
        bindItem(item, -1);
    }

    private void bindItem(DownloadTask item, int index) {

        this.item = item;

        String size;
        // The test is strictly greater, so exactly 1,048,576 bytes shows as 1024.00K and 1,572,864
        // bytes as 1.50M.
        if (this.item.size > 1024 * 1024) {
            size = decimalFormat.format(this.item.size / 1024.0f / 1024) + "M";
        } else {
            size = decimalFormat.format(this.item.size / 1024.0f) + "K";
        }
        nameText.setText(this.item.name + "(" + size + ")");

        if (index != -1) {
            button.setTag(index);
        }

        onStatusChanged(this.item.state);
        // Bytes already on disk. fileName is read first, and altFileName only when that gives 0.
        long length = fileLength(this.item.saveDir, this.item.fileName);
        if (length == 0) {
            length = fileLength(this.item.saveDir, this.item.altFileName);
        }
        updateStatus(this.item.size, length, this.item.state);
        showStatusText(this.item);

    }

    /**
     * Example: 3,145,728 of 10,485,760 bytes gives 100*3145728/10485760 = 30. The product is
     * computed as a long before dividing, and the result is capped at 100. A total of 0 gives 0
     * and leaves the total text as it was.
     */
    public void updateProgress(long currentLength, long totalLength) {
        int mCurrentProgressPosition = totalLength != 0 ? (int) (100 * currentLength / totalLength) : 0;
        if (mCurrentProgressPosition > 100) {
            mCurrentProgressPosition = 100;
        }

        String mCurrentText;

        if (currentLength > 1024 * 1024) {
            mCurrentText = decimalFormat.format(currentLength / 1024.0f / 1024) + "M";
        } else {
            mCurrentText = decimalFormat.format(currentLength / 1024.0f) + "K";
        }
        currentProgressText.setText(mCurrentText);
        if (totalLength != 0) {
            String mTotalText;
            if (totalLength > 1024 * 1024) {
                mTotalText = decimalFormat.format(totalLength / 1024.0f / 1024) + "M";
            } else {
                mTotalText = decimalFormat.format(totalLength / 1024.0f) + "K";
            }
            totalProgressText.setText(mTotalText);
        }
        progressBar.setProgress(mCurrentProgressPosition);
    }

    private void updateStatus(long size, long progress, DownloadTask.State state) {
        // An on-disk length larger than the recorded size counts as no progress, so the bar shows
        // 0 rather than full.
        progress = progress > size ? 0 : progress;
        switch (state) {
            // These states hide the progress area and leave its texts and bar as they were.
            case EMPTY:
            case FINISHING:
            case UPDATE:
                progressLayout.setVisibility(View.GONE);
                break;
            case WAITING:
            case DECOMPRESSION:
            case RUNNING:
            case IDEL:
                progressLayout.setVisibility(View.VISIBLE);
                updateProgress(progress, size);
                break;
        }
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }

    /**
     * A missing file, or a missing file name, reads as 0, the same as an empty one.
     */
    private long fileLength(String dir, String filename) {
        if (filename == null) {
            return 0;
        }
        File file = new File(dir, filename);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * A null message hides the line. Any other message, including an empty string, shows it.
     */
    public void showStatusText(DownloadTask item) {
        if (item.message != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(item.message);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    public void setOnImageButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

}
