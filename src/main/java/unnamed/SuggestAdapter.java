package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.evleria.input.SearchThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions of a search box (AutoTextView): the place names that the keyword lookup
 * (SearchThreadManager, POIInputSearchThread) finds for the typed text. The filter runs on its
 * own thread and waits there until the lookup notifies the result list.
 */
public class SuggestAdapter extends ArrayAdapter<String> {

	private List<String> suggestions = new ArrayList<String>();

	public SuggestAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public String getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<String> found = new ArrayList<String>();
				if (constraint != null) {
					synchronized (found) {
						SearchThreadManager.GetInstance().StartPOIInputSearch(found, constraint.toString());
						try {
							found.wait();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				suggestions = (List<String>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
