/*
 * Lists the stations of a bus line, each row showing its 1-based number and the station name. The
 * adapter keeps the Vector passed to its constructor, so addStation, removeStation and clear
 * change the caller's list too. A null Vector makes the count zero, getItem return null, and the
 * mutators do nothing. Rows are reused through a view holder. getView resets the connector line's
 * margins and the click listener on every call, so nothing carries over from a reused row. Taps on
 * a station area go to the RightItemClickListener set by setOnItemClickListener.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.utils.ResUtil;

import java.util.Vector;

/**
 * 公交线路站点列表的适配器
 */
public class BuslineStationAdapter extends BaseAdapter {
	private Vector<PoiBase> stations;
	private Context context;
	/**
	 * Computed once in the constructor by ResUtil.dipToPixel for 20, and used as the end margin of
	 * the connector line.
	 */
	private int padding = 0;
	/**
	 * Optional. A tap with no listener set does nothing.
	 */
	private RightItemClickListener listener = null;;

	public interface RightItemClickListener {
		public void onRightItemClickListener(AdapterView<?> parent, View v, int position);
	}

	public class StationViewHolder {
		public ImageView lineView;
		public TextView nameView, indexView;
		public RelativeLayout stationLayout;
	}

	public BuslineStationAdapter(Context context, Vector<PoiBase> stations) {
		this.context = context;
		this.stations = stations;
		this.padding = ResUtil.dipToPixel(context, 20);
		
	}

	public void setOnItemClickListener(RightItemClickListener itemClickListener_) {
		this.listener = itemClickListener_;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		StationViewHolder holder;
		if (convertView == null) {
			convertView = (View) LayoutInflater.from(context).inflate(
					R.layout.busline_detail_item, null);

			holder = new StationViewHolder();

			holder.stationLayout = (RelativeLayout) convertView.findViewById(R.id.busline_station);
			holder.lineView = (ImageView) convertView.findViewById(R.id.imageviewLine);
			holder.indexView = (TextView) convertView.findViewById(R.id.tv_idex);
			holder.nameView = (TextView) convertView.findViewById(R.id.busline_station_name);

			convertView.setTag(holder);
		} else {
			holder = (StationViewHolder) convertView.getTag();
		}

		// -----单独设置-----//
		FrameLayout.LayoutParams xLinelayoutParams = (FrameLayout.LayoutParams) holder.lineView
				.getLayoutParams();
		// The first row gets a top margin and the last row a bottom margin. A one-item list takes
		// the first branch, so it gets only the top margin. The else branch clears margins left
		// over from a reused end row.
		if (position == 0) {
			xLinelayoutParams.setMargins(0, padding, 0, 0);
		} else if (position == this.getCount() - 1) {
			xLinelayoutParams.setMargins(0, 0, 0, padding);
		} else {
			xLinelayoutParams.setMargins(0, 0, 0, 0);
		}
		holder.lineView.setLayoutParams(xLinelayoutParams);
		holder.indexView.setText(String.valueOf(position + 1));

		// parent is cast to AdapterView on a tap, so this adapter must back an AdapterView such as
		// a ListView.
		holder.stationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightItemClickListener((AdapterView<?>) parent, v, position);
				}
			}
		});
		// The name is read from the PoiBase at each bind, so changes to the list show once the row
		// is drawn again.
		holder.nameView.setText(stations.get(position).name);
		return convertView;
	}

	/**
	 * @descript 添加站点的数据
	 */
	public void addStation(PoiBase stationItem) {
		if (stations != null) {
			stations.add(stationItem);
		}
	}

	/**
	 * @descript 移除站点数据
	 */
	public void removeStation(int location) {
		if (stations != null) {
			stations.remove(location);
		}
	}

	@Override
	public int getCount() {
		return stations != null ? stations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return stations != null ? stations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @descript 清空数据
	 */
	public void clear() {
		if (stations != null) {
			stations.clear();
		}
	}
}
