/*
 * Backs a list view with DirObj entries, showing each entry's directory name as white text at size
 * 24, with the position doubling as the item id.
 */
package com.evleria.navi.update.browse;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DataAdapter extends BaseAdapter{
	
	private List<DirObj> collect=null;
	private Activity act = null;
	
	public DataAdapter(Activity act,List<DirObj> collect){
		this.collect = collect;
		this.act = act;
	}

	@Override
	public int getCount() {
		return collect.size();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new TextView from the held activity.
		TextView view = new TextView(act);
		view.setTextSize(24);
		view.setTextColor(Color.WHITE);
		view.setText(collect.get(position).getDirName());
		return view;
	}
	
	public List<DirObj> getList(){
		return collect;
	}

}
