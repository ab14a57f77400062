package com.evleria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.pubobj.RouteInfo;

import java.util.ArrayList;

/**
 * 搜索公交显示 Adapter
 * 
 */
public class BusLineAdapter extends BaseAdapter{
	ArrayList<RouteInfo> busLines = null;
	
	/**
	 * Text Display View On List
	 */
	class BusLineViewHolder{
		TextView nameView = null;
		TextView timeView = null;
	}
	Context context = null;
	
	/**
	 * Constructor
	 * @param _context Context
	 */
	public BusLineAdapter(Context _context){
		context = _context;
		busLines = new ArrayList<RouteInfo>();
	}
	
	/**
	 * Add A Bus Line
	 * @param line new Line
	 */
	public void addBusLine(RouteInfo line){
		busLines.add(line);
	}
	
	/**
	 * clear all bus lines in the list
	 */
	public void clearBusLines(){
		busLines.clear();
	}
	
	/**
	 * set the i position bus line
	 * @param line the Line
	 * @param i Position
	 */
	public void setBusLine(RouteInfo line, int i){
		// i must be below the current size, or set throws.
		busLines.set(i, line);
	}
	
	/**
	 * Set A ArrayList busLine As the show List 
	 * @param lines the lines
	 */
	public void setBusLines(ArrayList<RouteInfo> lines){
		// The given lines are copied into the adapter's own list; passing null throws after the
		// old lines are cleared.
		busLines.clear();
		busLines.addAll(lines);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return busLines.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// getItem returns the position, not the RouteInfo.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup vg) {
		BusLineViewHolder holder = null;
		if(convertView == null){
			holder = new BusLineViewHolder();
			// Inflating with a null parent drops the layout params from the layout's root element.
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_mapsearch_bus_item_ly_adapter, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_1_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_1_time);
			convertView.setTag(holder);
		}else{
			holder = (BusLineViewHolder) convertView.getTag();
		}

		this.bindBusLine(this.busLines.get(position), holder.nameView, holder.timeView);
		
		return convertView;
	}
	
	/**
	 * bind bus Line and  Text display View
	 * @param line bus line
	 * @param name bus name
	 * @param time bus Time
	 */
	private void bindBusLine(RouteInfo line, TextView name, TextView time){
		name.setText(line.getFullName());
		
		String start = "";
		String end = "";

        // The type code is read as minutes of the day for the first bus, and the direction as the
        // last bus: 395 gives 06:35.
        int hour = (int) (line.getTypeCode() / 60.0);
        int minute = line.getTypeCode() % 60;
        int hour2 = (int) (line.getDirection() / 60.0);
        int min = line.getDirection() % 60;

        // 首班
        start = hour >= 10 ? hour + "" : "0" + new Integer(hour).toString();
        start += ":";
        start += minute >= 10 ? minute + "" : "0" + new Integer(minute).toString();
        // 末班
        end = hour2 >= 10 ? hour2 + "" : "0" + new Integer(hour2).toString();
        end += ":";
        end += min >= 10 ? min + "" : "0" + new Integer(min).toString();

		time.setText("首班:" + start);
		time.append("   末班:" + end);
	}
}
