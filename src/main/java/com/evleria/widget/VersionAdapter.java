/*
 * Shows a list where row i pairs titles[i] with contents[i]. The row count comes from titles
 * alone, so contents must have at least as many entries. Both arrays are kept by reference. Rows
 * are reused through a view holder stored in the view's tag.
 */
package com.evleria.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;

public class VersionAdapter extends BaseAdapter {
	private String[] titles = null;
	private String[] contents = null;
	private Activity activity = null;

	public VersionAdapter(Activity activity,String[] titles,String[] contents){
		this.activity = activity;
		this.titles = titles;
		this.contents = contents;
	}
	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title string at the position; contents are not included.
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VersionViewHolder versionViewHolder = null;
		if(convertView == null){
			versionViewHolder = new VersionViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.ui_version_list_item, null);
			versionViewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			versionViewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(versionViewHolder);
		}else{
			versionViewHolder = (VersionViewHolder) convertView.getTag();
		}
		
		// Both texts are set on every bind, so reused rows never show old text.
		versionViewHolder.titleView.setText(titles[position]);
		versionViewHolder.contentView.setText(contents[position]);
		return convertView;
	}
	
	static class VersionViewHolder {
		TextView titleView;
        TextView contentView;
    }

}
