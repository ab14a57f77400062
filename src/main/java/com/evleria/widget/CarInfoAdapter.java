/*
 * Builds one list in which fixed rows surround the cars: a header at position 0, one row per car,
 * then an explain row and an add row. getItemViewType and getItem both work out the row kind from
 * the position and the car count. getView inflates one of four layouts by kind, so a recycled view
 * only comes back for a row of the same kind. Taps on the car buttons, the explain text and the
 * add row all go to one OnCarItemClickListener, with the position, the item and an action code.
 */
package com.evleria.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;
import java.util.List;

public class CarInfoAdapter extends BaseAdapter {

	/**
	 * Receives every tap with an action code; for car rows obj is the CarInfo, and for the other
	 * rows it is the row-type number boxed as an Integer.
	 */
	public interface OnCarItemClickListener{
		public static final int ACTION_EDIT = 1;
		public static final int ACTION_SET_DEFAULT = 2;
		public static final int ACTION_EXPLAIN = 3;
		public static final int ACTION_ADD = 4;
		public static final int ACTION_QUERY = 5;
		
		public void onItemClick(int position, Object obj, int action);
	}
	
	public static int TYPE_HEADER = 0;
    public static int TYPE_CAR = 1;
    public static int TYPE_EXPLAIN = 2;
    public static int TYPE_ADD = 3;
	
	public Context context;
	/**
	 * Stays null after the one-argument constructor, so getCount, getItem and getItemViewType need
	 * setCars to run first.
	 */
	private List<CarInfo> cars;
	OnCarItemClickListener listener;

	public CarInfoAdapter(Context context) {
		this(context, null);
	}

	public CarInfoAdapter(Context context, List<CarInfo> carList) {
		this.context = context;
		this.cars = carList;
	}

	public void setOnItemClickListener(OnCarItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The three extra rows are the header, explain and add rows; two cars give five rows: 0
		// header, 1 and 2 cars, 3 explain, 4 add.
		return cars.size()+3;
	}

	/**
	 * If a list was passed to the constructor, that same list is cleared and refilled here, so the
	 * caller's list changes too. Passing that list back returns early, since clearing it would
	 * empty the source before the copy.
	 */
	public void setCars(List<CarInfo> carList){
		if(cars == null) cars = new ArrayList<CarInfo>();
		if(cars == carList) return;
		cars.clear();
		cars.addAll(carList);
	}
	
	@Override
	public Object getItem(int position) {
		// Rows that are not cars return their row-type constant instead of a CarInfo.
		if(position == 0) return TYPE_HEADER;
		if(position <= cars.size()) {
			return cars.get(position-1);
		}
		if(position == cars.size()+1){
			return TYPE_EXPLAIN;
		}
		return TYPE_ADD;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four row kinds, because getItemViewType returns values 0 to 3.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0) return TYPE_HEADER;
		if(position <= cars.size())
			return TYPE_CAR;
		if(position == cars.size()+1)
			return TYPE_EXPLAIN;
		return TYPE_ADD;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Stays null for rows that are not cars, because those views keep no holder in their tag.
		CarViewHolder holder=null;
		if (convertView == null) {
			if(type == TYPE_HEADER){
				convertView = LayoutInflater.from(context).inflate(R.layout.carinfo_item_layout1, parent, false);
			} else if(type == TYPE_CAR){
				holder = new CarViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.carinfo_item_layout, parent, false);
				holder.plateText = (TextView) convertView.findViewById(R.id.car_number);
				holder.stateText = (TextView) convertView.findViewById(R.id.select_state);
				holder.editButton = convertView.findViewById(R.id.edit_btn);
				holder.queryButton = convertView.findViewById(R.id.query_btn);
				convertView.setTag(holder);
			} else if(type == TYPE_EXPLAIN) {
				convertView = LayoutInflater.from(context).inflate(R.layout.carinfo_item_layout3, parent, false);
				
				TextView text = (TextView)convertView.findViewById(R.id.car_explain);
				// The underline is set only when the explain row is inflated, and a recycled
				// explain row keeps it.
				text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				text.getPaint().setAntiAlias(true);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.carinfo_item_layout4, parent, false);
			}
		} else{
			if(type == TYPE_CAR)
				holder=(CarViewHolder) convertView.getTag();
		}
		
		if(type == TYPE_CAR) {
			// Captured at bind time, so the state label's click checks the default flag of the car
			// bound now.
			final CarInfo item = (CarInfo)getItem(position);
			holder.plateText.setText(item.plate);
			if(item.isDefault()){
				holder.stateText.setText("默认车辆");
				holder.stateText.setSelected(true);
			} else {
				holder.stateText.setText("设为默认");
				holder.stateText.setSelected(false);
			}
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
							listener.onItemClick(position, getItem(position), OnCarItemClickListener.ACTION_EDIT);
				}
			});
			holder.stateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the label of a car that is already default does nothing.
					if(!item.isDefault() && listener != null)
						listener.onItemClick(position, getItem(position), OnCarItemClickListener.ACTION_SET_DEFAULT);
				}
			});
			holder.queryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onItemClick(position, getItem(position), OnCarItemClickListener.ACTION_QUERY);
				}
			});
		} else if(type == TYPE_EXPLAIN) {
			convertView.findViewById(R.id.car_explain).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onItemClick(position, getItem(position), OnCarItemClickListener.ACTION_EXPLAIN);
				}
			});
		} else if(type == TYPE_ADD) {
			convertView.findViewById(R.id.add_car).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onItemClick(position, getItem(position), OnCarItemClickListener.ACTION_ADD);
				}
			});
		}
		return convertView;
	}

	class CarViewHolder{
		TextView plateText;
		TextView stateText;
		View editButton;
		View queryButton;
	}
}
