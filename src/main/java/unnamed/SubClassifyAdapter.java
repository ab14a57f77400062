/*
 * Adapter for the popup's sub list, holding one category's child items. It tolerates a null item
 * list: the count becomes 0 and addItem creates a list on demand. The row at selectedPosition gets
 * the selected colour and all other rows get the dark list background. ClassifyPopup calls
 * setItems before setSelectedPosition, because setItems clears the selection.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;

// 次项筛选
public class SubClassifyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CategoryItem> items;

	private int selectedPosition = -1;

	public SubClassifyAdapter(Context con) {
		context = con;
		this.items = new ArrayList<CategoryItem>();
	}

	public void setItems(ArrayList<CategoryItem> items) {
		// Passing null is allowed and empties the list; ClassifyPopup does this when a tab is
		// selected.
		this.items = items;
		selectedPosition = -1;
	}

	public void addItem(CategoryItem item) {
		if (items == null)
			items = new ArrayList<CategoryItem>();

		items.add(item);

	}

	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows and getItemAt is never
		// reached with a null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public CategoryItem getItemAt(int pos) {
		return items == null ? null : items.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {

		return 0;

	}

	// view holder
	static class SubViewHolder {
		public TextView name;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		SubViewHolder holder;
		// New rows store their text view in a holder tag, so recycled rows skip the findViewById
		// lookup.
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			convertView = inflator.inflate(R.layout.ui_classify_filter_sub,
					null);
			holder = new SubViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (SubViewHolder) convertView.getTag();
		}

		CategoryItem stp = getItemAt(position);
		// For a null item the recycled row keeps the text and background it had before.
		if (stp != null) {
			holder.name.setText(stp.getName());
			if (selectedPosition == position) {

				convertView.setBackgroundResource(R.color.selected);
				// setBackgroundResource can apply padding from the resource, so the padding is
				// cleared after each background change to keep rows aligned.
				convertView.setPadding(0, 0, 0, 0);
			} else {

				convertView
						.setBackgroundResource(R.drawable.listview_bg_dark);
				convertView.setPadding(0, 0, 0, 0);
			}
		}

		return convertView;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
