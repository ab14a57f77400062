/*
 * Shows a bus line's stops as list rows. addStop appends BusDetailItem values in display order.
 * getView reuses rows through a view holder, builds one styled string from the item's text parts,
 * and sets the stop count, the top and bottom icons, the center icon and the connector line.
 * Reused rows keep their old state, so every visibility is set on both branches of each check.
 */
package com.evleria.widget;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

public class BusDetailAdapter extends BaseAdapter {
	private Context context = null;
	private Handler handler = null;
	/**
	 * Stops in row order. getCount and getView read this list, and only addStop adds to it.
	 */
	private ArrayList<BusDetailItem> stops = null;

	public BusDetailAdapter(Context c, Handler handler) {
		this.context = c;
		this.handler = handler;
		stops = new ArrayList<BusDetailItem>();
	}

	public void addStop(BusDetailItem stopItem) {
		stops.add(stopItem);
	}

	public int getCount() {
		return stops.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BusDetailViewHolder holder;

		// A new row is inflated once and its child views are cached in a holder stored as the tag.
		// A reused row gets them back from the tag.
		if (convertView == null) {
			holder = new BusDetailViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.ui_bus_detail_adapter, null);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			holder.iconTop = (ImageView) convertView.findViewById(R.id.icon_top);
			holder.iconButton = (ImageView) convertView.findViewById(R.id.icon_button);
			holder.iconCenter = (ImageView) convertView.findViewById(R.id.icon_center);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.stationCount = (TextView) convertView.findViewById(R.id.zhannum);
			convertView.setTag(holder);
		} else {
			holder = (BusDetailViewHolder) convertView.getTag();
		}

		BusDetailItem item = stops.get(position);

		// mainName must be non-null, because its length is read below.
		String itemText = item.mainName;
		// 名称
		int destStart = itemText.length();
		int destEnd = -1;
		if (!TextUtils.isEmpty(item.suffix)) {
			itemText += item.suffix;
			destEnd = itemText.length();
		}
		// The bracket span starts where the text before it ends.
		int nameStart = itemText.length(), nameEnd = -1;
		if (!TextUtils.isEmpty(item.bracketText)) {
			itemText += "(" + item.bracketText + ")";
			nameEnd = itemText.length();
		}
		// 描述文字
		int descEnd = -1;
		// extraText is appended last and gets no span, so it keeps the view's own text style.
		if (!TextUtils.isEmpty(item.extraText)) {
			itemText += item.extraText;
			descEnd = itemText.length();
		}

		SpannableString spanString = new SpannableString(itemText);
		if (destEnd > 0) {
			spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.bus_destname)), destStart, destEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (nameEnd > 0) {
			spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.bus_name)), nameStart, nameEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The bracket part is also drawn at 80% of the normal text size.
			spanString.setSpan(new RelativeSizeSpan(0.8f), nameStart, nameEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		holder.name.setText(spanString);
		// The count is shown with one fixed character appended. A null or empty count removes the
		// view from the layout.
		if (!TextUtils.isEmpty(item.stopNumber)) {
			holder.stationCount.setVisibility(View.VISIBLE);
			holder.stationCount.setText(item.stopNumber + "站");
		} else {
			holder.stationCount.setVisibility(View.GONE);
		}

		// INVISIBLE, not GONE, so the icon keeps its space in the layout when hidden.
		if (!item.showTopIcon) {
			holder.iconTop.setVisibility(View.INVISIBLE);
		} else {
			holder.iconTop.setVisibility(View.VISIBLE);
		}
		if (!item.showBottomIcon) {
			holder.iconButton.setVisibility(View.INVISIBLE);
		} else {
			holder.iconButton.setVisibility(View.VISIBLE);
		}
		holder.iconCenter.setBackgroundResource(item.iconResId);
		// The last stop has no connector line below it. The else branch brings the line back on
		// reused rows.
		if(position==stops.size()-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class BusDetailViewHolder {
		public ImageView arrow, iconTop, iconButton, iconCenter, line;
		public TextView name, stationCount;
	}
}
