/*
 * Shows saved routes as rows with a short start->end text and an icon for the travel type, and
 * reports taps to a Handler instead of handling them itself. setRoutes swaps in the list that
 * getCount, getItem and getView read. A tap on the row sends message 16 and a tap on the plan
 * button sends message 17, each carrying the row position in obj.
 */
package com.evleria.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;
import java.util.List;

public class RouteHistoryAdapter extends BaseAdapter {

	private Activity activity = null;
	private List<RouteSave> routes = new ArrayList<RouteSave>();
	private Handler handler = null;


	public RouteHistoryAdapter(Activity activity, Handler handler) {

		this.activity = activity;
		this.handler = handler;
	}

	public RouteHistoryViewHolder getViewHolder() {
		return viewHolder;
	}

	public void setRoutes(List<RouteSave> routes) {
		this.routes = routes;
	}


	/**
	 * Holds the holder of the row most recently bound by getView, which getViewHolder returns; it
	 * changes on every getView call.
	 */
	private RouteHistoryViewHolder viewHolder;

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {

		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new RouteHistoryViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.ui_route_history_item, null);
			viewHolder.container=(LinearLayout) convertView;
			viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.type);
			viewHolder.startText = (TextView) convertView.findViewById(R.id.route_start);
			viewHolder.endText = (TextView) convertView.findViewById(R.id.route_end);
			viewHolder.planButton = (LinearLayout) convertView.findViewById(R.id.plan);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RouteHistoryViewHolder) convertView.getTag();
		}

		// Type 1 shows the car icon, 2 the bus icon and 3 the walking icon; other values set no
		// icon.
		if (routes.get(position).getType() == 1) {
			viewHolder.typeIcon.setImageResource(R.drawable.ui_route_car);
		} else if (routes.get(position).getType() == 2) {
			viewHolder.typeIcon.setImageResource(R.drawable.ui_route_bus);
		} else if (routes.get(position).getType() == 3) {
			viewHolder.typeIcon.setImageResource(R.drawable.ui_route_foot);
		}

		String Start=shortenName(routes.get(position).getStartPoiBase().name);
		String End=shortenName(routes.get(position).getDestPoiBase().name);

		viewHolder.startText.setText(Start+"->"+End);

		// Only startText is used, holding both names; the end text view is hidden on every bind.
		viewHolder.endText.setVisibility(View.GONE);

		viewHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Message msg = new Message();
					// obj carries the position captured when the row was bound, boxed as an
					// Integer.
					msg.obj = position;
					msg.what = 16;
					handler.sendMessage(msg);
				}
			});

		viewHolder.planButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Message msg = new Message();
					msg.obj = position;
					msg.what = 17;
					handler.sendMessage(msg);
				}
			});


		convertView.setFocusable(false);
		return convertView;
	}

	// 名称过长时截断; 括号出现在前4个字符内时返回括号起的部分
	private String shortenName(String name)
	{
		if(null==name)
			return null;

		// Example: "AB(CD)" has its bracket at index 2 and returns "(CD)"; "Harbour Road" has no
		// bracket and becomes "Harb..."; a four-character name is returned as is.
		if (name.contains("(")) {
			int i = name.indexOf("(");
			if (i < 4)
				return name.substring(i);
		}

		if (name.length() > 4)
			name = name.substring(0, 4) + "...";

		return name;
	}

	public class RouteHistoryViewHolder {
		public LinearLayout container;
		public ImageView typeIcon;
		public TextView startText;
		public TextView endText;
		public LinearLayout planButton;
	}
}
