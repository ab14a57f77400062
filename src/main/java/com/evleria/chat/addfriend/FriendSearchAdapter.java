/*
 * Serves autocomplete suggestions from a list of past query strings. HistoryFilter chooses
 * case-insensitive prefix matches into displayedItems, which stays null until the first filter
 * result is published. Each row has an icon that deletes that entry from the shown list, from the
 * backing list and from the comma-joined "history" preference.
 */
package com.evleria.chat.addfriend;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchAdapter extends BaseAdapter implements Filterable {
	/**
	 * Cap on prefix matches; zero or a negative value means no cap.
	 */
	private int maxResults = 10;
	private Context context;
	private ArrayList<String> allItems;
	private List<String> displayedItems;
	private HistoryFilter cachedFilter;
	/**
	 * Guards only the copy of allItems made for an empty constraint.
	 */
	private final Object filterLock = new Object();
	private SharedPreferences prefs = null;
	public FriendSearchAdapter(Context context, ArrayList<String> allItems, int maxResults,SharedPreferences prefs) {
		this.context = context;
		this.allItems = allItems;
		this.maxResults = maxResults;
		this.prefs = prefs;
	}

	static class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}
	
	@Override
	public Filter getFilter() {
		// Created once and reused on every call.
		if (cachedFilter == null) {
			cachedFilter = new HistoryFilter();
		}
		return cachedFilter;
	}

	@Override
	public int getCount() {
		return displayedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return displayedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled row keeps its ViewHolder in its tag, so the lookups by id happen only on
		// first inflation.
		if(convertView == null){
			viewHolder = new ViewHolder();
			LayoutInflater inflaterLayout = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = inflaterLayout.inflate(R.layout.chat_searchfriend_list_item_for_autocomplete, null);

			viewHolder.nameView = (TextView) convertView.findViewById(R.id.simple_item_0);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.simple_item_1);
			convertView.setTag(viewHolder);	
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.nameView.setText(displayedItems.get(position));
		// A new listener is set on each bind, capturing this position. The entry is removed by
		// position from displayedItems, and allItems loses its first equal entry.
		viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String item = displayedItems.remove(position);
				removeFromHistory(item);
				allItems.remove(item);
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	private void removeFromHistory(String item) {
		// Rebuilds the preference without every copy of item, giving each kept entry a trailing
		// comma. For example, "a,b,c," minus "b" becomes "a,c,".
		String queryHistoryList = prefs.getString("history", "");
		String tempStr = "";
		String[] queryHistory = queryHistoryList.split(",");
		for (int i = 0; i < queryHistory.length; i++) {
			if (!queryHistory[i].equals(item)) {
				tempStr += queryHistory[i] + ",";
			}
		}
		prefs.edit().putString("history", tempStr).commit();
	}

	/**
	 * History prefix filter
	 * 
	 */

	private class HistoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			
			// An empty constraint returns a copy of every history entry, ignoring maxResults.
			if (constraint == null || constraint.length() == 0) {
				synchronized (filterLock) {
					ArrayList<String> list = new ArrayList<String>(allItems);
					result.values = list;
					result.count = list.size();
				}
			} else {
				// Both sides are lower-cased, so "AB" matches an entry "abc".
				String match = constraint.toString().toLowerCase();
				int count = allItems.size();
				ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String item = allItems.get(i);
					if (item.toLowerCase().startsWith(match)) {
						newValues.add(item);
					}
					// Stops once maxResults matches are collected; with 10, the loop breaks right
					// after the tenth match.
					if (maxResults > 0 && newValues.size() > maxResults - 1) {
						break;
					}
				}
				result.values = newValues;
				result.count = newValues.size();
			}
			
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list outright. A zero count invalidates the data set instead of
			// just notifying a change.
			displayedItems = (List<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	
	public ArrayList<String> getAllItems(){
		// Returns the adapter's own list, so changes made through it affect later filtering.
		return allItems;
	}
}
