/*
 * Feeds a Gallery with full-screen pages built from a list of bitmaps, a loading spinner or a
 * load-failure message. getCount reports one page more than there are bitmaps, or a single page
 * when the list is empty. getView builds a new frame for each page with all three layers stacked,
 * then shows one or two of them.
 */
package com.evleria.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class IntroduceAdapter extends BaseAdapter
{
	private Activity m_act = null;
	private List<Bitmap> m_list = null;
	/**
	 * When true, every page shows only the failure message.
	 */
	private boolean bNoFile = false;

	public IntroduceAdapter(Activity act , List<Bitmap> list)
	{
		m_act = act;
		m_list = list;
	}

	public IntroduceAdapter(Activity act , List<Bitmap> list,boolean bnoFile)
	{
		m_act = act;
		m_list = list;
		bNoFile = bnoFile;
	}

	@Override
	public int getCount() 
	{
		// An empty list still gives one page, which shows the spinner unless bNoFile is set.
		if (m_list.size() == 0)
		{
			return 1;
		}
		else
		{
			// One page past the list wraps back: with 3 bitmaps the count is 4, and position 3
			// shows bitmap 0 through the modulo in getView.
			return m_list.size()+1;
		}
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position, boxed as an Integer; no bitmap is returned.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is not reused; each call builds a new frame.
		FrameLayout oFrame = new FrameLayout(m_act);

		ImageView v = new ImageView(m_act);
		oFrame.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		oFrame.addView(v);

		//创建进度条布局
		RelativeLayout pb_layout = new RelativeLayout(m_act);
		pb_layout.setGravity(Gravity.CENTER);

		//添加进度条Layout
		LinearLayout layout = new LinearLayout(m_act);
		// Both overlay layouts take the full display size so their content centers on screen.
		LinearLayout.LayoutParams lfp = new LinearLayout.LayoutParams(
				m_act.getResources().getDisplayMetrics().widthPixels,
				m_act.getResources().getDisplayMetrics().heightPixels);

		layout.setLayoutParams(lfp);
		layout.setGravity(Gravity.CENTER);

		//添加进度条
		ProgressBar mIconProgressBar = new ProgressBar(m_act, null,android.R.attr.progressBarStyleLarge);

		mIconProgressBar.setPadding(0, 0, 0, 0);
		mIconProgressBar.setVisibility(View.VISIBLE);
		layout.addView(mIconProgressBar);

		oFrame.addView(layout);
		// With bitmaps present the spinner is hidden; with none it stays visible over an empty
		// image.
		if (m_list != null && m_list.size() > 0)
		{
			layout.setVisibility(View.GONE);
			Bitmap bitmap = m_list.get(position%m_list.size());
			v.setImageBitmap(bitmap);
		}
		
		//添加信息加载失败提示
		LinearLayout layoutRes= new LinearLayout(m_act);
		LinearLayout.LayoutParams lfpres = new LinearLayout.LayoutParams(
				m_act.getResources().getDisplayMetrics().widthPixels,
				m_act.getResources().getDisplayMetrics().heightPixels);
		
		layoutRes.setLayoutParams(lfpres);
		layoutRes.setGravity(Gravity.CENTER);

		TextView  mTv = new TextView(m_act, null,android.R.attr.textAppearanceMedium);
		mTv.setText("信息加载失败，请检查网络后，重新加载!");
		layoutRes.addView(mTv);

		layoutRes.setVisibility(View.GONE);
		oFrame.addView(layoutRes);
		
		// bNoFile overrides both cases above.
		if (bNoFile)
		{
			layout.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			layoutRes.setVisibility(View.VISIBLE);
		}

		return oFrame;
	}
}
