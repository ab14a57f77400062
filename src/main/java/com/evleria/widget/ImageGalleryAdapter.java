/*
 * Supplies gallery pages from a list of bitmaps, each page a stacked frame holding the image, a
 * full-screen loading spinner and a hidden error message. Which layer shows depends on the list
 * and on showError: a non-empty list shows the image, an empty one leaves the spinner up, and
 * showError set at construction hides both and shows the message instead. Every getItem, getItemId
 * or getView call also records its index in position.
 */
package com.evleria.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 图片轮转控件封装
 */
public class ImageGalleryAdapter extends BaseAdapter {
	private Activity activity;
	private boolean showError = false;
	private List<Bitmap> bitmaps;
	/**
	 * Last index passed to getItem, getItemId or getView, so it follows whatever the gallery most
	 * recently asked for rather than only the page on screen.
	 */
	private int position;

    public ImageGalleryAdapter(Activity activity, List<Bitmap> bitmaps) {
		this.activity = activity;
		this.bitmaps = bitmaps;
	}

	public ImageGalleryAdapter(Activity activity, List<Bitmap> bitmaps, boolean showError) {
		this.activity = activity;
		this.bitmaps = bitmaps;
		this.showError = showError;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int i) {
		setPosition(i);
		return i;
	}

	@Override
	public long getItemId(int i) {
		setPosition(i);
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		setPosition(i);
		
    	// A fresh frame is built on every call and the recycled view is ignored, so nothing
    	// carries over between pages.
    	FrameLayout fl = new FrameLayout(activity);
    	ImageView im = new ImageView(activity);
    	fl.setLayoutParams(new Gallery.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        im.setScaleType(ScaleType.FIT_XY);
    	fl.addView(im);

    	// 默认Loading状态布局
    	RelativeLayout rl = new RelativeLayout(activity);
    	rl.setGravity(Gravity.CENTER);
    	// 进度条布局
    	LinearLayout tipsLayout = new LinearLayout(activity);
    	// Sized to the full display in pixels so the spinner centers on the screen whatever the
    	// frame's own size.
    	tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(
    			activity.getResources().getDisplayMetrics().widthPixels,
    			activity.getResources().getDisplayMetrics().heightPixels));
    	tipsLayout.setGravity(Gravity.CENTER);
    	// 进度条
    	ProgressBar progressBar = new ProgressBar(activity, null,
    			android.R.attr.progressBarStyleLarge);
    	progressBar.setPadding(0, 0, 0, 0);
    	progressBar.setVisibility(View.VISIBLE);

    	tipsLayout.addView(progressBar);

    	fl.addView(tipsLayout);


        if (bitmaps!=null && bitmaps.size()>0){
            tipsLayout.setVisibility(View.GONE);
            // The modulo keeps the index inside the list: with 5 bitmaps, index 7 shows bitmap 2.
            im.setImageBitmap(bitmaps.get(i % bitmaps.size()));
        }

		// 信息加载失败状态布局
		LinearLayout emptyContainer = new LinearLayout(activity);
		emptyContainer.setLayoutParams(new LinearLayout.LayoutParams(
				activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels));
		emptyContainer.setGravity(Gravity.CENTER);
		TextView tv = new TextView(activity, null,
				android.R.attr.textAppearanceMedium);
		tv.setText("信息加载失败，请检查网络后，重新加载!");
		emptyContainer.addView(tv);
		emptyContainer.setVisibility(View.GONE);

		fl.addView(emptyContainer);

		// Checked after the image is set, so an error page hides the image even when bitmaps are
		// present.
		if (showError) {
            tipsLayout.setVisibility(View.GONE);
			im.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
		}

        return fl;
    }

}
