/*
 * Lists route strings, each row showing its 1-based order number and the route text, and reports
 * taps back to the owning screen through a Handler rather than a listener interface. getView
 * builds a row or reuses a recycled one, keeps its child views in a holder stored in the view tag,
 * then rebinds the text and click listeners for the current position. A tap on the enter button
 * posts a Message with what 3870 and a tap on the row layout posts one with what 3871, and both
 * carry the row position in arg1.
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

public class BusRouteAdapter extends BaseAdapter{
	
	private Activity activity=null;
	private Handler handler=null;
	/**
	 * The caller's list is stored as given, with no copy, so the caller's later changes show up on
	 * the next refresh.
	 */
	private List<String> routes=null;
	
	public BusRouteAdapter(Activity context,Handler hand,List<String> list){
		activity=context;
		handler=hand;
		routes=list;
	}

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
		RouteViewHolder holder;
		if(convertView==null){
			holder=new RouteViewHolder();
			// Inflated without a parent, so the inflater does not apply layout params from the
			// item layout's root element.
			convertView=LayoutInflater.from(activity).inflate(R.layout.ui_bus_route_list_item, null);
			holder.orderText=(TextView) convertView.findViewById(R.id.order);
			holder.contentText=(TextView) convertView.findViewById(R.id.content);
			holder.enterButton=(ImageButton) convertView.findViewById(R.id.enter);
			holder.itemLayout=(LinearLayout) convertView.findViewById(R.id.item_all);
			convertView.setTag(holder);
		} else{
			holder=(RouteViewHolder) convertView.getTag();
		}
		// Positions start at zero, so position 0 shows "1" and position 4 shows "5".
		holder.orderText.setText(Integer.toString(position+1));
		holder.contentText.setText(routes.get(position));
		// Listeners are replaced on every bind because a recycled row would otherwise still report
		// the position it was first built for.
		holder.enterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=3870;
				// arg1 holds the zero-based position, so the handler must look it up in this same
				// list to find the route.
				msg.arg1=position;
				handler.sendMessage(msg);
			}
		});
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=3871;
				msg.arg1=position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	static class RouteViewHolder{
		ImageButton enterButton;
		TextView orderText;
		TextView contentText;
		LinearLayout itemLayout;
	}
}
