/*
 * Shows a list of strings as numbered rows and forwards taps to a Handler: message 3870 for the
 * row's enter button and 3871 for the row itself, each with the row position in arg1. Rows are
 * recycled through a holder kept in each view's tag.
 */
package com.evleria.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

import java.util.List;

public class RouteListAdapter extends BaseAdapter {

	private Activity activity = null;
	private Handler handler = null;
	private List<String> items = null;
	/**
	 * Overwritten on every getView call and exposed by getPosition, so it reflects the most
	 * recently bound row, not a tapped one.
	 */
	private int position;

	static class RouteListViewHolder{
		TextView orderText;
		TextView contentText;
		ImageButton enterButton;
		LinearLayout itemLayout;
	}
	
	public RouteListAdapter(
			Activity activity,
			Handler handler,
			List<String> items) {
		
		this.activity = activity;
		this.handler = handler;
		this.items = items;
	}
	
	public int getPosition(){
		return this.position;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int index) {

		return items.get(index);
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		this.position = position;
		RouteListViewHolder viewHolder = null;
		
		
		if (convertView == null) {
			
			viewHolder = new RouteListViewHolder();
			// Inflated with a null parent, so the root layout parameters from the layout file are
			// not applied here.
			convertView = LayoutInflater.from(activity).inflate(R.layout.ui_route_list_item, null);
			viewHolder.orderText = (TextView) convertView.findViewById(R.id.order);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
			viewHolder.enterButton=(ImageButton)convertView.findViewById(R.id.enter);
			viewHolder.itemLayout=(LinearLayout)convertView.findViewById(R.id.item_all);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (RouteListViewHolder) convertView.getTag();	
		}

		// Numbers are 1-based: position 0 shows "1".
		viewHolder.orderText.setText(Integer.toString(position + 1));
		viewHolder.contentText.setText(items.get(position));

		// Listeners are replaced on every bind so a recycled view reports its new position,
		// captured through the final parameter.
		viewHolder.enterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Message msg = new Message();
					msg.what = 3870;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});

		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Message msg = new Message();
					msg.what = 3871;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});

		return convertView;
	}

}
