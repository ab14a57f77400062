/*
 * Adapts an ad list to rows showing title, city and date, with unread titles drawn in bold.
 * Tapping a row or its action button makes that ad the current one in AdManager. If the ad has a
 * network URL, the tap also opens it in WebViewNotForThirdParty, marks it read and refreshes the
 * rows so the title loses its bold. Rows are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.evleria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.enavi.Act.WebViewNotForThirdParty;

import java.util.ArrayList;

public class AdListAdapter extends BaseAdapter {

	private Activity activity = null;
	/**
	 * setAds keeps the caller's list reference, which may be null; getCount then reports zero
	 * rows.
	 */
	private ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
	private Context context;

	public AdListAdapter(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public void setAds(ArrayList<AdInfo> ads) {
		this.ads = ads;
	}

	@Override
	public int getCount() {
		return this.ads == null ? 0 : this.ads.size();
	}

	@Override
	public Object getItem(int position) {
		return getAd(position);
	}

	public AdInfo getAd(int position) {
		return this.ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// With no view to recycle, the row is inflated and its child lookups are cached in a
		// ViewHolder tag. A recycled view reuses the holder from its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.activity).inflate(
					R.layout.ui_adadapter, null);
			holder.titleView = (TextView) view.findViewById(R.id.adtitle);
			holder.cityView = (TextView) view.findViewById(R.id.adcity);
			holder.dateView = (TextView) view.findViewById(R.id.adindate);
			holder.actionButton = (ImageView) view.findViewById(R.id.button);
			holder.layout = (LinearLayout) view.findViewById(R.id.adLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AdInfo ad = this.ads.get(position);
		holder.titleView.setText(ad.getTitle());

		// Bold is set in both branches because a recycled row may still carry the previous ad's
		// style.
		if (AdManager.getInstance().isRead(this.activity, ad)) {
			holder.titleView.getPaint().setFakeBoldText(false);
		} else {
			holder.titleView.getPaint().setFakeBoldText(true);
		}

		holder.cityView.setText(ad.getCity());
		holder.dateView.setText(ad.getDate());

		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click reads AdManager's list at the captured position, not this adapter's
				// list. The two are the same list when the adapter was filled from
				// AdManager.getAds, as the list dialog does.
				AdManager.getInstance().setCurrentAd(
						AdManager.getInstance().getAds().get(position));

				if (AdManager.getInstance().getCurrentAd().getUrl() != null
						&& URLUtil.isNetworkUrl(AdManager.getInstance()
								.getCurrentAd().getUrl())) {
					String url = Uri.parse(
							AdManager.getInstance().getCurrentAd().getUrl())
							.toString();

					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(context, WebViewNotForThirdParty.class);
					activity.startActivity(intent);
					AdManager.getInstance().markRead(activity,
							AdManager.getInstance().getCurrentAd());

					// Redraws the rows so that isRead now finds the opened ad's title and draws it
					// without bold.
					notifyDataSetChanged();
				}
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A row tap reuses the button's click path, so both do the same thing.
				holder.actionButton.performClick();
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView titleView;
		TextView cityView;
		TextView dateView;
		ImageView actionButton;
		LinearLayout layout;
	}
}
