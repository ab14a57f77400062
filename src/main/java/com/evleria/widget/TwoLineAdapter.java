/*
 * Lists LocationInfo entries as two lines of text, splitting each entry's title into a name and a
 * description at its first '('. The list passed in is kept by reference. A null list gives zero
 * rows, and getEntryAt then returns null. Rows are reused through a view holder stored in the
 * view's tag.
 */
package com.evleria.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.pubobj.LocationInfo;

import java.util.List;

/**
 * 双文字Item的适配器
 */
public class TwoLineAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<LocationInfo> items = null;

	public TwoLineAdapter(Activity activity, List<LocationInfo> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return (null != items) ? items.size() : 0;
	}

	public LocationInfo getEntryAt(int position) {
		return (null != items) ? items.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getEntryAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TwoLineViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TwoLineViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_twoline_txt, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_des);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TwoLineViewHolder) convertView.getTag();
		}
		// The title must look like "name(desc)" with ')' as the last character. For example,
		// "Park(Gate 1)" gives "Park" and "Gate 1". A title with no '(' is shown whole as the name.
		String iname = items.get(position).getTitle();
		// For an empty title the recycled row's texts are left unchanged.
		if (!TextUtils.isEmpty(iname)) {
			// Only the first '(' counts. For "A(B(C))", star is 1 and end is 6, giving name "A"
			// and description "B(C)".
			int star = iname.indexOf("(");
			int end = iname.length() - 1;
			if (star < 0) {
				viewHolder.nameView.setText(iname);
				// Clears the description so a reused row does not keep the previous one.
				viewHolder.descView.setText("");
			} else {
				viewHolder.nameView.setText(iname.subSequence(0, star));
				viewHolder.descView.setText(iname.subSequence(star + 1, end));
			}
		}
		return convertView;
	}

	public class TwoLineViewHolder {
		public TextView nameView, descView;
	}
}
