/*
 * Feeds a list screen that shows search-result rows, city rows or a single my-location row, chosen
 * per position from the current mode. Items arrive via addItem; a parallel list of checked flags
 * grows alongside them unless the adapter was built with the one-argument constructor. Setting a
 * city count puts the adapter in city mode, where the first cityCount rows render as cities.
 * Tapping a city row or the location row sends a message to the map activity's handler and closes
 * this activity. Clear returns the adapter to search mode with no cities.
 */
package com.evleria.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.Vector;

public class PoiListAdapter3 extends BaseAdapter implements OnClickListener {

	/**
	 * These values, together with 0 for a search row, are what getItemViewType returns; they must
	 * stay below VIEW_TYPE_COUNT.
	 */
	public static final int TYPE_CITY = 1;
	public static final int TYPE_LOCATION = 2;

	public enum ListMode {
		SearchResult1,
		CityList1,
		MyLocation1
	}

	private static final int VIEW_TYPE_COUNT = 3;

	private Activity activity;
	private int listType = 0;
	private boolean loading = false;
	private PoiListItem selectedItem;
	private int selectedIndex;
	/**
	 * Holds one flag per item at the same index. It is null when the one-argument constructor is
	 * used, and then every checked-state operation becomes a no-op.
	 */
	private Vector<Boolean> checkedStates = null;
	private boolean showFooter = true;
	private int offset;
	private ListMode mode = ListMode.SearchResult1;
	private int cityCount;

	/**
	 * Shared across binds and overwritten on each city row, so it only refers to the most recently
	 * bound city row.
	 */
	private CityHolder cityHolder;
	private ArrayList<PoiListItem> items;
	private Handler handler;

	private OnItemSelectListener selectListener = null;

	private OnIndexClickListener indexListener = null;
	private OnPoiItemClickListener poiClickListener = null;

	private ListItemHolder headerHolder;
	boolean refreshing = false;

	public interface OnItemSelectListener {
		void onItemSelected(int position);
	}

	public interface OnIndexClickListener {
		void onIndexClick(int position);
	}

	public interface OnPoiItemClickListener {
		void onPoiItemClick(PoiBase base, int listIndex, int pageIndex);
	}

	/**
	 * Sets listType to 1 and enables checked-state tracking; the handler receives the message sent
	 * when an item is toggled.
	 */
	public PoiListAdapter3(Activity activity, Handler handler) {
		this.activity = activity;
		items = new ArrayList<PoiListItem>();
		checkedStates = new Vector<Boolean>();

		this.handler = handler;
		listType = 1;
	}

	public PoiListAdapter3(Activity activity, int type, Handler handler) {
		this.activity = activity;
		items = new ArrayList<PoiListItem>();
		this.listType = type;
		checkedStates = new Vector<Boolean>();
		this.handler = handler;
	}

	/**
	 * Leaves checkedStates and handler null, so getCheckedPositions returns null for this form.
	 */
	public PoiListAdapter3(Activity activity) {
		this.activity = activity;
		items = new ArrayList<PoiListItem>();
		listType = 0;
	}

	public void setSelectListener(OnItemSelectListener mListener) {
		this.selectListener = mListener;
	}

	public void setIndexListener(OnIndexClickListener mListener) {
		this.indexListener = mListener;
	}

	public void setPoiClickListener(OnPoiItemClickListener mListener) {
		this.poiClickListener = mListener;
	}

	public ListItemHolder getHeaderHolder() {
		return headerHolder;
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	/**
	 * Appending a false flag with each item keeps the flag list the same length as the item list.
	 */
	public void addItem(PoiListItem item) {
		items.add(item);
		if (checkedStates != null)
			checkedStates.add(false);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0)
			position = 0;
		else if (position > items.size() - 1)
			position = items.size() - 1;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get the current selected item
	 */
	public PoiListItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Get the current selected item position
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean isRefreshing() {
		return refreshing;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		PoiListItem item = items.get(position);

		// A tip row returns early, before view types are consulted, so it is drawn the same way in
		// every mode.
		if (position == (items.size() - 1) && item.isTip) {
			LinearLayout linearlayout = new LinearLayout(activity);
			convertView = linearlayout;
			linearlayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linearlayout.setBackgroundResource(R.drawable.listview_bg_light);
			TextView txtTip = new TextView(activity);
			txtTip.setText(item.tipText);

			txtTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			txtTip.setTextColor(Color.BLACK);
			txtTip.setPadding(0, 25, 0, 25);
			txtTip.setGravity(Gravity.CENTER);
			linearlayout.addView(txtTip);
			return convertView;
		}

		switch (getItemViewType(position)) {
		case TYPE_CITY:
			if (convertView == null) {
				cityHolder = new CityHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.ui_poilist_item_city, null);
				cityHolder.cityNameText = (TextView) convertView
						.findViewById(R.id.cityName);
				convertView.setTag(cityHolder);
			} else {
				cityHolder = (CityHolder) convertView.getTag();
			}
			RegionNode info = items.get(position).city;
			cityHolder.cityNameText.setText(info.name);
			// The listener is set again on every bind, so a recycled row always reports its
			// current position. It sends message 2305 with the RegionNode to the map activity's
			// handler, then closes this activity.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PoiListItem item = (PoiListItem) getItem(position);
					RegionNode info = item.city;
					Handler handler = NaviManager.getInstance().getMapActivity()
							.getMapHandler();
					handler.sendMessage(handler.obtainMessage(2305, info));
					activity.finish();
				}
			});
			break;
		case TYPE_LOCATION:
			// The location row's listeners are attached once at inflation and point to the adapter
			// itself, so onClick routes them by view id.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.ui_poilist_item_location, null);
				LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.layout_mylocation);
				ImageButton imgButton = (ImageButton) convertView
						.findViewById(R.id.myLocationImgbutton);
				layout.setOnClickListener(this);
				imgButton.setOnClickListener(this);
			}
			break;
		default:
			// A search result row; a recycled tip row carries no holder, so one is inflated then.
			ListItemHolder holder;
			if (convertView == null || !(convertView.getTag() instanceof ListItemHolder)) {
				holder = new ListItemHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.ui_poilist_search_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.addressText = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
			holder.nameText.setText(item.poi.name);
			holder.addressText.setText(item.poi.address);
			break;
		}
		return convertView;
	}

	public class ListItemHolder {
		public RelativeLayout topLayout;
		public TextView countText;
		public TextView distanceText;
		public TextView nameText;
		public TextView addressText;
		public LinearLayout naviLayout;
		public LinearLayout detailLayout;
		public int index;
	};

	public class CityHolder {
		public TextView cityNameText;
	}

	/**
	 * Toggle the state of one list item
	 */
	private void toggleChecked(int position) {
		// The flag at position is removed and reinserted flipped. For example, flags [false, true]
		// toggled at 1 become [false, false], and toggling again restores true.
		if (checkedStates == null)
			return;
		boolean view = false;
		if (checkedStates.size() > position) {
			view = checkedStates.get(position);
			checkedStates.remove(position);
		}
		if (!view) {
			checkedStates.add(position, true);
		} else {
			checkedStates.add(position, false);
		}
		notifyDataSetChanged();
		// Sends message 2 to the handler given at construction after the list has been asked to
		// redraw.
		handler.sendEmptyMessage(2);
	}

	public void clear() {
		// Resetting the mode and city count along with the items keeps stale city or location rows
		// from being typed against new data.
		mode = ListMode.SearchResult1;
		cityCount = 0;
		if (items != null)
			items.clear();
		if (checkedStates != null)
			checkedStates.clear();
	}

	public void setOffset(int offset) {
		this.offset = offset;
		notifyDataSetChanged();
	}

	public void setLoading(boolean load) {
		loading = load;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Get the current checked item position list
	 */
	public Vector<Integer> getCheckedPositions() {

		if (checkedStates == null)
			return null;

		// Collects the indices whose flag is true, in ascending order; flags [true, false, true]
		// give [0, 2]. Because i always equals the vector's size, each add appends.
		Vector<Integer> vector = new Vector<Integer>();
		int i = 0;

		for (int j = 0; j < checkedStates.size(); j++) {
			if (!checkedStates.get(j))
				continue;
			vector.add(i, j);
			i++;
		}

		return vector;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// In city mode with cityCount 3, positions 0, 1 and 2 are TYPE_CITY and later positions
		// are search rows. In location mode only position 0 is TYPE_LOCATION. In search mode every
		// row is type 0.
		int type = 0;
		switch (mode) {
		case CityList1:
			if (position + 1 <= cityCount)
				type = TYPE_CITY;
			break;
		case MyLocation1:
			if (position == 0)
				type = TYPE_LOCATION;
			break;
		default:
			break;
		}

		return type;
	}

	public void setMode(ListMode mode) {
		this.mode = mode;
	}

	/**
	 * Also switches the mode to city mode, so a caller does not need a separate setMode call
	 * before adding city rows.
	 */
	public void setCityCount(int count) {
		mode = ListMode.CityList1;
		cityCount = count;
	}

	/**
	 * Lets callers mark each city as they add it; every call forces city mode.
	 */
	public void incrementCityCount() {
		mode = ListMode.CityList1;
		cityCount++;
	}

	public int getCityCount() {
		return cityCount;
	}

	@Override
	public void onClick(View v) {
		// The button and the surrounding layout both take the same path, sending message 3872 to
		// the map handler and then closing this activity.
		switch (v.getId()) {
		case R.id.myLocationImgbutton:
		case R.id.layout_mylocation:
			Handler handler = NaviManager.getInstance().getMapActivity().getMapHandler();
			handler.sendMessage(handler
					.obtainMessage(3872));
			activity.finish();
			break;
		default:
			break;
		}
	}
	
}
